/*
 * Builds an AlertDialog with an optional title, text and custom view, up to two buttons, and share
 * entries for WeChat, SMS and QQ backed by ShareSDK. Callers set the text, listeners, animation
 * and share list through the setters and then call Show. Show displays the dialog, installs the
 * share_dialog layout on its window, and only then runs Setting, which looks up the views and
 * applies the stored values. Each share entry reads a fixed list position (0 SMS, 1 QQ, 2 WeChat)
 * and reports the result by toast. Setters that only store a field have no visible effect until
 * Show runs again.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DictUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialog extends AlertDialog
{

	/**
	 * The instance passed to Show; its window is the one shown and configured.
	 */
	private ShareDialog dialog;
	private LinearLayout ll_content;
	private TextView tv_title,tv_content,tv_cancel,tv_sure;
	/**
	 * Divider between the two buttons; hidden when either button is hidden.
	 */
	private View v_v;
	
	private ArrayList<ShareInfo> shareInfolist;
	/**
	 * 取消按钮监听事件
	 *
	 */
	public interface OnNegativeButtonListener
	{
		void OnClickCancel();
	}
	
	/**
	 * 确定按钮监听事件
	 *
	 */
	public interface OnPositiveButtonListener
	{
		void onClickOK();
	}
	
	/**
	 * A null listener makes Show hide the matching button.
	 */
	private OnNegativeButtonListener mOnNegativeButtonListener = null;
	private OnPositiveButtonListener mOnPositiveButtonListener = null;

	/**
	 * An empty string hides the title or content, or gives a button its default label from
	 * resources.
	 */
	private String title = "";
	private String content = "";
	private String sure = "";
	private String cancel = "";
	/**
	 * Window animation style id; 0 selects R.style.customstyle.
	 */
	private int style_2 = 0;
	/**
	 * When false, Setting sets the content text's gravity to NO_GRAVITY; true keeps the layout's
	 * own gravity.
	 */
	boolean isCenter=true;
	
	/**
	 * Optional custom view, added to ll_content by Setting.
	 */
	private View view=null;
	private Context context;
	TextView tv_share_weixin=null;
	TextView tv_share_short_msg=null;
	TextView tv_share_qq=null;
	public int shareType=0;
	/**
	 * Shows the "WeChat not installed" toast sent by the WeChat error callback, tagged
	 * DictUtils.Wechat_ClientNot_Exist.
	 */
	protected Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {// 接收返回结果
				case DictUtils.Wechat_ClientNot_Exist:
					ToastUtil.show(context, "您没有安装微信");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Keeps the context for toasts and for reading the default button labels.
	 */
	public ShareDialog(Context context)
	{
		super(context);
		this.context=context;
	}
	
	/**
	 * 初始化一些属性
	 */
	public void Setting()
	{
		// Every lookup here searches the content installed in Show, so Setting must run after
		// window.setContentView or it finds no views.
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		v_v = (View)findViewById(R.id.v_v);

		tv_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnNegativeButtonListener != null)
				{
					mOnNegativeButtonListener.OnClickCancel();
				}
				// The listener runs first, then the dialog always closes.
				dismiss();
			}
		});
		
		ll_content = (LinearLayout)findViewById(R.id.ll_content);
		
		tv_sure = (TextView)findViewById(R.id.tv_sure);
		// View.findViewById matches the view's own id first, so this returns tv_sure itself.
		tv_sure.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnPositiveButtonListener != null)
				{
					mOnPositiveButtonListener.onClickOK();
				}
				dismiss();
			}
		});
		if(!"".equals(title))
		{
			tv_title.setText(title);
		}
		else
		{
			tv_title.setVisibility(View.GONE);
		}
		
		if(!"".equals(content))
		{
			tv_content.setText(content);
		}
		else
		{
			tv_content.setVisibility(View.GONE);
		}
		
		if(!"".equals(sure))
		{
			tv_sure.setText(sure);
		}
		else
		{
			tv_sure.setText(context.getResources().getString(R.string.afinal_sure));
		}
		
		if(!"".equals(cancel))
		{
			tv_cancel.setText(cancel);
		}
		else
		{
			tv_cancel.setText(context.getResources().getString(R.string.afinal_cancel));
		}
		// A custom view is moved from any previous parent into the current content layout on
		// every call.
		if (view != null)
		{
			// A view can have only one parent, so addView would throw if the view were still
			// attached from an earlier Show.
			if (view.getParent() instanceof ViewGroup)
			{
				((ViewGroup) view.getParent()).removeView(view);
			}
			ll_content.addView(view);
		}
		
		if(!isCenter)
		{
			tv_content.setGravity(Gravity.NO_GRAVITY);
		}
		
		tv_share_weixin =(TextView)findViewById(R.id.tv_share_weixin);
		tv_share_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same WeChat flow as in ShareClassDialog: credentials only when App.AppType
				// is 3, the third list entry, and the link set through setUrl.
				HashMap<String,Object> map=new HashMap<String, Object>();
				if(App.AppType==3){
					map.put("Id", "4");
					map.put("SortId", "4");
					map.put("AppId","YOUR_WECHAT_APP_ID");
					map.put("AppSecret","YOUR_WECHAT_APP_SECRET");
					map.put("BypassApproval","false");
					map.put("Enable","true");
				}

				ShareSDK.setPlatformDevInfo(Wechat.NAME,map);

				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);
				// Needs a list with at least three entries.
				ShareInfo shareInfo = shareInfolist.get(2);
				sp.setTitle(shareInfo.getTitle());
				sp.setText(shareInfo.getDescription());
				sp.setUrl(shareInfo.getDirectUrl());
				sp.setImageUrl(shareInfo.getImageUrl());

				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				weixin.setPlatformActionListener(new PlatformActionListener() {
					
					@Override
					public void onError(Platform platform, int action, Throwable throwable) {
						// Only a missing client is reported, through msgHandler; a completed share
						// shows nothing.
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
						ToastUtil.show(context, "分享取消");
					}
				});
				// 执行分享
				weixin.share(sp);
				ToastUtil.show(context, "正在跳转,请稍后...");
			}
			});
		
		tv_share_short_msg =(TextView)findViewById(R.id.tv_share_short_msg);
		tv_share_short_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);
				// SMS sends only the first entry's description.
				ShareInfo shareInfo = shareInfolist.get(0);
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
						// Only a completed SMS share closes the dialog.
						dismiss();
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
						ToastUtil.show(getContext(), "取消分享短信");
					}
				});
				// 执行分享
				shortMessage.share(sp);
				ToastUtil.show(context, "正在跳转,请稍后...");
			}
		});
		
		tv_share_qq = (TextView)findViewById(R.id.tv_share_qq);
		tv_share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ is skipped without a message when no list has been set; otherwise the list
				// needs at least two entries.
				if (shareInfolist != null) {
					ShareInfo shareInfo = shareInfolist.get(1);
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
							ToastUtil.show(context, "分享出错");
						}

						@Override
						public void onComplete(Platform platform, int action,
											   HashMap<String, Object> result) {
							ToastUtil.show(context, "分享成功");
						}

						@Override
						public void onCancel(Platform platform, int action) {
							ToastUtil.show(context, "分享取消");
						}
					});
					// 执行分享
					qqFriend.share(sp);
					ToastUtil.show(context, "正在跳转,请稍后...");
				}
			}
		});
	}

    /**
     * 设置分享内容集合
     * @param shareInfo
     */
	public void setShareInfoList(ArrayList<ShareInfo> shareInfo){
		// Keeps the caller's list by reference. The share entries read it at click time, so it
		// only has to be set before one is tapped, even after Show.
		this.shareInfolist=shareInfo;
	}
	
	/**
	 * 动画
	 * @param style
	 */
	public void SetAnimations(int style)
	{
		// Only stored; Show reads it, and 0 keeps the default style.
		style_2=style;
	}
	
	/**
	 * 显示
	 */
	public void Show(ShareDialog dialog)
	{
		// AlertDialog installs its own content when first shown, so the custom layout is set after
		// show() to replace it.
		this.dialog = dialog;
		
		this.dialog.show();
		
		Window window = this.dialog.getWindow();
        // lp is read here and written back at the end, so the animation chosen below takes effect
        // through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setContentView(R.layout.share_dialog);
		
		//放到window.setContentView(R.layout.share_dialog)后面
        Setting();
        
        if(style_2 == 0)
        {
        	lp.windowAnimations = R.style.customstyle;
        }
        else
        {
        	lp.windowAnimations = style_2;
        }
        
        // With no cancel listener, the cancel button and divider are hidden and the sure button
        // gets the single-button background. The next block does the same the other way round, so
        // with neither listener both buttons are hidden.
        if(mOnNegativeButtonListener == null)
        {
        	v_v.setVisibility(View.GONE);
        	tv_cancel.setVisibility(View.GONE);
        	tv_sure.setBackgroundResource(R.drawable.afinal_simple);
        }
        if(mOnPositiveButtonListener == null)
        {
        	v_v.setVisibility(View.GONE);
        	tv_sure.setVisibility(View.GONE);
        	tv_cancel.setBackgroundResource(R.drawable.afinal_simple);
        }
		
        window.setAttributes(lp);
	}
	
	/**
	 * 设置点击取消按钮时调用的方法
	 * @param callBack
	 */
	public void SetOnNegativeButtonClickListener(OnNegativeButtonListener callBack)
	{
		mOnNegativeButtonListener = callBack;
	}
	
	/**
	 * 设置点击确定按钮时调用的方法
	 * @param callBack
	 */
	public void SetOnPositiveButtonClickListener(OnPositiveButtonListener callBack)
	{
		mOnPositiveButtonListener = callBack;
	}
	
	/**
	 * 设置title
	 * @param title
	 */
	public void SetTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * 设置内容
	 * @param content
	 */
	public void SetContent(String content)
	{
		this.content = content;
	}
	
	/**
	 * 设置确定按钮内容
	 * @param sure
	 */
	public void SetSure(String sure)
	{
		this.sure = sure;
	}
	
	/**
	 * 设置取消按钮内容
	 * @param cancel
	 */
	public void SetCancel(String cancel)
	{
		this.cancel = cancel;
	}
	
	/**
	 * 设置自定义布局
	 * @param view
	 */
	public void SetView(View view)
	{
		this.view = view;
	}
	
	/**
	 * 是否居中显示
	 * @param isCenter
	 */
	public void SetCenter(boolean isCenter)
	{
		this.isCenter = isCenter;
	}
	
	/**
	 * 设置内容，可以调用多次
	 * @param content
	 */
	public void SetContentNow(String content)
	{
		// Requires Show to have run, because tv_content is assigned in Setting; unlike SetContent,
		// it changes the displayed text at once.
		tv_content.setText(content);
	}
}
