/*
 * Carries a list of QuestionCollect in data beside the fields ResultUtils holds; data stays null
 * until set.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class QuestionCollectListResult extends ResultUtils {
    List<QuestionCollect> data;

    public List<QuestionCollect> getData() {
        return data;
    }

    public void setData(List<QuestionCollect> data) {
        this.data = data;
    }
}
