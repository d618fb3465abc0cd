/*
 * Registers itself as a page change listener when setViewPager is called and copies the pager's
 * current item. onPageSelected then keeps mCurrent in step. Each change calls invalidate, and
 * onDraw reads the page count from the pager's adapter at draw time, so a pager with no adapter
 * draws nothing. Height is sized to one dot plus padding.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, with the current page's dot filled; nothing is drawn for a single
 * page.
 */
public class CirclePageIndicatorView extends View implements PageIndicator, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mCurrent;
    /**
     * Dot radius in pixels is 4 dp times the display density, for example 8 px at density 2.
     */
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicatorView(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops its page changes from moving these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrent = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height just fits one dot plus vertical padding, while the width takes what the
        // parent offers.
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        // Dot centres are four radii apart, leaving a two-radius gap. For example, with radius 8,
        // count 3 and width 200, step is 32 and x is (200 − 64) / 2 = 68, giving dots at 68, 100
        // and 132, centred on 100.
        float step = mRadius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page is opaque white and the other pages use a translucent white.
            mPaint.setColor(i == mCurrent ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x + step * i, y, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The filled dot moves only when a page becomes selected, not while it is being dragged.
        mCurrent = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
