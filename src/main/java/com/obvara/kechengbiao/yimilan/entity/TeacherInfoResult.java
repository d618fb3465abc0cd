/*
 * Response wrapper whose data key Gson decodes into a list of Contact entries.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 教师信息回调
 */
public class TeacherInfoResult extends ResultUtils {


    public void setData(List<Contact> data) {
        this.data = data;
    }

    public List<Contact> getData() {
        return data;
    }

    /**
     * Null when the response has no data key.
     */
    @SerializedName("data")
    public List<Contact> data;


}
