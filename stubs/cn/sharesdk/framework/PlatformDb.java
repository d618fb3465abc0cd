/*
 * Plain stand-in for a ShareSDK platform's account record (cn.sharesdk.framework.PlatformDb),
 * written from the app's callers: nobody is signed in, so it holds no user.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
