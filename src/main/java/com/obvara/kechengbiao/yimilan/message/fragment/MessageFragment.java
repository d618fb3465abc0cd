/*
 * Builds the message tab from the chat SDK's local conversations and the user's class groups.
 * refresh is the one path that reloads everything. It rebuilds groups from the class DAO for the
 * app type, rereads the pinned ids, sets the system conversation apart, sorts the rest and binds
 * them to a single adapter. It runs when the view is created, on resume, when the fragment is
 * shown again, and after a missing contact's profile request finishes. A conversation is a group
 * row if its id is a known class group or its last message is a group message; every other
 * conversation is a one-to-one row.
 */
package com.obvara.kechengbiao.yimilan.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.databases.ContactDao;
import com.obvara.kechengbiao.yimilan.databases.StudentClassDao;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.ContactResult;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.message.activity.ContactsActivity;
import com.obvara.kechengbiao.yimilan.message.activity.SystemMsgActivity;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.obvara.kechengbiao.yimilan.message.utils.SmileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息页：系统通知（科代表）一行，下面是聊天会话列表（置顶的在前，其余按最后一条消息的时间倒序），
 * 每行带未读数；标题栏右边进通讯录。errorItem/errorText 由 MainActivity 在聊天连接断开时显示。
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "消息页";

    /** 聊天服务器连不上时的提示条，MainActivity 控制显示 */
    public View errorItem;
    public TextView errorText;

    /**
     * Status bar height passed in by the host and used to size the vStatus spacer; it is 0 when
     * the fragment has no arguments.
     */
    int statusHeight;
    ListView mListView;
    CommonAdapter<EMConversation> mAdapter;
    /**
     * Backing list of mAdapter; refresh clears and refills this same instance, so it must never be
     * reassigned.
     */
    ArrayList<EMConversation> conversations = new ArrayList<>();
    TextView tvSystemContent, tvSystemTime, tvSystemUnread;

    /** 班级群 id -> 打开群聊时带的参数（与 ClassGroupsFragment 相同） */
    Map<String, Bundle> groups = new HashMap<>();
    /** 置顶的群 id（逗号连接） */
    String top = "";
    /** 已向网络要过资料的联系人，每人只要一次 */
    Set<String> requested = new HashSet<>();
    /**
     * Time format for every row and the system row: month-day and hours:minutes, with no year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TagName = TAG;
        statusHeight = getArguments() == null ? 0 : getArguments().getInt("statusHeight");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        errorItem = view.findViewById(R.id.rl_error_item);
        errorText = (TextView) view.findViewById(R.id.tv_connect_errormsg);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View vStatus = view.findViewById(R.id.vStatus);
        ViewGroup.LayoutParams params = vStatus.getLayoutParams();
        // Gives the spacer the status bar height so the title bar is drawn below the status bar.
        params.height = statusHeight;
        vStatus.setLayoutParams(params);
        setTitle("消息");
        setNextButtonText("通讯录");
        // The next button's view is tv_title_bar_right, which onClick matches in order to open the
        // contacts screen.
        setNextButtonClick(this);

        view.findViewById(R.id.rl_system_msg).setOnClickListener(this);
        tvSystemContent = (TextView) view.findViewById(R.id.tv_system_content);
        tvSystemTime = (TextView) view.findViewById(R.id.tv_system_time);
        tvSystemUnread = (TextView) view.findViewById(R.id.tv_system_unread);
        mListView = (ListView) view.findViewById(R.id.lv_conversation);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes so that unread counts and new messages show when the user comes back from a
        // chat.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with show and hide gets no onResume, so it refreshes here when it
        // becomes visible again.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_system_msg) {
            startActivity(new Intent(getActivity(), SystemMsgActivity.class));
        } else if (v.getId() == R.id.tv_title_bar_right) {
            startActivity(new Intent(getActivity(), ContactsActivity.class));
        }
    }

    /**
     * 重新读会话和未读数
     */
    @Override
    public void refresh() {
        // Skips calls that arrive while the fragment has no view or is detached, such as the
        // network callback started in contactOf.
        if (getView() == null || getActivity() == null) {
            return;
        }
        // Groups are rebuilt first because both the sort (isTop) and the row binding (groupOf)
        // read them.
        loadGroups();
        // The key joins the user id and the app type, so each account and role keeps its own
        // pinned list.
        top = SharedPreferencesUtils.getStringPreference(getActivity(), App.getUserId_2() + "make_top" + App.AppType);
        EMConversation system = null;
        conversations.clear();
        // The system conversation is set apart for the top row whether or not it has messages. Any
        // other conversation without a last message is dropped, so later code can call
        // getLastMessage on every listed conversation without a null check.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (ChatApp.SYSTEM_USER_ID.equals(conversation.getUserName())) {
                system = conversation;
            } else if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        // Pinned group chats come first, then the newer last message comes first within each part.
        // Example: two unpinned conversations with times 200 and 100 give t2 < t1, so the result
        // is -1 and the 200 one comes first; equal times return 0.
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                boolean top1 = isTop(c1);
                boolean top2 = isTop(c2);
                if (top1 != top2) {
                    return top1 ? -1 : 1;
                }
                long t1 = c1.getLastMessage().getMsgTime();
                long t2 = c2.getLastMessage().getMsgTime();
                return t1 == t2 ? 0 : (t2 < t1 ? -1 : 1);
            }
        });
        showSystem(system);
        if (mAdapter == null) {
            // Created once and bound to conversations; later refreshes only notify it.
            mAdapter = new CommonAdapter<EMConversation>(getActivity(), conversations, R.layout.item_conversation) {
                @Override
                public void convert(ViewHolder helper, final EMConversation item, int position) {
                    final String id = item.getUserName();
                    // A non-null bundle marks a group row and supplies its name, its avatar and
                    // the ChatActivity extras.
                    final Bundle group = groupOf(item);
                    if (group != null) {
                        helper.setAvatarImageUri(R.id.iv_avatar, group.getString("groupAvatar"));
                        // Falls back to the group id when the bundle has no name, as with groups
                        // outside the user's classes.
                        helper.setText(R.id.tv_name, group.getString("groupName", id));
                    } else {
                        // A null contact shows no avatar and the name from nameOf until the fetch
                        // started inside contactOf leads to another refresh.
                        Contact contact = contactOf(id);
                        helper.setAvatarImageUri(R.id.iv_avatar, contact == null ? null : contact.getAvatar());
                        helper.setText(R.id.tv_name, contact == null ? nameOf(id) : contact.getName());
                    }
                    EMMessage last = item.getLastMessage();
                    helper.setText(R.id.tv_message, textOf(last));
                    helper.setText(R.id.tv_time, sdf.format(new Date(last.getMsgTime())));
                    int unread = item.getUnreadMsgCount();
                    helper.setText(R.id.tv_unread, String.valueOf(unread));
                    // The unread badge is hidden when the count is zero.
                    helper.setVisibility(R.id.tv_unread, unread > 0 ? View.VISIBLE : View.GONE);
                    helper.setBackgroundColor(R.id.rl_conversation, getResources().getColor(
                            isTop(item) ? R.color.gray_background : R.color.white));
                    helper.setOnClick(R.id.rl_conversation, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            // Group rows pass the whole group bundle with chatType 2; one-to-one
                            // rows pass only the user id with chatType 1.
                            if (group != null) {
                                intent.putExtras(group);
                                intent.putExtra("chatType", 2);
                            } else {
                                intent.putExtra("userId", id);
                                intent.putExtra("chatType", 1);
                            }
                            mContext.startActivity(intent);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showSystem(EMConversation system) {
        // If there is no system conversation, or it has no message, the row shows the "暂无通知"
        // placeholder and clears the time.
        EMMessage last = system == null ? null : system.getLastMessage();
        if (last == null) {
            tvSystemContent.setText("暂无通知");
            tvSystemTime.setText("");
        } else {
            tvSystemContent.setText(textOf(last));
            tvSystemTime.setText(sdf.format(new Date(last.getMsgTime())));
        }
        // A missing system conversation counts as zero unread, which hides the badge.
        int unread = system == null ? 0 : system.getUnreadMsgCount();
        tvSystemUnread.setText(String.valueOf(unread));
        tvSystemUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 本人的班级群（老师教的班或学生加入的班），参数与 ClassGroupsFragment 打开群聊时相同
     */
    private void loadGroups() {
        // Cleared on every call so that classes the user has left stop counting as known groups.
        groups.clear();
        // Type 1 reads the teacher's classes and type 3 the student's; any other type leaves
        // groups empty, so only the fallback bundles from groupOf apply.
        if (App.AppType == 1) {
            List<ClassInfo> list = new TeacherClassDao().getClassList();
            if (list != null) {
                for (ClassInfo item : list) {
                    Bundle b = new Bundle();
                    b.putString("groupId", item.getImGroupId());
                    b.putString("groupName", item.getName());
                    b.putSerializable("classId", item.getId());
                    b.putSerializable("teacherId", item.getTeacherId());
                    b.putString("teacherName", item.getTeacherName());
                    b.putString("classCode", item.getCode());
                    b.putString("groupAvatar", item.getAvatar());
                    b.putInt("studentCount", item.getStudentCount());
                    // Keyed by IM group id, the same id the chat SDK uses as the user name of the
                    // group conversation.
                    groups.put(item.getImGroupId(), b);
                }
            }
        } else if (App.AppType == 3) {
            for (StudentClass item : new StudentClassDao().getStudentClassAll()) {
                Bundle b = new Bundle();
                b.putString("groupId", item.getImGroupId());
                b.putString("groupName", item.getName());
                b.putSerializable("classId", item.getClassId());
                b.putSerializable("teacherId", item.getTeacherId());
                b.putString("teacherName", item.getTeacherName());
                b.putString("classCode", item.getCode());
                b.putString("groupAvatar", item.getAvatar());
                b.putSerializable("studentCount", item.getStudentCount());
                groups.put(item.getImGroupId(), b);
            }
        }
    }

    /**
     * 群会话的参数；不是本人班级的群（如已解散）只带群 id
     */
    private Bundle groupOf(EMConversation conversation) {
        Bundle group = groups.get(conversation.getUserName());
        // A group outside the user's classes still gets a bundle that holds only its id, so it is
        // shown and opened as a group. This reads the last message, so it needs a conversation
        // that has one.
        if (group == null && conversation.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {
            group = new Bundle();
            group.putString("groupId", conversation.getUserName());
        }
        return group;
    }

    /**
     * 置顶只对群（GroupInfoActivity 的开关），与它一样在 "make_top" 里按子串判断
     */
    private boolean isTop(EMConversation conversation) {
        // A one-to-one chat is never pinned, even if its id appears in the stored string.
        return groupOf(conversation) != null && top.contains(conversation.getUserName());
    }

    /**
     * 本地没有的联系人去网络取一次，取到后再刷新列表
     */
    private Contact contactOf(String userId) {
        Contact contact = new ContactDao().getContact(userId);
        // Fetches only when the contact is not stored locally, the id is not a customer service id
        // and it has not been requested before. Set.add returns false for a repeat, so each id is
        // requested at most once per fragment instance.
        if (contact == null && !isKefu(userId) && requested.add(userId)) {
            new ChatTask().getUserInfoFromNet(userId).continueWith(new Continuation<ContactResult, Object>() {
                @Override
                public Object then(Task<ContactResult> task) throws Exception {
                    // Runs whether the fetch succeeded or failed; the id is already in requested,
                    // so the rebind that follows never asks again.
                    refresh();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
        return contact;
    }

    private static boolean isKefu(String userId) {
        return ChatApp.SYSTEM_KEFU_ID.equals(userId) || ChatApp.SYSTEM_KEFU_TEST_ID.equals(userId);
    }

    private static String nameOf(String userId) {
        // Customer service ids show as "客服"; any other id is shown as it is.
        return isKefu(userId) ? "客服" : userId;
    }

    private CharSequence textOf(EMMessage message) {
        // Only text bodies are shown as text; any other body type, such as an image, shows "[消息]".
        if (message.getBody() instanceof TextMessageBody) {
            return SmileUtils.getSmiledText(getActivity(), ((TextMessageBody) message.getBody()).getMessage());
        }
        return "[消息]";
    }
}
