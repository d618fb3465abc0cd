/*
 * Shows the user's invitation code and offers ways to pass it on: copying it to the clipboard, a
 * sharing-path dialog, and a QR-code dialog for the download link. A further dialog takes someone
 * else's code. On start the screen loads the code, share entries and download URL through
 * InvitationTask, and the button handlers read those fields afterwards. An entered code goes from
 * InputDialog through the back callback to binding, which disables the entry button once the
 * server accepts it. ShareSDK is initialised in onBeforeCreate and stopped in onDestroy.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.sharesdk.framework.ShareSDK;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ClipBoardTools;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.InvitationInfoGroup;
import com.obvara.kechengbiao.yimilan.entity.InvitationInfoGroupResult;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.mine.task.InvitationTask;
import com.obvara.kechengbiao.yimilan.widgets.InputDialog;
import com.obvara.kechengbiao.yimilan.widgets.InvitationPathDialog;
import com.obvara.kechengbiao.yimilan.widgets.QRCodeDialog;

import java.util.List;

/**
 * 邀请有奖
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * mShareInfo, appDownloadUrl and inviteCode stay null until the getInvitationInfo continuation
     * fills them, so a tap before that sees null.
     */
    private List<ShareInfo> mShareInfo;
    private TextView tv_invitation_code;
    private TextView btn_share;
    private TextView btn_invite;
    private TextView btn_copy;
    private String appDownloadUrl;
    private static final String TAG = "邀请有奖";
    private TextView input_invitation_code;

    /**
     * The three dialogs are created on first tap and then reused.
     */
    InvitationPathDialog mDialog;
    QRCodeDialog mQRCodeDialog;
    InputDialog mInputDialog;
    private String inviteCode;


    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        setContentView(R.layout.activity_invite_friends);
        // Paired with ShareSDK.stopSDK in onDestroy, so the SDK stays active for this activity's
        // lifetime.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        initView();
        // Runs after initView, because the continuation writes to tv_invitation_code and
        // input_invitation_code.
        getInvitationInfo();
    }

    private void initView() {
        setTitle("邀请有奖");
        showPreImage();
        setNextButtonText("受邀好友");
        setNextButtonClick(this);
        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        btn_copy = (TextView) findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
        btn_share = (TextView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_invite = (TextView) findViewById(R.id.btn_invite);
        btn_invite.setOnClickListener(this);
        input_invitation_code = (TextView) findViewById(R.id.input_invitation_code);
        input_invitation_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The right title-bar button, wired through setNextButtonClick, opens the list of invited
        // friends.
        if (vId == R.id.tv_title_bar_right) {
            Intent intent = new Intent(this, MyInvitedFriendsActivity.class);
            startActivity(intent);
        } else if (vId == R.id.input_invitation_code) {
            if (mInputDialog == null) {
                mInputDialog = new InputDialog(this, back);
            }
            mInputDialog.show();
        } else if (vId == R.id.btn_invite) {
            if (mQRCodeDialog == null) {
                // The dialog is built once with appDownloadUrl as it is at this tap, and later
                // changes to the field do not reach the existing dialog. The same holds for
                // mShareInfo and the share dialog below.
                mQRCodeDialog = new QRCodeDialog(this, appDownloadUrl);
            }
            mQRCodeDialog.show();
        } else if (vId == R.id.btn_share) {
            if (mDialog == null) {
                mDialog = new InvitationPathDialog(this, mShareInfo);
            }
            mDialog.show();
        } else if (vId == R.id.btn_copy) {
            // isNotBlank keeps an empty or whitespace-only code off the clipboard and shows a
            // notice instead.
            if (StringUtils.isNotBlank(inviteCode)) {
                ClipBoardTools.copy(inviteCode, this);
                ToastUtil.show(this, "复制到剪贴版");
            }else{
                ToastUtil.show(this, "暂无邀请码");
            }

        }
    }

    private void getInvitationInfo() {
        InvitationTask task = new InvitationTask();
        task.getInvitationInfoList().continueWith(new Continuation<InvitationInfoGroupResult, Object>() {
            @Override
            public Object then(Task<InvitationInfoGroupResult> task) throws Exception {
                // Any failure (null task, null result, a code other than 1, or null data) leaves
                // the fields as they were.
                if (task != null) {
                    InvitationInfoGroupResult result = task.getResult();
                    if (result != null && result.code == 1) {
                        InvitationInfoGroup group = result.getData();
                        if (group != null) {
                            inviteCode = group.getInviteCode();
                            mShareInfo = group.getInviteShareList();
                            appDownloadUrl = group.getAppDownloadUrl();
                            // A user who already entered a code gets the entry button disabled and
                            // greyed, the same change binding makes after a successful bind.
                            if (group.isInvited()){
                                input_invitation_code.setEnabled(false);
                                input_invitation_code.setBackgroundResource(R.drawable.shape_gray_body);
                                input_invitation_code.setTextColor(getResources().getColor(R.color.gray_words));
                                input_invitation_code.setText("已输入邀请码");
                            }
                        }
                    }
                }
                // Runs whether or not the load succeeded, so the label ends up showing either the
                // code or a masked placeholder.
                if (StringUtils.isNotBlank(inviteCode)) {
                    tv_invitation_code.setText(inviteCode);
                } else {
                    tv_invitation_code.setText("******");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void binding(String invitationCode) {
        InvitationTask task = new InvitationTask();
        task.bindingInvitationCode(invitationCode).continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(Task<StringResult> task) throws Exception {

                if (task != null) {
                    StringResult result = task.getResult();
                    // On success the entry button is disabled so the code cannot be entered again
                    // from this screen, then the method returns before the failure toast.
                    if (result != null && result.code == 1) {

                        input_invitation_code.setEnabled(false);
                        input_invitation_code.setBackgroundResource(R.drawable.shape_gray_body);
                        input_invitation_code.setTextColor(getResources().getColor(R.color.gray_words));
                        input_invitation_code.setText("已输入邀请码");
                        return null;
                    }
                }
                // Reached by every other outcome: a null task, a null result or a code other than
                // 1. App.getInstance() serves as the toast's context.
                ToastUtil.show(App.getInstance(), "绑定失败");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Initialised with the object, so it exists before any tap can create mInputDialog with it.
     * onSure passes the entered code straight to binding.
     */
    InputDialog.CallBack back = new InputDialog.CallBack() {
        @Override
        public void onSure(String invitationCode) {
            binding(invitationCode);
        }
    };
}
