/*
 * Zoom image view variant that changes behaviour once isQNT has been called and App.AppType is 3.
 * Then it does not show a bitmap directly but paints it, scaled and centred on a white rectangle,
 * into a larger off-screen canvas, and displays that canvas with its own initial matrix. In every
 * other case setBitmap and the matrix setup fall through to ZoomImageView.
 */
package com.obvara.kechengbiao.yimilan.widgets.correctingpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;

public class QNTZoomImageView extends ZoomImageView {
    private int mW;
    private int mH;
    /**
     * Lower bound for the scale used when painting onto the larger canvas.
     */
    private float MinScale = 0.6f;

    public QNTZoomImageView(Context context) {
        super(context);
    }

    public QNTZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QNTZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isQNT = false;

    public void isQNT() {
        isQNT = true;
    }

    /**
     * Returns the factor that fits w by h inside the view, never above 1: a 2000x1000 image in a
     * 1000x800 view gives min(0.5, 0.8) = 0.5.
     */
    private float getDrawScale(int w, int h) {
        float wScale = 1, hScale = 1;
        if (w > mWidth)
            wScale = mWidth * 1.0f / w;
        if (h > mHeight)
            hScale = mHeight * 1.0f / h;
        return Math.min(wScale, hScale);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Before the view has a size the bitmap is dropped without being shown.
        if (mWidth == 0 && mHeight == 0)
            return;
        if (isQNT && App.AppType == 3) {
            // Draw the bitmap centered on a larger white-backed canvas
            viewWidth = bitmap.getWidth();
            viewHeight = bitmap.getHeight();
            float scale = getDrawScale(viewWidth, viewHeight);
            float canvasScale = scale;
            if (scale < MinScale)
                canvasScale = MinScale;
            // With a 1000x800 view and a 2000x1000 image, scale is 0.5 and canvasScale 0.6, so w =
            // 1200 and h = 600. Then mH = 800 / 0.5 * 0.6 + 1200 = 2160 and mW = 1000 / 0.5 * 0.6
            // + 600 = 1800, and the image is offset by dx = 300 and dy = 780.
            int w = (int) (viewWidth * canvasScale);
            int h = (int) (viewHeight * canvasScale);
            mH = (int) (mHeight / scale * canvasScale + w);
            mW = (int) (mWidth / scale * canvasScale + h);
            mBitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_4444);
            if (mCanvas == null) {
                mCanvas = new Canvas();
            }
            mCanvas.setBitmap(mBitmap);
            mCanvas.save();
            Matrix matrix = new Matrix();
            matrix.postScale(canvasScale, canvasScale);
            int dx = (mW - w) / 2;
            int dy = (mH - h) / 2;
            matrix.postTranslate(dx, dy);
            RectF rectF = new RectF();
            rectF.set(0, 0, (float) viewWidth, (float) viewHeight);
            matrix.mapRect(rectF);
            mBitmapPaint.setStyle(Paint.Style.FILL);
            mBitmapPaint.setColor(getResources().getColor(R.color.white));
            mCanvas.drawRect(rectF, mBitmapPaint);
            mCanvas.drawBitmap(bitmap, matrix, mBitmapPaint);
            mCanvas.restore();
            setImageBitmap(mBitmap);
            // The initial matrix is built only once; later bitmaps reuse the existing mMatrix.
            if (mWidth != 0 && mMatrix == null) {
                this.initMatrix2(w, h);
            }
            if (mMatrix != null) {
                setImageMatrix(mMatrix);
            }
        } else {
            super.setBitmap(bitmap);
        }
    }


    protected void initMatrix2(int w, int h) {
        if (isQNT && App.AppType == 3) {
            // Continuing the example, getDrawScale(1200, 600) in a 1000x800 view is about 0.833,
            // so the max zoom is about 3.33. The 1800x2160 canvas is shifted by about -250 and
            // -500 before the border check.
            mInitScale = getDrawScale(w, h);
            mMaxScale = mInitScale * 4;
            if (mMatrix == null) {
                mMatrix = new Matrix();
            } else {
                mMatrix.reset();
            }

            Log.e("原图宽", viewWidth + "");
            Log.e("原图高", viewHeight + "");
            Log.e("控件宽", mWidth + "");
            Log.e("控件高", mHeight + "");
            Log.e("画布宽", mW + "");
            Log.e("画布高", mH + "");

            mMatrix.postScale(mInitScale, mInitScale);
            float dx = (mWidth - mW * mInitScale) / 2;
            float dy = (mHeight - mH * mInitScale) / 2;
            mMatrix.postTranslate(dx, dy);
            checkBorderAndCenterWhenScale();
        } else {
            super.initMatrix();
        }
    }

}
