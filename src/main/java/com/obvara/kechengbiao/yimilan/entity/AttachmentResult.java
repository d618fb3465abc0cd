/*
 * Wraps a single Attachment, taken from the JSON key data, on top of whatever ResultUtils
 * provides.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * AttachmentResult
 */
public class AttachmentResult extends ResultUtils {

    @SerializedName("data")
    public Attachment data;

    public Attachment getData() {
        return data;
    }

    public void setData(Attachment data) {
        this.data = data;
    }
}
