/*
 * Holds a single Question decoded by Gson from the response's data key, plus the members inherited
 * from ResultUtils.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 单个问题回调
 */
public class QuestionSingleResult extends ResultUtils {


    @SerializedName("data")
    Question data;

    public Question getData() {
        return data;
    }

    public void setData(Question data) {
        this.data = data;
    }
}
