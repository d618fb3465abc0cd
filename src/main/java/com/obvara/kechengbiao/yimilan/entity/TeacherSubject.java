/*
 * The textbook and version a teacher chose. The ids and names are all strings with no setters, so
 * the values come from reflective mapping.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 老师所选的教材
 */
public class TeacherSubject {
    private String bookId;
    private String bookName;
    private String bookVersionId;
    private String bookVersionName;

    public TeacherSubject() {
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookVersionId() {
        return bookVersionId;
    }

    public String getBookVersionName() {
        return bookVersionName;
    }
}
