/*
 * Response wrapper on ResultUtils that maps the JSON "data" array into a list of ClassInfo, which
 * is null when the key is absent.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 老师班级列表回调
 */
public class ClassInfoListResult extends ResultUtils {

    @SerializedName("data")
    List<ClassInfo> data;

    public List<ClassInfo> getData() {
        return data;
    }
}
