/*
 * Calls the class search and recommendation endpoints on the YML host as form POSTs on a Bolts
 * background thread. Both return a page of results as SearchClassResult.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL.URLTYPE;
import com.obvara.kechengbiao.yimilan.entity.SearchClassResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SearchClassTask {

    /**
     * Posts the search text and page number to the searchClass path. The int page is converted
     * with String.valueOf, so page 2 goes out as "2".
     */
    public Task<SearchClassResult> AddClass(final String content, final int pageIndex) {
        return Task.callInBackground(new Callable<SearchClassResult>() {
            @Override
            public SearchClassResult call() throws Exception {
                Map<String,String> params = new HashMap<String,String>();
                params.put("content",content);
                params.put("pageIndex",String.valueOf(pageIndex));
                return HttpClientUtils.postForm(URLTYPE.YML,"mapi/searchclass/searchClass",params,SearchClassResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
    /**
     * The recommendation list needs only the page number, which is converted to text the same way
     * as in AddClass.
     */
    public Task<SearchClassResult> GetReCommandClass(final int pageIndex) {
        return Task.callInBackground(new Callable<SearchClassResult>() {
            @Override
            public SearchClassResult call() throws Exception {
                Map<String,String> params = new HashMap<String,String>();
                params.put("pageIndex",String.valueOf(pageIndex));
                return HttpClientUtils.postForm(URLTYPE.YML,"mapi/searchclass/getRecommendClass",params,SearchClassResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
