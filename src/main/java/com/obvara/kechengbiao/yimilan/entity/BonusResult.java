/*
 * Extends ResultUtils with one Bonus read from the JSON key data. The field is private, so it is
 * reachable only through the accessors.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 实体类
 */

public class BonusResult extends ResultUtils {

    @SerializedName("data")
    private Bonus data;

    public Bonus getData() {
        return data;
    }

    public void setData(Bonus data) {
        this.data = data;
    }
}
