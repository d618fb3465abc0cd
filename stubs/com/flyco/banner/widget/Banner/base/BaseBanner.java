/*
 * Working replacement of the Flyco banner base (com.flyco.banner.widget.Banner.base.BaseBanner),
 * written from the app's callers: a ViewPager of pages made by onCreateItemView, one per item of
 * the source list, with a bottom bar holding a title that onTitleSlect fills for the page shown.
 * startScroll turns the pages every five seconds (when there are two or more), pauseScroll stops
 * that, and a tap on a page goes to the OnItemClickL with the page's position.
 */
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    private static final long PERIOD_MS = 5000;

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    protected List<E> mDatas = new ArrayList<>();
    protected final LinearLayout mBottomBar;
    private final ViewPager viewPager;
    private final TextView title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickL onItemClickL;
    private boolean scrolling;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % mDatas.size(), true);
            }
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = onCreateItemView(position);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickL != null) {
                            onItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBottomBar = new LinearLayout(context);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        mBottomBar.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        mBottomBar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomBar, barParams);
    }

    public abstract View onCreateItemView(int position);

    public abstract void onTitleSlect(TextView tv, int position);

    /** Called when the source changes and when another page is shown. */
    protected void onPageShown(int position) {
        onTitleSlect(title, position);
    }

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = list == null ? new ArrayList<E>() : list;
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        if (!mDatas.isEmpty()) {
            onPageShown(0);
        }
        return (T) this;
    }

    public void startScroll() {
        if (!scrolling && mDatas.size() > 1) {
            scrolling = true;
            handler.postDelayed(turnPage, PERIOD_MS);
        }
    }

    public void pauseScroll() {
        scrolling = false;
        handler.removeCallbacks(turnPage);
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        this.onItemClickL = onItemClickL;
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseScroll();
        super.onDetachedFromWindow();
    }
}
