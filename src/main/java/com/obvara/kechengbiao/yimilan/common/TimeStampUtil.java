/*
 * Stores cache timestamps and one-time tip flags in the "ke_dai_biao" preference file through
 * SharedPreferencesUtils. Each getter and setter pair builds the same key from a fixed prefix plus
 * other parts chosen by the method: the current user id from App.getUserId_2(), a user id passed
 * by the caller, a subject or section string, or a class id. A reader therefore finds a value only
 * when it supplies the same parts as the writer. Timestamps are opaque strings that read back ""
 * if never saved, flags read false until set, and the banner refresh time is a long in
 * milliseconds.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;

import com.obvara.kechengbiao.yimilan.App;

/**
 * 时间戳配置
 */
public class TimeStampUtil {
    /**
     * 全知网列表缓存key
     */
    public static final String DICS = "DICS_USER";

    /**
     * 教师班级列表缓存key
     */
    public static final String TeacherClassList = "TEACHER_CLASS_LIST_";

    /**
     * 学生班级列表缓存key
     */
    public static final String StudentClassList = "STUDENT_CLASS_LIST_";
    /**
     * 是否首次进入标识
     */
    private final static String KEY_IS_FIRST_OPEN = "IS_FIRST_OPEN";
    /**
     * 作业流程遮罩标识
     */
    private final static String WORK_ACTIVITY_MASK_KEY = "WORK_ACTIVITY_KEY_";
    /**
     * 老师作业点评的提示
     */
    private final static String WORK_ACTIVITY_TEACHER_MASK_KEY = "WORK_ACTIVITY_TEACHER_KEY_";
    private final static String STUDENT_HOMEWORK_KEY = "STUDENT_HOMEWORK_";

    /**
     * 作业点评教师列表存储
     */
    public final static String TeacherHomeworkList = "TEACHER_HOMEWORK_LIST_";

    /**
     * 老师作业点评的标签提示
     */
    public final static String TeacherCorrectingTip = "TEACHER_HOMEWORK_CORRECTING_TIP_2";
    /**
     * 老师作业点评的草稿提示
     */
    public final static String TeacherCorrectingDraftTip = "TEACHER_HOMEWORK_CORRECTING_DRAFT_TIP";


    /**
     * kh时间戳
     */
    private static final String KnowAbilityTimestamp = "group_student_list_timestamp";

    /**
     * zj时间戳
     */
    private static final String ChapterAbilityTimestamp = "group_student_list_timestamp";
    /**
     * all时间戳
     */
    private static final String AllKnowTimestamp = "all_know_time_stamp";
    /**
     * 老师知识收藏时间
     */
    private static final String TeacherCollectTimestamp = "Teacher_Collect_Timestamp";

    /**
     * 群状态学生列表
     */
    private static final String GROUP_STUDENT_LIST = "group_student_list_timestamp";

    /**
     * -QNT知识时间戳
     */
    private static final String QNTKnowTimestamp = "QNT_KNOW_TIMESTAMP";

    /**
     * QNT笔记时间戳
     */
    private static final String QNTNoteTimestamp = "QNT_NOTE_TIMESTAMP";

    /**
     * 学生班级列表缓存key
     */
    private static final String STUDENT_CLASS_KEY = "STUDENT_CLASS_";

    /**
     * 广告位数据刷新时间
     */
    private static final String BANNER_REFRESH_TIMESTAMP = "banner_refresh_timestamp";

    /**
     * 设置章节能力列表
     *
     * @param timestamp
     */
    public static synchronized void setChapterAbilityTimestamp(String sectionSubject, String timestamp) {
        // The methods marked synchronized also take the TimeStampUtil class lock, on top of the
        // lock SharedPreferencesUtils takes for each read or write.
        Context myContext = App.getInstance();
        // The parts are joined with no separator. For user "42" and subject "math", the key is
        // "group_student_list_timestamp42math".
        SharedPreferencesUtils.setStringPreference(myContext, ChapterAbilityTimestamp + App.getUserId_2() + sectionSubject,
                timestamp);
    }

    /**
     * 获取章节能力列表
     *
     * @return
     */
    public static synchronized String getChapterAbilityTimestamp(String sectionSubject) {
        Context myContext = App.getInstance();
        // If the current user id has changed since the value was set, the key differs and "" comes
        // back.
        return SharedPreferencesUtils.getStringPreference(myContext,
                ChapterAbilityTimestamp + App.getUserId_2() + sectionSubject);
    }

    /**
     * 设置知识能力列表
     *
     * @param sectionSubject 语/数文件名
     * @param timestamp
     */
    public static synchronized void setKnowAbilityTimestamp(String sectionSubject, String timestamp) {
        Context myContext = App.getInstance();
        SharedPreferencesUtils.setStringPreference(myContext, KnowAbilityTimestamp + App.getUserId_2() + sectionSubject,
                timestamp);
    }

    /**
     * 获取知识能力列表
     *
     * @param sectionSubject 语/数文件名
     * @return
     */
    public static synchronized String getKnowAbilityTimestamp(String sectionSubject) {
        Context myContext = App.getInstance();
        return SharedPreferencesUtils.getStringPreference(myContext,
                KnowAbilityTimestamp + App.getUserId_2() + sectionSubject);
    }
    public static synchronized void setDicsTimeStamp(String timestamp){
        // The DICS key has no user part, so one value is shared by every user on the device.
        SharedPreferencesUtils.setStringPreference(App.getInstance(),DICS,timestamp);
    }

    public static synchronized String getDicsTimeStamp(){
        return SharedPreferencesUtils.getStringPreference(App.getInstance(),DICS);
    }

    /**
     * 设置教师班级列表
     * @param timestamp
     */
    public static synchronized void setTeacherClassListTimeStamp(String timestamp){
        Context myContext = App.getInstance();
        // The user id is appended directly, so user "42" gives the key "TEACHER_CLASS_LIST_42".
        SharedPreferencesUtils.setStringPreference(myContext,TeacherClassList + App.getUserId_2(),timestamp);
    }

    /**
     * 获取教师班级列表
     * @return
     */
    public static synchronized String getTeacherClassListTimeStamp(){
        Context myContext = App.getInstance();
        return SharedPreferencesUtils.getStringPreference(myContext, TeacherClassList + App.getUserId_2());
    }

    /**
     * 设置学生班级列表
     * @param timestamp
     */
    public static synchronized void setStudentClassListTimeStamp(String timestamp){
        Context myContext = App.getInstance();
        // Student and teacher values for the same user id stay apart because their prefixes
        // differ.
        SharedPreferencesUtils.setStringPreference(myContext,StudentClassList + App.getUserId_2(),timestamp);
    }

    /**
     * 获取学生班级列表
     * @return
     */
    public static synchronized String getStudentClassListTimeStamp(){
        Context myContext = App.getInstance();
        return SharedPreferencesUtils.getStringPreference(myContext, StudentClassList + App.getUserId_2());
    }

    /**
     * 小窗首次弹出标识
     */
    public static void setIsSawDisplay() {
        // A device-wide flag, not tied to a user. Once true, it stays true until
        // SharedPreferencesUtils.clear().
        SharedPreferencesUtils.setBooleanPreference(App.getInstance(), KEY_IS_FIRST_OPEN, true);
    }

    /**
     * 校验小窗是否首次弹出
     *
     * @return
     */
    public static boolean isSawDisplay() {
        // Returns false until setIsSawDisplay has run at least once.
        return SharedPreferencesUtils.getBooleanPreference(App.getInstance(), KEY_IS_FIRST_OPEN);
    }

    /**
     * 设置作业流程提示时间戳
     */
    public static void setWorkMaskShown(String userId) {
        // The flag is always written as true and can only be reset by clear().
        SharedPreferencesUtils.setBooleanPreference(App.getInstance(),
                WORK_ACTIVITY_MASK_KEY + userId, true);
    }

    /**
     * 校验作业流程提示时间-学生
     *
     * @return
     */
    public static boolean isWorkMaskShown(String userId) {
        // The user id comes from the caller, not from App. A null userId becomes the text "null"
        // in the key.
        return SharedPreferencesUtils.getBooleanPreference(App.getInstance(),
                WORK_ACTIVITY_MASK_KEY + userId);
    }

    /**
     * 老师作业点评流程提示-校验老师是否点击过作业点评
     *
     * @return
     */
    public static boolean isTeacherWorkMaskShown(String userId) {
        // Uses its own prefix, so a user's teacher tip and student tip are tracked separately.
        return SharedPreferencesUtils.getBooleanPreference(App.getInstance(),
                WORK_ACTIVITY_TEACHER_MASK_KEY + userId);
    }

    /**
     * 老师作业流程提示-记录老师点击过作业点评
     */
    public static void setTeacherWorkMaskShown(String userId) {
        SharedPreferencesUtils.setBooleanPreference(App.getInstance(),
                WORK_ACTIVITY_TEACHER_MASK_KEY + userId, true);
    }

    /**
     * 获取老师作业点评课程信息
     * @return
     */
    public static String getTeacherHomeworkListTimestamp(){
        // Returns "" until a value has been saved for the current user.
        return SharedPreferencesUtils.getStringPreference(App.getInstance(),
                TeacherHomeworkList + App.getUserId_2());
    }

    /**
     * 保存老师作业点评课程信息
     */
    public static void setTeacherHomeworkListTimestamp( String timestamp){
        SharedPreferencesUtils.setStringPreference(App.getInstance(), TeacherHomeworkList + App.getUserId_2(),
                timestamp);
    }

    /**
     * 老师批改作业的提示
     */
    public static boolean getTeacherCorrectingTip(String userId) {
        // The user id follows the prefix directly: user "42" gives
        // "TEACHER_HOMEWORK_CORRECTING_TIP_242".
        return SharedPreferencesUtils.getBooleanPreference(App.getInstance(), TeacherCorrectingTip + userId);
    }

    /**
     * 记录老师批改作业的提示已显示
     */
    public static void setTeacherCorrectingTip(String userId) {
        SharedPreferencesUtils.setBooleanPreference(App.getInstance(), TeacherCorrectingTip + userId, true);
    }

    /**
     * 老师批改草稿箱的提示
     */
    public static boolean getTeacherCorrectingDraftTip(String userId) {
        // Reads false until setTeacherCorrectingDraftTip is called with the same userId.
        return SharedPreferencesUtils.getBooleanPreference(App.getInstance(), TeacherCorrectingDraftTip + userId);
    }

    /**
     * 记录老师批改草稿箱的提示已显示
     */
    public static void setTeacherCorrectingDraftTip(String userId) {
        SharedPreferencesUtils.setBooleanPreference(App.getInstance(), TeacherCorrectingDraftTip + userId, true);
    }

    /**
     * 存储All知网知识时间戳
     */
    public static void setAllKnowTimestamp(String subjectCode, String stamp) {
        // Keyed by subject with a "_" separator and no user part: subject "01" gives
        // "all_know_time_stamp_01", which all users share.
        SharedPreferencesUtils.setStringPreference(App.getInstance(), AllKnowTimestamp + "_" + subjectCode, stamp);
    }

    /**
     * 获取All知网知识时间戳
     */
    public static String getAllKnowTimestamp(String subjectCode) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), AllKnowTimestamp + "_" + subjectCode);
    }

    /**
     * 获取老师的收藏知识时间戳
     */
    public static String getTeacherCollectTimestamp() {
        // Kept per current user, with the user id appended directly to the prefix.
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), TeacherCollectTimestamp + App.getUserId_2());
    }

    /**
     * 设置老师的收藏知识时间戳
     */
    public static void setTeacherCollectTimestamp(String timestamp) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), TeacherCollectTimestamp + App.getUserId_2(), timestamp);
    }

    /**
     * 设置指定班级的群状态学生列表时间戳
     */
    public static void setGroupStudentListTimestamp(long classId, String timestamp) {
        // The key is prefix, user id, "_", then classId: user "42" and class 7 give
        // "group_student_list_timestamp42_7".
        SharedPreferencesUtils.setStringPreference(App.getInstance(), GROUP_STUDENT_LIST + App.getUserId_2() + "_" + classId, timestamp);
    }

    /**
     * 获取指定班级的群状态学生列表时间戳
     */
    public static String getGroupStudentListTimestamp(long classId) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(),GROUP_STUDENT_LIST + App.getUserId_2() + "_" + classId);
    }

    /**
     * 获取qnt时间戳
     *
     * @return
     */
    public static String getQNTTimestamp() {
        // Both QNT timestamps use fixed keys with no user part, so they are shared across users.
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), QNTKnowTimestamp);
    }

    /**
     * 设置qnt时间戳
     *
     * @param timestamp
     */
    public static void saveQNTTimestamp(String timestamp) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), QNTKnowTimestamp, timestamp);
    }

    /**
     * 获取用户笔记的时间戳
     *
     * @return
     */
    public static String getQNTNoteTimestamp() {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), QNTNoteTimestamp);
    }

    /**
     * 设置用户笔记时间戳
     * @param timestamp
     */
    public static void setQNTNoteTimestamp(String timestamp) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), QNTNoteTimestamp, timestamp);
    }

    /**
     * 存入广告位数据刷新时间
     * @param timestamp
     */
    public static void setBannerRefreshTime(long timestamp) {
        // Expected in milliseconds, because isBannerRefreshTime subtracts it from
        // System.currentTimeMillis().
        SharedPreferencesUtils.setLongPreference(App.getInstance(), BANNER_REFRESH_TIMESTAMP, timestamp);
    }

    /**
     * 校验广告位数据距上次刷新是否已满24天
     * @return 是否需要刷新，true为需要刷新
     */
    public static boolean isBannerRefreshTime() {
        boolean isRefresh = true;//标识是否为广告位数据刷新的时间，true为需要刷新
        // A value that was never saved reads as 0, so the gap is measured from the epoch and a
        // refresh is reported as due.
        long timestamp = SharedPreferencesUtils.getLongPreference(App.getInstance(), BANNER_REFRESH_TIMESTAMP);
        // The divisor is 86,400,000 ms per day, and integer division drops the fraction, so 23.9
        // days counts as 23.
        long spaceTime = (System.currentTimeMillis() - timestamp) / (1000 * 60 * 60 * 24);//时间间隔（天）
        // Refresh is reported only at 24 or more whole days. A stored time in the future gives a
        // negative gap, which also returns false.
        if (spaceTime < 24) {
            isRefresh = false;
        }
        return isRefresh;
    }
}
