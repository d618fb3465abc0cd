/*
 * Carries a list of QNTKnow objects, filled by Gson from the JSON key "data", beside the fields
 * ResultUtils holds.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class QNTKnowResult extends ResultUtils {
    @SerializedName("data")
    public List<QNTKnow> data;

    public List<QNTKnow> getData() {
        return data;
    }

    public void setData(List<QNTKnow> data) {
        this.data = data;
    }
}
