/*
 * Response wrapper that maps the JSON "data" object to a single Contact, which is null when the
 * key is missing.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 单个联系人回调
 */
public class ContactResult extends ResultUtils {

    @SerializedName("data")
    Contact contact;

    public Contact getContact() {
        return contact;
    }
}
