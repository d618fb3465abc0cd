/*
 * The public chapterList receives the JSON "data" array of Chapter, and it is null when that key
 * is missing.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 教材章节列表回调
 */
public class ChapterResult extends ResultUtils {

    @SerializedName("data")
    public List<Chapter> chapterList;
}
