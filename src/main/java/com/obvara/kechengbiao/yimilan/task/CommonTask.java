/*
 * Refreshes the stored CSS URL from the server in the background. The request includes the last
 * saved update time when there is one. When the response code is 1, the continuation saves the
 * returned URL and timestamp through CssUtils.
 */
package com.obvara.kechengbiao.yimilan.task;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.CssUtils;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommonTask {

	public Task<StringResult> getCssUrl() {
		return Task.callInBackground(new Callable<StringResult>() {

			@Override
			public StringResult call() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				// A blank saved time leaves the parameter out entirely rather than sending an
				// empty value.
				if (StringUtils.isNotBlank(CssUtils.getKeyLastupdatetime())) {
					params.put("lastUpdatedTime", CssUtils.getKeyLastupdatetime());
				}
				return HttpClientUtils.postForm(YMLURL.URLTYPE.PASSPORT, "mapi/common/getCssUrl", params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
		}).continueWith(new Continuation<StringResult, StringResult>() {

			@Override
			public StringResult then(Task<StringResult> task) throws Exception {
				if (task.getResult() != null && task.getResult().code == 1) {
					CssUtils.setKeyCssurl(task.getResult().getData());
					CssUtils.setKeyLastupdatetime(task.getResult().timestamp);
				}
				// The chained Task yields null, so callers only learn that the refresh completed
				// and then read the fetched URL from CssUtils.
				return null;
			}
		});

	}

}
