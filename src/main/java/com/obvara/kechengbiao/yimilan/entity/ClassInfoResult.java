/*
 * Extends ResultUtils with one ClassInfo read from the JSON key data, exposed both as a public
 * field and through its accessors.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 实体类
 *
 * @description : ClassInfoResult
 */
public class ClassInfoResult extends ResultUtils {

    @SerializedName("data")
    public ClassInfo data;

    public void setData(ClassInfo data) {
        this.data = data;
    }

    public ClassInfo getData() {
        return this.data;
    }

}
