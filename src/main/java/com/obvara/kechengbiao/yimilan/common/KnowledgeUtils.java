/*
 * Saves and reads the selected area id, the area name and the selected knowledge as string
 * preferences. Every key is its base constant with App.getUserId_2() appended, so each id value
 * gets its own stored entries.
 */
package com.obvara.kechengbiao.yimilan.common;

import com.obvara.kechengbiao.yimilan.App;

/**
 * 知识环节学段标识
 * <br/>
 */
public class KnowledgeUtils {
    /**
     * Base key only. The stored key is "biz_area_id" followed by the id, so reads made after the
     * id changes look at a different entry.
     */
    public static final String KEY_AreaId = "biz_area_id";

    public static String getKEY_AreaId() {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_AreaId + App.getUserId_2());
    }

    public static void setKEY_AreaId(String keyAreaId) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_AreaId + App.getUserId_2(), keyAreaId);
    }

    public static final String KEY_AreaName = "biz_area_name";
    public static final String KEY_SelectedKnowledge = "biz_area_selectedknowledge";


    public static String getKEY_AreaName() {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_AreaName + App.getUserId_2());
    }

    public static void setKEY_AreaName(String keyAreaName) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_AreaName + App.getUserId_2(), keyAreaName);
    }

    public static String getKEY_SelectedKnowledge() {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_SelectedKnowledge + App.getUserId_2());
    }

    public static void setKEY_SelectedKnowledge(String selectedKnowledge) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_SelectedKnowledge + App.getUserId_2(), selectedKnowledge);
    }


}
