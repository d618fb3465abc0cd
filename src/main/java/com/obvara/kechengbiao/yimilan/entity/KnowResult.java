/*
 * Carries a list of Know objects, which Gson fills from the JSON key "data", beside whatever
 * ResultUtils holds.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;

public class KnowResult extends ResultUtils {
    @SerializedName("data")
    public ArrayList<Know> data;

    public ArrayList<Know> getData() {
        return data;
    }

    public void setData(ArrayList<Know> data) {
        this.data = data;
    }
}
