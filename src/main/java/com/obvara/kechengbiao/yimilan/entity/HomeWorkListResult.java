/*
 * Wraps a homework list response on ResultUtils, with the JSON key data filled into the list of
 * HomeWork records exposed by getData and setData.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class HomeWorkListResult extends ResultUtils{

    @SerializedName("data")
    public List<HomeWork> data;

    public void setData(List<HomeWork> data) {
        this.data = data;
    }
    public List<HomeWork> getData() {
        return data;
    }


}
