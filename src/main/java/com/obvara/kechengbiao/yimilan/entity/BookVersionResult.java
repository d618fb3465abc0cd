/*
 * Extends ResultUtils with a public list of BookVersion entries, taken from the JSON key data, and
 * has no accessors.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * BookVersionResult
 */
public class BookVersionResult extends ResultUtils {

    @SerializedName("data")
    public List<BookVersion> data;
}
