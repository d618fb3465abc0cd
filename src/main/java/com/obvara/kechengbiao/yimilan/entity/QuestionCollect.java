/*
 * ORMLite row for one teacher question collection, holding its name, question count and storage
 * type.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 老师的题库 (收藏夹)
 */
@DatabaseTable(tableName = "tbl_question_collect")
public class QuestionCollect {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * The question count is stored as a string, so any arithmetic on it needs parsing first.
     */
    @DatabaseField(columnName = "questionCount")
    private String questionCount;
    @DatabaseField(columnName = "storageType")
    private int storageType;
    /**
     * Not a database field, so it reads false for rows loaded from the table and is set only by
     * reflective mapping.
     */
    private boolean isDeleted;

    public QuestionCollect() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public int getStorageType() {
        return storageType;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
