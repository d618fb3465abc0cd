/*
 * Working replacement of SwipeListView (com.swipelistview.SwipeListView) for the one member the
 * app calls, written from its caller: a ListView usable from layouts. Its rows are not swiped
 * open here, so closeOpenedItems finds none open to close.
 */
package com.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {
    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeOpenedItems() {
    }
}
