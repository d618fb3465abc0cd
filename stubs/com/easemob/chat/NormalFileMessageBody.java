/*
 * Working replacement of the EaseMob chat SDK 2.x file body (com.easemob.chat.NormalFileMessageBody),
 * written from the app's callers: any other file sent in a chat, kept at the given local path.
 */
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
    public NormalFileMessageBody(File file) {
        super(file);
    }
}
