/*
 * Response wrapper whose data key Gson decodes into one UserBaseInfo holding the lookup lists.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

public class UserBaseInfoResult extends ResultUtils {


    public void setData(UserBaseInfo data) {
        this.data = data;
    }

    public UserBaseInfo getData() {
        return data;
    }

    /**
     * Null when data is absent.
     */
    @SerializedName("data")
    public UserBaseInfo data;


}
