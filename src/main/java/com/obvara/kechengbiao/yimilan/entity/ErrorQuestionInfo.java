/*
 * Maps one row of the ORMLite table tb_error_question_info, keyed by a string id, holding a
 * questionId, a knowId and an int flag.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_error_question_info")
public class ErrorQuestionInfo {
    @DatabaseField(columnName = "id", id = true)
    String id;
    @DatabaseField(columnName = "questionId")
    long questionId;
    @DatabaseField(columnName = "knowId")
    long knowId;
    /**
     * Stored as a plain int; the shown code fixes no set of allowed values, and a new object
     * starts at 0.
     */
    @DatabaseField(columnName = "isOK")
    int isOK;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public long getKnowId() {
        return knowId;
    }

    public void setKnowId(long knowId) {
        this.knowId = knowId;
    }

    public int getIsOK() {
        return isOK;
    }

    public void setIsOK(int isOK) {
        this.isOK = isOK;
    }
}
