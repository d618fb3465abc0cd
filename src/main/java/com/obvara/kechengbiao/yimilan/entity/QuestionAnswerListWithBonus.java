/*
 * Groups a list of QuestionAnswer with bonusTotalAmount, which is kept as a String rather than a
 * number; QuestionAnswerResult2 carries one of these as its data.
 */
package com.obvara.kechengbiao.yimilan.entity;

import java.util.List;

public class QuestionAnswerListWithBonus {
    private String bonusTotalAmount;
    private List<QuestionAnswer> questionlist;

    public String getBonusTotalAmount() {
        return bonusTotalAmount;
    }

    public void setBonusTotalAmount(String bonusTotalAmount) {
        this.bonusTotalAmount = bonusTotalAmount;
    }

    public List<QuestionAnswer> getQuestionlist() {
        return questionlist;
    }

    public void setQuestionlist(List<QuestionAnswer> questionlist) {
        this.questionlist = questionlist;
    }
}
