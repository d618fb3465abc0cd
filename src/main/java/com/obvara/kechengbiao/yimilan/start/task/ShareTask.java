/*
 * Fetches share data for a class or a homework from the passport host as form POSTs on Bolts
 * background threads. Both results are parsed into ShareResult.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL.URLTYPE;
import com.obvara.kechengbiao.yimilan.entity.ShareResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ShareTask {
    /**
     * The numeric class id is converted with String.valueOf, so 1024 is sent as "1024".
     */
    public Task<ShareResult> GetShareResult(final long classId) {
        return Task.callInBackground(new Callable<ShareResult>() {
            @Override
            public ShareResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("classId",String.valueOf(classId));
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/classshare/getShareList",params,ShareResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
    /**
     * Here both ids arrive as strings and are sent unchanged, to the homework share path rather
     * than the class share list.
     */
    public Task<ShareResult> GetShareHomework(final String classId, final String homeworkId) {
        return Task.callInBackground(new Callable<ShareResult>() {
            @Override
            public ShareResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("classId",classId);
                params.put("homeworkId",homeworkId);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/homeworkshare/shareHomework",params,ShareResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
