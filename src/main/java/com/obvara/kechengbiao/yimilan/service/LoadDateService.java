/*
 * Runs on the IntentService worker thread. It waits for the PassportTask config request for the
 * given school, then decides whether SplashUtil should fetch that school's splash and logo images.
 * A missing intent or an empty schoolId ends the request before any network work starts.
 */
package com.obvara.kechengbiao.yimilan.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.entity.SplashInfoResult;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;
import com.obvara.kechengbiao.yimilan.start.utils.SplashUtil;

/**
 * 加载学校配置：取学校配置信息（logo、关于我们、启动页），再下载logo和启动页图片。
 * 启动时带 "schoolId"；每个请求在工作线程里依次处理，处理完服务自行结束。
 */
public class LoadDateService extends IntentService {

    public LoadDateService() {
        super("LoadDateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String schoolId = intent == null ? null : intent.getStringExtra("schoolId");
        if (TextUtils.isEmpty(schoolId)) {
            return;
        }
        Task<SplashInfoResult> task = new PassportTask().getConfigInfo(schoolId);
        try {
            // onHandleIntent runs off the main thread, so waiting here does not block the UI; if
            // the wait is interrupted, nothing is downloaded.
            task.waitForCompletion();
        } catch (InterruptedException e) {
            return;
        }
        SplashInfoResult result = task.getResult();
        // 配置有更新，或本地还没有启动页图片时才下载
        boolean changed = result != null && result.code == 1 && result.getData() != null;
        if (changed || SplashUtil.getShowPhoto(schoolId) == null) {
            SplashUtil.loadSplash(schoolId);
        }
    }
}
