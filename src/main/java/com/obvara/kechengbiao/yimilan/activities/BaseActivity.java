/*
 * Base screen for the app's activities. onCreate runs the onBeforeCreate hook, builds a loading
 * dialog, and then onEndCreate finds the shared toolbar and, on API 19 and above, tints the status
 * bar and pads the toolbar beneath it. Most title and button helpers act on that toolbar and do
 * nothing when the layout has none. Lifecycle callbacks report session timing to the analytics
 * agent, and page timing as well when TagName is set. It also offers keyboard hiding on outside
 * touches through dis, a reusable tip dialog, and result forwarding for request code 66.
 */
package com.obvara.kechengbiao.yimilan.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShapeLoadingDialog;
import com.obvara.kechengbiao.yimilan.widgets.SystemBarTintManager;
import com.obvara.kechengbiao.yimilan.widgets.YMLToolbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity
{
	/**
	 * Null when the layout has no view with the id toolbar.
	 */
	public YMLToolbar toolbar;
	public SystemBarTintManager tintManager;

	/**
	 * Page name for analytics; page start and end are reported only when a subclass sets it.
	 */
	protected String TagName = null;
	/**
	 * Result code that stops the request-66 forwarding in onActivityResult; 0 by default.
	 */
	protected int tag = 0;
	ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * When false, dis skips both keyboard hiding and the window's own dispatch and goes straight
	 * to onTouchEvent.
	 */
	public Boolean autoHideInput = true;
	public Boolean isLogin = false; //是否为登陆后的页面
	/**
	 * Read in onEndCreate during onCreate, so setIsChangeStatusBarColor must be called before
	 * then, for example in onBeforeCreate, to have any effect.
	 */
	private Boolean isChangeStatusBarColor = true;
	protected Boolean isMoveTaskToBack = false;

	protected boolean isNeedHideInput = true;

	AFinalDialog dialog = null;

    public ShapeLoadingDialog loadingDialog;

	public void setIsChangeStatusBarColor(Boolean isChangeStatusBarColor)
	{
		this.isChangeStatusBarColor = isChangeStatusBarColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Subclasses set their content view here or earlier, because onEndCreate below looks up
		// the toolbar and finds nothing without a layout.
		this.onBeforeCreate(savedInstanceState);
        loadingDialog = new ShapeLoadingDialog(this);
        loadingDialog.setLoadingText("加载中...");
		this.onEndCreate(savedInstanceState);

        if(activities != null)
        {
            activities.add(this);
        }
	}

	public void onBeforeCreate(Bundle savedInstanceState)
	{

	}

	public void onEndCreate(Bundle savedInstanceState)
	{
		toolbar = (YMLToolbar) findViewById(R.id.toolbar);
        //执行沉浸式
        if (Integer.parseInt(Build.VERSION.SDK) > 18
                && this.isChangeStatusBarColor) {
            this.initSystemBar();
            this.SetPadding();
        }
	}

    /**
     * Empty hook called after the status bar is set up, where subclasses can adjust spacing.
     */
    public void SetPadding()
    {
        //设置内边距、外边距等
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Session tracking always runs; page tracking needs TagName, since automatic activity
		// timing is turned off in App.
		if(TagName != null)
			MobclickAgent.onPageStart(TagName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(TagName != null)
			MobclickAgent.onPageEnd(TagName);
		MobclickAgent.onPause(this);
	}

	protected void initSystemBar()
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			this.setTranslucentStatus(true);
		}

		// The tint is blue by default. With a toolbar, its top padding equals the status-bar
		// height so its content sits below the translucent bar; without one, login pages switch to
		// the null_color tint.
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.blue);
		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
		if (toolbar != null)
		{
			toolbar.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}
		else if (this.isLogin)
		{
			tintManager.setStatusBarTintResource(R.color.null_color);
		}
	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they were.
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void setTitle(String title)
	{
		if (toolbar != null)
			toolbar.setTitle(title);
	}

	public String getTopTitle()
	{
		if (toolbar != null)
			return toolbar.getTitle();
		return "";
	}
	
	public void setTitleHider()
	{
		if(toolbar != null)
			toolbar.setVisibility(View.GONE);
	}

	public void setPreButtonText(String text)
	{
		if (toolbar != null)
			toolbar.setLeftText(text);
	}

	public void setPreButtonClick(View.OnClickListener click)
	{
		if(toolbar != null)
			toolbar.getLeftButton().setOnClickListener(click);
	}
	
	public void setPreImageClick(View.OnClickListener click)
	{
		if(toolbar != null)
			toolbar.getLeftImage().setOnClickListener(click);
	}
	
	public void setPreImage(int resId)
	{
		if(toolbar != null)
			toolbar.setLeftImage(resId);
	}

	public void setNextButtonText(String text)
	{
		if (toolbar != null)
		{
			toolbar.setRightText(text);

            // Blank text hides the button with GONE so that it takes no space.
            if(StringUtils.isNotBlank(text))
            {
                toolbar.getRightButton().setVisibility(View.VISIBLE);
            }
            else
            {
                toolbar.getRightButton().setVisibility(View.GONE);
            }
		}
	}

	public TextView getNextButtonText()
	{
        return toolbar.getRightButton();
	}

	public void setNextButtonTextColor(int color)
	{
		if (toolbar != null)
			toolbar.setRightTextColor(color);
	}

	public void setNextButtonClick(View.OnClickListener click)
	{
		if (toolbar != null)
			toolbar.getRightButton().setOnClickListener(click);
	}
	
	/**
	 * GONE here frees the button's space, whereas setNextImageVisible uses INVISIBLE and keeps it.
	 */
	public void setNextButtonVisible(boolean flag)
	{
		if (flag)
		{
			toolbar.getRightButton().setVisibility(View.VISIBLE);
		}
		else
		{
			toolbar.getRightButton().setVisibility(View.GONE);
		}
	}

	public void showPreImage()
	{
		if (toolbar != null)
			toolbar.getLeftImage().setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏返回按钮但是占位的
	 */
	public void hidePreImage()
	{
		if (toolbar != null)
			toolbar.getLeftImage().setVisibility(View.INVISIBLE);
	}
	
	public void showNextImage()
	{
		if (toolbar != null)
			toolbar.getRightImage().setVisibility(View.VISIBLE);
	}

	public void setNextImageClick(View.OnClickListener click)
	{
		if (toolbar != null)
			toolbar.getRightImage().setOnClickListener(click);
	}

	public void setNextImage(int resid)
	{
		if (toolbar != null)
			toolbar.getRightImage().setImageResource(resid);
	}
	
	public void setNextImageVisible(boolean flag)
	{
		if (flag)
		{
			toolbar.getRightImage().setVisibility(View.VISIBLE);
		}
		else
		{
			toolbar.getRightImage().setVisibility(View.INVISIBLE);	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hook runs first and the key is still passed to super, so the default back handling
		// still happens unless a subclass overrides onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			MyBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击返回键响应事件
	 */
	public void MyBackKey()
	{

	}

	/**
	 * Not an override of dispatchTouchEvent, so it runs only where a subclass calls it. On
	 * ACTION_DOWN it hides the keyboard when the focused EditText was touched outside, calls
	 * EditNameSuccess and then dispatches normally. Other actions go to the window first, and if
	 * nothing there consumes them they reach onTouchEvent.
	 */
	public boolean dis(MotionEvent ev)
	{
		if (autoHideInput)
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev))
				{

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null)
					{
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Empty hook, called only right after the keyboard was hidden here.
                        EditNameSuccess();
					}
				}
				return super.dispatchTouchEvent(ev);
			}
			// 必不可少，否则所有的组件都不会有TouchEvent了
			if (getWindow().superDispatchTouchEvent(ev))
			{
				return true;
			}
		}
		isMoveTaskToBack = false;
		return onTouchEvent(ev);
	}

    public void EditNameSuccess()
    {

    }

    protected void setIsNeedHide(boolean isNeed)
    {
        isNeedHideInput = isNeed;
    }

	/**
	 * True only when hiding is enabled, the focused view is an EditText, and the touch lies
	 * strictly outside its bounds. For a field at (100, 200) sized 300 x 80, a touch at (50, 250)
	 * gives true and one at (150, 250) gives false; a touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event)
	{
		boolean result = false;
		if (isNeedHideInput && (v != null) && (v instanceof EditText))
		{
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				// 点击EditText的事件，忽略它。
				result = false;
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	public void showTip(String tip)
	{
		// The dialog is built once and reused, so later calls only replace its text.
		if (dialog == null)
		{
			dialog = new AFinalDialog(this);
			dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener()
			{
				@Override
				public void OnClickCancel()
				{
					dialog.dismiss();
				}
			});
			dialog.SetTitle("提示");
			dialog.SetCancel("知道了");
		}

		dialog.SetContent(tip);
		dialog.Show(dialog);
	}

	/**
	 * 用于拼接提示信息
	 */
	public String getInputTip(int resId)
	{
		return getString(R.string.tip_input) + getString(resId);
	}
	
	/**
	 * 用于拼接提示信息
	 */
	public String getChooseTip(int resId)
	{
		return getString(R.string.tip_please_Choose) + getString(resId);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 66, any result other than cancelled or this activity's own tag is
        // passed on to the caller and this activity closes. A stack of such screens therefore
        // unwinds until one whose tag matches; for example, with tag 0, a child returning 3 makes
        // this activity finish with 3.
        if (requestCode == 66)
        {
            if (resultCode != Activity.RESULT_CANCELED && resultCode != tag)
            {
                setResult(resultCode);
                finish();
            }
        }
    }

	public void setBlankViewVisible(boolean flag)
	{
		toolbar.setBlankViewVisible(flag);
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes a loading dialog that is still showing, together with the activity.
        if(loadingDialog != null)
        {
            loadingDialog.cancel();
        }

        if(activities != null)
        {
            activities.remove(this);
        }
    }

    public void clearActivitys()
    {
        if(activities !=null && activities.size() >0)
        {
            // Each pass removes and finishes the last entry, then re-reads the last index, so the
            // loop runs until the list is empty.
            for (int i= activities.size()-1;i> -1;i=activities.size()-1)
            {
                Activity activity = activities.get(i);
                if(activity != null)
                {
                    activities.remove(activity);
                    activity.finish();
                }
            }
        }
    }
}
