/*
 * Wraps a list of HomeworkQuestionStatistics on ResultUtils; with no @SerializedName, Gson's
 * default naming fills data from the JSON key of the same name.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class HomeworkQuestionStatisticsListResult  extends ResultUtils {

    private List<HomeworkQuestionStatistics> data;

    public List<HomeworkQuestionStatistics> getData() {
        return data;
    }

    public void setData(List<HomeworkQuestionStatistics> data) {
        this.data = data;
    }
}
