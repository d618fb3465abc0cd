/*
 * RecyclerView whose height is fixed from the screen width and whose width follows the parent. The
 * height is an image height, three quarters of a quarter-screen width minus 40dp, plus 66dp.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;

public class QNTRecyclerView extends RecyclerView{

    int windowWidth;

    public QNTRecyclerView(Context context) {
        super(context);
        windowWidth = App.getInstance().getScreenWidth();
    }

    public QNTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowWidth = App.getInstance().getScreenWidth();
    }
    public QNTRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowWidth = App.getInstance().getScreenWidth();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer math with truncation. Example: width 1080 with dip2px giving 120 and 198 yields
        // 270 - 120 = 150, then 150 / 4 = 37, times 3 = 111, for a total height of 309.
        int imgHeight = (int) (( windowWidth / 4 - DensityUtil.dip2px(App.getInstance(),40) ) / 4 * 3);
        int height = imgHeight + DensityUtil.dip2px(App.getInstance(),66);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
