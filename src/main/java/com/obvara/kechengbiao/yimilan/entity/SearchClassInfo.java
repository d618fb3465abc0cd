/*
 * A class found by search, with its code, name, teacher, subject, school, avatar and audit value,
 * all read-only.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 搜索到的班级
 */
public class SearchClassInfo {
    /**
     * classId is a boxed Long and may be null; unboxing it into a long then throws
     * NullPointerException.
     */
    private Long classId;
    private String classCode;
    private String className;
    private String teacherName;
    private String subjectName;
    private String schoolName;
    private String avatar;
    /**
     * isAudit is an int, not a boolean, and this class does not define what its values mean.
     */
    private int isAudit;

    public SearchClassInfo() {
    }

    public Long getClassId() {
        return classId;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIsAudit() {
        return isAudit;
    }
}
