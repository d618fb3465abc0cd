/*
 * Maps one chapter or section record to the ORMLite table tbl_chapter, with id as the primary key.
 * It is Serializable, so instances can also pass through Java serialization. Most fields are
 * boxed, so a missing column value stays null instead of becoming zero. willquestionnum and isLeaf
 * carry no DatabaseField annotation, so ORMLite neither stores nor loads them, and they live only
 * in memory or in serialized form.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 实体类
 *
 * @description: Chapter
 */
@DatabaseTable(tableName = "tbl_chapter")
public class Chapter implements Serializable {
    /**
     * 知识点ID
     */
    @DatabaseField(columnName = "id", id = true)
    Long id;
    /**
     * 知识点父ID
     */
    @DatabaseField(columnName = "parentId")
    Long parentId;
    /**
     * 知识点的名称
     */
    @DatabaseField(columnName = "name")
    String name;

    /**
     * 0表示章   1表示节
     */
    @DatabaseField(columnName = "level")
    Long level;
    /**
     * 知识点编号：用来表示全局顺序的字段
     */
    @DatabaseField(columnName = "orderNo")
    String orderNo;
    /**
     * 	知识点ID
     */
    @DatabaseField(columnName = "tutoringId")
    Long tutoringId;
    /**
     * 1为章级 2位节级
     */
    @DatabaseField(columnName = "sectionSubject")
    Long sectionSubject;
    /**
     * 课本ID
     */
    @DatabaseField(columnName = "bookId")
    Long bookId;
    /**
     * 小木当前状态系数
     */
    @DatabaseField(columnName = "currentValue")
    Double currentValue;
    /**
     * 小木上次状态系数
     */
    @DatabaseField(columnName = "preValue")
    Double preValue;
    /**
     * Stored in its own column, levels, separate from the level column; the shown code gives it no
     * fixed range.
     */
    @DatabaseField(columnName = "levels")
    Long levels;
    /**
     * 知识点层级名称：包括记忆 + 理解
     */
    @DatabaseField(columnName = "levelName")
    String levelName;
    /**
     * 此知识点下面的题目数量[只计算叶子节点下面的题目数量，非叶子节点有子集知识点即可]
     */
    @DatabaseField(columnName = "questionCount")
    Long questionCount;
    /**
     * Not mapped by ORMLite, so it is null after a load from tbl_chapter until a caller sets it.
     */
    Integer willquestionnum;//可出题数

    /**
     * Also unmapped. As a primitive int it reads 0 until set and is lost on a database round trip.
     */
    private int isLeaf;

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the boxed value as loaded, so it is null when the column held no value. Unboxing it
     * then, as in level == 0L, throws NullPointerException.
     */
    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Long questionCount) {
        this.questionCount = questionCount;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getTutoringId() {
        return tutoringId;
    }

    public void setTutoringId(Long tutoringId) {
        this.tutoringId = tutoringId;
    }

    public Long getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(Long sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Integer getWillquestionnum() {
        return willquestionnum;
    }

    public void setWillquestionnum(Integer willquestionnum) {
        this.willquestionnum = willquestionnum;
    }

    /**
     * currentValue and preValue are boxed Doubles that may each be null, so check them before
     * comparing or subtracting.
     */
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
}
