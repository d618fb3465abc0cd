/*
 * Response wrapper carrying one SplashInfo object in a public data field that is null until set.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class SplashInfoResult extends ResultUtils {
    public SplashInfo data;

    public void setData(SplashInfo data) {
        this.data = data;
    }

    public SplashInfo getData() {
        return data;
    }
}
