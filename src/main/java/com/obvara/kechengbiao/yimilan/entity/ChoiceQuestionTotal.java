/*
 * Holds answer statistics for one question: a sequence number, submission and correct counts, a
 * rate, and a list of per-option tallies held in the inner class AnswerTotal. Values are stored
 * exactly as given, and nothing in the class derives rightRate from the counts or checks
 * rightCount against submitCount.
 */
package com.obvara.kechengbiao.yimilan.entity;

import java.util.List;

/**
 * 实体类
 *
 * @description: ChoiceQuestionTotal
 */
public class ChoiceQuestionTotal {
    /**
     * 序号
     */
    int no;
    /**
     * 题目Id
     */
    long questionId;
    /**
     * 提交次数
     */
    int submitCount;
    /**
     * 正确提交次数
     */
    int rightCount;
    /**
     * 正确率
     */
    double rightRate;
    /**
     * 选项总数
     */
    List<AnswerTotal> statisticsInfoList;

    /**
     * 包含答案统计
     */
    public class AnswerTotal {
        /**
         * 答案的选项
         */
        String questionResult;
        /**
         * 对应选项的统计数量
         */
        int count;

        public String getQuestionResult() {
            return questionResult;
        }

        public void setQuestionResult(String questionResult) {
            this.questionResult = questionResult;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public int getNo() {
        return this.no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public double getRightRate() {
        return rightRate;
    }

    public void setRightRate(double rightRate) {
        this.rightRate = rightRate;
    }

    /**
     * AnswerTotal is a non-static inner class, so each element needs an enclosing instance, as in
     * total.new AnswerTotal(). The list is returned by reference, so changes a caller makes to it
     * show up in this object.
     */
    public List<AnswerTotal> getStatisticsInfoList() {
        return statisticsInfoList;
    }

    public void setStatisticsInfoList(List<AnswerTotal> statisticsInfoList) {
        this.statisticsInfoList = statisticsInfoList;
    }


}
