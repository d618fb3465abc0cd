/*
 * Image loader callback that puts the default avatar drawable into the target ImageView when
 * loading starts, fails, or completes without a bitmap. An old picture on a reused view is
 * therefore replaced as soon as a new load begins.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvara.kechengbiao.yimilan.R;

/**
 * 头像加载：加载中、地址为空或加载失败时显示默认头像
 */
public class AvatarImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        setDefault(view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        setDefault(view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // With a bitmap present nothing is set here; the loader shows the image itself.
        if (loadedImage == null) {
            setDefault(view);
        }
    }

    /**
     * A cancelled load leaves the view as it is, which after onLoadingStarted is the default
     * avatar.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    private void setDefault(View view) {
        // Views that are not ImageViews are left untouched.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.default_avatar);
        }
    }
}
