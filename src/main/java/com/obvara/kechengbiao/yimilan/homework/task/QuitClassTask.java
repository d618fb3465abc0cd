/*
 * Ends class membership through two form posts run in the background with bolts, each returning a
 * Task holding the server's StringResult. The student variant sends both the class and student ids
 * to the quit path, and the teacher variant sends only the class id to a different path.
 */
package com.obvara.kechengbiao.yimilan.homework.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class QuitClassTask {

    public Task<StringResult> quitClass4Student(final String classId, final String studentId) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("classId", classId);
                params.put("studentId", studentId);
                // The student is identified by the studentId argument alone, and no teacher or
                // user id is added.
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/quit",
                        params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });

    }

    public Task<StringResult> quitClass4Teacher(final String classId) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("classId", classId);
                // The teacher call posts to mapi/classinfo/dissolve instead of quit, and the form
                // carries no user id.
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/dissolve",
                        params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
