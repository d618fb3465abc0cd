package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 学生班级列表回调
 */
public class StudentClassListResult extends ResultUtils {


    public void setData(List<StudentClass> data) {
        this.data = data;
    }

    public List<StudentClass> getData() {
        return data;
    }



    /**
     * Null when the response has no "data" list.
     */
    @SerializedName("data")
    public List<StudentClass> data;

}
