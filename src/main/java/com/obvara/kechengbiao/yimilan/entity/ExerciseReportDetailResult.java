/*
 * Carries an exercise report response on top of ResultUtils; the JSON key data is read into an
 * ExerciseReportResultDetail, reachable through the public field or through getData and setData.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class ExerciseReportDetailResult extends ResultUtils {

    @SerializedName("data")
    public ExerciseReportResultDetail data;

    public ExerciseReportResultDetail getData() {
        return data;
    }

    public void setData(ExerciseReportResultDetail data) {
        this.data = data;
    }
}
