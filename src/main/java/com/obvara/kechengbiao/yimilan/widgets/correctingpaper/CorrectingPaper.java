/*
 * Compound view that stacks a drawing surface (SurfacePaper) and a zoomable image view
 * (QNTZoomImageView) from one layout and wires them to each other. The picture being marked up can
 * come from a local file or a remote URL. A local file is decoded with downsampling to the screen
 * size. A URL is loaded through the image loader, and only the result for the latest URL is
 * applied. Success shows this view and hides the optional failure view, and failure does the
 * reverse. The host context must be a BaseActivity, since loading callbacks dismiss its
 * loadingDialog and decoding uses its window manager.
 */
package com.obvara.kechengbiao.yimilan.widgets.correctingpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class CorrectingPaper extends RelativeLayout {
    SurfacePaper mPager;
    QNTZoomImageView mImageView;
    private View load_fail;
    Context context;
    /**
     * Starts true and is cleared only by addCallback.
     */
    public boolean isFirst = true;

    public CorrectingPaper(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public CorrectingPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public CorrectingPaper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_correctingpager, this);
        mPager = (SurfacePaper) findViewById(R.id.mSurfacePager);
        mImageView = (QNTZoomImageView) findViewById(R.id.mZoomImageView);
        // The image view serves as both the surface's callback and its scale listener, and keeps a
        // reference back to the surface, so both must come from this inflated layout.
        mPager.setCallback(mImageView);
        mPager.setOnScaleListener(mImageView);
        mImageView.setSurfacePaper(mPager);
    }

    public void setBackground(String imagePath) {
        Log.d("img_path",imagePath);
        File answer = new File(imagePath);
        // A missing file or a failed decode leaves the current picture and the surface untouched.
        if (answer.exists()) {
            Bitmap mBitmap = convertToBitmap(imagePath);
            if (mBitmap != null) {
                // The surface's paint is handed to the image view before the bitmap, and the
                // surface is cleared afterwards; loadSuccess clears first but keeps paint before
                // bitmap.
                mImageView.setPaint(mPager.getPaint());
                mImageView.setBitmap(mBitmap);
                mPager.clearScreen();
            }
        }
    }

    public void setLoadFailView(View view) {
        load_fail = view;
    }

    /**
     * Latest requested URL; the loading callback reads it to drop stale results, and clearPath
     * reads it to reload.
     */
    String imgUrl;

    public void setBackgroundUrl(final String imageUrl) {
        // An empty URL does not change imgUrl, so a later clearPath still reloads the previous
        // picture.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtil.show(App.getInstance(), "图片路径为空");
            mPager.clearScreen();
            setVisibility(GONE);
            if (load_fail != null) {
                load_fail.setVisibility(VISIBLE);
            }
        } else {
            imgUrl = imageUrl;
            loadUrl(imageUrl);
        }
    }

    private void loadUrl(final String url) {
        ImageLoaderFactory.getInstance().createImageLoader()
                .loadImage(url, ImageLoaderFactory.getQNTImageOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        Log.e("load_image", "started");
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        Log.e("load_image", "failed");
                        // Failure and cancellation dismiss the host's loading dialog whatever URL
                        // they belong to.
                        loadFail();
                        ((BaseActivity) context).loadingDialog.dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Log.e("load_image", "Complete");
                        // Ignore results of an earlier request once a newer url was set
                        if (imgUrl.equals(url)) {
                            // A completed load with no bitmap is treated as a failure after
                            // telling the user no picture is available. For a stale URL nothing is
                            // applied and the dialog is left for the newer request's callback.
                            if (bitmap == null) {
                                if (bitmap == null)
                                    Log.e("bitmap copy", "is Null!");
                                ToastUtil.show(App.getInstance(), "图片暂无");
                                loadFail();
                            } else
                                loadSuccess(bitmap);
                            ((BaseActivity) context).loadingDialog.dismiss();
                        } else
                            Log.e("loadUrl", "is error");
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        Log.e("load_image", "Cancelled");
                        ((BaseActivity) context).loadingDialog.dismiss();
                    }
                });

    }

    /**
     * Clears any strokes and swaps this view for the failure view when one was set.
     */
    private void loadFail() {
        mPager.clearScreen();
        setVisibility(GONE);
        if (load_fail != null) {
            load_fail.setVisibility(VISIBLE);
        }
    }

    private void loadSuccess(Bitmap bitmap) {
        mPager.clearScreen();
        mImageView.setPaint(mPager.getPaint());
        setVisibility(VISIBLE);
        if (load_fail != null) {
            load_fail.setVisibility(GONE);
        }
        mImageView.setBitmap(bitmap);
    }

    public void clearScreen() {
        mPager.clearScreen();
    }

    public void clearPath() {
        // Clearing the path also reloads the last URL from scratch, which runs loadSuccess and
        // clears the surface again.
        mImageView.clearPath();
        if (!TextUtils.isEmpty(imgUrl))
            setBackgroundUrl(imgUrl);
    }

    /**
     * Two-pass decode: the first pass reads only the image size, and the second decodes pixels
     * with a sample size taken from the longer side against the matching screen dimension.
     */
    private Bitmap convertToBitmap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // 设置为ture只获取图片大小
        BitmapFactory.decodeFile(path, opt);
        // 返回为空
        int picWidth = opt.outWidth;
        int picHeight = opt.outHeight;
        // 获取屏幕宽高
        @SuppressWarnings("deprecation")
        WindowManager windowManager = ((Activity) context).getWindowManager();
        @SuppressWarnings("deprecation")
        Display display = windowManager.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth();
        @SuppressWarnings("deprecation")
        int screenHeight = display.getHeight();
        // 压缩比例
        opt.inSampleSize = 1;
        // Integer division rounds down: a 3000x2000 picture on a 1080-wide screen gives 3000/1080
        // = 2 and decodes to 1500x1000, while a 2000-high portrait picture on a 1920-high screen
        // gives 1 and is decoded at full size.
        if (picWidth > picHeight) {
            if (picWidth > screenWidth)
                opt.inSampleSize = picWidth / screenWidth;
        } else {
            if (picHeight > screenHeight)
                opt.inSampleSize = picHeight / screenHeight;
        }
        // 这次再真正地生成一个有像素的，经过缩放了的bitmap
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opt);

    }

    public void saveBitmap(String filePath, Callback callback) {
        mImageView.save(filePath, callback);
    }

    /**
     * Listener for clear and draw events, passed straight through to the image view by
     * setCallback.
     */
    public interface Callback2 {
        void onClear();

        void onDraw();
    }

    public void destroy() {
        mImageView.destroy();
    }

    public void addCallback() {
        isFirst = false;
        mPager.addCallback();
    }

    public void setCallback(Callback2 callback) {
        mImageView.setCallback(callback);
    }

    public void isQNT(){
        mImageView.isQNT();
    }

}
