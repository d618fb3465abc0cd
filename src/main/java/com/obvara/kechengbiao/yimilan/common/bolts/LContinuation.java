/*
 * Wraps a Bolts Continuation so that subclasses implement then2 instead of then. A faulted
 * incoming task and any exception thrown by then2 both go to onError rather than propagating, so
 * after a throw the chain goes on with a null result. onError shows the message when App.isTest()
 * is true: as a toast on the main looper, or through DefaultHttpErrorHandler on other threads.
 * Otherwise it reports the error to MobclickAgent.
 */
package com.obvara.kechengbiao.yimilan.common.bolts;

import android.os.Looper;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.umeng.analytics.MobclickAgent;

public abstract class LContinuation<TTaskResult,TContinuationResult> implements Continuation<TTaskResult,TContinuationResult> {

    @Override
    public TContinuationResult then(Task<TTaskResult> task) {
        // A faulted task is only reported here, and then2 still runs afterwards, so then2 must
        // deal with task.getError() itself.
        if(task.isFaulted()){
            Exception e = task.getError();
            onError(e);
        }
        TContinuationResult result = null;
        try {
            result = then2(task);
        }catch (Exception e){
            onError(e);
        }
        return result;
    }

    private void onError(Exception e){
        e.printStackTrace();
        if(App.isTest()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtil.show(App.getInstance(), e.getMessage());
            } else {
                DefaultHttpErrorHandler.INSTANCE.showError(e.getMessage());
            }
        }else {
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }

    public abstract TContinuationResult then2(Task<TTaskResult> task) throws Exception;
}
