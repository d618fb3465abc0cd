/*
 * Working replacement of the EaseMob chat SDK 2.x chat manager (com.easemob.chat.EMChatManager),
 * written from the app's callers. There is no chat server here: sign-in checks that a user name
 * and a password are given; each signed-in user has an in-memory store of conversations, keyed by
 * the user name or group id they are with; sending a message files it in its conversation, calls
 * back success and tells the registered listeners. Sign-in, sign-out and sending finish before
 * they return (callbacks run on the caller's thread); downloadFile fetches over HTTP on a
 * background thread and calls back from there.
 * In place of the chat server, the stores of all users on this device are its mailboxes:
 * sendMessage also delivers a one-to-one message to its receiver, and a group message to every
 * other member of the group. deliver is how the backend replacement and tests put a message from
 * someone else in a user's store, setGroupMembers how the backend replacement keeps a group's
 * members, and disconnect how they drop the connection (another device signed in, account
 * removed, network).
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMChatManager {
    private static final int ERROR_INVALID_USER = -1;
    private static final int ERROR_NOT_LOGGED_IN = -2;
    private static final int ERROR_NO_RECEIVER = -3;
    private static final int ERROR_NOT_IN_GROUP = -4;
    private static final int ERROR_DOWNLOAD = -5;

    private static final EMChatManager instance = new EMChatManager();

    /** What one user has on this device. */
    static class UserStore {
        final String user;
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final Set<String> blockedGroups = new HashSet<>();
        final Set<String> leftGroups = new HashSet<>();

        UserStore(String user) {
            this.user = user;
        }
    }

    private final Map<String, UserStore> stores = new HashMap<>();
    /** The chat server's groups: group id -> the user names of its members. */
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private volatile String currentUser;
    private final EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<>();
    private final ExecutorService downloads = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EMChat-download");
            t.setDaemon(true);
            return t;
        }
    });

    public static EMChatManager getInstance() {
        return instance;
    }

    /** The signed-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    synchronized UserStore store() {
        return storeOf(currentUser == null ? "" : currentUser);
    }

    private synchronized UserStore storeOf(String key) {
        UserStore store = stores.get(key);
        if (store == null) {
            store = new UserStore(key);
            stores.put(key, store);
        }
        return store;
    }

    public void login(String userName, String password, EMCallBack callBack) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callBack.onError(ERROR_INVALID_USER, "user name or password is empty");
            return;
        }
        // Any non-empty password is accepted, and no account is checked, so sign-in never fails
        // for a wrong password as it would in the SDK.
        currentUser = userName;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callBack.onSuccess();
    }

    /** Signs out; the user's conversations stay on the device for the next sign-in. */
    public void logout() {
        currentUser = null;
    }

    /** All conversations are already in memory; this only makes the signed-in user's store current. */
    public void loadAllConversations() {
        store();
    }

    /** The conversation with a user or group, made empty if there is none yet. */
    public synchronized EMConversation getConversation(String userName) {
        return conversationIn(store(), userName);
    }

    private synchronized EMConversation conversationIn(UserStore store, String userName) {
        Map<String, EMConversation> conversations = store.conversations;
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName, store.user);
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations, keyed by the user name or group id they are with. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<>(store().conversations);
    }

    public EMConversation getConversationByType(String userName, EMConversation.EMConversationType type) {
        // The type argument is ignored here, and the conversation is whatever getConversation
        // gives; the SDK uses the type when it has to create the conversation.
        return getConversation(userName);
    }

    /** Deletes the messages of a conversation; false when there is no such conversation. */
    public boolean clearConversation(String userName) {
        EMConversation conversation;
        synchronized (this) {
            conversation = store().conversations.get(userName);
        }
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
        return true;
    }

    /** Unread messages of all conversations but those of blocked groups. */
    public synchronized int getUnreadMsgsCount() {
        UserStore store = store();
        int count = 0;
        for (EMConversation conversation : store.conversations.values()) {
            if (!store.blockedGroups.contains(conversation.getUserName())) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public void sendMessage(EMMessage message, EMCallBack callBack) {
        String to = message.getTo();
        String error = null;
        int code = 0;
        if (currentUser == null) {
            code = ERROR_NOT_LOGGED_IN;
            error = "not logged in";
        } else if (TextUtils.isEmpty(to)) {
            code = ERROR_NO_RECEIVER;
            error = "no receiver";
        } else if (store().leftGroups.contains(to)) {
            code = ERROR_NOT_IN_GROUP;
            error = "not a member of group " + to;
        }
        if (error != null) {
            if (callBack != null) {
                callBack.onError(code, error);
            }
            return;
        }
        getConversation(to).addMessage(message);
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            deliver(to, message);
        } else {
            for (String member : groupMembers(to)) {
                if (!member.equals(currentUser)) {
                    deliver(member, message);
                }
            }
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
        // EventDeliveryAck fires as soon as the message is filed. In the SDK, this event waits
        // until the server reports that the message reached its receiver.
        notifyEvent(EMNotifierEvent.Event.EventDeliveryAck, message);
        notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
    }

    /**
     * The chat server's delivery: files a message from someone else, unread, in the user's
     * conversation with its sender (with the group, for a group message, unless the user left
     * it); when that user is the one signed in, the listeners are told of a new message.
     */
    public void deliver(String user, EMMessage message) {
        boolean group = message.getChatType() != EMMessage.ChatType.Chat;
        EMConversation conversation;
        synchronized (this) {
            UserStore store = storeOf(user);
            if (group && store.leftGroups.contains(message.getTo())) {
                return;
            }
            conversation = conversationIn(store, group ? message.getTo() : message.getFrom());
        }
        conversation.addMessage(message);
        if (user.equals(currentUser)) {
            notifyEvent(EMNotifierEvent.Event.EventNewMessage, message);
        }
    }

    /** The chat server's side: from now on the group has these members (none once it is gone). */
    public synchronized void setGroupMembers(String groupId, Set<String> members) {
        groupMembers.put(groupId, new HashSet<>(members));
    }

    private synchronized List<String> groupMembers(String groupId) {
        Set<String> members = groupMembers.get(groupId);
        return members == null ? new ArrayList<String>() : new ArrayList<>(members);
    }

    /**
     * The chat server drops this device's connection: -1014 the account signed in on another
     * device, -1023 it was removed, anything else a network fault. The listeners are told.
     */
    public void disconnect(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    /** Nothing is held back while the app is in the background, so there is nothing to hand over here. */
    public void activityResumed() {
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The listener gets the given events from now on (every event when none is given). */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        Set<EMNotifierEvent.Event> set = events == null || events.length == 0
                ? EnumSet.allOf(EMNotifierEvent.Event.class) : EnumSet.copyOf(Arrays.asList(events));
        eventListeners.put(listener, set);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    void notifyEvent(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
                if (e.getValue().contains(event)) {
                    targets.add(e.getKey());
                }
            }
        }
        EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
        for (EMEventListener listener : targets) {
            listener.onEvent(notifierEvent);
        }
    }

    /** Fetches remoteUrl (with the given request headers) into the file localUrl. */
    public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
                             final EMCallBack callBack) {
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    int status = conn.getResponseCode();
                    if (status / 100 != 2) {
                        callBack.onError(status, "HTTP " + status);
                        return;
                    }
                    File file = new File(localUrl);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long total = conn.getContentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                callBack.onProgress((int) (done * 100 / total), null);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    callBack.onSuccess();
                } catch (Exception e) {
                    callBack.onError(ERROR_DOWNLOAD, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
