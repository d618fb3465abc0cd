/*
 * Shows a dialog with a class number that the user can copy, or share through ShareSDK by SMS, QQ
 * or WeChat. The constructor puts the number into the layout and sends every clickable view to
 * onClick, which chooses the action by view id. Each share path takes a fixed entry from the list
 * given to setShareInfoList: index 0 for SMS, 1 for QQ and 2 for WeChat. It builds
 * Platform.ShareParams from that entry, attaches a listener that reports the result by toast, and
 * starts the share. The list must be set before a share option is tapped, and WeChat needs at
 * least three entries.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ClipBoardTools;
import com.obvara.kechengbiao.yimilan.common.DictUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareClassDialog extends AFinalDialogEX implements View.OnClickListener {

    /**
     * Share content from setShareInfoList; the share methods read it by position. It stays null
     * until set.
     */
    private ArrayList<ShareInfo> shareInfolist;
    /**
     * Carries the "WeChat not installed" notice from the WeChat error callback onto the thread
     * this handler was created on; weixinShare tags it DictUtils.Wechat_ClientNot_Exist.
     */
    protected Handler msgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {// 接收返回结果
                case DictUtils.Wechat_ClientNot_Exist:
                    ToastUtil.show(getContext(), "您没有安装微信");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The class number from the constructor; it is both displayed and the text copied to the
     * clipboard.
     */
    private String className;

    public ShareClassDialog(Context context, String classNumber){
        this(context, R.layout.dialog_share_class, classNumber);
    }

    public ShareClassDialog(Context context, int LayoutId, String classNumber) {
        super(context,LayoutId);
        // Lets the back key dismiss the dialog.
        setCancelable(true);
        className = classNumber;
        setText(R.id.class_number, classNumber);
        // All six views use this dialog as their listener and onClick tells them apart by id, so a
        // new clickable view needs a line here and a branch there.
        setViewOnClick(R.id.esc,this);
        setViewOnClick(R.id.rl_duanxin,this);
        setViewOnClick(R.id.rl_qq,this);
        setViewOnClick(R.id.rl_weixin,this);
        setViewOnClick(R.id.class_number,this);
        setViewOnClick(R.id.hit_copy,this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.esc) {
            dismiss();
        } else if (vId == R.id.rl_duanxin) {
            duanxinShare();
        } else if (vId == R.id.rl_qq) {
            qqShare();
        } else if (vId == R.id.rl_weixin) {
            weixinShare();
        } else if (vId == R.id.class_number) {
            if (StringUtils.isNotBlank(className)) {
                ClipBoardTools.copy(className, getContext());
                ToastUtil.show(getContext(), "复制成功");
            } else {
                ToastUtil.show(getContext(), "暂无邀请码");
            }
        } else if (vId == R.id.hit_copy) {
            if (StringUtils.isNotBlank(className)) {
                ClipBoardTools.copy(className, getContext());
                ToastUtil.show(getContext(), "复制成功");
            } else {
                ToastUtil.show(getContext(), "暂无邀请码");
            }
        }
    }

    /**
     * Stores the reference only, so changes the caller makes to the list show up in the next
     * share.
     */
    public void setShareInfoList(ArrayList<ShareInfo> shareInfo) {
        this.shareInfolist = shareInfo;

    }

    /**
     * 短信分享
     */
    private void duanxinShare() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        // SMS uses the first entry and sends only its description, with no title, link or image.
        ShareInfo shareInfo = this.shareInfolist.get(0);
        sp.setText(shareInfo.getDescription());
        Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
        shortMessage.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtil.show(getContext(), "分享短信失败");
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                ToastUtil.show(getContext(), "分享成功");
                // Only a completed SMS share closes the dialog; an error or cancel leaves it open
                // for another try.
                dismiss();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.show(getContext(), "取消分享短信");
            }
        });
        // 执行分享
        shortMessage.share(sp);
        // Shown as soon as share returns, whatever the later outcome.
        ToastUtil.show(getContext(), "正在跳转,请稍后...");
    }

    /**
     * 微信分享
     */
    private void weixinShare() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // WeChat credentials are filled in only when App.AppType is 3; for any other value an
        // empty map is passed to setPlatformDevInfo.
        if(App.AppType==3) {
            map.put("Id", "4");
            map.put("SortId", "4");
            map.put("AppId", "YOUR_WECHAT_APP_ID");
            map.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
            map.put("BypassApproval", "false");
            map.put("Enable", "true");
        }
        ShareSDK.setPlatformDevInfo(Wechat.NAME, map);

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        // WeChat uses the third entry, so the list needs at least three items; unlike QQ, its link
        // goes in through setUrl.
        ShareInfo shareInfo = this.shareInfolist.get(2);
        sp.setTitle(shareInfo.getTitle());
        sp.setText(shareInfo.getDescription());
        sp.setUrl(shareInfo.getDirectUrl());
        sp.setImageUrl(shareInfo.getImageUrl());

        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Only a missing WeChat client is reported, and that goes through msgHandler
                // rather than a direct toast; other errors and a completed share show nothing.
                if (throwable instanceof WechatClientNotExistException) {
                    Message msg = new Message();
                    msg.what = DictUtils.Wechat_ClientNot_Exist;
                    msgHandler.sendMessage(msg);
                }

            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {

            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.show(getContext(), "分享取消");
            }
        });
        // 执行分享
        weixin.share(sp);
        ToastUtil.show(getContext(), "正在跳转,请稍后...");
    }

    /**
     * qq分享
     */
    private void qqShare() {
        // QQ sharing does nothing when no list has been set.
        if (this.shareInfolist != null) {
            // The second entry feeds QQ, and its link is passed as the title URL.
            ShareInfo shareInfo = this.shareInfolist.get(1);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(4);
            sp.setTitle(shareInfo.getTitle());
            sp.setText(shareInfo.getDescription());
            sp.setTitleUrl(shareInfo.getDirectUrl());
            sp.setImageUrl(shareInfo.getImageUrl());

            Platform qqFriend = ShareSDK.getPlatform(QQ.NAME);
            qqFriend.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    ToastUtil.show(getContext(), "分享出错");
                }

                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> result) {
                    // Unlike SMS, a completed QQ share leaves the dialog open.
                    ToastUtil.show(getContext(), "分享成功");
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    ToastUtil.show(getContext(), "分享取消");
                }
            });
            // 执行分享
            qqFriend.share(sp);
            ToastUtil.show(getContext(), "正在跳转,请稍后...");
        }

    }
}
