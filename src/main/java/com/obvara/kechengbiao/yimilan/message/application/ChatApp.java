package com.obvara.kechengbiao.yimilan.message.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * The chat side of the application, which App extends. onCreate starts the chat helper and signs
 * in again the chat account remembered from the last sign-in (setUserName/setPassword are called
 * once a sign-in succeeds); logout signs out and forgets it. Nothing here may call
 * App.getInstance(), which is set only after this onCreate has run.
 */
public class ChatApp extends Application {
    /** Chat account that sends the system notifications. */
    public static final String SYSTEM_USER_ID = "system";
    /** Customer-service chat account that feedback goes to. */
    public static final String SYSTEM_KEFU_ID = "kefu";
    /** Customer-service chat account of test builds. */
    public static final String SYSTEM_KEFU_TEST_ID = "kefu_test";

    private static final String PREFS = "chat_account";
    private static final String KEY_USER = "username";
    private static final String KEY_PASSWORD = "password";

    private static ChatApp instance;

    public static ChatApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // The helper starts before the sign-in below, so its connection listener already covers
        // that session.
        new ChatHXSDKHelper().onInit(this);
        String user = prefs().getString(KEY_USER, null);
        String password = prefs().getString(KEY_PASSWORD, null);
        // Both values must be stored; if either is missing, no sign-in is tried. The login result
        // is not acted on.
        if (user != null && password != null) {
            EMChatManager.getInstance().login(user, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public void setUserName(String userName) {
        // commit() writes to disk before it returns, so the value is saved even if the process
        // ends right after.
        prefs().edit().putString(KEY_USER, userName).commit();
    }

    public void setPassword(String password) {
        prefs().edit().putString(KEY_PASSWORD, password).commit();
    }

    public boolean isLoggedIn() {
        return EMChat.getInstance().isLoggedIn();
    }

    /** Signs the chat account out; callBack may be null. */
    public void logout(EMCallBack callBack) {
        EMChatManager.getInstance().logout();
        // Clearing the file removes both the user name and the password, so the next onCreate
        // tries no automatic sign-in.
        prefs().edit().clear().commit();
        if (callBack != null) {
            // onSuccess is called right after logout() returns; onError is never called from here.
            callBack.onSuccess();
        }
    }
}
