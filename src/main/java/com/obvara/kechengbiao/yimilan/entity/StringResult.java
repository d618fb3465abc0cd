/*
 * Response wrapper whose data member is a single String, mapped by Gson from the data key.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 基本回调类,data为一般字符串
 */
public class StringResult extends ResultUtils {


    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Null when the key is absent from the response.
     */
    @SerializedName("data")
    public String data;

}
