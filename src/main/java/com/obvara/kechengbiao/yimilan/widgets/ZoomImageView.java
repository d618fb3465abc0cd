/*
 * Shows a picture through mMatrix and lets the user zoom and pan it. onDraw fits the picture once
 * it has a size, which sets the zoom limits. Touches feed two detectors: one for single taps and
 * one for pinching, which rescales around the fingers. The finger centroid drives panning. Every
 * matrix change passes through checkBorder and then setImageMatrix, so the picture never leaves a
 * gap at an edge it overhangs.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that can be pinched (up to four times its fitted size) and dragged, and reports a single
 * tap. With the MATRIX scale type, mOnce = true asks for the picture to be fitted and centred again
 * on the next draw (callers set it once a new picture has loaded).
 */
public class ZoomImageView extends ImageView {

    public interface ZoomSingleClick {
        void singleClick();
    }

    public boolean mOnce = true;

    private final Matrix mMatrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * Both limits are replaced by fitPicture; scale clamps the MSCALE_X entry between them, which
     * assumes x and y were always scaled alike.
     */
    private float mInitScale = 1;
    private float mMaxScale = 4;
    private float mLastX, mLastY;
    private int mLastPointerCount;
    private ZoomSingleClick singleClick;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClick != null) {
                    singleClick.singleClick();
                }
                return true;
            }
        });
    }

    public void setOnSingleClick(ZoomSingleClick l) {
        singleClick = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the fit fails (no drawable or no size yet), mOnce stays true and the fit is tried
        // again on the next draw; fitting before super.onDraw makes the first frame already use
        // the fitted matrix.
        if (mOnce && getScaleType() == ScaleType.MATRIX && fitPicture()) {
            mOnce = false;
        }
        super.onDraw(canvas);
    }

    /**
     * Scales the picture to fit the view and centres it; false while there is no picture or size.
     */
    private boolean fitPicture() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio fits the whole picture: a 2160 by 1440 picture in a 1080 by 1920 view
        // gives min(0.5, 1.33) = 0.5, a 1080 by 720 image shifted down by 600, and a maximum scale
        // of 2.
        mInitScale = Math.min(getWidth() * 1f / dw, getHeight() * 1f / dh);
        mMaxScale = mInitScale * 4;
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2, (getHeight() - dh * mInitScale) / 2);
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector runs before the scale-type check, so single taps are reported even when
        // the picture cannot be zoomed; returning true in every case keeps the rest of the gesture
        // coming here.
        mGestureDetector.onTouchEvent(event);
        if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
            return true;
        }
        mScaleGestureDetector.onTouchEvent(event);

        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // When a finger lands or lifts, the centroid jumps, so the baseline is reset to avoid a
        // sudden shift of the picture.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
        }
        mLastPointerCount = count;

        RectF rect = getMatrixRectF();
        // The 0.01 px margin keeps float rounding in mapRect from marking a picture that exactly
        // fits as larger.
        boolean larger = rect.width() > getWidth() + 0.01f || rect.height() > getHeight() + 0.01f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While zoomed in, the drag belongs to the picture, not to a pager around it.
                if (larger && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A picture no larger than the view is not panned, but the baseline still follows
                // the fingers.
                if (larger) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero makes the next gesture's first event reset the baseline whatever its
                // pointer count.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    private void scale(float factor, float focusX, float focusY) {
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Example: with limits 0.5 and 2 and a current scale of 1.8, a factor of 1.5 would give
        // 2.7, so the factor becomes 2 / 1.8 ≈ 1.11.
        if (scale * factor < mInitScale) {
            factor = mInitScale / scale;
        }
        if (scale * factor > mMaxScale) {
            factor = mMaxScale / scale;
        }
        mMatrix.postScale(factor, factor, focusX, focusY);
        checkBorder();
        setImageMatrix(mMatrix);
    }

    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Keeps the picture's edges on the view's edges when it is larger, and centres it when it is
     * smaller.
     */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();
        float dx = 0, dy = 0;
        if (rect.width() >= width) {
            if (rect.left > 0) dx = -rect.left;
            if (rect.right < width) dx = width - rect.right;
        } else {
            // Moves the centre to the view's centre: a rect from 100 to 700 in a 1080 wide view
            // gives dx = 540 − 700 + 300 = 140, so the rect becomes 240 to 840.
            dx = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) dy = -rect.top;
            if (rect.bottom < height) dy = height - rect.bottom;
        } else {
            dy = height / 2f - rect.bottom + rect.height() / 2f;
        }
        mMatrix.postTranslate(dx, dy);
    }
}
