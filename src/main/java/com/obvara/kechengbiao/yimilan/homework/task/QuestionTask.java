/*
 * Sends question-related form posts to the service on a background thread and hands each reply
 * back as a bolts Task of StringResult. Each method captures its arguments as finals, builds a
 * string map of form fields inside the Callable and posts it through HttpClientUtils with the
 * default error handler. The caller reads the outcome by adding a continuation to the returned
 * Task.
 */
package com.obvara.kechengbiao.yimilan.homework.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class QuestionTask {

    /**
     * 纠错
     */
    public Task<StringResult> errorCorrecting(final long questionId, final String userId, final String description, final String sectionSubject, final String errorTypes, final String errorFrom) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                // The numeric question id is sent as text, and the remaining fields go into the
                // map as given.
                params.put("questionId", String.valueOf(questionId));
                params.put("userId", userId);
                params.put("description", description);
                params.put("sectionSubject", sectionSubject);
                params.put("errorTypes", errorTypes);
                params.put("errorFrom", errorFrom);
                // An exception thrown from call() leaves the returned Task faulted rather than
                // reaching the caller directly.
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/errorcorrection/add",
                        params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);

            }
        });
    }

    /**
     * 审核
     */
    public Task<StringResult> quesitonAudit(final long questionId, final String sectionSubject) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("questionId", String.valueOf(questionId));
                params.put("sectionSubject", sectionSubject);
                // Status is always posted as "1", so callers choose only the question and the
                // subject.
                params.put("status", "1");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/question/audit",
                        params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);

            }
        });

    }
}
