/*
 * Response wrapper holding a list of EnumItem entries decoded from the data key.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolListResult extends ResultUtils {

    public void setData(List<EnumItem> data) {
        this.data = data;
    }

    public List<EnumItem> getData() {
        return data;
    }


    /**
     * Starts as an empty list, so getData returns an empty list rather than null unless setData or
     * an explicit JSON null replaces it.
     */
    @SerializedName("data")
    List<EnumItem> data = new ArrayList<EnumItem>();

}
