/*
 * Response wrapper whose data key Gson decodes into a list of StudentList entries.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 学生列表回调
 */
public class StudentListResult extends ResultUtils {


    public void setData(List<StudentList> data) {
        this.data = data;
    }

    public List<StudentList> getData() {
        return data;
    }

    /**
     * Null, not empty, when the data key is missing.
     */
    @SerializedName("data")
    public List<StudentList> data;


}
