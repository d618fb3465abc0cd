/*
 * Carries one QuestionAnswerListWithBonus, filled by Gson from the JSON key "data", beside the
 * fields ResultUtils holds.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class QuestionAnswerResult2 extends ResultUtils {
    @SerializedName("data")
    public QuestionAnswerListWithBonus data;

    public QuestionAnswerListWithBonus getData() {
        return data;
    }

    public void setData(QuestionAnswerListWithBonus data) {
        this.data = data;
    }
}
