/*
 * Wraps a HomeworkStudentSubmitInfo list on ResultUtils; data is filled from the JSON key of the
 * same name and stays null if that key is absent.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class HomeworkStudentSubmitInfoResult  extends ResultUtils {
    List<HomeworkStudentSubmitInfo> data ;

    public List<HomeworkStudentSubmitInfo> getData() {
        return data;
    }

    public void setData(List<HomeworkStudentSubmitInfo> data) {
        this.data = data;
    }
}
