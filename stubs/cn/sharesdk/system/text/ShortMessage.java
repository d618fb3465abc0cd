/*
 * Plain stand-in for ShareSDK's text-message platform (cn.sharesdk.system.text.ShortMessage),
 * written from the app's callers: not available (see Platform).
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME);
    }
}
