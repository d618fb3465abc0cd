/*
 * Backs a ListView-style list with a List of items. getView gets a row from ViewHolder, either
 * inflated fresh or recycled from convertView, and passes it to convert. Rows that have data get
 * their item; positions past the data go to the item-less convert. A subclass that reports a
 * larger getCount uses that second hook to draw the extra rows.
 */
package com.obvara.kechengbiao.yimilan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行由 itemLayoutId 填充，子类在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        // A subclass that counts more rows than data draws the extra rows itself.
        if (mDatas != null && position < mDatas.size()) {
            convert(holder, getItem(position), position);
        } else {
            convert(holder, position);
        }
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, int position);

    /**
     * 绑定超出数据的行（如添加/删除按钮）
     */
    public void convert(ViewHolder helper, int position) {
    }
}
