/*
 * A Dialog anchored to the bottom of its window with the given layout as content. A style animates
 * it in and out, and an outside touch or back dismisses it. Helpers look up views in that layout
 * to attach click listeners or set text.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

/**
 * 底部对话框
 */
public class BottomDialog extends Dialog {
    public BottomDialog(Context context, int layoutResID) {
        super(context, R.style.custom_dialog);
        setContentView(layoutResID);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        //设置对话框显示和退出的动画
        window.setWindowAnimations(R.style.bottom_dialog_anim);
        //设置点击外部可以取消
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Returns false, attaching nothing, when the layout has no view with that id.
     */
    public boolean setViewOnClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
            return true;
        } else return false;
    }

    public void setTextView(int ids,String text){
        final TextView content = (TextView) findViewById(ids);
        content.setText(text);
    }
}
