/*
 * Response wrapper whose data key Gson decodes into a list of TestPaper entries.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class TestPaperResult extends ResultUtils {

    public void setData(List<TestPaper> data) {
        this.data = data;
    }

    public List<TestPaper> getData() {
        return data;
    }

    /**
     * Null when the data key is missing.
     */
    @SerializedName("data")
    public List<TestPaper> data;


}
