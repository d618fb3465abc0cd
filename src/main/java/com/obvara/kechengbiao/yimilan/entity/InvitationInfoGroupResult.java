/*
 * Wraps an InvitationInfoGroup on ResultUtils, filled from the JSON key data into the public field
 * that getData and setData also use.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class InvitationInfoGroupResult extends ResultUtils {

    @SerializedName("data")
    public InvitationInfoGroup data;

    public InvitationInfoGroup getData() {
        return data;
    }

    public void setData(InvitationInfoGroup data) {
        this.data = data;
    }
}
