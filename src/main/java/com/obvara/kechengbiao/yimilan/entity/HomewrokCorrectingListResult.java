/*
 * Wraps a list of HomewrokCorrecting entries on ResultUtils, filled from the JSON key data by
 * matching the field name.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class HomewrokCorrectingListResult extends ResultUtils {
    List<HomewrokCorrecting> data ;

    public List<HomewrokCorrecting> getData() {
        return data;
    }

    public void setData(List<HomewrokCorrecting> data) {
        this.data = data;
    }
}
