/*
 * Holds the single holdtime string that IdentifyingCodeResult reads from its data object.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;

public class IdentifyingCodeInfo {

    @SerializedName("holdtime")
    String holdtime;
    public String getHoldtime() {
        return holdtime;
    }

    public void setHoldtime(String holdtime) {
        this.holdtime = holdtime;
    }

}
