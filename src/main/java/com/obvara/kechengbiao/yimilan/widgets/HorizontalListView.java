package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways. The row is rebuilt whenever the adapter
 * reports a change. After cantTouch() the row no longer scrolls or takes touches for itself, so a
 * swipe goes to the parent (a pager); its cells still get their clicks.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private boolean canTouch = true;

    /**
     * Any change or invalidation rebuilds the whole row from the adapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        // The width wraps the content, so the row can grow wider than the view and scroll.
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter's changes must no longer rebuild this row.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Passing null clears the row.
        fillRow();
    }

    /**
     * This is one-way. Nothing sets canTouch back to true.
     */
    public void cantTouch() {
        canTouch = false;
    }

    private void fillRow() {
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No view is recycled. Every rebuild asks the adapter for new views.
            mRow.addView(mAdapter.getView(i, null, mRow));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the row cannot be touched, it never intercepts, so cells still get their clicks.
        // Touches left unhandled go back up to the parent.
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canTouch && super.onTouchEvent(ev);
    }
}
