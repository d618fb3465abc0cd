/*
 * Holds per-question statistics for one homework in one class, both as an ORMLite row in
 * tbl_teacher_homework_question_statistics and as a Java Serializable object. Every column uses a
 * boxed type, so a NULL column or an omitted JSON value stays null instead of turning into zero.
 * Callers must therefore check for null before unboxing.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * '作业题目统计';
 */
@DatabaseTable(tableName = "tbl_teacher_homework_question_statistics")
public class HomeworkQuestionStatistics implements Serializable{
    /**
     * The primary key is the String id, not questionId, so rows are keyed by id alone and
     * questionId, homeworkId and classId may repeat across rows.
     */
    @DatabaseField(columnName = "id",id = true)
    private String id;//ID
    @DatabaseField(columnName = "classId")
    private Long classId;//班级ID
    @DatabaseField(columnName = "homeworkId")
    private Long homeworkId;//homeworkId
    @DatabaseField(columnName = "questionId")
    private Long questionId;//题目编号

    @DatabaseField(columnName = "questionFrom")
    private Integer questionFrom;//题目来源
    @DatabaseField(columnName = "no")
    private Integer no;//题目顺序号
    /**
     * rightRate is stored as given; the class does not derive it from rightCount and submitCount.
     */
    @DatabaseField(columnName = "rightRate")
    private Double rightRate;//正确率
    @DatabaseField(columnName = "rightCount")
    private Integer rightCount;//正确人数

    @DatabaseField(columnName = "questionType")
    private Integer questionType;//题目类型

    @DatabaseField(columnName = "approvalCount")
    private Integer approvalCount;//审批人数
    @DatabaseField(columnName = "submitCount")
    private Integer submitCount;//提交人数

    /**
     * Getters return the boxed values as stored, so unboxing a result, for example through
     * getRightRate().doubleValue(), throws NullPointerException when the column was NULL.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(Long homeworkId) {
        this.homeworkId = homeworkId;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public Integer getQuestionFrom() {
        return questionFrom;
    }

    public void setQuestionFrom(Integer questionFrom) {
        this.questionFrom = questionFrom;
    }

    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public Double getRightRate() {
        return rightRate;
    }

    public void setRightRate(Double rightRate) {
        this.rightRate = rightRate;
    }

    public Integer getRightCount() {
        return rightCount;
    }

    public void setRightCount(Integer rightCount) {
        this.rightCount = rightCount;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public Integer getApprovalCount() {
        return approvalCount;
    }

    public void setApprovalCount(Integer approvalCount) {
        this.approvalCount = approvalCount;
    }

    public Integer getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(Integer submitCount) {
        this.submitCount = submitCount;
    }
}
