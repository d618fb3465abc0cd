/*
 * Wraps one HomeworkReport response on ResultUtils, read from the JSON key data through the
 * private data field.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class HomeworkReportResult extends ResultUtils {

    private HomeworkReport data;

    public HomeworkReport getData() {
        return data;
    }

    public void setData(HomeworkReport data) {
        this.data = data;
    }
}
