/*
 * A drawing board made of three full-size layers: the zoomable background image, the note layer
 * with committed strokes, and a surface view for live strokes on top. The image view is wired to
 * both other layers, so its pinch and pan also move the note layer and clear the surface. The
 * layout takes every touch and hands each event to the surface view and then to the image view.
 * setBackgroundUrl loads the background off the UI thread with Bolts and shows it on the UI
 * thread. undo, redo and clear change the note layer and then wipe the surface.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt.knowview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;

import java.util.concurrent.Callable;

/**
 * 全能通中的绘画控件
 */
public class QNTKnowViewLayout extends FrameLayout {

    /**
     * setBackgroundUrl casts this to BaseActivity, so the layout must be created with such an
     * activity.
     */
    Context context;
    /**
     * 背景图片显示控件
     */
    QNTZoomImageView imageView;
    /**
     * 背景图片要显示的内容
     */
    QNTKnowNoteView noteView;
    /**
     * 手指滑动的绘画
     */
    QNTSurfaceView surfaceView;

    ScaleGestureDetector mScaleGestureDetector;

    public QNTKnowViewLayout(Context context) {
        this(context, null);
    }

    public QNTKnowViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Views added later draw on top, so the order here stacks image, then notes, then live
        // surface.
        imageView = new QNTZoomImageView(context);
        addView(imageView, layoutParams);

        noteView = new QNTKnowNoteView(context);
        addView(noteView, layoutParams);

        imageView.setNoteView(noteView);

        surfaceView = new QNTSurfaceView(context);
        surfaceView.setNoteView(noteView);
        surfaceView.setImageView(imageView);
        imageView.setSurfaceView(surfaceView);
        addView(surfaceView, layoutParams);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), imageView);
    }

    public void setBackgroundUrl(final String photoUrl) {
        // With no URL, the loading dialog is closed and a toast is shown without starting any
        // load.
        if (photoUrl==null){
            ((BaseActivity) context).loadingDialog.dismiss();
            ToastUtil.show(App.getInstance(),"图片暂无");
            return;
        }

        // loadImageSync blocks, which is why it runs on a background task.
        Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return ImageLoaderFactory.getInstance().createImageLoader().loadImageSync(photoUrl, ImageLoaderFactory.getQNTImageOption());
            }
        }).continueWith(new Continuation<Bitmap, Object>() {
            // This runs on the UI thread, given by UI_THREAD_EXECUTOR, because it touches the
            // dialog and the image view. The dialog closes whatever the result.
            @Override
            public Object then(Task<Bitmap> task) throws Exception {
                ((BaseActivity) context).loadingDialog.dismiss();
                // A null result only shows the toast and leaves the current background in place.
                Bitmap bitmap = task.getResult();
                if (bitmap==null){
                    ToastUtil.show(App.getInstance(),"图片暂无");
                    return null;
                }else{
                    imageView.setImageBitmap(bitmap);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this layout's onTouchEvent rather than to the
        // children, which then dispatches them itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both children receive every event, the surface first and then the image view's pinch and
        // two-finger pan handling.
        surfaceView.onTouchEvent(event);
        imageView.onTouchEvent(event);
        return true;
    }

    public void clear() {
        noteView.clear();
        surfaceView.clearScreen();
    }

    public void redo() {
        noteView.redo();
        surfaceView.clearScreen();
    }

    public void undo() {
        noteView.undo();
        surfaceView.clearScreen();
    }
}
