/*
 * Response wrapper on ResultUtils that maps the JSON "data" array to an ArrayList of Question,
 * which is null when the key is absent.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;

/**
 * 题目列表回调
 */
public class QuestionResult extends ResultUtils {

    @SerializedName("data")
    ArrayList<Question> data;

    public ArrayList<Question> getData() {
        return data;
    }
}
