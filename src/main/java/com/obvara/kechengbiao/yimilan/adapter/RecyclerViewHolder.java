/*
 * Wraps one RecyclerView row and caches its child views by id in a SparseArray, so repeated binds
 * of a recycled row skip findViewById. The setters return this so calls can be chained.
 */
package com.obvara.kechengbiao.yimilan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;

/**
 * RecyclerAdapter 的行容器：缓存行内控件，并提供按 id 设置内容的方法
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A lookup that finds nothing stores null, which get reports as a miss, so the next
            // call searches again.
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public RecyclerViewHolder setImageUri(int viewId, String uri) {
        ImageView view = getView(viewId);
        // The uri and target view are handed to the loader that ImageLoaderFactory creates.
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(uri, view);
        return this;
    }
}
