/*
 * Wraps a dialog around a caller-supplied layout that is centered, animated, and not cancellable
 * by back press or outside touch. It offers chainable helpers that look up child views by id
 * through a cache.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

public class AFinalDialogEX extends Dialog {

    private final SparseArray<View> mViews;

    public AFinalDialogEX(Context context, int LayoutId) {
        super(context, R.style.custom_dialog);
        setContentView(LayoutId);
        mViews = new SparseArray<View>();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.customstyle);
        setCancelable(false);
    }

    /**
     * The first lookup of an id is kept in mViews so later calls skip findViewById; a cached null
     * is searched again next time. The cast is unchecked, so asking for the wrong type fails with
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {

        View view = mViews.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public AFinalDialogEX setViewOnClick(int viewId,View.OnClickListener mOnClickListener){
        getView(viewId).setOnClickListener(mOnClickListener);
        return this;
    }

    /**
     * The id must name a TextView or a subclass.
     */
    public AFinalDialogEX setText(int viewId,String txt){
        TextView text=getView(viewId);
        text.setText(txt);
        return this;
    }
}
