/*
 * A dialog that asks for an invitation code and passes a non-blank entry to the CallBack. It uses
 * the mDialog theme and a custom window animation. The content view is inflated and wired in the
 * constructor, so the dialog is ready to show once built.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;

/**
 * @Description:输入邀请码
 */

public class InputDialog extends Dialog {
    Context mContext;
    EditText etInput;
    CallBack back;

    public interface CallBack {
        void onSure(String code);
    }

    public InputDialog(Context context, CallBack back) {
        super(context, R.style.mDialog);
        mContext = context;
        this.back=back;
        setting();
    }

    private void setting() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.customstyle;
        View view = View.inflate(mContext, R.layout.dialog_input_qr_code, null);
        window.setContentView(view);
        etInput=(EditText) view.findViewById(R.id.et_input_invitation_code);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field so a reopened dialog starts empty.
                etInput.setText("");
                dismiss();

            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, a value that StringUtils.isNotBlank accepts dismisses the dialog and
                // then goes to onSure as typed. Otherwise a toast asks for the code and the dialog
                // stays open. The field is cleared in both cases.
                String str=etInput.getText().toString();
                if (StringUtils.isNotBlank(str)){
                    dismiss();
                    back.onSure(str);
                }else{
                    ToastUtil.show(App.getInstance(),"邀请码不能为空");
                }
                etInput.setText("");
            }
        });
    }
}
