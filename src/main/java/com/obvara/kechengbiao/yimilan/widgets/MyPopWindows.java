/*
 * Wraps the two entries in a focusable window that also reacts to touches outside it and has a
 * transparent background. The two setters only relabel entries; click handling stays with the
 * listener the caller supplied.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

/**
 * Drop-down with two entries, popwindow_build and popwindow_manage; their clicks go to the
 * listener given, which tells them apart by id.
 */
public class MyPopWindows extends PopupWindow {

    private TextView tvAdd;
    private TextView tvManage;

    public MyPopWindows(Activity context, View.OnClickListener listener) {
        super(context);
        // With a null parent, the layout params of the inflated root are dropped, so the
        // WRAP_CONTENT width and height set below decide the window size.
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_add_manage, null);
        tvAdd = (TextView) view.findViewById(R.id.popwindow_build);
        tvManage = (TextView) view.findViewById(R.id.popwindow_manage);
        tvAdd.setOnClickListener(listener);
        tvManage.setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the window take key events, so the back key dismisses it; together
        // with outside touch, a tap outside also closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Colour 0 is fully transparent, and a background drawable is what lets outside taps and
        // back dismiss the window on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setAddText(String text) {
        tvAdd.setText(text);
    }

    public void setManagerText(String text) {
        tvManage.setText(text);
    }
}
