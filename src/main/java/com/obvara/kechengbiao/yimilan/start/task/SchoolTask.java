/*
 * Looks up schools on the passport host, by keyword or by the app's stored coordinates. Each
 * lookup is a paged form POST run on a Bolts background thread and returns a SchoolListResult. The
 * page index and size arrive as text and are sent unchanged.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import android.text.TextUtils;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL.URLTYPE;
import com.obvara.kechengbiao.yimilan.entity.SchoolListResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class SchoolTask {
    /**查询学校
     * @param keywords
     * @param pagIndex
     * @param pagSize
     * @return
     */
    public Task<SchoolListResult> GetSchoolList(final String sectionId,final String keywords,final String pagIndex,final String pagSize)
    {
        return Task.callInBackground(new Callable<SchoolListResult>() {
            @Override
            public SchoolListResult call() throws Exception {
                Map<String,String> params = new HashMap<String, String>();
                // The pagIndex and pagSize arguments go out under the keys pageIndex and pageSize,
                // with sectionId sent alongside the keywords.
                params.put("keywords",keywords);
                params.put("pageIndex",pagIndex);
                params.put("pageSize",pagSize);
                params.put("sectionId",sectionId);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/school/getListByKeywords",params,SchoolListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * 根据经纬度获取学校列表
     * @param sectionId
     * @param pagIndex
     * @param pagSize
     * @return
     */
    public Task<SchoolListResult> GetSchoolListByLngAndLat(final String sectionId,final String pagIndex,final String pagSize)
    {
        return Task.callInBackground(new Callable<SchoolListResult>() {
            @Override
            public SchoolListResult call() throws Exception {
                Map<String,String> params = new HashMap<String, String>();
                // When App.address is empty, PreferenceUtil.getLocationInfo() is called first.
                // This happens before App.longitude and App.latitude are read below.
                if (TextUtils.isEmpty(App.address)){
                    PreferenceUtil.getLocationInfo();
                }
                // The coordinates become text by concatenation, so a latitude of 39.9 is sent as
                // "39.9".
                params.put("longitude",App.longitude+"");
                params.put("latitude",App.latitude+"");
                params.put("pageIndex",pagIndex);
                params.put("pageSize",pagSize);
                params.put("sectionId",sectionId);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/school/getListByLngAndLat",params,SchoolListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
