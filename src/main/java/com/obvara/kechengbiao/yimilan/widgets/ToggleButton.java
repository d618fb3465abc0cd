/*
 * Draws an on/off switch from one boolean, toggleOn, which picks both the track colour and the end
 * of the track the white knob sits at. Only the click listener set up in the constructor flips the
 * state and then calls OnToggleChanged; the setters just assign and redraw.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvara.kechengbiao.yimilan.R;

/**
 * On/off switch. A tap flips it and reports the new state through OnToggleChanged;
 * setToggleOn/setToggleOff only change what is shown and report nothing.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A View keeps a single click listener, so a later setOnClickListener call on this view
        // replaces this one and tapping stops flipping the switch.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the preferred 50 by 30 dp unless the parent gives an exact size or a
        // smaller limit; at density 2 it asks for 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // Half the height makes the track ends semicircles, and the knob is r minus 2 dp so a 2 dp
        // rim shows: at 100 by 60 px and density 2, r is 30, the knob radius 26 and its centre x
        // 70 when on, 30 when off.
        float r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(getResources().getColor(toggleOn ? R.color.blue : R.color.gray_l1));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        float cx = toggleOn ? w - r : r;
        canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
