/*
 * Runs one chat screen over the chat SDK's conversation for toChatUsername. onEndCreate reads the
 * intent and resolves the partner or group. onResume rebuilds the list, registers with the chat
 * helper and listens for new messages, and onPause undoes both, so events reach this screen only
 * while it is in front. Sending a text and receiving a message for this conversation both end in
 * refreshList, which rereads every message and scrolls to the last one. New messages for other
 * conversations go to the shared notifier instead.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.databases.ContactDao;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.message.db.Pic;
import com.obvara.kechengbiao.yimilan.message.applib.controller.HXSDKHelper;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.message.application.ChatHXSDKHelper;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.obvara.kechengbiao.yimilan.message.utils.SmileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天页：单聊（chatType 1，对方 userId）或班级群聊（chatType 2，groupId 及群的其它参数）；
 * 没有 chatType 时按单聊。显示会话里的消息，发送文字消息；点图片看大图，点文件下载打开；
 * 群聊的标题（和右上角“群信息”）带着同样的参数打开 GroupInfoActivity。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
    /**
     * Handed to the base activity as TagName in onBeforeCreate.
     */
    private static final String TAG = "聊天页";
    /** 相邻两条消息隔开超过这么久（毫秒）才再显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000;

    ListView mListView;
    EditText etMessage;
    CommonAdapter<EMMessage> mAdapter;
    /**
     * Shared with mAdapter as its data; refreshList refills it in place, so the adapter always
     * sees the same list object.
     */
    ArrayList<EMMessage> messages = new ArrayList<>();
    /**
     * 2 means group chat; any other value, including the default 1, is handled as one-to-one.
     */
    private int chatType;
    /** 单聊为对方 userId，群聊为 groupId */
    private String toChatUsername;
    /**
     * Looked up once in onEndCreate by the partner or group id.
     */
    private EMConversation conversation;
    /** 群聊中发言人的名字 */
    private Map<String, String> names = new HashMap<>();
    /**
     * Month-day and 24-hour time, with no year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        showPreImage();
        // Clicks on the title bar's back control come to onClick, where iv_title_bar_left finishes
        // the screen.
        setPreImageClick(this);
        Intent intent = getIntent();
        chatType = intent.getIntExtra("chatType", 1);
        if (chatType == 2) {
            toChatUsername = intent.getStringExtra("groupId");
            String groupName = intent.getStringExtra("groupName");
            setTitle(TextUtils.isEmpty(groupName) ? "群聊" : groupName);
            setNextButtonText("群信息");
            setNextButtonClick(this);
            // The title is made clickable only in group chats; onClick treats it like the
            // right-hand button.
            findViewById(R.id.tv_title_bar_title).setOnClickListener(this);
        } else {
            toChatUsername = intent.getStringExtra("userId");
            // The one-to-one title is loaded asynchronously once toChatUsername is known.
            loadTitle();
        }
        // Either chat type lands here when its id extra is missing; the screen closes before any
        // view or conversation lookup.
        if (TextUtils.isEmpty(toChatUsername)) {
            Toast.makeText(this, "找不到聊天对象", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mListView = (ListView) findViewById(R.id.lv_chat);
        etMessage = (EditText) findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(this);
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
    }

    /**
     * 单聊标题为对方名字（本地没有时去网络取）
     */
    private void loadTitle() {
        // Customer-service ids, live or test, get a fixed title and skip the contact lookup.
        if (ChatApp.SYSTEM_KEFU_ID.equals(toChatUsername) || ChatApp.SYSTEM_KEFU_TEST_ID.equals(toChatUsername)) {
            setTitle("客服");
            return;
        }
        // Placeholder shown until the lookup finishes; it stays if the contact is missing or has
        // no name.
        setTitle("聊天");
        // onEndCreate checks for an empty id only after calling this, so the lookup is skipped
        // here for it.
        if (TextUtils.isEmpty(toChatUsername)) {
            return;
        }
        // The result is applied on the UI thread because setTitle touches views.
        new ChatTask().getUserInfoFromDB(toChatUsername).continueWith(new Continuation<Contact, Object>() {
            @Override
            public Object then(Task<Contact> task) throws Exception {
                Contact contact = task.getResult();
                if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                    setTitle(contact.getName());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_title_bar_left) {
            finish();
        } else if (viewId == R.id.btn_send) {
            sendText(etMessage.getText().toString().trim());
        } else if (viewId == R.id.tv_title_bar_right || viewId == R.id.tv_title_bar_title) {
            Intent intent = new Intent(this, GroupInfoActivity.class);
            // All of this screen's extras are copied, so GroupInfoActivity gets groupId, groupName
            // and the other group parameters as they came in.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    private void sendText(String text) {
        // Input made only of spaces is empty after the caller's trim and sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Only group chats change the message's chat type; one-to-one messages keep the SDK's
        // default.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.addBody(new TextMessageBody(text));
        message.setReceipt(toChatUsername);
        // The callbacks may arrive on another thread, hence runOnUiThread; on success the box is
        // cleared and the list reread, on failure the text stays in the box for another try.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        etMessage.setText("");
                        refreshList();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 重读会话（群信息页可能清空了记录），看过的消息记为已读
     */
    private void refreshList() {
        // Messages are marked read before they are listed, so unread counts kept by the SDK drop
        // as soon as the list is shown.
        conversation.markAllMessagesAsRead();
        messages.clear();
        // Contents are replaced in place; because mAdapter holds this same list,
        // notifyDataSetChanged is enough on later calls.
        messages.addAll(conversation.getAllMessages());
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<EMMessage>(this, messages, R.layout.item_chat_message) {
                @Override
                public void convert(ViewHolder helper, final EMMessage item, int position) {
                    // The time label shows on the first row and whenever more than TIME_GAP has
                    // passed since the previous row: messages at 10:00 and 10:04 share one label,
                    // while a third at 10:10 gets its own.
                    boolean showTime = position == 0
                            || item.getMsgTime() - mDatas.get(position - 1).getMsgTime() > TIME_GAP;
                    helper.setText(R.id.tv_time, sdf.format(new Date(item.getMsgTime())));
                    helper.setVisibility(R.id.tv_time, showTime ? View.VISIBLE : View.GONE);
                    // Text bodies go through the emoji conversion; images and files get a
                    // placeholder, files with the file name; any other type keeps the
                    // unsupported-message text.
                    CharSequence text = "[暂不支持的消息]";
                    if (item.getBody() instanceof TextMessageBody) {
                        text = SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) item.getBody()).getMessage());
                    } else if (item.getType() == EMMessage.Type.IMAGE) {
                        text = "[图片]";
                    } else if (item.getType() == EMMessage.Type.FILE) {
                        text = "[文件] " + ((FileMessageBody) item.getBody()).getFileName();
                    }
                    // Own messages go in the right-hand layout and others' in the left; only the
                    // text view on the chosen side is filled.
                    boolean mine = item.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
                    helper.setVisibility(R.id.ll_left, mine ? View.GONE : View.VISIBLE);
                    helper.setVisibility(R.id.ll_right, mine ? View.VISIBLE : View.GONE);
                    TextView content = (TextView) helper.getView(mine ? R.id.tv_right_content : R.id.tv_left_content);
                    content.setText(text, TextView.BufferType.SPANNABLE);
                    // Clicking a text row does nothing, since open reacts only to image and file
                    // messages.
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            open(item);
                        }
                    });
                    // Others' sender names are shown only in group chats.
                    if (!mine) {
                        helper.setText(R.id.tv_left_name, nameOf(item.getFrom()));
                        helper.setVisibility(R.id.tv_left_name, chatType == 2 ? View.VISIBLE : View.GONE);
                    }
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Scrolls to the newest message after each refresh.
        mListView.setSelection(messages.size() - 1);
    }

    /**
     * 图片消息打开看大图（本会话的所有图片，从点的这张开始），文件消息打开下载页
     */
    private void open(EMMessage item) {
        // The viewer gets every image of the loaded conversation in order, and msgId tells it
        // which one to start on.
        if (item.getType() == EMMessage.Type.IMAGE) {
            ArrayList<Pic> pics = new ArrayList<>();
            for (EMMessage m : messages) {
                if (m.getType() == EMMessage.Type.IMAGE) {
                    pics.add(new Pic(m.getMsgId(), ((FileMessageBody) m.getBody()).getRemoteUrl()));
                }
            }
            Intent intent = new Intent(this, ShowBigImageActivity.class);
            intent.putExtra("msgId", item.getMsgId());
            intent.putParcelableArrayListExtra("piclist", pics);
            startActivity(intent);
        } else if (item.getType() == EMMessage.Type.FILE) {
            Intent intent = new Intent(this, ShowNormalFileActivity.class);
            // The whole file body is passed as an extra for the download page to work from.
            intent.putExtra("msgbody", (FileMessageBody) item.getBody());
            startActivity(intent);
        }
    }

    /**
     * Resolves a sender's display name once per user and caches it in names: the local contact's
     * name, or the raw id when there is no contact or it has no name. The cache lasts as long as
     * this screen, so a renamed contact shows the new name only after the screen is reopened.
     */
    private String nameOf(String userId) {
        String name = names.get(userId);
        if (name == null) {
            Contact contact = new ContactDao().getContact(userId);
            name = contact == null || TextUtils.isEmpty(contact.getName()) ? userId : contact.getName();
            names.put(userId, name);
        }
        return name;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every return to the screen, picking up messages that arrived or
        // were cleared in the meantime.
        refreshList();
        ((ChatHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
        // Only new-message events are subscribed to, and only until onPause, so other screens
        // handle messages while this one is hidden.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
        ((ChatHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
    }

    /**
     * 本会话的新消息直接显示；别的会话的新消息照常提醒（免打扰的群除外，与 MainActivity 相同）
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Acts only on new-message events, matching the registration in onResume.
        if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
            return;
        }
        EMMessage message = (EMMessage) event.getData();
        // Group and chat-room messages are keyed by their recipient, the group id, and one-to-one
        // messages by their sender, so the key compares with toChatUsername in either chat type.
        String username = message.getChatType() == EMMessage.ChatType.GroupChat
                || message.getChatType() == EMMessage.ChatType.ChatRoom ? message.getTo() : message.getFrom();
        // Events can come from an SDK thread, so the refresh is posted to the UI thread.
        if (toChatUsername.equals(username)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        } else {
            // The mute setting is one stored string per user and app type; a message is notified
            // only when its recipient id does not occur in that string.
            String noVoice = SharedPreferencesUtils.getStringPreference(App.getInstance(),
                    App.getUserId_2() + "no_voice" + App.AppType);
            if (!noVoice.contains(message.getTo())) {
                // The notifier still applies its own group mute list and its own foreground check.
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
            }
        }
    }
}
