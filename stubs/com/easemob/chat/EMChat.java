/*
 * Working replacement of the EaseMob chat SDK 2.x entry point (com.easemob.chat.EMChat), written
 * from the app's callers: whether a chat user is signed in on this device.
 */
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
