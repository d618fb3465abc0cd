/*
 * Feeds a ViewPager with one fragment per list element, built by the subclass's newInstance and
 * tagged with its page index and the total page count. Because it extends
 * FragmentStatePagerAdapter, pages away from the current one are destroyed and rebuilt later.
 * instantiateItem and destroyItem keep lsFragment in step with that, so callers can reach the
 * currently attached fragment for a position.
 */
package com.obvara.kechengbiao.yimilan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewPager 的 Fragment 适配器：每页由 newInstance(数据) 创建
 */
public abstract class FragmentAdapter<T> extends FragmentStatePagerAdapter {
    protected List<T> mList;
    /**
     * 当前存活的页面（位置 -> Fragment）
     */
    public Map<Integer, Fragment> lsFragment = new HashMap<Integer, Fragment>();

    public FragmentAdapter(FragmentManager fm, List<T> list) {
        super(fm);
        mList = list;
    }

    protected abstract Fragment newInstance(T item);

    /**
     * 页面参数里带上 "mPosition"（本页位置）和 "count"（页数）
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = newInstance(mList.get(position));
        Bundle args = fragment.getArguments();
        // The Bundle is created only when newInstance set none, so any values newInstance stored
        // are kept.
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        // These keys are written after newInstance, so they overwrite any same-named values it put
        // there.
        args.putInt("mPosition", position);
        args.putInt("count", getCount());
        return fragment;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super returns either a restored fragment or one built through getItem; both are
        // recorded.
        lsFragment.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removes the entry only when it still maps to the fragment being destroyed, so a newer
        // fragment stored at the same position is not lost.
        if (lsFragment.get(position) == object) {
            lsFragment.remove(position);
        }
    }
}
