/*
 * Maps one class record to the ORMLite table tbl_teacherclass, keyed by id, and is Serializable so
 * it can also pass through Java serialization. The ids, name, code, tag, join flag, student count
 * and timestamps are public fields that also have accessors. The teacher, grade and subject names,
 * avatar and imGroupId are private. isDeleted has no DatabaseField annotation, so ORMLite neither
 * stores nor loads it. toString prints the mapped fields from id to subjectName but leaves out
 * avatar, imGroupId and isDeleted.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 实体类
 *
 * @description : 班级信息
 */
@DatabaseTable(tableName = "tbl_teacherclass")
public class ClassInfo  implements Serializable {
    /**
     * 班级id
     */
    @DatabaseField(columnName = "id", id = true)
    public Long id;
    /**
     * 教师id
     */
    @DatabaseField(columnName = "teacherId")
    public Long teacherId;
    /**
     * 年级id
     */
    @DatabaseField(columnName = "gradeId")
    public Long gradeId;
    /**
     * 科目id
     */
    @DatabaseField(columnName = "subjectId")
    public Long subjectId;
    /**
     * 聊天code
     */
    @DatabaseField(columnName = "code")
    public String code;
    /**
     * 聊天labs
     */
    @DatabaseField(columnName = "tag")
    public String tag;
    /**
     * 班级名称
     */
    @DatabaseField(columnName = "name")
    public String name;
    /**
     * 是否允许入群
     */
    @DatabaseField(columnName = "isAllowJoin")
    public Boolean isAllowJoin;
    /**
     * 班级人数
     */
    @DatabaseField(columnName = "studentCount")
    public int studentCount;
    /**
     * 创建时间
     */
    @DatabaseField(columnName = "createdTime")
    public String createdTime;
    /**
     * 更新时间
     */
    @DatabaseField(columnName = "updatedTime")
    public String updatedTime;
    /**
     * 老师名称
     */
    @DatabaseField(columnName = "teacherName")
    private String teacherName;
    /**
     * 年级名称
     */
    @DatabaseField(columnName = "gradeName")
    private String gradeName;
    /**
     * 科目名称
     */
    @DatabaseField(columnName = "subjectName")
    private String subjectName;

    /**
     * ORMLite creates rows through a no-argument constructor, so keep this one when adding others.
     */
    public ClassInfo() {
    }

    /**
     * 群头像
     */
    @DatabaseField(columnName = "avatar")
    private String avatar;

    /**
     * 群id
     */
    @DatabaseField(columnName = "imGroupId")
    private String imGroupId;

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

    /**
     * Not mapped by ORMLite, so it is null after a load from tbl_teacherclass unless a caller sets
     * it. Being boxed, it can be true, false or null.
     */
    private Boolean isDeleted;

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTeacherName() {
        return this.teacherName;
    }

    public String getGradeName() {
        return this.gradeName;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsAllowJoin(Boolean isAllowJoin) {
        this.isAllowJoin = isAllowJoin;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Long getId() {
        return this.id;
    }

    public Long getTeacherId() {
        return this.teacherId;
    }

    public Long getGradeId() {
        return this.gradeId;
    }

    public Long getSubjectId() {
        return this.subjectId;
    }

    public String getCode() {
        return this.code;
    }

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the boxed flag as stored, which is null when the value was absent. Assigning it to a
     * boolean then throws NullPointerException, so use Boolean.TRUE.equals(...) when null is
     * possible.
     */
    public Boolean isAllowJoin() {
        return this.isAllowJoin;
    }

    /**
     * studentCount is a primitive int, so an absent value reads 0 rather than null.
     */
    public int getStudentCount() {
        return this.studentCount;
    }

    /**
     * String fields are wrapped in single quotes and null values print as the text null, so an
     * unset name gives name='null'.
     */
    @Override
    public String toString() {
        return "ClassInfo{" +
                "id=" + id +
                ", teacherId=" + teacherId +
                ", gradeId=" + gradeId +
                ", subjectId=" + subjectId +
                ", code='" + code + '\'' +
                ", tag='" + tag + '\'' +
                ", name='" + name + '\'' +
                ", isAllowJoin=" + isAllowJoin +
                ", studentCount=" + studentCount +
                ", createdTime='" + createdTime + '\'' +
                ", updatedTime='" + updatedTime + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", subjectName='" + subjectName + '\'' +
                '}';
    }

    /**
     * Timestamps are kept as strings in whatever format the source supplied; nothing here parses
     * or checks them.
     */
    public String getCreatedTime() {
        return this.createdTime;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }
}
