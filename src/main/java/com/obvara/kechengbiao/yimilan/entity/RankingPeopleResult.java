/*
 * Response wrapper whose data key Gson decodes into an ArrayList of RankingPeople entries.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;

public class RankingPeopleResult extends ResultUtils {


    /**
     * Typed as ArrayList rather than List, so setData accepts only that concrete type; null when
     * data is absent.
     */
    @SerializedName("data")
    private ArrayList<RankingPeople> data;

    public ArrayList<RankingPeople> getData() {
        return data;
    }

    public void setData(ArrayList<RankingPeople> data) {
        this.data = data;
    }

}
