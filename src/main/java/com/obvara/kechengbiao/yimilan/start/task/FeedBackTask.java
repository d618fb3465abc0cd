/*
 * Posts user feedback as a form to the YML host on a Bolts background thread and returns the
 * parsed ResultUtils. Along with the text it sends the Android version, the device model and the
 * app's version name, all read when the request runs.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import android.os.Build;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.VersionUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL.URLTYPE;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FeedBackTask {
    /**
     * Returns at once. The request runs inside the Callable, so an exception thrown there faults
     * the returned task instead of reaching the caller.
     */
    public Task<ResultUtils> Add(final String content, final int type) {
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("content",content);
                params.put("type","1");
                // The OS string joins the API level and the release name, so API 29 with release
                // "10" is sent as "android-29-10".
                params.put("osVersion","android-"+Build.VERSION.SDK_INT+"-"+Build.VERSION.RELEASE);
                params.put("phoneVersion",Build.MODEL);
                params.put("appVersion", VersionUtils.getVersionName(App.getInstance()));
                return HttpClientUtils.postForm(URLTYPE.YML,"mapi/feedback/add",params,ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

}
