/*
 * Wraps an IsShowShareDialog on ResultUtils, where the inner class carries an int code and a
 * ClassInfo. data is matched to the JSON key of the same name.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class IsShowShareDialogResult extends ResultUtils {


    IsShowShareDialog data;
    public IsShowShareDialog getData() {
        return data;
    }

    public void setData(IsShowShareDialog isShowShareDialog) {
        this.data = isShowShareDialog;
    }

    public class IsShowShareDialog{
        public int code;
        public ClassInfo classInfoVo;
    }
}
