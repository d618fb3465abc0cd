/*
 * Plain stand-in for Umeng analytics configuration (com.umeng.analytics.AnalyticsConfig) in the
 * old API the app calls, written from its callers: nothing is recorded or sent.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setAppkey(String appkey) {
    }
}
