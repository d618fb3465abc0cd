/*
 * Posts a question evaluation, such as a thumbs-up, to "mapi/questioneval/add" in a background
 * Task and returns the parsed response. All four arguments are sent as form fields under their own
 * names, with isThumbUp passed as the given text.
 */
package com.obvara.kechengbiao.yimilan.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PraiseTask {
	public Task<ResultUtils> sendPraise(final String questionId, final String userId, final String sectionSubject,
			final String isThumbUp) {
		return Task.callInBackground(new Callable<ResultUtils>() {

			@Override
			public ResultUtils call() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("questionId", questionId);
				params.put("userId", userId);
				params.put("sectionSubject", sectionSubject);
				params.put("isThumbUp", isThumbUp);
				// HTTP errors go to DefaultHttpErrorHandler, and the Task's result is whatever
				// postForm returns.
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/questioneval/add", params, ResultUtils.class,
						DefaultHttpErrorHandler.INSTANCE);
			}
		});
	}
}
