/*
 * RelativeLayout whose width is fixed to one fifth of the screen width, with the height left to
 * the parent's measure spec.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvara.kechengbiao.yimilan.App;

public class QNTSquareLayout extends RelativeLayout{
    int windowWidth;
    public QNTSquareLayout(Context context) {
        super(context);
    }

    public QNTSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowWidth = App.getInstance().getScreenWidth();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a screen 1080 wide gives an exact width of 216. The integer division drops any
        // remainder.
        int  temp = windowWidth /5  ;
        // 宽度固定为屏幕宽度的五分之一
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(temp, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
