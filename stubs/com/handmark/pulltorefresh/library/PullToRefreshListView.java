/*
 * Working replacement of the Handmark pull-to-refresh list
 * (com.handmark.pulltorefresh.library.PullToRefreshListView), written from the app's callers: a
 * ListView under PullToRefreshBase, usable from layouts. The list has a header row (row 0, which
 * shows "正在刷新..." while refreshing from the start) and a footer row ("正在加载..." while
 * refreshing from the end), so item positions given to listeners count the header, while item ids
 * are the adapter's own.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView headerText;
    private TextView footerText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's attributes went to the list as well; its padding and background stay there only.
        setPadding(0, 0, 0, 0);
        setBackgroundDrawable(null);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        headerText = stateText(context, "正在刷新...");
        footerText = stateText(context, "正在加载...");
        listView.addHeaderView(wrap(context, headerText), null, false);
        listView.addFooterView(wrap(context, footerText), null, false);
        return listView;
    }

    private static TextView stateText(Context context, String text) {
        TextView tv = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setVisibility(View.GONE);
        return tv;
    }

    private static View wrap(Context context, TextView tv) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    @Override
    protected void showRefreshState(boolean atStart, boolean shown) {
        (atStart ? headerText : footerText).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        return lv.getChildCount() == 0
                || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        int count = lv.getChildCount();
        return count == 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }

    /** Scrolls so that the adapter's row at this index (not counting the header) is at the top. */
    public void setSelection(int index) {
        mRefreshableView.setSelection(index + mRefreshableView.getHeaderViewsCount());
    }
}
