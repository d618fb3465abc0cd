/*
 * Wraps the IdentifyingCodeInfo response on ResultUtils. The JSON key data is mapped onto
 * identifyingCodeInfo, so the accessors are named after that field rather than getData.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class IdentifyingCodeResult extends ResultUtils {
   @SerializedName("data")
    IdentifyingCodeInfo identifyingCodeInfo;

    public IdentifyingCodeInfo getIdentifyingCodeInfo() {
        return identifyingCodeInfo;
    }

    public void setIdentifyingCodeInfo(IdentifyingCodeInfo identifyingCodeInfo) {
        this.identifyingCodeInfo = identifyingCodeInfo;
    }
}
