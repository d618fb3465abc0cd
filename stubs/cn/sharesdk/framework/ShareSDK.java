/*
 * Plain stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the third-party sign-in and
 * sharing service, written from the app's callers. No platform is available here: getPlatform
 * gives a Platform that answers every request through its listener's onError; nothing is shared
 * or signed in. Start, stop and developer info are accepted and change nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage();
        }
        return null;
    }
}
