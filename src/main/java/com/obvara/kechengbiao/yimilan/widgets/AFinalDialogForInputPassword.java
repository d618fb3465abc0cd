/*
 * Shows a dialog with a title, message and text field, and reports the entered text to the
 * positive listener. The Set* values are held in fields and applied when Show installs the layout
 * and calls Setting, so they must be set first. The sure button only accepts non-empty input: with
 * text, it hands the text to the listener and closes; without it, it shows a toast and stays open.
 * ClearPasswordNow, SetContentNow and ShowSoftInput use bound views, so they work only after Show.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;

public class AFinalDialogForInputPassword extends Dialog {

    private Context context;

    private Animation animFadein;

    private TextView tv_title;
    private TextView tv_content;
    private EditText et_content;
    private TextView tv_cancel;
    private TextView tv_sure;

    private LinearLayout ll_title;

    private OnNegativeButtonListener mOnNegativeButtonListener = null;
    private OnPositiveButtonListener mOnPositiveButtonListener = null;
    private String title = "";
    private String content = "";
    private String sure = "";
    private String cancel = "";
    private int style_2 = 0;

    private AFinalDialogForInputPassword dialog;

    public AFinalDialogForInputPassword(Context context) {
        super(context);
        this.context = context;
        // Both constructors load the fade-in animation the same way; the second also passes a
        // dialog theme.
        animFadein = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
    }

    public AFinalDialogForInputPassword(Context context, int theme) {
        super(context, theme);
        this.context = context;
        animFadein = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
    }

    public void Setting() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // Both labels are recolored in code, overriding whatever color the layout gives them.
        tv_title.setTextColor(context.getResources().getColor(R.color.black_l1));
        tv_content.setTextColor(context.getResources().getColor(R.color.black_l1));
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNegativeButtonListener != null) {
                    mOnNegativeButtonListener.OnClickCancel();
                }
                // Cancel always closes the dialog, after calling the listener if one is set.
                AFinalDialogForInputPassword.this.dismiss();
            }
        });
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a positive listener, a tap on sure does nothing, not even closing the
                // dialog.
                if (mOnPositiveButtonListener != null) {
                    // Input is compared as typed, so a field holding only spaces counts as filled
                    // and is passed on.
                    if(!"".equals(et_content.getText().toString())){
                        mOnPositiveButtonListener.onClickOK( et_content.getText().toString());
                        AFinalDialogForInputPassword.this.dismiss();
                    }else{
                        ToastUtil.show(context, "请输入课程名称");
                    }
                }
            }
        });
        if (!"".equals(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (!"".equals(content)) {
            tv_content.setText(content);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        // Unlike the title and message, empty button labels are never hidden but replaced by fixed
        // default text.
        if (!"".equals(sure)) {
            tv_sure.setText(sure);
        } else {
            tv_sure.setText("确认");
        }
        if (!"".equals(cancel)) {
            tv_cancel.setText(cancel);
        } else {
            tv_cancel.setText("取消");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void SetAnimations(int style) {
        this.style_2 = style;
    }


    public void Show(AFinalDialogForInputPassword dialog) {
        this.dialog = dialog;
        this.dialog.show();
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting must follow this call, since its lookups search this layout.
        window.setContentView(R.layout.afinal_dialog_input_password);
        Setting();
        // Zero in style_2 selects the default custom animation style.
        if (style_2 == 0) {
            lp.windowAnimations = R.style.customstyle;
        } else {
            lp.windowAnimations = style_2;
        }
        window.setAttributes(lp);
    }

    public void SetOnNegativeButtonClickListener(OnNegativeButtonListener callBack) {
        this.mOnNegativeButtonListener = callBack;
    }

    public void SetOnPositiveButtonClickListener(OnPositiveButtonListener callBack) {
        this.mOnPositiveButtonListener = callBack;
    }


    public void SetTitle(String title) {
        this.title = title;
    }

    /**
     * Disables the sure button and grays its text; nothing in this class enables it again.
     */
    public void ClearPasswordNow() {
        tv_sure.setEnabled(false);
        tv_sure.setTextColor(context.getResources().getColor(R.color.gray_words));
    }

    public void SetContent(String content) {
        this.content = content;
    }

    public void SetSure(String sure) {
        this.sure = sure;
    }

    public void SetCancel(String cancel) {
        this.cancel = cancel;
    }

    public void SetContentNow(String content) {
        tv_content.setText(content);
    }

    public void ShowSoftInput() {
        // Skips the request when the window's soft input mode is already SOFT_INPUT_STATE_VISIBLE.
        // Otherwise the field is made focusable and focused before being passed to the input
        // manager, so the keyboard attaches to it.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            et_content.setFocusable(true);
            et_content.setFocusableInTouchMode(true);
            et_content.requestFocus();
            inputManager.showSoftInput(et_content, 0);
        }
    }

    public interface OnNegativeButtonListener {
        public void OnClickCancel();
    }

    public interface OnPositiveButtonListener {
        /**
         * Receives the non-empty text from the input field.
         */
        public void onClickOK(String string);
    }
}
