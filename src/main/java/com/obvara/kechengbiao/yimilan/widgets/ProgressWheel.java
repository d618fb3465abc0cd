/*
 * Each onDraw draws a quarter arc starting at mAngle, advances the angle by 10 degrees and
 * schedules the next frame 30 ms later. The wheel therefore keeps turning while it is drawn, with
 * one full turn taking 36 frames, about 1.08 s.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc turning round a circle for as long as it is shown.
 */
public class ProgressWheel extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mAngle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The rect is inset by the stroke width so the stroke stays inside the top-left square of
        // side min(width, height). For example, a 100×60 view with a 6 px stroke gets the rect (6,
        // 6, 54, 54).
        mRect.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(mRect, mAngle, 90, false, mPaint);
        // The modulo keeps the angle within 0 to 350.
        mAngle = (mAngle + 10) % 360;
        postInvalidateDelayed(30);
    }
}
