/*
 * Working replacement of the EaseMob chat SDK 2.x group manager (com.easemob.chat.EMGroupManager),
 * written from the app's callers. It works on the signed-in user's in-memory store (see
 * EMChatManager): a blocked group's messages are left out of the unread count; after leaving a
 * group nothing more can be sent to it; leaving and deleting also drops the group's conversation.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The groups are already in memory; this only makes the signed-in user's store current. */
    public void loadAllGroups() {
        EMChatManager.getInstance().store();
    }

    public void blockGroupMessage(String groupId) throws EaseMobException {
        EMChatManager.UserStore store = checkedStore(groupId);
        synchronized (EMChatManager.getInstance()) {
            store.blockedGroups.add(groupId);
        }
    }

    public void unblockGroupMessage(String groupId) throws EaseMobException {
        EMChatManager.UserStore store = checkedStore(groupId);
        synchronized (EMChatManager.getInstance()) {
            store.blockedGroups.remove(groupId);
        }
    }

    /**
     * Only this store changes; EaseMob also takes the user out of the group on the server.
     */
    public void exitFromGroup(String groupId) throws EaseMobException {
        EMChatManager.UserStore store = checkedStore(groupId);
        synchronized (EMChatManager.getInstance()) {
            store.leftGroups.add(groupId);
            store.blockedGroups.remove(groupId);
        }
    }

    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        exitFromGroup(groupId);
        EMChatManager manager = EMChatManager.getInstance();
        synchronized (manager) {
            manager.store().conversations.remove(groupId);
        }
        manager.notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
    }

    private EMChatManager.UserStore checkedStore(String groupId) throws EaseMobException {
        if (!EMChat.getInstance().isLoggedIn()) {
            throw new EaseMobException("not logged in");
        }
        if (TextUtils.isEmpty(groupId)) {
            throw new EaseMobException("no group id");
        }
        return EMChatManager.getInstance().store();
    }
}
