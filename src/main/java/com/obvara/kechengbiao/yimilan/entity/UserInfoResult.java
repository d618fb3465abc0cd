/*
 * Gson fills userInfo from the response's "data" member; getUserInfo returns it, or null when the
 * response carried no data.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

/**
 * 登录、注册和个人资料接口的回调
 */
public class UserInfoResult extends ResultUtils {

    @SerializedName("data")
    UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
