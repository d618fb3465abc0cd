package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

/**
 * Small modal "loading" box: a spinner over a line of text. Back cancels it; a touch outside does
 * not.
 */
public class ShapeLoadingDialog {

    private Dialog mDialog;
    private TextView mLoadingText;

    public ShapeLoadingDialog(Context context) {
        mDialog = new Dialog(context, R.style.shape_loading_dialog);
        mDialog.setContentView(R.layout.dialog_shape_loading);
        // Cancelable stays at Dialog's default, so the back key still cancels.
        mDialog.setCanceledOnTouchOutside(false);
        mLoadingText = (TextView) mDialog.findViewById(R.id.tv_loading_text);
    }

    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Unlike dismiss, cancel also runs any cancel listener set on the dialog.
     */
    public void cancel() {
        mDialog.cancel();
    }
}
