/*
 * Plain stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), written from the app's
 * callers: not available (see Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
