/*
 * Turns on every StrictMode check for the calling thread and for the whole process, and reports
 * violations only to the log without crashing.
 */
package com.obvara.kechengbiao.yimilan.message.util;

import android.os.StrictMode;

/**
 * 调试工具：测试版打开 StrictMode，把主线程上的磁盘、网络操作和泄漏的对象记入日志
 */
public class Utils {

    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }
}
