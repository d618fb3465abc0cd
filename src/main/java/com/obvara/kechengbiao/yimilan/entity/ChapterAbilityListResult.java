/*
 * Extends ResultUtils with a public list of ChapterAbilitynfo items in data, reachable directly or
 * through the accessors, and null until set.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 实体类
 *
 * @description: ChapterAbilityListResult
 */
public class ChapterAbilityListResult extends ResultUtils {
    /**
     * 数据
     */
    public List<ChapterAbilitynfo> data;

    public void setData(List<ChapterAbilitynfo> data) {
        this.data = data;
    }

    public List<ChapterAbilitynfo> getData() {
        return data;
    }
}
