/*
 * ORMLite entity stored in table tbl_student_class, which Gson also fills from JSON class records,
 * as StudentClassListResult does. Each private field maps to a column of the same name, and
 * classId is the primary key, read from the JSON id key. Every field is a wrapper or String type,
 * so a value missing from the JSON or the row stays null rather than becoming zero or false.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_student_class")
public class StudentClass {

    /**
     * Kept as plain text, so no date parsing happens when it is stored or read back.
     */
    @DatabaseField(columnName = "timestampHomework")
    private String timestampHomework;


    @DatabaseField(columnName = "imGroupId")
    private String imGroupId;

    /**
     * 群头像
     */

    @DatabaseField(columnName = "avatar")
    private String avatar;


    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    @DatabaseField(columnName = "teacherName")
    private String teacherName;

    /**
     * Returns a boxed Boolean; unboxing it into a boolean throws a NullPointerException when the
     * value was never set.
     */
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * The parameter is named deleted, so the field is assigned without a this prefix.
     */
    public void setIsDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    @DatabaseField(columnName = "isDeleted")
    private Boolean isDeleted;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Declared after its accessors; field order has no effect on the column mapping.
     */
    @DatabaseField(columnName = "subjectName")
    private String subjectName;


    public String getTimestampHomework() {
        return timestampHomework;
    }

    public void setTimestampHomework(String timestampHomework) {
        this.timestampHomework = timestampHomework;
    }

    /**
     * Gson fills this from the JSON id key while ORMLite stores it in column classId as the
     * primary key, so two records with the same id share one row identity.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "classId", id = true)
    private Long classId;

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    /**
     * Returns null rather than zero when no count was stored.
     */
    public Integer getUnsubmitCount() {
        return unsubmitCount;
    }

    public void setUnsubmitCount(Integer unsubmitCount) {
        this.unsubmitCount = unsubmitCount;
    }

    public Long getLatestHomeWorkId() {
        return latestHomeWorkId;
    }

    public void setLatestHomeWorkId(Long latestHomeWorkId) {
        this.latestHomeWorkId = latestHomeWorkId;
    }

    public String getLatestHomeWorkDes() {
        return latestHomeWorkDes;
    }

    public void setLatestHomeWorkDes(String latestHomeWorkDes) {
        this.latestHomeWorkDes = latestHomeWorkDes;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxed like getIsDeleted, so unboxing a value that was never set throws.
     */
    public Boolean getIsAllowJoin() {
        return isAllowJoin;
    }

    public void setIsAllowJoin(Boolean allowJoin) {
        isAllowJoin = allowJoin;
    }

    public Integer getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(Integer studentCount) {
        this.studentCount = studentCount;
    }

    /**
     * The counts and ids from here down are boxed, so absent values stay null in both the JSON and
     * the table.
     */
    @DatabaseField(columnName = "unsubmitCount")
    private Integer unsubmitCount;
    @DatabaseField(columnName = "code")
    private String code;

    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "teacherId")
    private Long teacherId;
    @DatabaseField(columnName = "latestHomeWorkId")
    private Long latestHomeWorkId;
    @DatabaseField(columnName = "latestHomeWorkDes")
    private String latestHomeWorkDes;
    @DatabaseField(columnName = "studentCount")
    private Integer studentCount;
    @DatabaseField(columnName = "gradeId")
    private Long gradeId;
    @DatabaseField(columnName = "subjectId")
    private Long subjectId;
    @DatabaseField(columnName = "isAllowJoin")
    private Boolean isAllowJoin;
}
