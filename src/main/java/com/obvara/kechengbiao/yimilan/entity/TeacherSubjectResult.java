/*
 * Response wrapper carrying one TeacherSubject object.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class TeacherSubjectResult extends ResultUtils {


    public TeacherSubject getData() {
        return data;
    }

    public void setData(TeacherSubject data) {
        this.data = data;
    }



    /**
     * Unannotated, so Gson maps it from the key named data.
     */
    public TeacherSubject data;


}
