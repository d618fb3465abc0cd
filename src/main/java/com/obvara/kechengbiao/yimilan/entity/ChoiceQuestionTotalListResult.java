/*
 * Extends ResultUtils with a list of ChoiceQuestionTotal entries in a package-private data field.
 * Outside the package it is reached only through getData and setData.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

/**
 * 实体类
 *
 * @description: ChoiceQuestionTotalListResult
 */
public class ChoiceQuestionTotalListResult extends ResultUtils {
    /**
     * 数据
     */
    List<ChoiceQuestionTotal> data;

    public List<ChoiceQuestionTotal> getData() {
        return this.data;
    }

    public void setData(List<ChoiceQuestionTotal> data) {
        this.data = data;
    }
}
