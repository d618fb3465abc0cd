/*
 * Working replacement of the EaseMob chat SDK 2.x message body base (com.easemob.chat.MessageBody),
 * written from the app's callers: what EMMessage.addBody takes and getBody returns.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
