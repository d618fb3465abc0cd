/*
 * Creates, deletes and renames a teacher's question storage on the server. Each method captures
 * its arguments, then posts them as form fields from a background Bolts task to its own path under
 * the YML base URL. The StringResult is returned for the caller to check.
 */
package com.obvara.kechengbiao.yimilan.mine.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class TeacherCollectedTask {

    public Task<StringResult> sendData(final long teacherId, final String titleSet) {
        return Task.callInBackground(new Callable<StringResult>()
        {
            @Override
            public StringResult call() throws Exception
            {
                HashMap<String, String> map = new HashMap<>();
                // Numeric ids are sent as decimal strings, e.g. teacherId 42 becomes "42".
                map.put("teacherId", String.valueOf(teacherId));
                map.put("name", titleSet);

                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/questionstorage/addQuestionStorage", map, StringResult.class, DefaultHttpErrorHandler.INSTANCE);

            }
        });
    }
    /**
     * 删除作业库
     */
    public Task<StringResult> deleteData(final long storageId) {
        return Task.callInBackground(new Callable<StringResult>()
        {
            @Override
            public StringResult call() throws Exception
            {
                HashMap<String, String> map = new HashMap<>();
                // The delete call sends the id under the key storageId.
                map.put("storageId", String.valueOf(storageId));

                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/questionstorage/deleteQuestionStorage", map, StringResult.class, DefaultHttpErrorHandler.INSTANCE);

            }
        });
    }
    /**
     * 修改作业库
     */
    public Task<StringResult> updateData(final long storageId, final String storageName) {
        return Task.callInBackground(new Callable<StringResult>()
        {
            @Override
            public StringResult call() throws Exception
            {
                HashMap<String, String> map = new HashMap<>();
                // The update sends the same storage id under the key id, with the new name
                // alongside it.
                map.put("id", String.valueOf(storageId));
                map.put("name", storageName);

                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/questionstorage/updateQuestionStorage", map, StringResult.class, DefaultHttpErrorHandler.INSTANCE);

            }
        });

    }





}
