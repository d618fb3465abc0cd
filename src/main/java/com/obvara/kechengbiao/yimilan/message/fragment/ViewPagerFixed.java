/*
 * Adds nothing to HackyViewPager; its two constructors let the pager be built both from code and
 * from a layout XML file.
 */
package com.obvara.kechengbiao.yimilan.message.fragment;

import android.content.Context;
import android.util.AttributeSet;

import com.obvara.kechengbiao.yimilan.widgets.HackyViewPager;

/**
 * 看大图用的 ViewPager：与 widgets.HackyViewPager 是同一件东西，多指缩放时丢掉会让 ViewPager
 * 抛异常的那次触摸事件。
 */
public class ViewPagerFixed extends HackyViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
