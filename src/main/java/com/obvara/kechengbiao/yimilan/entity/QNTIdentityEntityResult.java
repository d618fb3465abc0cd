/*
 * Response wrapper that holds the JSON "data" value as a string; compare it with equals, not with
 * ==.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * QNT 身份回调, data 为 "1" 时已认证
 */
public class QNTIdentityEntityResult extends ResultUtils {

    @SerializedName("data")
    String data;

    public String getData() {
        return data;
    }
}
