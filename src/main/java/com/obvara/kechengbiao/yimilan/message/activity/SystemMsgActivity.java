/*
 * Lists the notifications received from the system chat account, newest first, and routes a tap on
 * one to homework, a report, exercise practice or a web page, depending on the message's
 * attributes. refreshData loads the whole conversation in a background Bolts task, drops entries
 * with repeated message ids and sorts them by time. On the UI thread it then refills the shared
 * messages list behind the adapter. While the screen is visible it listens for chat events and
 * refreshes when a new message arrives from the system account. The exercise path chains section
 * lookup, subject lookup and subject choice, and shares state through ConstantUtils.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.ProductUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.WebActivity;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.message.applib.controller.HXSDKHelper;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.message.application.ChatHXSDKHelper;
import com.obvara.kechengbiao.yimilan.message.utils.SmileUtils;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
    private static final String TAG = "系统消息页";
    PullToRefreshListView mListView;
    CommonAdapter<EMMessage> mAdapter;
    /**
     * Set in the background step of refreshData and read again in its UI continuation to reset the
     * unread count.
     */
    private EMConversation conversation = null;
    /**
     * The list behind the adapter. It is cleared and refilled in place only in refreshData's UI
     * continuation, so the field keeps pointing at the object setAdapter handed over.
     */
    ArrayList<EMMessage> messages = new ArrayList<>();
    /**
     * Formats each row's message time to minute precision.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Subjects fetched by initSubject. selectSubject chooses from this list and sends it on to the
     * practice screen.
     */
    ArrayList<EnumItem> lsSubject;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_system_msg);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        setTitle("科代表");
        showPreImage();
        // The title bar's back image is wired to onClick, which closes the screen.
        setPreImageClick(this);
        mListView = (PullToRefreshListView) findViewById(R.id.m_list);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_title_bar_left) {
            finish();

        }
    }

    private void refreshData() {
        // The dialog is dismissed in the continuation, which continueWith runs whether the
        // background call succeeds or fails.
        loadingDialog.show();
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // This runs on a background thread and builds a local list; the adapter's list is
                // only replaced and notified once the continuation runs on the UI thread.
                conversation = EMChatManager.getInstance().getConversationByType(ChatApp.SYSTEM_USER_ID, EMConversation.EMConversationType.Chat);
                conversation.markAllMessagesAsRead();
                // Loads earlier messages from the local database, starting at the last message and
                // asking for as many as the conversation's total count, so the following
                // getAllMessages covers the stored history.
                conversation.loadMoreMsgFromDB(conversation.getLastMessage().getMsgId(), conversation.getAllMsgCount());
                List<EMMessage> list1 = conversation.getAllMessages();
                final List<EMMessage> messages = new ArrayList<>();
                // Keeps the first message seen for each id and skips later ones with the same id.
                // For example, ids A, B, A leave A, B.
                for (EMMessage mm : list1) {
                    boolean contast = false;
                    for (EMMessage m : messages) {
                        if (m.getMsgId().equals(mm.getMsgId())) {
                            contast = true;
                            break;
                        }
                    }
                    if (!contast) {
                        messages.add(mm);
                    }
                }
                Log.d("message_sum", "" + messages.size());
                // Each message is paired with its timestamp so the list can be sorted newest first
                // and then written back into the local list.
                List<Pair<Long, EMMessage>> temp = new ArrayList<>();
                for (EMMessage message : messages) {
                    temp.add(new Pair(message.getMsgTime(), message));
                }
                // This local messages list shadows the field of the same name, so clearing and
                // refilling it here does not touch the list the adapter shows.
                sortConversationByLastChatTime(temp);
                messages.clear();
                for (Pair<Long, EMMessage> pair : temp) {
                    messages.add(pair.second);
                }
                return messages;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                loadingDialog.dismiss();
                // A failed task has a null result, and the list shown before stays as it was.
                // Otherwise the field list is cleared and refilled with the sorted messages.
                if (task.getResult() != null) {
                    messages.clear();
                    messages.addAll((List<EMMessage>) task.getResult());
                }
                // The unread counter is reset only after the list is updated. The messages
                // themselves were already marked read in the background step.
                conversation.resetUnreadMsgCount();
                setAdapter();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void setAdapter() {
        // The first call builds the adapter over the messages list and attaches it to the list
        // view. Later calls only notify it, because refreshData refills that same list object.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<EMMessage>(this, messages, R.layout.item_system_notification_list) {
                @Override
                public void convert(ViewHolder helper, final EMMessage item, int position) {
                    // Without a typename attribute the default name is used. For that default, the
                    // avatar shows its first character, 科.
                    String type_text = item.getStringAttribute("typename", "科代表");
                    TextView tv_system_notification_avatar = (TextView) helper.getView(R.id.system_avatar);
                    TextView tv_system_notification_type = (TextView) helper.getView(R.id.tv_system_notification_type);
                    TextView tv_system_notification_time = (TextView) helper.getView(R.id.tv_time);
                    TextView tv_system_notification_content = (TextView) helper.getView(R.id.tv_system_notification_content);
                    // Only a non-empty name sets the type label and the avatar text, and the
                    // avatar takes just the first character.
                    if (!type_text.equals("")) {
                        tv_system_notification_type.setText(type_text);
                        tv_system_notification_avatar.setText(type_text.substring(0, 1));
                    }

                    // Zero means no colour attribute was set. A value with a zero alpha byte is
                    // taken as plain RGB and made opaque; otherwise it is used as ARGB.
                    int color = item.getIntAttribute("color", 0);
                    if (color != 0) {
                        tv_system_notification_avatar.setBackgroundColor(Color.alpha(color) == 0 ? color | 0xFF000000 : color);
                    }
                    tv_system_notification_time.setText(sdf.format(new Date(item.getMsgTime())));
                    // Only text message bodies fill the content view. Their text goes through
                    // SmileUtils.getSmiledText and is set as a Spannable.
                    if (item.getType() == EMMessage.Type.TXT) {
                        TextMessageBody txtBody = (TextMessageBody) item.getBody();
                        Spannable span = SmileUtils.getSmiledText(SystemMsgActivity.this, txtBody.getMessage());
                        // 设置内容
                        tv_system_notification_content.setText(span, TextView.BufferType.SPANNABLE);
                    }

                    // The listener covers the whole row. skipTo then picks the target from the
                    // message's own attributes.
                    helper.setOnClick(R.id.item_system_msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipTo(item);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void skipTo(EMMessage item) {
        // directtype picks the target: 1 to 5 open homework or its report, 6 starts exercise
        // practice, and 10 and 15 open a web page. A missing attribute gives -1, and that value or
        // any other does nothing.
        int directtype = item.getIntAttribute("directtype", -1);
        switch (directtype) {
            case 1:
                workOrReport(item);
                break;
            case 2:
                workOrReport(item);
                break;
            case 3:
                workOrReport(item);
                break;
            case 4:
                workOrReport(item);
                break;
            case 5:
                workOrReport(item);
                break;
            case 6:
                toDoExercise(item);
                break;
            case 10:
                //webView加载网页
                toShowWeb(item);
                break;
            case 15:
                toShowWeb(item);
                break;
        }
    }

    private void toShowWeb(EMMessage item) {
        try {

            String type_name = item.getStringAttribute("typename", "科代表");
            // The url is read from the params JSON attribute. If the attribute or the key is
            // missing, the exception is only printed and the tap does nothing.
            String url = String.valueOf(item.getJSONObjectAttribute("params").get("url"));
            // A value starting with http is used as it is. Any other non-empty value is treated as
            // a path and prefixed with the product base URL, so "/news/1" becomes that base
            // followed by "/news/1".
            if (url.startsWith("http")) {
                Intent intent = new Intent(SystemMsgActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", type_name);
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(url)) {
                    url = ProductUtils.getProductURL() + url;

                    Intent intent = new Intent(SystemMsgActivity.this, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", type_name);
                    startActivity(intent);
                }
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //练习
    private void toDoExercise(EMMessage item) {
        // The message is not used. Practice always starts from the user's stored section and
        // subject.
        getSectionCode();
    }

    //获取section
    private void getSectionCode() {
        // The section lookup runs only while no section code is cached in ConstantUtils. It finds
        // the section entry whose id equals the logged-in user's section id, caches its code and
        // moves on to subjects. If nothing matches or the list is empty, only the loading dialog
        // is dismissed and no screen opens.
        if (TextUtils.isEmpty(ConstantUtils.getSectionCode())) {
            final UserInfoTask userInfoTask = new UserInfoTask();
            userInfoTask.getDiscByCode("sections").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    if (task != null) {
                        List<EnumItem> ls = task.getResult();
                        if (ls != null && ls.size() > 0) {
                            for (EnumItem item : ls) {
                                if (item.getId().equals(UserUtils.getLoginInfo().getSectionId())) {
                                    ConstantUtils.setSectionCode(item.getCodeValue());
                                    initSubject();
                                    return null;
                                }
                            }
                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                    return null;
                }
            });
        } else {
            //已选好学段 进当前学段、学科的选择页面
            initSubject();
        }
    }

    private void initSubject() {
        final UserInfoTask userInfoTask = new UserInfoTask();
        // The continuation runs on the UI thread because it dismisses the dialog and may start an
        // activity. An empty or missing subject list ends the flow with no message.
        userInfoTask.getDiscByCode("subjects").continueWith(new Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(Task<List<EnumItem>> task) throws Exception {
                loadingDialog.dismiss();
                if (task.getResult() != null && task.getResult().size() > 0) {
                    lsSubject = new ArrayList<>();
                    lsSubject.addAll(task.getResult());
                    selectSubject();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    private void selectSubject() {
        // The stored key is the section code followed by a subject code value. This method
        // compares candidates in the same form and writes the chosen one back in that form.
        String section = ConstantUtils.getSectionSubject();
        // With no stored key, mathematics (数学) becomes the current subject, unless a subject is
        // already set.
        if (TextUtils.isEmpty(section)) {
            if (ConstantUtils.currentSubject == null) {
                for (EnumItem item : lsSubject) {
                    if (item.getName().equals("数学")) {
                        ConstantUtils.currentSubject = item;
                        break;
                    }
                }
            }
        } else {
            // With a stored key, subjects are scanned until the section code plus a subject's code
            // value equals the key. Mathematics is recorded on the way as a fallback. For example,
            // with the key ending in "02" and subjects [mathematics "01", "02"], mathematics is
            // set first and then replaced by "02".
            if (ConstantUtils.currentSubject == null) {
                for (EnumItem item : lsSubject) {
                    if (item.getName().equals("数学")) {
                        ConstantUtils.currentSubject = item;
                    }
                    if (section.equals(ConstantUtils.getSectionCode() + item.getCodeValue())) {
                        ConstantUtils.currentSubject = item;
                        break;
                    }
                }
                if (ConstantUtils.currentSubject == null) {
                    // With neither a match nor a mathematics entry, the second subject in the list
                    // is taken.
                    ConstantUtils.currentSubject = lsSubject.get(1);
                }
            }
        }
        if (lsSubject != null && ConstantUtils.currentSubject != null) {
            // The chosen subject is saved as the new key, so the next selection finds it again.
            ConstantUtils.setSectionSubject(ConstantUtils.getSectionCode() + ConstantUtils.currentSubject.getCodeValue());
            Intent intent = new Intent(SystemMsgActivity.this, ConsolidateErrorActivity.class);
            DisplayMetrics dm = App.getInstance().getMetrics();
            //计算出选择学科条的高度
            float ll_exercise_height = (dm.heightPixels - DensityUtil.dip2px(this, 101)) / 2;
            intent.putExtra("ll_exercise_height", (int) ll_exercise_height);
            intent.putExtra("currentSubject", ConstantUtils.currentSubject);
            intent.putExtra("lsSubject", lsSubject);
            startActivity(intent);
        } else {
            // Reached when no current subject could be chosen from the list.
            Toast.makeText(this, "请选选择学科", Toast.LENGTH_SHORT).show();
        }

    }

    //去作业或报告
    private void workOrReport(EMMessage item) {
        try {
            JSONObject params = item.getJSONObjectAttribute("params");
            // classId and homeworkId are read from the params JSON and parsed as longs, and then
            // this user's copy of the homework is fetched. A missing attribute or key is only
            // printed.
            String classId = String.valueOf(params.get("classId"));
            String homeworkId = String.valueOf(params.get("homeworkId"));

            final HomeworkTask task = new HomeworkTask();
            task.updateHomeWorkList(App.getUserId_2(), Long.valueOf(classId), Long.valueOf(homeworkId))
                    .continueWith(new LContinuation<HomeWork, Object>() {
                        @Override
                        public Object then2(Task<HomeWork> task) throws Exception {
                            HomeWork homeWork = task.getResult();
                            if (homeWork != null) {
                                //保存数据，以免在下个界面还需要用
                                Intent intent = new Intent();
                                intent.putExtra("homework", homeWork);
                                // Status -1 or 0 opens the homework to work on, and -2 means it
                                // was deleted. Every other status opens its report. In each
                                // opening case the homework travels in the intent.
                                if (homeWork.getStatus() == -1 || homeWork.getStatus() == 0) {
                                    intent.setClass(SystemMsgActivity.this, WorkActivity.class);
                                    startActivity(intent);
                                } else if (homeWork.getStatus() == -2) {
                                    ToastUtil.show(App.getInstance(), "该作业已被删除");
                                } else {
                                    intent.setClass(SystemMsgActivity.this, HomeworkReportActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(SystemMsgActivity.this, "没有找到作业", Toast.LENGTH_SHORT).show();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMMessage>> conversationList) {

        // Sorts newest first: the pair with the larger time compares as smaller, so times 100 and
        // 200 end up ordered 200, 100. Equal times keep their order, since Collections.sort is
        // stable.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMMessage>>() {
            @Override
            public int compare(final Pair<Long, EMMessage> con1, final Pair<Long, EMMessage> con2) {

                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first.longValue() < con1.first.longValue()) {
                    return -1;
                } else {
                    return 1;
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ChatHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        ((ChatHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
        super.onStop();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        //判断event是否跟自己在同一个conversationID
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
            {
                EMMessage message = (EMMessage) event.getData();
                String username = null;
                // 群组消息
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // 单聊消息
                    username = message.getFrom();
                }
                if (username.equals(ChatApp.SYSTEM_USER_ID)) {
                    // The whole conversation is reloaded rather than the one message appended, so
                    // duplicate removal and ordering work the same as on first load.
                    refreshData();
                    ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getNotifier().viberateAndPlayTone(message);
                } else {
                    HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                }
                break;
            }
            // Offline messages, delivery acks and read acks are registered in onResume but do
            // nothing here.
            default:
                break;
        }
    }
}
