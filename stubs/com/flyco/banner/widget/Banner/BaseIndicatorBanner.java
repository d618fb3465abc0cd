/*
 * Working replacement of the Flyco indicator banner
 * (com.flyco.banner.widget.Banner.BaseIndicatorBanner), written from the app's callers: the
 * paging banner of BaseBanner with a row of dots in its bottom bar, one per page, the dot of the
 * page shown filled.
 */
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.widget.Banner.base.BaseBanner;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
    private final LinearLayout dots;

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dots = new LinearLayout(context);
        mBottomBar.addView(dots);
    }

    @Override
    protected void onPageShown(int position) {
        super.onPageShown(position);
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        while (dots.getChildCount() > mDatas.size()) {
            dots.removeViewAt(dots.getChildCount() - 1);
        }
        while (dots.getChildCount() < mDatas.size()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size;
            dots.addView(new View(getContext()), lp);
        }
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}
