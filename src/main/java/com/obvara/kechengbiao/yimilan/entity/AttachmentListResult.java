/*
 * Wraps a list of Attachment under the JSON key "data". setData lets code build the list itself
 * instead of having Gson fill it.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 附件列表 (上传结果由客户端汇总)
 */
public class AttachmentListResult extends ResultUtils {

    @SerializedName("data")
    List<Attachment> data;

    public List<Attachment> getData() {
        return data;
    }

    public void setData(List<Attachment> data) {
        this.data = data;
    }
}
