/*
 * Draws a ring-shaped progress indicator: a full circle in the background colour, with an arc in
 * the ring colour painted over it. Both use one stroked paint. Colours and the stroke width (given
 * in dp) come from XML attributes when the view is built. onDraw fits the largest circle that the
 * smaller side allows and centres it. Each setter changes the shared state and calls invalidate(),
 * so the next onDraw shows the new value.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;

/**
 * 一个圆环进度显示的View
 */
public class ProgressLayout extends View {

    /**
     * Bounding rectangle of the ring, built on the first onDraw and reused afterwards, so later
     * size changes do not move it.
     */
    RectF mRectF;
    Paint mPaint;
    /**
     * Android measures arc angles clockwise from three o'clock, so 270 puts the arc's start at
     * twelve o'clock.
     */
    float startProgress = 270;
    /**
     * Sweep of the coloured arc in degrees, not percent; the default 120 fills a third of the
     * ring.
     */
    float ringProgress = 120;
    int ringWidth;
    int ringBackgroundColor;
    int ringColor;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        Resources res = getResources();
        ringBackgroundColor = ta.getColor(R.styleable.ProgressLayout_ring_background, res.getColor(R.color.gray_background));
        ringColor = ta.getColor(R.styleable.ProgressLayout_ring_color, res.getColor(R.color.blue));
        // The attribute is read as dp with a default of 5, then converted to pixels for the
        // stroke.
        ringWidth = DensityUtil.dip2px(context,ta.getFloat(R.styleable.ProgressLayout_ring_width, 5));
        ta.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
    }

    public ProgressLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 200x100 view with ringWidth 10 gives r1=50, r=45, dx=50, dy=0 and rect
        // (55,5,145,95); the stroke is centred on the rect edge, so the half-width inset keeps it
        // inside the view.
        int r1 = Math.min(getWidth()/2,getHeight()/2);
        int r = r1 - ringWidth / 2;
        int dx = getWidth() / 2 - r1;
        int dy = getHeight() / 2 - r1;
        if(mRectF == null){
            mRectF = new RectF(ringWidth /2 + dx, ringWidth /2 + dy, 2*r + ringWidth /2 + dx, 2*r + ringWidth /2 + dy);
        }
        mPaint.setColor(ringBackgroundColor);
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
        mPaint.setColor(ringColor);
        canvas.drawArc(mRectF, startProgress, ringProgress, false, mPaint);
    }

    /**
     * Takes the sweep directly in degrees, unlike setRingProgress, which takes percent.
     */
    public void setRingProgressAndRingColor(int ringProgress, int ringColor) {
        this.ringProgress = ringProgress;
        this.ringColor = ringColor;
        invalidate();
    }

    public void setRingProgress(float ringProgress) {
        // Converts percent to degrees: 50 becomes 180, half the ring.
        this.ringProgress = 3.6f * ringProgress;
        invalidate();
    }

    public void setRingBackgroundColor(int ringBackgroundColor) {
        this.ringBackgroundColor = ringBackgroundColor;
        invalidate();
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setRingWidth(int ringWidth) {
        // Changes only the paint's stroke, converting dp to pixels; the ringWidth field used for
        // the rectangle inset is not updated.
        mPaint.setStrokeWidth(DensityUtil.dip2px(getContext(),ringWidth));
        invalidate();
    }
}
