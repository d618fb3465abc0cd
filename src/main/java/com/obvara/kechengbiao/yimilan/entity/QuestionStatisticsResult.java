/*
 * Response wrapper whose data key Gson decodes into a list of QuestionStatistics entries.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 问题统计数据回调
 */
public class QuestionStatisticsResult extends ResultUtils {

    /**
     * There is no initializer, so this stays null when the response has no data key.
     */
    @SerializedName("data")
    List<QuestionStatistics> data;

    public List<QuestionStatistics> getData() {
        return data;
    }

    public void setData(List<QuestionStatistics> data) {
        this.data = data;
    }
}
