/*
 * Asks the server whether the current teacher should see the share dialog and turns the reply into
 * a task result. The request runs in the background with the user id as teacherId. A continuation
 * then returns the reply only when both the outer code and the data's own code are 1, and in that
 * case stores a per-user flag in shared preferences. It returns null in every other case.
 */
package com.obvara.kechengbiao.yimilan.handhomework.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.IsShowShareDialogResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class HandHomeworkTask {


    /**
     * 是否显示分享弹窗
     */
    public Task<IsShowShareDialogResult> isShowShareDialog() {
        // The form post runs off the caller's thread, and its typed reply is handed to the
        // continuation below.
        return Task.callInBackground(new Callable<IsShowShareDialogResult>() {
            @Override
            public IsShowShareDialogResult call() throws Exception {
                final HashMap<String, String> params = new HashMap<>();
                params.put("teacherId", App.getUserId_2());
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/homework/checkTeacher", params, IsShowShareDialogResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new LContinuation<IsShowShareDialogResult, IsShowShareDialogResult>() {
            @Override
            public IsShowShareDialogResult then2(Task<IsShowShareDialogResult> task) throws Exception {
                IsShowShareDialogResult result = task.getResult();
                // Both codes must be 1: the response's code and the nested data's code. For
                // example, outer 1 with inner 0 falls through to null.
                if (result != null && result.code == 1) {
                    IsShowShareDialogResult.IsShowShareDialog isShowShareDialog = result.getData();
                    if (isShowShareDialog.code == 1) {
                        // The key joins the fixed prefix with the user id, so each user gets a
                        // separate flag; it is set to true before the result is returned.
                        SharedPreferencesUtils.setBooleanPreference(App.getInstance(), "isShowedShareDialog" + App.getUserId_2(), true);
                        return result;
                    }
                }
                // Null here covers a null reply, a non-1 outer code and a non-1 inner code alike.
                return null;
            }
        });
    }









}
