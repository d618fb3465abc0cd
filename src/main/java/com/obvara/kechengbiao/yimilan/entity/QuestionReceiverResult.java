/*
 * Carries a list of QuestionReceiver, filled by Gson from the JSON key "data"; each entry can be
 * turned into a Question and an Answer through cloneQuestion.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class QuestionReceiverResult extends ResultUtils {
    @SerializedName("data")
    List<QuestionReceiver> data;

    public List<QuestionReceiver> getData() {
        return data;
    }

    public void setData(List<QuestionReceiver> data) {
        this.data = data;
    }

}
