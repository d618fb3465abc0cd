/*
 * Full-screen reward dialog showing a tip line and a coin amount. show(tip, bonus) stores the two
 * texts before calling show(). That triggers onCreate, which sets the layout and full-screen size
 * and then calls setting() to bind the views and fill them. The "know" button and the close button
 * both just dismiss. onCreate runs only the first time a Dialog instance is shown, so the texts
 * are filled once per instance.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

public class RedPacketDialog extends Dialog {
    TextView red_picket1;
    TextView red_picket2;
    TextView tvKnow;
    String tip;
    String bonus;
    Context mContext;

    //通常红包弹窗的输入内容
    public static final String teacher = "布置作业赚金币";
    public static final String student_work = "完成作业赚金币";
    public static final String student_exe = "完成练习赚金币";

    public RedPacketDialog(Context context) {
        super(context, R.style.red_packet_dialog);
        mContext = context;
    }

    /**
     * Must run after setContentView, because findViewById searches the content that has already
     * been set.
     */
    public void setting() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.red_packet_style;
        // Lets a tap outside the content also dismiss the dialog.
        setCanceledOnTouchOutside(true);
        red_picket1 = (TextView) findViewById(R.id.tv_red_packet_tip1);
        red_picket2 = (TextView) findViewById(R.id.tv_red_packet_tip2);
        tvKnow = (TextView) findViewById(R.id.tb_know);

        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketDialog.this.dismiss();
            }
        });

        red_picket1.setText(tip);
        // With bonus "10" this reads "奖励10金币!"; a null bonus is concatenated as the text "null".
        red_picket2.setText("奖励"+bonus+"金币!");

        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketDialog.this.dismiss();

            }
        });
    }

    //使用时调用此方法，tip 可传入上述常量
    public void show(String tip, String bonus) {
        // Both fields have to be set before show(), because show() leads to onCreate and
        // setting(), which read them.
        this.tip = tip;
        this.bonus = bonus;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_packet);

        Window window = getWindow();
        // Set after setContentView so the window covers the whole screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setting();

    }
}
