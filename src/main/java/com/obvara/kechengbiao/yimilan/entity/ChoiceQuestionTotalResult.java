/*
 * Extends ResultUtils with one ChoiceQuestionTotal in a package-private data field, which is
 * exposed outside the package through getData and setData.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 实体类
 *
 * @description: ChoiceQuestionTotalResult
 */
public class ChoiceQuestionTotalResult extends ResultUtils {
    /**
     * 数据
     */
    ChoiceQuestionTotal data;

    public ChoiceQuestionTotal getData() {
        return this.data;
    }

    public void setData(ChoiceQuestionTotal data) {
        this.data = data;
    }
}
