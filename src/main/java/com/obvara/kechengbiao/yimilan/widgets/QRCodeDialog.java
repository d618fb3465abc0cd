/*
 * Shows a dialog with the app icon and a QR code for a download URL. The constructor keeps the
 * built-in URL unless a non-blank one is passed, then setting() applies the animation, inflates
 * the layout and picks the icon from App.AppType. QR generation is posted to the image view's
 * queue, so the bitmap is built after the view has been laid out.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.QRCodeCreateUtil;
import com.obvara.kechengbiao.yimilan.common.StringUtils;

/**
 * 显示二维码下载的Dialog
 */
public class QRCodeDialog extends Dialog {
    ImageView iv_qr_code;
    String appDownloadUrl = "http://app-download.example/app";
    Context mContext;

    public QRCodeDialog(Context context,String Url) {
        super(context, R.style.mDialog);
        mContext = context;
        // A null or blank argument keeps the default URL.
        if(StringUtils.isNotBlank(Url)){
            appDownloadUrl = Url;
        }
        setting();
    }

    public void setting(){
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the enter and exit animation style for this dialog's window.
        lp.windowAnimations = R.style.customstyle;
        final View view = View.inflate(mContext, R.layout.dialog_image_view_qr_code, null);
        window.setContentView(view);
        final ImageView iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
        iv_qr_code = (ImageView) view.findViewById(R.id.iv_qr_code);

        // 3: 学生端, 1: 教师端
        if(App.AppType == 3){
            iv_app_icon.setImageResource(R.drawable.app_icon_student);
        }else if(App.AppType == 1){
            iv_app_icon.setImageResource(R.drawable.app_icon_teacher);
        }

        // Runs after the view has been measured; before layout, getWidth() and getHeight() would
        // still be 0 and the QR bitmap could not be sized.
        iv_qr_code.post(new Runnable() {
            @Override
            public void run() {
                // The QR bitmap is sized from the QR view itself.
                Bitmap qrCodeImg = QRCodeCreateUtil.createNoLogoQRCode(appDownloadUrl,iv_qr_code.getWidth(), iv_qr_code.getHeight());
                iv_qr_code.setImageBitmap(qrCodeImg);
            }
        });
    }
}
