/*
 * Plain stand-in for ShareSDK's "WeChat is not installed" error
 * (cn.sharesdk.wechat.utils.WechatClientNotExistException), written from the app's callers.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
