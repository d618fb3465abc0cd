/*
 * Response wrapper carrying an ArrayList of ShareInfo entries in its public data field.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;

public class ShareResult extends ResultUtils {


    /**
     * There is no initializer, so this is null until set.
     */
    public ArrayList<ShareInfo> data;

    public void setData(ArrayList<ShareInfo> data) {
        this.data = data;
    }

    public ArrayList<ShareInfo> getData() {
        return data;
    }
}
