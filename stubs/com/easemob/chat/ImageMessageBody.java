/*
 * Working replacement of the EaseMob chat SDK 2.x image body (com.easemob.chat.ImageMessageBody),
 * written from the app's callers: an image sent in a chat, kept at the given local path.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File file) {
        super(file);
    }
}
