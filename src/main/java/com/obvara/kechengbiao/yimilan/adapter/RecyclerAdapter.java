/*
 * Binds a RecyclerView from a List. Every row is inflated from mItemLayoutId into a
 * RecyclerViewHolder. Binding runs onBindViewHolder, then convert(holder, position), then
 * convert(holder, item). Overriding the position form skips the item lookup; the item form does
 * nothing by default.
 */
package com.obvara.kechengbiao.yimilan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用 RecyclerView 适配器：子类重写 convert(holder, position) 或 convert(holder, item) 之一
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public RecyclerAdapter(List<T> datas, int itemLayoutId) {
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 按位置绑定；默认取出该位置的数据交给 convert(holder, item)
     */
    protected void convert(RecyclerViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    protected void convert(RecyclerViewHolder holder, T item) {
    }
}
