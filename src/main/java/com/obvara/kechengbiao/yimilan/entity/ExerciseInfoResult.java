/*
 * Wraps an ExerciseInfo response on top of ResultUtils; the JSON key data fills exerciseInfo,
 * which getData and setData read and write.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class ExerciseInfoResult extends ResultUtils {
    public ExerciseInfo getData() {
        return exerciseInfo;
    }

    public void setData(ExerciseInfo exerciseInfo) {
        this.exerciseInfo = exerciseInfo;
    }

    @SerializedName("data")
    public ExerciseInfo exerciseInfo;






}
