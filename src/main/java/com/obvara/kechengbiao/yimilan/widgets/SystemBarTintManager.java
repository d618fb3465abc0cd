/*
 * SystemBarConfig reads the status bar height once, in the constructor. The first
 * setStatusBarTintEnabled(true) adds a view of that height at the top of the decor view, and later
 * calls only toggle its visibility. setStatusBarTintResource colours that view, so it has an
 * effect only after enabling has created the view.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar: a view of the status bar's height laid over
 * the top of the window's decor view.
 */
public class SystemBarTintManager {

    private final Activity mActivity;
    private final SystemBarConfig mConfig;
    /**
     * Null until the first enable; after that the view is created once and reused.
     */
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        mConfig = new SystemBarConfig(activity.getResources());
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && mStatusBarTintView == null) {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            mStatusBarTintView = new View(mActivity);
            // The view is added last to the decor view, so it lies over the top of the window
            // content, under a translucent status bar.
            decor.addView(mStatusBarTintView, params);
        }
        if (mStatusBarTintView != null) {
            // Disabling hides the view with GONE but leaves it in the decor view.
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int resId) {
        // A colour set before enabling is dropped, not remembered.
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(resId);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /**
     * Sizes of the system bars, read from the platform's dimensions.
     */
    public static class SystemBarConfig {

        private final int mStatusBarHeight;

        private SystemBarConfig(Resources res) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            // If the platform dimension is not found, the height is 0 and the tint view has no
            // height.
            mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
