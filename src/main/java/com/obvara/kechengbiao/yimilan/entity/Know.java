/*
 * Maps one row of the tbl_know table through ORMLite, and being Serializable it can also be passed
 * around as a whole object; KnowResult carries a list of these as its data. Each annotated field
 * is a column of the same name, with id as the primary key. isLeaf and isOk carry no annotation,
 * so they exist only in memory.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tbl_know")
public class Know implements Serializable {
    /**
     * Primary key, so ORMLite looks rows up and updates them by this value; two objects with the
     * same id address the same row.
     */
    @DatabaseField(id = true, columnName = "id")
    long id;
    @DatabaseField(columnName = "name")
    String name;
    @DatabaseField(columnName = "level")
    int level;
    @DatabaseField(columnName = "orderNo")
    int orderNo;
    @DatabaseField(columnName = "parentId")
    long parentId;
    @DatabaseField(columnName = "sectionSubject")
    String sectionSubject;
    /**
     * Boxed, unlike level, so a missing value reads back as null; callers that unbox getLevels()
     * must check for null first.
     */
    @DatabaseField(columnName = "levels")
    Long levels;
    @DatabaseField(columnName = "levelName")
    String levelName;
    @DatabaseField(columnName = "questionCount")
    private int questionCount;
    @DatabaseField(columnName = "questionCountOk")
    private int questionCountOk;
    @DatabaseField(columnName = "questionCountError")
    private int questionCountError;
    /**
     * Boxed Double, so both currentValue and preValue may be null, and getCurrentValue() and
     * getPreValue() return that null unchanged.
     */
    @DatabaseField(columnName = "currentValue")
    Double currentValue;
    @DatabaseField(columnName = "preValue")
    Double preValue;
    @DatabaseField(columnName = "isDeleted")
    private boolean isDeleted;
    private int isLeaf;
    private int isOk;

    public Double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Double currentValue) {
        this.currentValue = currentValue;
    }

    public Double getPreValue() {
        return preValue;
    }

    public void setPreValue(Double preValue) {
        this.preValue = preValue;
    }

    public Long getLevels() {
        return levels;
    }

    public void setLevels(Long levels) {
        this.levels = levels;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getIsOk() {
        return isOk;
    }

    public void setIsOk(int isOk) {
        this.isOk = isOk;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getQuestionCountError() {
        return questionCountError;
    }

    public void setQuestionCountError(int questionCountError) {
        this.questionCountError = questionCountError;
    }

    public int getQuestionCountOk() {
        return questionCountOk;
    }

    public void setQuestionCountOk(int questionCountOk) {
        this.questionCountOk = questionCountOk;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(String sectionSubject) {
        this.sectionSubject = sectionSubject;
    }
}
