/*
 * Plain student record read and written through getters and setters. Its string fields all start
 * as empty strings, so each getter returns empty text rather than null unless null is set
 * explicitly.
 */
package com.obvara.kechengbiao.yimilan.entity;

public class StudentList {

    /**
     * Primitive int, so an unset gender reads as 0.
     */
    private int gender;
    /**
     * Primitive boolean that defaults to false; getIsDeleted boxes it and setIsDeleted unboxes its
     * argument.
     */
    private boolean isDeleted;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String ayatar) {
        this.avatar = ayatar;
    }

    private String userId = "";
    private String avatar = "";

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Passing null throws a NullPointerException when the Boolean is unboxed into the primitive
     * field.
     */
    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSectioinId(String sectioinId) {
        this.sectioinId = sectioinId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSectioinId() {
        return sectioinId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getGender() {
        return gender;
    }

    /**
     * The id fields here are strings, unlike the numeric ids held by StudentClass.
     */
    private String schoolId = "";

    private String sectioinId = "";
    private String subjectId = "";

    private String gradeId = "";
    private String createdTime = "";
    private String updatedTime = "";
    private String name = "";
    private String mobile = "";
}
