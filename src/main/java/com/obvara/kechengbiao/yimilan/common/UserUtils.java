/*
 * Keeps the logged-in user's profile in shared preferences under fixed keys, and caches one
 * UserInfo built from them in the static field user. setLoginInfo and setBaseInfo write two
 * overlapping groups of keys, and removeUserInfo blanks most of them. Each of these three clears
 * the cache, so the next getLoginInfo rebuilds it from storage. getLoginInfo returns null while
 * the stored user id is empty. Dtoken and mobile are stored under keys suffixed with
 * App.getUserId_2(), giving each user id its own entry, and the teacher and student checks read
 * App.AppType rather than stored data.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.text.TextUtils;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.UserInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户信息工具类
 */
public class UserUtils {
	private static final String KEY_USER_ID = "passport_userId";
	private static final String KEY_NICKNAME = "passport_nickname";
	private static final String KEY_STATUS = "passport_status";
	private static final String KEY_RANDOMNAME = "passport_randomName";
	private static final String KEY_AVATAR = "passport_avatar";
	public static final String KEY_IMPD = "passport_impd";
	private static final String KEY_ROLE_TYPE = "passport_roleType";
	public static final String KEY_TOKEN = "passport_token";
	public static final String KEY_ORDERCOUT = "passport_ordercount";
	public static final String KEY_WALLET = "passport_wallet";
	public static final String KEY_NAME = "passport_name";
	public static final String KEY_MOBILE = "passport_mobile";
	public static final String KEY_SCHOOLID = "passport_schoolId";
	public static final String KEY_SECTIONID = "passport_sectioinId";
	public static final String KEY_SUBJECTID = "passport_subjectId";
	public static final String KEY_GRADEID = "passport_gradeId";
	public static final String KEY_SCHOOLNAME = "passport_schoolName";
	public static final String KEY_SECTIONNAME = "passport_sectionName";
	public static final String KEY_SECTIONSUBJECT = "passport_sectionSubject";
	public static final String KEY_SUBJECTNAME = "passport_subjectName";
	public static final String KEY_GRADENAME = "passport_gradeName";
	public static final String KEY_ISUPDATED = "passport_isupdated";
	public static final String KEY_ISGRENDER = "passport_isGrender";
	// 用户信息
	public static final String KEY_USER = "passport_user_key";
	/**
	 * Used only as a prefix: setUserMobile appends the current user id to it.
	 */
	public static final String KEY_USER_MOBILE = "passport_user_mobile";
	public static final String SOURCE_TYPE = "source_type";
	public static final String LOGIN_NAME = "login_name";
	public static final String ROLE_TYPE = "roleType";
	// 是否显示课程表悬浮框
	public static final String IS_SHOW_FLOATING_LAYER = "IsShowFloatingLayer";
	/**
	 * Used only as a prefix: getDtoken and setDtoken append the current user id.
	 */
	public static final String DTOKEN_USER = "dtoken_user_key";

	/**
	 * Cached profile. Null means it was never loaded or was invalidated by a write, and
	 * getLoginInfo refills it.
	 */
	private static UserInfo user = null;

	/**
	 * 是否是老师
	 * 
	 * @return true:老师，false:非老师
	 */
	public static boolean isTeacher() {
		// Decided by the app-wide type alone, whatever user is stored. Only the value 1 counts as
		// teacher.
		return App.AppType == 1;
	}

	/**
	 * 是否是学生
	 * 
	 * @return
	 */
	public static boolean isStudent() {
		// Only the value 3 counts as student, so an AppType of 2 makes both isTeacher and
		// isStudent false.
		return App.AppType == 3;
	}

	/**
	 * 保存登录信息
	 */
	public static synchronized void setLoginInfo(UserInfo userInfo) {
		Context context = App.getInstance();
		// An empty id is reported to analytics, but saving still goes on and stores the empty id.
		// After that, getLoginInfo returns null even though the other fields were written.
		if (TextUtils.isEmpty(userInfo.getUserid())) {
			MobclickAgent.reportError(App.getInstance(), "userId is empty!");
		}
		SharedPreferencesUtils.setStringPreference(context, KEY_USER_ID, StringUtils.getString(userInfo.getUserid()));
		SharedPreferencesUtils.setStringPreference(context, KEY_NICKNAME, StringUtils.getString(userInfo.getNickName()));
		// Status, source type and login name are written only when non-null, so a null keeps
		// whatever was stored before. The remaining fields are overwritten on every call.
		if (userInfo.getStatus() != null)
			SharedPreferencesUtils.setStringPreference(context, KEY_STATUS,
					StringUtils.getString(userInfo.getStatus() + ""));
		if (userInfo.getSourceType() != null)
			SharedPreferencesUtils.setIntegerPreference(context, SOURCE_TYPE, userInfo.getSourceType());
		if (userInfo.getLoginName() != null)
			SharedPreferencesUtils.setStringPreference(context, LOGIN_NAME,
					StringUtils.getString(userInfo.getLoginName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_RANDOMNAME,
				StringUtils.getString(userInfo.getRandomName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_TOKEN, StringUtils.getString(userInfo.getToken()));
		SharedPreferencesUtils.setStringPreference(context, KEY_ORDERCOUT,
				StringUtils.getString(String.valueOf(userInfo.getOrderCount())));
		SharedPreferencesUtils.setStringPreference(context, KEY_WALLET,
				StringUtils.getString(String.valueOf(userInfo.getWallet())));
		SharedPreferencesUtils.setStringPreference(context, KEY_IMPD, StringUtils.getString(userInfo.getImpd()));
		// Gender goes in as text, and getLoginInfo reads it back with Integer.parseInt, so it has
		// to be integer text.
		SharedPreferencesUtils.setStringPreference(context, KEY_ISGRENDER,
				StringUtils.getString(userInfo.getGender() + ""));
		// Drops the cached profile so the next getLoginInfo reads the values just written. Without
		// this, callers would keep the old object.
		user = null;
	}

	/**
	 * Writes the profile fields (name, mobile, avatar, school, section, subject, grade and their
	 * names). It does not touch the user id or token, so getLoginInfo returns nothing until a
	 * login with a non-empty id has also been saved.
	 */
	public synchronized static void setBaseInfo(UserInfo userInfo) {
		Context context = App.getInstance();
		SharedPreferencesUtils.setStringPreference(context, KEY_NAME, StringUtils.getString(userInfo.getName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_MOBILE, StringUtils.getString(userInfo.getMobile()));
		SharedPreferencesUtils.setStringPreference(context, KEY_AVATAR, StringUtils.getString(userInfo.getAvatar()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SCHOOLID, StringUtils.getString(userInfo.getSchoolId()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SECTIONID,
				StringUtils.getString(userInfo.getSectionId()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SUBJECTID,
				StringUtils.getString(userInfo.getSubjectId()));
		SharedPreferencesUtils.setStringPreference(context, KEY_GRADEID, StringUtils.getString(userInfo.getGradeId()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SCHOOLNAME,
				StringUtils.getString(userInfo.getSchoolName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SECTIONNAME,
				StringUtils.getString(userInfo.getSectionName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SUBJECTNAME,
				StringUtils.getString(userInfo.getSubjectName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_GRADENAME,
				StringUtils.getString(userInfo.getGradeName()));
		SharedPreferencesUtils.setStringPreference(context, KEY_SECTIONSUBJECT,
				StringUtils.getString(userInfo.getSectionSubject()));
		SharedPreferencesUtils.setStringPreference(context, KEY_ISUPDATED,
				StringUtils.getString(userInfo.getIsupdated()));
		SharedPreferencesUtils.setStringPreference(context, KEY_ISGRENDER,
				StringUtils.getString(userInfo.getGender() + ""));

		if (userInfo.getSourceType() != null)
			SharedPreferencesUtils.setIntegerPreference(context, SOURCE_TYPE, userInfo.getSourceType());
		if (userInfo.getLoginName() != null)
			SharedPreferencesUtils.setStringPreference(context, LOGIN_NAME,
					StringUtils.getString(userInfo.getLoginName()));
		user = null;
	}

	/**
	 * 保存用户手机号
	 * 
	 * @param mobile
	 */
	public synchronized static void setUserMobile(String mobile) {
		// The key is KEY_USER_MOBILE plus App.getUserId_2(), so the value belongs to whichever
		// user id App holds at call time. It has to be set first, or the entry lands under the
		// bare prefix.
		SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_USER_MOBILE + App.getUserId_2(), mobile);
	}

	public synchronized static String getDtoken() {
		// Reads the per-user key built the same way as in setDtoken. After App's user id changes,
		// a different entry is read.
		return SharedPreferencesUtils.getStringPreference(App.getInstance(), DTOKEN_USER + App.getUserId_2());
	}

	public synchronized static void setDtoken(String dtoken) {
		SharedPreferencesUtils.setStringPreference(App.getInstance(), DTOKEN_USER + App.getUserId_2(), dtoken);
	}

	/**
	 * 删除登录信息
	 */
	public synchronized static void removeUserInfo() {
		Context context = App.getInstance();
		// Runs before the id is cleared, so the report still names the departing user.
		MobclickAgent.reportError(App.getInstance(), App.getUserId_2() + " is remove !");
		// Blanking the stored id is what makes getLoginInfo return null afterwards.
		// KEY_SECTIONSUBJECT, KEY_ISGRENDER and the per-user dtoken and mobile entries are left as
		// they are.
		SharedPreferencesUtils.setStringPreference(context, KEY_USER_ID, "");
		// Source type is stored as an integer, so it is reset to 0 rather than to an empty string.
		SharedPreferencesUtils.setIntegerPreference(context, SOURCE_TYPE, 0);
		SharedPreferencesUtils.setStringPreference(context, LOGIN_NAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_NICKNAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_STATUS, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_RANDOMNAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_TOKEN, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_AVATAR, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_IMPD, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_ORDERCOUT, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_WALLET, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_NAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_MOBILE, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_SCHOOLID, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_SECTIONID, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_SUBJECTID, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_GRADEID, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_SCHOOLNAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_SECTIONNAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_SUBJECTNAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_GRADENAME, "");
		SharedPreferencesUtils.setStringPreference(context, KEY_ISUPDATED, "");
		// Clears the id held by App as well as the stored one. This changes the suffix of any
		// per-user key built after this point.
		App.setUserId("");
		SharedPreferencesUtils.setStringPreference(context, "qnt_update_time_", "");
		user = null;
	}

	/**
	 * 获取用户登录信息
	 */
	public synchronized static UserInfo getLoginInfo() {
		// A cache hit returns the same instance every time, so a caller that changes its fields
		// changes the shared cached copy.
		if (user != null) {
			return user;
		} else {
			Context context = App.getInstance();
			String userId = SharedPreferencesUtils.getStringPreference(context, KEY_USER_ID);
			// With no stored id the method returns null and caches nothing, so every later call
			// reads preferences again until a login with a non-empty id is saved.
			if (TextUtils.isEmpty(userId)) {
				// 为空，无用户信息
				return null;
			} else {
				UserInfo info = new UserInfo();
				info.setUserid(userId);
				String nickname = SharedPreferencesUtils.getStringPreference(context, KEY_NICKNAME);
				info.setNickName(nickname);
				String status = SharedPreferencesUtils.getStringPreference(context, KEY_STATUS);
				// An empty status (never written, or blanked by removeUserInfo) leaves the field
				// unset. Non-numeric text would throw NumberFormatException from parseInt.
				if (!TextUtils.isEmpty(status))
					info.setStatus(Integer.parseInt(status));
				String randomName = SharedPreferencesUtils.getStringPreference(context, KEY_RANDOMNAME);
				info.setRandomName(randomName);
				String avatar = SharedPreferencesUtils.getStringPreference(context, KEY_AVATAR);
				info.setAvatar(avatar);
				String token = SharedPreferencesUtils.getStringPreference(context, KEY_TOKEN);
				info.setToken(token);
				String impd = SharedPreferencesUtils.getStringPreference(context, KEY_IMPD);
				info.setImpd(impd);
				// No method in this class writes KEY_ROLE_TYPE, so this value comes from whatever
				// the preference store returns for it.
				int type = SharedPreferencesUtils.getIntegerPreference(context, KEY_ROLE_TYPE);
				info.setRoleType(type);
				info.setName(SharedPreferencesUtils.getStringPreference(context, KEY_NAME));
				info.setMobile(SharedPreferencesUtils.getStringPreference(context, KEY_MOBILE));
				info.setSchoolId(SharedPreferencesUtils.getStringPreference(context, KEY_SCHOOLID));
				info.setSectionId(SharedPreferencesUtils.getStringPreference(context, KEY_SECTIONID));
				info.setSubjectId(SharedPreferencesUtils.getStringPreference(context, KEY_SUBJECTID));
				info.setGradeId(SharedPreferencesUtils.getStringPreference(context, KEY_GRADEID));
				info.setSchoolName(SharedPreferencesUtils.getStringPreference(context, KEY_SCHOOLNAME));
				info.setSectionName(SharedPreferencesUtils.getStringPreference(context, KEY_SECTIONNAME));
				info.setSubjectName(SharedPreferencesUtils.getStringPreference(context, KEY_SUBJECTNAME));
				info.setGradeName(SharedPreferencesUtils.getStringPreference(context, KEY_GRADENAME));
				info.setSectionSubject(SharedPreferencesUtils.getStringPreference(context, KEY_SECTIONSUBJECT));
				info.setIsupdated(SharedPreferencesUtils.getStringPreference(context, KEY_ISUPDATED));
				info.setLoginName(SharedPreferencesUtils.getStringPreference(context, LOGIN_NAME));
				info.setSourceType(SharedPreferencesUtils.getIntegerPreference(context, SOURCE_TYPE));
				String strGender = SharedPreferencesUtils.getStringPreference(context, KEY_ISGRENDER);
				// A blank gender falls back to DictUtils.Gender_Man. Any other value must be
				// integer text or parseInt throws.
				if (StringUtils.isNotBlank(strGender)) {
					info.setGender(Integer.parseInt(strGender));
				} else {
					info.setGender(DictUtils.Gender_Man);
				}
				// The object is cached only on this path, and every later call returns it until
				// one of the write methods clears it.
				user = info;
			}
			return user;
		}
	}

	/**
	 * 获取用户唯一标识
	 * 
	 * @return
	 */
	public static String getUserId() {
		// Uses the cache only when it holds a non-empty id. Otherwise it reads the stored id
		// directly, without building or caching a UserInfo, so after removeUserInfo it returns the
		// blanked value.
		if (user != null && !TextUtils.isEmpty(user.getUserid()))
			return user.getUserid();
		return SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_USER_ID);
	}

}
