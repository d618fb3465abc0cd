/*
 * Working replacement of the EaseMob chat SDK 2.x options (com.easemob.chat.EMChatOptions),
 * written from the app's callers: the groups whose new messages must not raise a notification.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {
    private List<String> noNotifyGroups = new ArrayList<>();

    /** Replaces the whole list. */
    public void setReceiveNotNoifyGroup(List<String> groupIds) {
        noNotifyGroups = groupIds == null ? new ArrayList<String>() : new ArrayList<>(groupIds);
    }

    public List<String> getReceiveNoNotifyGroup() {
        return noNotifyGroups;
    }
}
