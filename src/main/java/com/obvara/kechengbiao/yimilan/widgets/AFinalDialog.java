/*
 * Builds a confirm dialog whose title, message, button labels, extra content view and listeners
 * are stored by the Set* methods and applied only when Show runs. Show displays the dialog and
 * installs the layout. Setting then binds the views and pushes the stored values into them.
 * Buttons whose listener was never set are hidden afterwards. Values set after Show are not
 * applied, except through SetContentNow, which needs the views that Setting binds.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

public class AFinalDialog extends android.app.AlertDialog {

    private Context context;

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_cancel;
    private TextView tv_sure;
    private View v_v;
    private LinearLayout ll_content;

    private OnNegativeButtonListener mOnNegativeButtonListener = null;
    private OnPositiveButtonListener mOnPositiveButtonListener = null;
    private String title = "";
    private String content = "";
    private String sure = "";
    private String cancel = "";
    /**
     * Window animation style; zero means Show falls back to the default custom style.
     */
    private int style_2 = 0;

    private AFinalDialog dialog;

    /**
     * When false, Setting clears the message gravity; when true, the layout's own gravity stays.
     */
    boolean isCenter = true;

    private View view = null;

    public AFinalDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run after the layout is installed, since every lookup here searches it; Show calls it
     * right after setContentView.
     */
    public void Setting() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        v_v = findViewById(R.id.v_v);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNegativeButtonListener != null) {
                    mOnNegativeButtonListener.OnClickCancel();
                }
                // The dialog closes on either button whether or not a listener was set.
                dismiss();
            }
        });

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveButtonListener != null) {
                    mOnPositiveButtonListener.onClickOK();
                }
                dismiss();
            }
        });
        // An empty title or message hides its view, while empty button labels fall back to string
        // resources instead.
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
        if (!"".equals(sure)) {
            tv_sure.setText(sure);
        } else {
            tv_sure.setText(context.getResources().getString(R.string.afinal_sure));
        }
        if (!"".equals(cancel)) {
            tv_cancel.setText(cancel);
        } else {
            tv_cancel.setText(context.getResources().getString(R.string.afinal_cancel));
        }
        // A view still held by an earlier container is detached before being added here.
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ll_content.addView(view);
        }
        if (!isCenter) {
            tv_content.setGravity(Gravity.NO_GRAVITY);
        }
    }

    public void SetAnimations(int style) {
        this.style_2 = style;
    }


    /**
     * Setting runs before the listener checks below because those checks touch views it binds.
     */
    public void Show(AFinalDialog dialog) {
        this.dialog = dialog;
        this.dialog.show();
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setContentView(R.layout.afinal_dialog_hide_info);
        Setting();
        // For example, SetAnimations(0), or no call at all, leaves style_2 at 0, so the default
        // style is used.
        if (style_2 == 0) {
            lp.windowAnimations = R.style.customstyle;
        } else {
            lp.windowAnimations = style_2;
        }
        // With no negative listener, the cancel button and divider are hidden and the sure button
        // takes the single-button background; with neither listener, both buttons end up hidden.
        if (mOnNegativeButtonListener == null) {
            v_v.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            tv_sure.setBackgroundResource(R.drawable.afinal_simple);
        }
        if (mOnPositiveButtonListener == null) {
            v_v.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
            tv_cancel.setBackgroundResource(R.drawable.afinal_simple);
        }
        // The animation change is applied once the modified attributes are written back to the
        // window.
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

    public void SetContent(String content) {
        this.content = content;
    }

    public void SetSure(String sure) {
        this.sure = sure;
    }

    public void SetCancel(String cancel) {
        this.cancel = cancel;
    }

    /**
     * Stored until Show; a null view adds nothing to the content area.
     */
    public void SetView(View view) {
        this.view = view;
    }

    public void SetCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    /**
     * Updates the message on a dialog already shown; before Show, tv_content is null and this
     * throws NullPointerException.
     */
    public void SetContentNow(String content) {
        tv_content.setText(content);
    }

    public interface OnNegativeButtonListener {
        public void OnClickCancel();
    }

    public interface OnPositiveButtonListener {
        public void onClickOK();
    }
}
