/*
 * Plain stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat), written from
 * the app's callers: no WeChat client is installed here, so it answers with
 * WechatClientNotExistException.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected Throwable unavailable() {
        return new WechatClientNotExistException();
    }
}
