/*
 * Working replacement of the EaseMob chat SDK 2.x message (com.easemob.chat.EMMessage), written
 * from the app's callers: id, time, sender, receiver, chat type, one body and named attributes.
 * createReceiveMessage, setFrom and setAttribute build a message that reaches a user from someone
 * else (the backend replacement's system notifications, tests); see EMChatManager.deliver.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, FILE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String msgId;
    private final long msgTime;
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private MessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type, String from) {
        this.type = type;
        this.from = from;
        this.msgTime = System.currentTimeMillis();
        this.msgId = Long.toString(msgTime, 36) + "-" + SEQUENCE.incrementAndGet();
    }

    /** A message from the signed-in user ("" when nobody is signed in). */
    public static EMMessage createSendMessage(Type type) {
        String user = EMChatManager.getInstance().getCurrentUser();
        return new EMMessage(type, user == null ? "" : user);
    }

    /** A message that reaches the signed-in user from someone else (setFrom says who). */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, "");
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    /** The user name or group id the message goes to. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    /** Chat (the default) for a message to one user, GroupChat for one to a group. */
    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = attributes.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public JSONObject getJSONObjectAttribute(String name) throws EaseMobException {
        Object value = attributes.get(name);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value == null) {
            throw new EaseMobException("attribute " + name + " not found");
        }
        try {
            return new JSONObject(String.valueOf(value));
        } catch (JSONException e) {
            throw new EaseMobException("attribute " + name + " is not a JSON object");
        }
    }
}
