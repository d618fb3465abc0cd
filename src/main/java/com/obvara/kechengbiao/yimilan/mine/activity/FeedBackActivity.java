/*
 * Collects free-text feedback and submits it through FeedBackTask. Once the server accepts it, the
 * same text also goes out as an Easemob chat message to a customer-service account, and the screen
 * closes. The commit button drives the whole path: an empty-text check, FeedBackTask.Add, then a
 * continuation on the UI thread that picks the service account, sends the message and finishes the
 * activity. The back arrow goes through onClick instead, which closes at once when the box is
 * blank and asks for confirmation otherwise. etContent is the one piece of state both paths read.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.VersionUtils;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.start.task.FeedBackTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShapeLoadingDialog;

public class FeedBackActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "我要吐槽";
    Context cxt;
    private EditText etContent;
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView et_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        // The layout goes in before super.onEndCreate and init, because init looks up et_content
        // and et_commit with findViewById and needs them inflated.
        setContentView(R.layout.activity_feed_back);
        super.onEndCreate(saveInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though etContent is the main
        // input.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }

    public void init() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        etContent = (EditText) findViewById(R.id.et_content);
        et_commit = (TextView) findViewById(R.id.et_commit);
        setTitle("我要吐槽");
        showPreImage();
        // Routes the title-bar back arrow to this activity's onClick, which handles the discard
        // prompt.
        setPreImageClick(this);
        et_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty box is rejected here. Whitespace such as "  " passes both
                // this check and TextUtils.isEmpty below and is submitted, unlike the isBlank test
                // the back arrow uses.
                if (etContent.getText().toString().equals("")) {
                    ToastUtil.show(FeedBackActivity.this, "请输入文字内容哟~");
                } else {
                    FeedBackTask feedBackTask = new FeedBackTask();
                    final String txt = etContent.getText().toString();
                    if (!TextUtils.isEmpty(txt)){
                        // The second argument is passed to FeedBackTask.Add as given. The
                        // continuation runs on Task.UI_THREAD_EXECUTOR, so the toasts and finish()
                        // below touch the UI from the main thread.
                        feedBackTask.Add(txt, 1).continueWith(new Continuation<ResultUtils, Object>() {
                            @Override
                            public Object then(Task<ResultUtils> task) throws Exception {
                                // Code 1 means the server accepted the feedback. Any other code
                                // shows the server's msg and closes the screen without sending a
                                // chat message.
                                if (task.getResult().code == 1) {
                                    final String sendTo;
                                    // When App.isTest() is true the test customer-service id is
                                    // used, so this path never messages the production account in
                                    // that mode.
                                    if (App.isTest()){
                                        sendTo = ChatApp.SYSTEM_KEFU_TEST_ID;
                                    }else{
                                        sendTo = ChatApp.SYSTEM_KEFU_ID;
                                    }
                                    EMConversation conversation = EMChatManager.getInstance().getConversation(sendTo);// 获取此会话的所有消息
                                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);// 创建一条文本消息
                                    TextMessageBody txtBody = new TextMessageBody(txt);
                                    message.addBody(txtBody);   // 设置消息body
                                    message.setReceipt(sendTo); // 设置要发给谁,用户username或者群聊groupid
                                    conversation.addMessage(message);
                                    // onSuccess and onError both call finish(), so the activity
                                    // closes whether or not the chat message is delivered; the
                                    // feedback itself was already accepted with code 1.
                                    EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            finish();
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            finish();
                                        }

                                        @Override
                                        public void onProgress(int i, String s) {
                                            ToastUtil.show(FeedBackActivity.this,"正在为你联系客服！");
                                        }
                                    });
                                    // This thanks toast is shown as soon as sendMessage has been
                                    // called, not after delivery.
                                    ToastUtil.show(FeedBackActivity.this, "感谢您的反馈和支持！");
                                } else {
                                    ToastUtil.show(FeedBackActivity.this, task.getResult().msg);
                                    finish();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            // Back arrow from the title bar; a confirmation appears only when there is text to
            // lose.
            ShowAfinalDialog1();
        }
    }

    private void ShowAfinalDialog1() {// 提示对话框：确定要放弃吐槽吗？
        // isBlank treats whitespace-only text as empty, so "  " leaves at once with no prompt.
        if (StringUtils.isBlank(etContent.getText().toString())) {
            leave();
        } else {
            AFinalDialog dialog = new AFinalDialog(this);
            dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
                // The cancel handler does nothing further in this code, so the user stays on the
                // screen with their text.
                @Override
                public void OnClickCancel() {
                }
            });
            dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
                @Override
                public void onClickOK() {
                    // Only the positive button leaves the screen.
                    leave();
                }
            });
            dialog.SetTitle("提示");
            dialog.SetContent("亲爱的,确定要放弃吐槽吗？");
            dialog.SetSure("放弃");
            dialog.SetCancel("再看看");
            dialog.setCancelable(false);
            dialog.Show(dialog);
        }
    }

    private void leave() {
        finish();
    }

    private String getAppversion(){
        String appversion;
        if (App.isTest()){
            appversion = "v"+ VersionUtils.getVersionName(this)+"(测试)";
        }else{
            appversion = "v"+ VersionUtils.getVersionName(this);
        }
        return appversion;
    }
}
