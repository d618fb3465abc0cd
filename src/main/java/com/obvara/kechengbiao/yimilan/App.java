/*
 * Application subclass that, on creation, records itself as the process-wide instance, measures
 * the display, decides tablet mode and sets up analytics. It then serves static helpers to the
 * rest of the app. Cookies from response headers flow through saveCookie into an in-memory map,
 * except the token, which is persisted to shared preferences and read back by getCookie under the
 * name passport_token. The user ID is cached in a Capture and loaded lazily from UserUtils. The
 * screen-size helpers and getCookie go through getInstance, so they only work after onCreate has
 * run.
 */
package com.obvara.kechengbiao.yimilan;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import bolts.Capture;

import com.obvara.kechengbiao.yimilan.common.ChannelUtils;
import com.obvara.kechengbiao.yimilan.common.LogUtils;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.Security;
import java.util.HashMap;

public class App extends ChatApp
{
    public static final String ISQNT_STATE = "ISQNT_STATE";
    public static boolean isTablet = false;
    public static double latitude = 0.0;// 维度
    public static double longitude = 0.0;// 经度
    public static String address = "";// 当前地点
	/**
	 * Set in onCreate and null before then.
	 */
	private static App instance;
	private static final String TAG = App.class.getName();
    public static int AppType = 1;
    /**
     * Holds every cookie except the token, filled by saveCookie; it lives only as long as the
     * process.
     */
    private static HashMap<String, String> CookieContainer = new HashMap<String, String>(); //Cookie
    /**
     * Empty text means the ID has not been loaded yet, and getUserId_2 fills it on demand.
     */
    private static final Capture<String> USERID = new Capture<String>("");//用户ID
    public static String testURL="http://d.app.example/kdbUrlTest/";
    public static String productURL="http://d.app.example/kdbUrl/";//正式版

    /**
     * Returns the cached ID and asks UserUtils only while the cache is empty; if that lookup also
     * gives empty text, the next call tries again.
     */
    public static String getUserId_2(){

        if(TextUtils.isEmpty(USERID.get()))
        {
            String userId = UserUtils.getUserId();
            USERID.set(userId);
        }

        return USERID.get();
    }

	/**
	 * Overwrites the cache, so later getUserId_2 calls return this value without consulting
	 * UserUtils.
	 */
	public static void setUserId(String userId)
	{
        USERID.set(userId);
	}


    /**
     * 获取Cookie
     */
    public static String getCookie(String key)
    {
        String result = "";
        // The token is kept in shared preferences rather than the map, because saveCookie stores a
        // header segment named token there; any other key that was never saved yields null.
        if (key.equals("passport_token"))
            result = SharedPreferencesUtils.getStringPreference(App.getInstance(), "passport_token");
        else
            result = CookieContainer.get(key);

        return result;
    }

    private DisplayMetrics mMetrics;
    /**
     * Fills mMetrics from the default display; getDensity, getMetrics and the static screen-size
     * helpers read it, so they need onCreate to have run first.
     */
    private void initMetrics() {
        mMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
    }

    public float getDensity() {
        return mMetrics.density;
    }

    public DisplayMetrics getMetrics() {
        return mMetrics;
    }

	/**
	 * 保存Cookie
	 */
	public static void saveCookie(String[] headers)
	{
		if (headers != null && headers.length >= 1)
		{
			LogUtils.d(TAG, "headers: " + headers.toString());
			for (int i = 0; i < headers.length; i++)
			{

				// Each header is split into segments on semicolons. The key is the text before the
				// first equals sign, trimmed, and the value is everything after it with double
				// quotes removed. For example, 'token="ab1"; Path=/' gives token=ab1, saved as the
				// passport_token preference, and Path=/ put in the map.
				String[] cookievalues = headers[i].split(";");
				for (int j = 0; j < cookievalues.length; j++)
				{
					String key = cookievalues[j].split("=")[0].trim();
					// With no equals sign, indexOf gives -1, so the value becomes the whole
					// segment and the key the whole trimmed segment.
					int index = cookievalues[j].indexOf("=");
					String value = cookievalues[j].substring(index + 1, cookievalues[j].length()).replace("\"", "");
					LogUtils.e("App","Key="+key);

					if (key.equals("token"))
					{
						LogUtils.d(TAG, "set new token value");
						SharedPreferencesUtils.setStringPreference(App.getInstance(), "passport_token", value);
					}
					else
						CookieContainer.put(key, value);
				}
			}
		}
	}
	
	public static App getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before anything else so that the static helpers called below, and from
        // elsewhere, can reach the application.
        instance = this;
        initMetrics();
        isTablet = isTablet(this);
        // A TTL of zero turns off the JVM's caching of successful DNS lookups, so each connection
        // resolves host names afresh.
        Security.setProperty("networkaddress.cache.ttl" , String.valueOf(0));
        Security.setProperty("networkaddress.cache.negative .ttl" , String.valueOf(0));

        AnalyticsConfig.setAppkey(GetUmengAppkey());
        MobclickAgent.setDebugMode(isTest());
        // 关闭默认的页面时长统计
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Fails if called before onCreate, since both instance and mMetrics are set there.
     */
    public static int getScreenWidth() {
        return getInstance().mMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return getInstance().mMetrics.heightPixels;
    }

    /**
     * 是否为测试版本
     */
    public static boolean isTest()
    {
        // Constant false, so analytics debug mode stays off and the device-ID log lines in
        // getDeviceId_2 never print.
        return false;
    }

    public String GetUmengAppkey()
    {
        return "";
    }

    public static boolean ISQNT()
    {
        // Reads a boolean preference whose key is supplied by ConstantUtils.
        return SharedPreferencesUtils.getBooleanPreference(getInstance(), ConstantUtils.getQNR_STATE());
    }

    public static boolean ISRD()
    {
        // True only when the channel name, lower-cased, equals zykdbrd exactly.
        String s =  ChannelUtils.getChannelName("UMENG_CHANNEL");
        return s.toLowerCase().equals("zykdbrd");
    }

    /**
     * Compares the screen-layout size bits, so both large and xlarge screens count as tablets.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public String getDeviceId_2()
    {
        String deviceId;

        TelephonyManager tm =  (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = tm.getDeviceId();
        if(!TextUtils.isEmpty(tmDevice) && !tmDevice.equals("null"))
        {
            deviceId = tmDevice;
            if(isTest()) Log.e("DEVICE_ID", deviceId);
            return deviceId;
        }

        WifiManager wf = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wf != null)
        {
            String m_szWLANMAC = wf.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(m_szWLANMAC) && !m_szWLANMAC.equals("null")){
                deviceId = m_szWLANMAC;
                if(isTest()) Log.e("MAC_ADDRESS_", m_szWLANMAC);
                return "MAC_ADDRESS_" + deviceId;
            }
        }

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !androidId.equals("null")){
            deviceId = androidId;
            if(isTest()) Log.e("ANDROID_ID_", deviceId);
            return "ANDROID_ID_" + deviceId;
        }

        String tmSubscriber = tm.getSubscriberId();
        if (!TextUtils.isEmpty(tmSubscriber) && !tmSubscriber.equals("null")){
            deviceId = tmSubscriber;
            if(isTest()) Log.e("SUBSCRIBER_ID_", deviceId);
            return "SUBSCRIBER_ID_" + deviceId;
        }

        String line1Number = tm.getLine1Number();
        if (!TextUtils.isEmpty(line1Number) && !line1Number.equals("null")){
            deviceId = line1Number;
            if(isTest()) Log.e("LINE_1_NUMBER_", deviceId);
            return "LINE_1_NUMBER_" + deviceId;
        }

        String mac = getMac();
        if (!TextUtils.isEmpty(mac) && !mac.equals("null")){
            deviceId = mac;
            if(isTest()) Log.e("MAC_", deviceId);
            return "MAC_" + deviceId;
        }

        if(isTest()) Log.e("TIMESTAMP_", "TIMESTAMP");
        // Last resort, and it differs on every call: TIMESTAMP_ followed by the current epoch
        // milliseconds.
        return "TIMESTAMP_" + System.currentTimeMillis();

    }


    /**
     * Returns the first line printed by cat for the wlan0 address file, trimmed; returns null if
     * the process prints nothing or an IOException occurs.
     */
    private String getMac() {
        String macSerial = null;
        String str = "";
        Process pp = null;
        try {
            pp =  Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first non-null line, or when readLine returns null at the end of
            // output.
            for (;null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The child process is destroyed on every path, including after an exception.
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }
}
