/*
 * Response wrapper on ResultUtils that maps the JSON "data" array to contacts, read through
 * getContacts, and is null when the key is absent.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 联系人列表回调
 */
public class ContactListResult extends ResultUtils {

    @SerializedName("data")
    List<Contact> contacts;

    public List<Contact> getContacts() {
        return contacts;
    }
}
