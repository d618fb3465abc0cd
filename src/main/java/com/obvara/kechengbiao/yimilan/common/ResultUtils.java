/*
 * Base response holding a code, message and timestamp, plus shared code constants; NO_UPDATE and
 * IS_CHANGED share the value 2.
 */
package com.obvara.kechengbiao.yimilan.common;

public class ResultUtils {
    public static final int SUCCESS = 1;//响应成功
    public static final int UNKNOWN_ERROR = -3;//服务器异常
    public static final int SESSION_ERROR = -13;
    public static final int DRAWPASSWORDERROR = -16;//图案密码错误
    public static final int NO_UPDATE = 2;
    //是否更新
    public static final int IS_CHANGED=2;

    public int code;
    public String msg;
    public String timestamp;
}
