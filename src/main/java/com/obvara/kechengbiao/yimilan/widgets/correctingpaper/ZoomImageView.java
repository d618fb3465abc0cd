package com.obvara.kechengbiao.yimilan.widgets.correctingpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture being marked, zoomed and moved through mMatrix. Strokes finished on the SurfacePaper
 * above are mapped back through the inverse of mMatrix and drawn into mBitmap (a copy of the
 * picture), so they keep their place and look under any zoom; save writes mBitmap out.
 */
public class ZoomImageView extends ImageView implements SurfacePaper.PathCallback, SurfacePaper.OnScaleListener {

    /** View size; 0 until measured. */
    protected int mWidth, mHeight;
    /** Size of the picture shown. */
    protected int viewWidth, viewHeight;
    protected Bitmap mBitmap;
    protected Canvas mCanvas;
    protected Paint mBitmapPaint;
    protected Matrix mMatrix;
    protected float mInitScale, mMaxScale;

    /** The unmarked picture, for clearPath. */
    private Bitmap mSource;
    private Paint mPaint;
    private SurfacePaper mSurfacePaper;
    private CorrectingPaper.Callback2 mCallback;
    private final float[] values = new float[9];
    /** Strokes drawn since the picture was set or cleared; without any, save answers "nochange". */
    private boolean mMarked;

    /**
     * Scratch array for Matrix.getValues, reused by onPath and onScale so no array is made per
     * event.
     */
    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without MATRIX the image view ignores setImageMatrix and lays the picture out itself.
        setScaleType(ScaleType.MATRIX);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A picture set before the view had its size is fitted now.
        if (mBitmap != null && mMatrix == null) {
            initMatrix();
        }
    }

    /**
     * Shows a picture to mark: strokes go into a drawable copy of it, and it is fitted to the view.
     */
    public void setBitmap(Bitmap bitmap) {
        mSource = bitmap;
        viewWidth = bitmap.getWidth();
        viewHeight = bitmap.getHeight();
        // The copy is mutable because a Canvas draws only into a mutable bitmap; mSource stays
        // unmarked so clearPath can restore it.
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mMarked = false;
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }
        mCanvas.setBitmap(mBitmap);
        setImageBitmap(mBitmap);
        // With the view not yet measured this returns at once, and onSizeChanged fits the picture
        // if no matrix exists yet.
        initMatrix();
    }

    /**
     * Fits the picture inside the view, centred; zoom may go up to four times that.
     */
    protected void initMatrix() {
        if (mWidth == 0 || mHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The whole picture stays visible with its sides kept: a 2160 x 2880 picture in a 1080 x
        // 1920 view gives min(0.5, 0.667) = 0.5, and a maximum of 2.0.
        mInitScale = Math.min(mWidth * 1.0f / viewWidth, mHeight * 1.0f / viewHeight);
        mMaxScale = mInitScale * 4;
        if (mMatrix == null) {
            mMatrix = new Matrix();
        } else {
            mMatrix.reset();
        }
        mMatrix.postScale(mInitScale, mInitScale);
        // Centres the scaled picture; in that example it leaves (1920 - 1440) / 2 = 240 px above
        // and below and nothing at the sides.
        mMatrix.postTranslate((mWidth - viewWidth * mInitScale) / 2, (mHeight - viewHeight * mInitScale) / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the bitmap's edges on the view's edges where it is larger than the view, and centres
     * it where it is smaller.
     */
    protected void checkBorderAndCenterWhenScale() {
        if (mMatrix == null || mBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Larger than the view: a gap on one side is closed by pulling that edge back to the
        // view's edge.
        if (rect.width() >= mWidth) {
            if (rect.left > 0) dx = -rect.left;
            if (rect.right < mWidth) dx = mWidth - rect.right;
        } else {
            // Smaller than the view: the centre moves to the view's centre. A 400 px wide picture
            // at left 300 and right 700 in a 1080 px view gives 540 - 700 + 200 = 40.
            dx = mWidth / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= mHeight) {
            if (rect.top > 0) dy = -rect.top;
            if (rect.bottom < mHeight) dy = mHeight - rect.bottom;
        } else {
            dy = mHeight / 2f - rect.bottom + rect.height() / 2f;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public void onPath(Path path) {
        if (mBitmap == null || mMatrix == null || mPaint == null) {
            return;
        }
        // Maps the stroke from screen coordinates into bitmap pixels: at scale 2 with no shift, a
        // screen point (200, 100) lands on pixel (100, 50). The path handed in is changed in
        // place.
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        path.transform(inverse);
        // The stroke keeps the width it had on screen at the current zoom.
        mMatrix.getValues(values);
        // A copy, so the paint given to setPaint keeps its own width.
        Paint paint = new Paint(mPaint);
        // Only MSCALE_X is read because zoom always applies the same factor on both axes. A 6 px
        // stroke on screen at scale 2 is drawn 3 px wide in the bitmap.
        paint.setStrokeWidth(mPaint.getStrokeWidth() / values[Matrix.MSCALE_X]);
        mCanvas.drawPath(path, paint);
        mMarked = true;
        invalidate();
        if (mCallback != null) {
            mCallback.onDraw();
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (mMatrix == null) {
            return;
        }
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Clamps the factor so the scale stays within mInitScale..mMaxScale. At scale 0.5 a factor
        // of 0.8 becomes 1; at scale 1.8 with a maximum of 2.0, a factor of 1.5 becomes about
        // 1.11.
        if (scale * scaleFactor < mInitScale) {
            scaleFactor = mInitScale / scale;
        }
        if (scale * scaleFactor > mMaxScale) {
            scaleFactor = mMaxScale / scale;
        }
        mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        // Scaling about the focus point can open gaps at the edges; they are closed before the
        // matrix is shown.
        checkBorderAndCenterWhenScale();
        setImageMatrix(mMatrix);
    }

    @Override
    public void onMove(float dx, float dy) {
        if (mMatrix == null) {
            return;
        }
        mMatrix.postTranslate(dx, dy);
        checkBorderAndCenterWhenScale();
        setImageMatrix(mMatrix);
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public void setSurfacePaper(SurfacePaper surfacePaper) {
        mSurfacePaper = surfacePaper;
    }

    public void setCallback(CorrectingPaper.Callback2 callback) {
        mCallback = callback;
    }

    /**
     * Removes every stroke: the unmarked picture is drawn back over the marked copy.
     */
    public void clearPath() {
        if (mSurfacePaper != null) {
            mSurfacePaper.clearScreen();
        }
        if (mCanvas != null && mSource != null && !mSource.isRecycled()
                && mSource.getWidth() == mBitmap.getWidth() && mSource.getHeight() == mBitmap.getHeight()) {
            mCanvas.drawBitmap(mSource, 0, 0, null);
            invalidate();
        }
        mMarked = false;
        if (mCallback != null) {
            mCallback.onClear();
        }
    }

    /**
     * Writes the marked picture as a PNG to filePath on a worker thread. before() runs on the
     * calling thread; success(filePath) or error(message) on the worker. Without strokes nothing
     * is written and the error is "nochange" at once.
     */
    public void save(final String filePath, final Callback callback) {
        // before() runs on every path, including the two early errors.
        callback.before();
        if (mBitmap == null) {
            callback.error("没有图片");
            return;
        }
        if (!mMarked) {
            callback.error("nochange");
            return;
        }
        // An immutable snapshot: strokes drawn on the main thread while the file is written do not
        // reach it, and recycling it leaves mBitmap alone.
        final Bitmap bitmap = mBitmap.copy(mBitmap.getConfig(), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    callback.error(e.getMessage());
                    return;
                } finally {
                    // The snapshot is recycled whether the write succeeded or failed; success is
                    // reported only after that.
                    bitmap.recycle();
                }
                callback.success(filePath);
            }
        }).start();
    }

    /**
     * Frees the pictures; the view shows nothing afterwards.
     */
    public void destroy() {
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled one.
        setImageBitmap(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mCanvas != null) {
            mCanvas.setBitmap(null);
        }
        mSource = null;
        // With no matrix, onPath, onScale and onMove return at once until a new picture is set.
        mMatrix = null;
    }
}
