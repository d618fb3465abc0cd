/*
 * Overrides dispatchTouchEvent, which sees each event sent to this layout before its children or
 * its own onTouchEvent. The masked action is mapped to down, move or up callbacks, and cancel
 * counts as up, so the listener learns when a gesture ends either way. Extra fingers going down or
 * up trigger no callback.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each touch phase to OnTouch before handing the event on as usual; it
 * consumes nothing itself.
 */
public class LRelativeLayout extends RelativeLayout {

    public interface OnTouch {
        void move();

        void up();

        void down();
    }

    /**
     * Until setTouch is called this is null and events pass through unreported.
     */
    private OnTouch touch;

    public LRelativeLayout(Context context) {
        super(context);
    }

    public LRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouch(OnTouch touch) {
        this.touch = touch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touch != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touch.down();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch.move();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touch.up();
                    break;
            }
        }
        // The result always comes from super, so the listener can neither consume nor block an
        // event.
        return super.dispatchTouchEvent(ev);
    }
}
