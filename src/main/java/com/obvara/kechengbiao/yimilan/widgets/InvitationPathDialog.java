/*
 * Inflates dialog_invitation_path; its cancel button dismisses the dialog and each of its three
 * rows starts a ShareSDK share. share() takes the ShareInfo at the row's position, fills
 * ShareParams, attaches a listener that toasts the outcome, and then calls platform.share. The
 * outcome arrives later through that listener.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Shares the invitation by SMS, QQ or WeChat, like ShareClassDialog. The share list is read by
 * position: 0 for SMS, 1 for QQ, 2 for WeChat.
 */
public class InvitationPathDialog extends AFinalDialogEX implements View.OnClickListener {

    /**
     * The caller's list is held as given and may be null or hold fewer than three entries.
     */
    private List<ShareInfo> shareInfoList;

    public InvitationPathDialog(Context context, List<ShareInfo> shareInfoList) {
        super(context, R.layout.dialog_invitation_path);
        // The back key cancels the dialog.
        setCancelable(true);
        this.shareInfoList = shareInfoList;
        setViewOnClick(R.id.esc, this);
        setViewOnClick(R.id.rl_duanxin, this);
        setViewOnClick(R.id.rl_qq, this);
        setViewOnClick(R.id.rl_weixin, this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.esc) {
            dismiss();
        } else if (vId == R.id.rl_duanxin) {
            // The index selects both the list entry and how the params are filled, so the list
            // order must match the rows.
            share(ShortMessage.NAME, 0);
        } else if (vId == R.id.rl_qq) {
            share(QQ.NAME, 1);
        } else if (vId == R.id.rl_weixin) {
            share(Wechat.NAME, 2);
        }
    }

    private void share(String platformName, int index) {
        // The invitation info may not have arrived yet, or may lack this target.
        if (shareInfoList == null || shareInfoList.size() <= index) {
            ToastUtil.show(getContext(), "暂无分享内容");
            return;
        }
        ShareInfo shareInfo = shareInfoList.get(index);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setText(shareInfo.getDescription());
        // SMS gets only the description; title, image and link are added for QQ and WeChat only.
        if (index > 0) {
            sp.setTitle(shareInfo.getTitle());
            sp.setImageUrl(shareInfo.getImageUrl());
            // QQ takes the link through setTitleUrl, WeChat through setUrl.
            if (index == 1) {
                sp.setTitleUrl(shareInfo.getDirectUrl());
            } else {
                sp.setUrl(shareInfo.getDirectUrl());
            }
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                // Only success closes the dialog; after an error or a cancel it stays open so
                // another target can be tried.
                ToastUtil.show(getContext(), "分享成功");
                dismiss();
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // A missing WeChat client gets its own message; any other failure gets the generic
                // one.
                if (throwable instanceof WechatClientNotExistException) {
                    ToastUtil.show(getContext(), "您没有安装微信");
                } else {
                    ToastUtil.show(getContext(), "分享出错");
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.show(getContext(), "分享取消");
            }
        });
        platform.share(sp);
    }
}
