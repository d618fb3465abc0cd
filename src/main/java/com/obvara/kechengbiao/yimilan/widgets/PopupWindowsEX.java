package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * PopupWindow whose content is the given layout; subclasses find their views through
 * getContentView().
 */
public class PopupWindowsEX extends PopupWindow {

    public PopupWindowsEX(Context context, int layoutRes) {
        super(context);
        // With no parent given, the root's layout_ attributes in the layout are ignored.
        setContentView(LayoutInflater.from(context).inflate(layoutRes, null));
    }
}
