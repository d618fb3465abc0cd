/*
 * Keeps the chosen textbook in shared preferences: its id, name, version id and version name.
 * There is one set per section-subject and user, plus a per-user record of expanded chapters.
 * Every book getter and setter goes through key(), which appends the section-subject and the user
 * id to the base key. This keeps values for different subjects or accounts from overwriting each
 * other.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.text.TextUtils;

import com.obvara.kechengbiao.yimilan.App;

/**
 * 当前教材（版本、课本）与展开的章节，按学段学科 sectionSubject 保存
 * <br/>
 * sectionSubject 为 "" 时指当前用户自己的学段学科，所以按 "" 读到的就是按该学段学科选的教材。
 */
public class BookUtils {
    private static final String KEY_BOOK_ID = "biz_book_id";
    private static final String KEY_BOOK_NAME = "biz_book_name";
    private static final String KEY_BOOK_VERSIONID = "biz_book_versionid";
    private static final String KEY_BOOK_VERSIONNAME = "biz_book_versionname";
    private static final String KEY_BOOK_SELECTEDCHAPTER = "biz_book_selectedchapter";

    private static String key(String key, String sectionSubject) {
        // Null or empty means the current user's own section-subject, read from the preference
        // under UserUtils.KEY_SECTIONSUBJECT. So passing "" and passing that stored value reach
        // the same entry.
        if (TextUtils.isEmpty(sectionSubject)) {
            sectionSubject = SharedPreferencesUtils.getStringPreference(App.getInstance(), UserUtils.KEY_SECTIONSUBJECT);
        }
        // For example, KEY_BOOK_ID with section-subject s gives "biz_book_id" + s + "_" +
        // App.getUserId_2().
        return key + sectionSubject + "_" + App.getUserId_2();
    }

    private static String get(String key, String sectionSubject) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), key(key, sectionSubject));
    }

    private static void set(String key, String value, String sectionSubject) {
        // A null value is saved as an empty string.
        SharedPreferencesUtils.setStringPreference(App.getInstance(), key(key, sectionSubject), value == null ? "" : value);
    }

    public static String getBookId(String sectionSubject) {
        return get(KEY_BOOK_ID, sectionSubject);
    }

    public static void setBookId(String bookId, String sectionSubject) {
        set(KEY_BOOK_ID, bookId, sectionSubject);
    }

    public static String getBookName(String sectionSubject) {
        return get(KEY_BOOK_NAME, sectionSubject);
    }

    public static void setBookName(String bookName, String sectionSubject) {
        set(KEY_BOOK_NAME, bookName, sectionSubject);
    }

    public static String getKeyBookVersionid(String sectionSubject) {
        return get(KEY_BOOK_VERSIONID, sectionSubject);
    }

    public static void setKeyBookVersionid(String versionId, String sectionSubject) {
        set(KEY_BOOK_VERSIONID, versionId, sectionSubject);
    }

    public static String getKeyBookVersionname(String sectionSubject) {
        return get(KEY_BOOK_VERSIONNAME, sectionSubject);
    }

    public static void setKeyBookVersionname(String versionName, String sectionSubject) {
        set(KEY_BOOK_VERSIONNAME, versionName, sectionSubject);
    }

    /**
     * 展开的章节 id，以 ";" 分隔
     */
    public static String getKeyBookSelectedchapter() {
        // Keyed by user id only, so the expanded chapters are shared across section-subjects.
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_BOOK_SELECTEDCHAPTER + App.getUserId_2());
    }

    public static void setKeyBookSelectedchapter(String chapterIds) {
        // The value is stored as given, without the null-to-empty mapping that set() applies.
        SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_BOOK_SELECTEDCHAPTER + App.getUserId_2(), chapterIds);
    }
}
