/*
 * Keeps the current user's section subject and section code strings in memory, backed by shared
 * preferences under keys that end with App.getUserId_2(). The getters reload from preferences when
 * the cache is empty or was filled under another user's key. The setters write through to both
 * preferences and cache, and raise a change flag that other code polls with isSubjectChange and
 * resets with clearSubjectChange.
 */
package com.obvara.kechengbiao.yimilan.exercise.utils;

import android.text.TextUtils;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;

public class ConstantUtils {
	public static EnumItem currentSubject;
	private static boolean isSubjectChange = false;
	private static String sectionSubject = null;
	private static String sectionCode = null;
	/**
	 * Remembers the key each cached value was read or written under, so a change of user id forces
	 * a reload.
	 */
	private static String sectionSubjectKey = null;
	private static String sectionCodeKey = null;
	
	public static boolean isSubjectChange(){
		return isSubjectChange;
	}
	
	/**
	 * Clears the change flag; callers acknowledge a change by calling it after reacting.
	 */
	public static void clearSubjectChange(){
		isSubjectChange = false;
	}
	
	public static String getSectionSubject(){
		String key = "kedaibiao_sectionSubject_"+App.getUserId_2();
		// Reloads when the cached value is empty or the key differs, for example after a switch
		// from user 5 to user 7.
		if(TextUtils.isEmpty(sectionSubject) || !key.equals(sectionSubjectKey)){
			sectionSubject = SharedPreferencesUtils.getStringPreference(App.getInstance(), key);
			sectionSubjectKey = key;
		}
		return sectionSubject;
	}
	
	public static void setSectionSubject(String ss){
		String key = "kedaibiao_sectionSubject_"+App.getUserId_2();
		SharedPreferencesUtils.setStringPreference(App.getInstance(), key, ss);
		sectionSubject = ss;
		sectionSubjectKey = key;
		// Set on every write, even when the new value equals the old one.
		isSubjectChange = true;
	}

	public static String getSectionCode(){
		String key = "sectionCode_"+App.getUserId_2();
		if(TextUtils.isEmpty(sectionCode) || !key.equals(sectionCodeKey)){
			sectionCode = SharedPreferencesUtils.getStringPreference(App.getInstance(), key);
			sectionCodeKey = key;
		}
		return sectionCode;
	}
	
	public static void setSectionCode(String sc){
		String key = "sectionCode_"+App.getUserId_2();
		SharedPreferencesUtils.setStringPreference(App.getInstance(), key, sc);
		sectionCode = sc;
		sectionCodeKey = key;
		isSubjectChange = true;
	}
	
	
	/**
	 * Builds a preference key name per user, not a stored value.
	 */
	public static String getQNR_STATE(){
		return "ISQNT_STATE"+App.getUserId_2();
	}
	
	public static String getHasQNT_STATE(){
		return "has_getqnt_state"+App.getUserId_2();
	}
}
