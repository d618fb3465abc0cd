/*
 * Animates the horizontal scroll of a target layout with a Scroller. Start begins a scroll and
 * requests a redraw. Each computeScroll during drawing moves the target to the scroller's current
 * offset and asks for another redraw until the scroll ends.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class AfinalLinearLayout extends LinearLayout {

    private Context context;
    private AfinalLinearLayout ll_move;
    private Scroller scroller;

    private int x1;
    private int x2;

    public AfinalLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        scroller = new Scroller(context);
    }

    public AfinalLinearLayout(Context context) {
        this(context, null);
        this.context = context;
        scroller = new Scroller(context);
    }

    public AfinalLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // A new Scroller is already finished, so the target, null until Start runs, is not touched
        // before then.
        if (scroller.computeScrollOffset()) {
            ll_move.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void Start(Scroller scroller, AfinalLinearLayout afinalLinearLayout, int x1,
            int x2) {
        this.scroller = scroller;
        this.ll_move = afinalLinearLayout;
        this.x1 = x1;
        this.x2 = x2;
        // Moves by x1 - x2 from the current offset over |x1 - x2| + 300 ms; for example, x1 = 200
        // and x2 = 50 scroll 150 pixels in 450 ms.
        scroller.startScroll(ll_move.getScrollX(), 0, x1 - x2, 0, Math.abs((x1 - x2)) + 300);
        postInvalidate();
    }

}
