/*
 * Displays an image with ScaleType.MATRIX and turns touches into three callbacks: a confirmed
 * single tap, a left swipe and a right swipe. Every touch goes first to a GestureDetector, and
 * events it consumes, such as taps and double taps, stop there. The other events fall into
 * onTouch's switch, which records the x of ACTION_DOWN and compares it with the x of ACTION_UP
 * against DX_OFFSET. Each of the three listeners is set through its setter and must be set before
 * its gesture can occur.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.App;

/**
 * @Description:这里可以点击手势操作（增加左右滑动手势监听）因为增加了双击手势，所以会阻碍OnTouch事件，
 * 造成逻辑混乱，这里高度抽取一次DownX和一次upX，来自定义左右手势滑。
 */

public class GestureDetectorImageView extends ImageView implements View.OnTouchListener {
    public interface OnMoveLeft {
        void OnMoveLeft();
    }

    public interface OnMoveRight {
        void OnMoveRight();
    }

    public interface ZoomSingleClick {
        void singleClick();
    }

    private Matrix mScaleMatrix = new Matrix();
    OnMoveLeft moveLeft;
    OnMoveRight moveRight;

    /**
     * Minimum horizontal travel for a swipe, a tenth of the screen width: on a 1080-pixel-wide
     * screen a swipe must cover 108 pixels.
     */
    public float DX_OFFSET = App.getScreenWidth() / 10;
    private float DownX = 0;
    // The gesture detector
    GestureDetector gestureDetector;
    private float mInitScale;
    ZoomSingleClick singleClick;

    public GestureDetectorImageView(Context context) {
        this(context, null);
    }

    public GestureDetectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnMoveRight(OnMoveRight l) {
        this.moveRight = l;
    }

    public void setOnMoveLeft(OnMoveLeft l) {
        this.moveLeft = l;
    }

    public GestureDetectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        this.setOnTouchListener(this);
        // Setup Gesture Detectors
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                Log.e(getClass().getName().toString(), "onSingleTapup....");
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                singleClick.singleClick();
                Log.e(getClass().getName().toString(), "onSingleTapConfirmed....");
                return true;
            }
        });
    }

    /**
     * 获取缩放后的位置
     *
     * @return
     */
    public RectF getMatrixRectF() {
        // Maps the drawable's intrinsic bounds through mScaleMatrix; with no drawable it returns
        // an empty rect at the origin.
        Matrix matrix = mScaleMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {// 应用层自定义双击，onDown等手势。
            return true;
        } else {
            // Now, perform the usual operations
            float x = event.getX();
            RectF rectF = getMatrixRectF();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指触碰屏幕

                    // When the mapped image is wider or taller than the view, with a 0.01
                    // allowance for float rounding, the parent is asked not to intercept, so a
                    // scrolling parent does not take over the gesture.
                    if (rectF.width() > getWidth() + 0.01 || rectF.height() > getHeight() + 0.01) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    DownX = x;
                    break;
                case MotionEvent.ACTION_UP://手指离开屏幕

                    if (rectF.width() > getWidth() + 0.01 || rectF.height() > getHeight() + 0.01) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // With DX_OFFSET at 108, a down at 500 and an up at 380 moves 120 and counts
                    // as a left move; an up at 420 moves only 80 and fires nothing.
                    if (isMoveLeft(DownX, x)) {
                        moveLeft.OnMoveLeft();
                    } else if (isMoveRight(DownX, x)) {
                        moveRight.OnMoveRight();
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    break;
            }

            // Always consumes the event so the view keeps receiving the rest of the stream,
            // including ACTION_UP.
            return true;
        }
    }

    private boolean isMoveLeft(float oldx, float newx) {
        return oldx > newx && Math.abs(oldx - newx) >= DX_OFFSET;
    }

    private boolean isMoveRight(float oldx, float newx) {
        return oldx < newx && Math.abs(oldx - newx) >= DX_OFFSET;
    }

    public void setOnSingleClick(ZoomSingleClick l) {
        this.singleClick = l;
    }

}
