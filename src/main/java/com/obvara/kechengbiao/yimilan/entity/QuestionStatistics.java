/*
 * Plain holder of figures for one question: a question id, a total count and a right rate, each
 * read and written through its getter and setter.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 问题统计数据
 */
public class QuestionStatistics {

    long questionId;
    int totalCount;

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public double getTotalRightRate() {
        return totalRightRate;
    }

    public void setTotalRightRate(double totalRightRate) {
        this.totalRightRate = totalRightRate;
    }

    /**
     * Declared after its accessors, and stored exactly as set or decoded; nothing here fixes the
     * scale of the rate.
     */
    double totalRightRate;


}
