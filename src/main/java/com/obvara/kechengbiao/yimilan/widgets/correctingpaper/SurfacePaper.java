/*
 * Captures finger input on a transparent surface above other views and splits it two ways. One
 * finger builds a smoothed Path that is redrawn live and handed to the PathCallback on lift. Two
 * fingers drop any stroke and report pinch factors through the scale detector, plus centroid
 * deltas, to the OnScaleListener. Every redraw goes through drawSurface, which does nothing until
 * surfaceCreated and after surfaceDestroyed, so strokes made while the surface is away are simply
 * not shown.
 */
package com.obvara.kechengbiao.yimilan.widgets.correctingpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Transparent surface laid over the picture. One finger draws the stroke live here; when the finger
 * lifts, the finished stroke (in view coordinates) goes to the PathCallback, which keeps it, and the
 * surface is wiped. Two fingers draw nothing: pinch and drag go to the OnScaleListener.
 */
public class SurfacePaper extends SurfaceView implements SurfaceHolder.Callback {

    public interface PathCallback {
        void onPath(Path path);
    }

    public interface OnScaleListener {
        void onScale(float scaleFactor, float focusX, float focusY);

        void onMove(float dx, float dy);
    }

    /**
     * In pixels: a move shorter than 4 px on both axes adds no segment, which keeps tiny jitter
     * out of the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private final Paint mPaint = new Paint();
    /**
     * Null whenever no one-finger stroke is in progress; drawSurface and ACTION_MOVE test it.
     */
    private Path mPath;
    /**
     * Last point added to mPath, the control point of the next curve segment.
     */
    private float mX, mY;
    /**
     * Centroid of the pointers at the last multi-finger event, the base for the next onMove delta.
     */
    private float mLastX, mLastY;
    private boolean surfaceReady = false;
    private PathCallback mCallback;
    private OnScaleListener mScaleListener;
    private ScaleGestureDetector mScaleGestureDetector;

    public SurfacePaper(Context context) {
        super(context);
        init(context);
    }

    public SurfacePaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SurfacePaper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width follows screen density: 7.5 px at density 3.
        mPaint.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (mScaleListener != null) {
                            mScaleListener.onScale(detector.getScaleFactor(), detector.getFocusX(),
                                    detector.getFocusY());
                        }
                        return true;
                    }
                });
        // Above the window, with a see-through format, so the picture below shows through.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        addCallback();
    }

    /**
     * Registers this view for its surface's life cycle; calling it again changes nothing.
     */
    public void addCallback() {
        getHolder().addCallback(this);
    }

    public void setCallback(PathCallback callback) {
        mCallback = callback;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mScaleListener = listener;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Drops the stroke being drawn and wipes the surface.
     */
    public void clearScreen() {
        mPath = null;
        drawSurface();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first; scale factors reach the listener
        // independently of the switch below.
        mScaleGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh path and the redraw wipes whatever the surface
                // showed.
                mPath = new Path();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                drawSurface();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger turns the gesture into pinch and drag: the stroke is dropped.
                mPath = null;
                drawSurface();
                // The baseline comes only from the fingers that stay, so the next move's delta
                // does not jump when a finger lands or lifts.
                mLastX = mid(event, false);
                mLastY = mid(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // When one finger remains after a pinch, mPath is still null, so nothing is drawn
                // until a fresh ACTION_DOWN.
                if (event.getPointerCount() > 1) {
                    float mx = mid(event, false);
                    float my = mid(event, true);
                    if (mScaleListener != null) {
                        mScaleListener.onMove(mx - mLastX, my - mLastY);
                    }
                    mLastX = mx;
                    mLastY = my;
                } else if (mPath != null) {
                    if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
                        // The previous point becomes the control point and the midpoint the end
                        // point, which rounds corners: from (10,10) to (20,10) this adds
                        // quadTo(10,10,15,10).
                        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                        mX = x;
                        mY = y;
                        drawSurface();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    // Finishes the last half segment that quadTo left out, so the stroke ends
                    // under the finger.
                    mPath.lineTo(x, y);
                    Path path = mPath;
                    // Cleared before the callback, so the receiver owns the path and may change it
                    // in place, as the marking view does when it transforms it.
                    mPath = null;
                    if (mCallback != null) {
                        mCallback.onPath(path);
                    }
                    drawSurface();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearScreen();
                break;
        }
        return true;
    }

    /**
     * Mean x (or y) of the pointers that stay down: a pointer going up is left out.
     */
    private static float mid(MotionEvent event, boolean y) {
        // Only ACTION_POINTER_UP reports a lifting pointer; with x values 100, 200 and 600 and
        // index 2 lifting, the mean is 150.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sum = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sum += y ? event.getY(i) : event.getX(i);
                n++;
            }
        }
        // The zero guard only avoids dividing by zero; pointer-up events always leave at least one
        // pointer counted.
        return n == 0 ? 0 : sum / n;
    }

    private void drawSurface() {
        // lockCanvas needs a live surface, which exists only between surfaceCreated and
        // surfaceDestroyed.
        if (!surfaceReady) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // CLEAR mode erases to full transparency, and the current path is then redrawn whole, so
        // each frame shows at most the one stroke in progress.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Redraws at once so a stroke in progress reappears on the new surface.
        surfaceReady = true;
        drawSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on drawSurface returns early until a new surface is created.
        surfaceReady = false;
    }
}
