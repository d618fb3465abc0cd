/*
 * Response wrapper exposing one VersionInfo through a public data field only.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class VersionInfoResult extends ResultUtils {
    public VersionInfo data;
}
