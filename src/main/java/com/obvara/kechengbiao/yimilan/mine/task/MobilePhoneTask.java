/*
 * Fetches the customer-service hotline by posting to the hotline path on a background thread,
 * returning a Bolts task whose StringResult callers read on completion.
 */
package com.obvara.kechengbiao.yimilan.mine.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.concurrent.Callable;

public class MobilePhoneTask {

    /**
     * 客服电话
     */
    public Task<StringResult> getPhone(){
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                // Passing null parameters means no form fields are sent.
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/system/hotline",null,StringResult.class, DefaultHttpErrorHandler.INSTANCE);

            }
        });

    }
}
