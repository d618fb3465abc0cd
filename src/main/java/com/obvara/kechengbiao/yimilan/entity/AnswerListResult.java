/*
 * Response wrapper on ResultUtils. Gson maps the JSON "data" array into an ArrayList of Answer,
 * and the list stays null when the key is absent.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;

/**
 * 学生答题结果列表回调
 */
public class AnswerListResult extends ResultUtils {

    @SerializedName("data")
    ArrayList<Answer> data;

    public ArrayList<Answer> getData() {
        return data;
    }
}
