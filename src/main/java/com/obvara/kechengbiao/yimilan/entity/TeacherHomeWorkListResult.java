/*
 * Response wrapper whose data key Gson decodes into a list of TeacherHomeWork records; the class
 * is annotated with the ORMLite table name tbl_teacher_homework.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.DatabaseTable;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 教师作业列表回调
 */
@DatabaseTable(tableName = "tbl_teacher_homework")
public class TeacherHomeWorkListResult extends ResultUtils {


    public void setData(List<TeacherHomeWork> data) {
        this.data = data;
    }

    public List<TeacherHomeWork> getData() {
        return data;
    }

    /**
     * There is no initializer, so this is null until it is set or decoded.
     */
    @SerializedName("data")
    public List<TeacherHomeWork> data;


}
