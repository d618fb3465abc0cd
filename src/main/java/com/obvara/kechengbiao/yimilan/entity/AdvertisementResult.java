/*
 * Response wrapper on ResultUtils. Gson maps the JSON "data" array into a list of Advertisement,
 * and the list is null when that key is absent.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * Banner 列表回调
 */
public class AdvertisementResult extends ResultUtils {

    @SerializedName("data")
    List<Advertisement> data;

    public List<Advertisement> getData() {
        return data;
    }
}
