/*
 * Fetches exam papers, a paper's questions and banner adverts from the server as Bolts tasks, with
 * banners also kept in a local database. The paper and question lookups are plain background form
 * posts whose typed replies go straight to the caller. Banners go through a refresh check. When
 * TimeStampUtil says a refresh is due, getBanners downloads and saves them and records the save
 * time. Either way, the list handed back is read from the local store, filtered by the app's role
 * type.
 */
package com.obvara.kechengbiao.yimilan.handhomework.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.AdvertisementDao;
import com.obvara.kechengbiao.yimilan.entity.Advertisement;
import com.obvara.kechengbiao.yimilan.entity.AdvertisementResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.TestPaperResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class TestPaperTask {

    /**
     * 试卷列表
     *
     * @param sectionSubject 学科
     * @param regionId       地区
     * @param paperType      试卷类型
     * @param pageIndex      分页索引
     * @param pageSize       分页大小
     */
    public static Task<TestPaperResult> getTestPaper(final String sectionSubject, final String regionId, final String paperType, final int pageIndex, final int pageSize) {
        // All five arguments are sent as strings, and the two ints are turned into text, so
        // pageIndex 2 and pageSize 20 are sent as "2" and "20".
        return Task.callInBackground(new Callable<TestPaperResult>() {
            @Override
            public TestPaperResult call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sectionSubject", sectionSubject);
                params.put("regionId", regionId);
                params.put("paperType", paperType);
                params.put("pageIndex", pageIndex + "");
                params.put("pageSize", pageSize + "");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/paper/getPaperList", params, TestPaperResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Loads one paper's questions by subject and paper id, passing the reply through unchanged.
     */
    public static Task<QuestionResult> getPaperQuestions(final String sectionSubject, final String paperId) {
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("sectionSubject", sectionSubject);
                params.put("paperId", paperId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/paper/getPaperQuestions", params, QuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }


    /**
     * Only called from getDBBannerByRoleType. Its task always yields null; its effect is the
     * database write and the timestamp update.
     */
    private static Task<AdvertisementResult> getBanners() {
        return Task.callInBackground(new Callable<AdvertisementResult>() {
            @Override
            public AdvertisementResult call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                // The role type is the app-wide AppType value as text, the same value later used
                // to read banners back from the database.
                params.put("roleType", App.AppType + "");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/banner/getBannerList", params, AdvertisementResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new LContinuation<AdvertisementResult, AdvertisementResult>() {
            @Override
            public AdvertisementResult then2(Task<AdvertisementResult> task) throws Exception {
                if (task != null) {
                    AdvertisementResult result = task.getResult();
                    if (result != null) {
                        if (result.code == 1) {
                            List<Advertisement> advertisements = result.getData();
                            // Banners are saved only for a non-null reply with code 1 and a
                            // non-empty list. An empty list leaves both the stored banners and the
                            // refresh time untouched.
                            if (advertisements != null && advertisements.size() > 0) {
                                AdvertisementDao dao = new AdvertisementDao();
                                // The refresh time is recorded only when saveBanners reports
                                // success, so a failed save does not move the refresh time
                                // forward.
                                if (dao.saveBanners(advertisements)) {
                                    TimeStampUtil.setBannerRefreshTime(System.currentTimeMillis());
                                }
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns banners for the app's role type from the local database, downloading fresh ones
     * first when a refresh is due.
     */
    public Task<List<Advertisement>> getDBBannerByRoleType() {
        if (TimeStampUtil.isBannerRefreshTime()) {
            return getBanners().continueWith(new LContinuation<AdvertisementResult, List<Advertisement>>() {
                @Override
                public List<Advertisement> then2(Task<AdvertisementResult> task) throws Exception {
                    AdvertisementDao dao = new AdvertisementDao();
                    // The download's own result is not read here; the returned list always comes
                    // from the database.
                    return dao.getDBBannerByRoleType(App.AppType);
                }
            });
        } else {
            // With no refresh due, the database read still runs in the background rather than on
            // the caller's thread.
            return Task.callInBackground(new Callable<List<Advertisement>>() {
                @Override
                public List<Advertisement> call() throws Exception {
                    AdvertisementDao dao = new AdvertisementDao();
                    return dao.getDBBannerByRoleType(App.AppType);
                }
            });
        }
    }
}
