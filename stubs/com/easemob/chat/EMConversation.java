/*
 * Working replacement of the EaseMob chat SDK 2.x conversation (com.easemob.chat.EMConversation),
 * written from the app's callers: the messages exchanged with one user or in one group, oldest
 * first, and how many of them are unread. Everything is held in memory, so "loading from the DB"
 * only reads what is already here.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat
    }

    private final String userName;
    private final String owner;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unreadCount;

    /** owner: the user whose store holds this conversation. */
    EMConversation(String userName, String owner) {
        this.userName = userName;
        this.owner = owner;
    }

    /** The user name or group id this conversation is with. */
    public String getUserName() {
        return userName;
    }

    /** Adds a message once (a message already here by id is not added again). */
    public synchronized void addMessage(EMMessage message) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(message.getMsgId())) {
                return;
            }
        }
        messages.add(message);
        if (!message.getFrom().equals(owner)) {
            // Someone else's message waits to be read.
            unreadCount++;
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Up to pageSize messages older than startMsgId, oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(startMsgId)) {
                end = i;
                break;
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    /**
     * Same as getMsgCount in this stub; EaseMob counts the conversation's messages in its
     * database, not only those loaded.
     */
    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void markAllMessagesAsRead() {
        unreadCount = 0;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadCount = 0;
    }

    synchronized void clear() {
        messages.clear();
        unreadCount = 0;
    }
}
