/*
 * Working replacement of the EaseMob chat SDK 2.x text body (com.easemob.chat.TextMessageBody),
 * written from the app's callers.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
