/*
 * Turns failed requests into user feedback: each handler logs the URL and details, then posts a
 * toast through one main-thread Handler, so callers on any thread can use the shared INSTANCE. The
 * re-login case also broadcasts a LostUserInfo event.
 */
package com.obvara.kechengbiao.yimilan.handlers;

import android.os.Handler;
import android.os.Looper;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.LogUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.desktop.LostUserInfo;

import de.greenrobot.event.EventBus;

public class DefaultHttpErrorHandler implements HttpErrorHandler {

	private static final String TAG = DefaultHttpErrorHandler.class.getSimpleName();
    public static final DefaultHttpErrorHandler INSTANCE = new DefaultHttpErrorHandler();
    private int status = 200;
    private int errno = 0;
    /**
     * Bound to the main looper, so posted toasts run on the UI thread even when an error is
     * reported from a network thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 错误提示
     */
    public void handleHttpError(String url, int status) {
        LogUtils.e(TAG, "URL: " + url + " status code: " + status);
        showToast("网络异常，请稍后再试");
    }

    /**
     * 业务错误
     */
    public void handleBussinessError(String url, int code, String msg) {
        LogUtils.e(TAG, "URL: " + url + " code: " + code + " msg: " + msg);
        showToast(msg);
    }

    /**
     * 操作异常
     */
    public void handleException(String url, Throwable e) {
        // A null exception, or one without a message, is not logged and gets the generic toast
        // without a suffix.
        if (e != null && e.getMessage() != null) {
            LogUtils.e(TAG, "URL: " + url + " e: " + e.getMessage());
            showToast("操作异常，请稍后再试:" + e.getMessage());
        } else {
            showToast("操作异常，请稍后再试");
        }

    }

    /**
     * 网络连接不可用
     */
    public void handleNetworkError(String url) {
        LogUtils.e(TAG, "URL: " + url);
        showToast("网络连接不可用，请稍后重试");
    }

    /**
     * 重新登录
     */
    public void handlerReLoadError() {
        showToast("亲,你的身份已消失,请重新登录哦^_^");
        // Posted right after the toast is queued; subscribers on the default EventBus react to the
        // lost login.
        EventBus.getDefault().post(new LostUserInfo());
    }

    public int getStatus() {
        return this.status;
    }

    public int getErrno() {
        return this.errno;
    }

    public void showError(String msg) {
        this.showToast(msg);

    }

    /**
     * msg is final so the Runnable can capture it; the toast appears later, when the main looper
     * runs the post.
     */
    private void showToast(final String msg) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.show(App.getInstance().getApplicationContext(), msg);
            }
        });
    }
}
