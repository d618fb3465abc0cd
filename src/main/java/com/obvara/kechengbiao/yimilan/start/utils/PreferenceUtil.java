/*
 * Persists per-school splash data, downloaded image paths and the last known location as string
 * preferences. Each per-school value is stored under a fixed prefix joined to the school id, so
 * school "12" keeps its logo URL under "logo_12". saveSplashInfo and getSplashInfo share the logo,
 * aboutMe and splashPage prefixes. The splash photo and other-logo path pairs are written by
 * SplashUtil after its downloads. setLocationInfo writes the location trio, and getLocationInfo
 * copies it into App's static fields.
 */
package com.obvara.kechengbiao.yimilan.start.utils;

import android.text.TextUtils;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.entity.SplashInfo;

/**
 * 保存启动页数据
 */
public class PreferenceUtil {

    public static void saveSplashInfo(SplashInfo info, String timeStamp) {
        // info must be non-null, and the key suffix comes from info's own school id; if that id is
        // null, Java string concatenation makes keys such as "logo_null".
        String schoolId = info.getSchoolId();

        String splashPage = info.getSplashPage();
        String logo = info.getLogo();
        String aboutMe = info.getAboutMe();

        SharedPreferencesUtils.setStringPreference(App.getInstance(), "logo_" + schoolId, logo);
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "aboutMe_" + schoolId, aboutMe);
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "splashPage_" + schoolId, splashPage);
        // The timestamp is kept separately and read through getSplashInfoTimeStamp; getSplashInfo
        // does not return it.
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "timeStamp_" + schoolId, timeStamp);
    }

    /**
     * 获取学校的启动页数据（logo、关于我们、启动页），都为空时返回null
     */
    public static SplashInfo getSplashInfo(String schoolId) {
        String logo = SharedPreferencesUtils.getStringPreference(App.getInstance(), "logo_" + schoolId);
        String aboutMe = SharedPreferencesUtils.getStringPreference(App.getInstance(), "aboutMe_" + schoolId);
        String splashPage = SharedPreferencesUtils.getStringPreference(App.getInstance(), "splashPage_" + schoolId);

        SplashInfo info = null;
        // A SplashInfo is built when any one of the three values is non-empty; its schoolId is
        // left unset, so callers such as SplashUtil.loadSplash set it themselves.
        if (!TextUtils.isEmpty(logo) || !TextUtils.isEmpty(aboutMe) || !TextUtils.isEmpty(splashPage)) {
            info = new SplashInfo();
            info.setLogo(logo);
            info.setAboutMe(aboutMe);
            info.setSplashPage(splashPage);
        }
        return info;
    }

    /**
     * 获取学校的启动页时间戳数据
     */
    public static String getSplashInfoTimeStamp(String schoolId) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), "timeStamp_" + schoolId);
    }

    public static void saveSplashPhotoPath(String schoolId, String path) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "splashPhoto_" + schoolId, path);
    }

    public static String getSplashPhotoPath(String schoolId) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), "splashPhoto_" + schoolId);
    }

    public static void saveOtherLogoPath(String schoolId, String path) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "otherLogo_" + schoolId, path);
    }


    //获取Logo地址
    public static String getOtherLogoPath(String schoolId) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), "otherLogo_" + schoolId);
    }

    public static void setLocationInfo(double latitude, double longitude, String address) {
        // Coordinates are saved as their decimal text, so 31.5 becomes "31.5", and getLocationInfo
        // parses them back with Double.valueOf.
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "location_latitude", latitude + "");
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "location_longitude", longitude + "");
        SharedPreferencesUtils.setStringPreference(App.getInstance(), "location_address", address);
    }

    /**
     * Reads back what setLocationInfo saved; before any location was saved, App keeps its own
     * coordinates.
     */
    public static void getLocationInfo() {
        String latitude = SharedPreferencesUtils.getStringPreference(App.getInstance(), "location_latitude");
        // Only latitude is checked, relying on setLocationInfo having written latitude, longitude
        // and address together.
        if (TextUtils.isEmpty(latitude)) {
            return;
        }
        App.latitude = Double.valueOf(latitude);
        App.longitude = Double.valueOf(SharedPreferencesUtils.getStringPreference(App.getInstance(), "location_longitude"));
        App.address = SharedPreferencesUtils.getStringPreference(App.getInstance(), "location_address");
    }

}
