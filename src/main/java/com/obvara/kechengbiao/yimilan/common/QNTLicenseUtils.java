/*
 * Decides whether this device holds a local license, then refreshes the stored permission flags
 * from the server. checkPre reads an encrypted license file from the shared data folder, decrypts
 * it and parses it into LicenseInfo. It then compares the license's comma-separated keys with the
 * Wi-Fi MAC address, falling back to the telephony device ID. Outside test mode, checkPre always
 * starts an asynchronous HomeworkTask request, and its continuation writes the permission and
 * has-fetched flags to shared preferences on the UI thread. The returned boolean reflects only the
 * local file check, never the server reply, which arrives later.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.LicenseInfo;
import com.obvara.kechengbiao.yimilan.entity.QNTIdentityEntityResult;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 启牛图授权信息获取
 * 利用注册用户MAC 地址和Device_id 两个角度
 * <br/>
 */
public class QNTLicenseUtils {
    /**
     * Preference key caching the first MAC address read, so later checks skip running the shell
     * command.
     */
    private static String MAC_KEY = "QNT_MAC";

    /**
     * Test mode returns true at once with no server request. Otherwise, any exception from the
     * file, MAC, device-ID or request steps is printed, and res keeps whatever value it had
     * reached.
     */
    public static boolean checkPre() {
        boolean res = false;
        if (App.isTest()){
            res = true;
        }else {
            try {
                //检查是否有授权;
                LicenseInfo license = getLicenseInfo();
                // With no license file res stays false, but the server permission is still queried
                // below.
                if (license != null){
                    //读取IMEI和Mac地址进行匹配
                    //1.Mac
                    res = check(getMac(),license);
                    //2.DEVICE_ID
                    if(!res){
                        // The device ID is consulted only when the MAC address gave no match.
                        res = check(getDeviceId(),license);
                    }
                }
                //判断是否有启牛图学生资源授权
                HomeworkTask homeworkTask = new HomeworkTask();
                //判断权限，如果有获取授权的权限，去获取对应学生的权限
                if (res){
                    // A licensed device that has not yet registered calls setQNTIdentity. Once
                    // registered, it only re-reads its identity through getQNTIdentity.
                    boolean hasGetQnt = SharedPreferencesUtils.getBooleanPreference(App.getInstance(), ConstantUtils.getHasQNT_STATE());
                    if (!hasGetQnt){
                        //没有获取
                        setQNTIdentity(homeworkTask);
                    }else{
                        //已经获取,可以获取0和1用户的实际权限 更新信息
                        getQNTIdentity(homeworkTask);
                    }
                }else{
                    //获取学生是否有权限
                    getQNTIdentity(homeworkTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Sends the set request. Success sets both the permission flag and the has-fetched flag to
     * true. Any other outcome, including a null result, sets both to false, so the next licensed
     * check sends the set request again.
     */
    private static void setQNTIdentity(HomeworkTask homeworkTask) {
        homeworkTask.setQNTIdentity().continueWith(new Continuation<QNTIdentityEntityResult, Object>() {
            @Override
            public Object then(Task<QNTIdentityEntityResult> task) throws Exception {
                ResultUtils result = task.getResult();

                if (result != null && result.code == ResultUtils.SUCCESS) {
                    //设置为可以读取授权
                    SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getQNR_STATE(), true);
                    //设置为已经获取授权
                    SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getHasQNT_STATE(), true);

                } else {
                    //设置为无权限
                    SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getQNR_STATE(), false);
                    //设置为未获取授权
                    SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getHasQNT_STATE(), false);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reads this user's server permission. Only a successful reply whose data is the string "1"
     * grants permission and stamps today's date under a fixed key. Any other reply clears the
     * permission flag and leaves the has-fetched flag untouched.
     */
    private static void getQNTIdentity(HomeworkTask homeworkTask) {
        homeworkTask.getQNTIdentity().continueWith(new Continuation<QNTIdentityEntityResult, Object>() {
            @Override
            public Object then(Task<QNTIdentityEntityResult> task) throws Exception {
                ResultUtils result = task.getResult();
                if (result != null && result.code == ResultUtils.SUCCESS) {
                    //判断是否时已经有权限
                    QNTIdentityEntityResult qntIdentity = (QNTIdentityEntityResult) result;
                    //可以获取到权限
                    if ("1".equals(qntIdentity.getData())) {
                        SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getQNR_STATE(), true);
                        //更新时间戳
                        String DateStr = DateUtils.Date2String(DateUtils.getCurrentDate(), "yyyy-MM-dd");
                        SharedPreferencesUtils.setStringPreference(App.getInstance(), "qnt_update_time_", DateStr);
                    } else {
                        //无权限
                        SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getQNR_STATE(), false);
                    }
                } else {
                    //设置为无权限
                    SharedPreferencesUtils.setBooleanPreference(App.getInstance(), ConstantUtils.getQNR_STATE(), false);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Returns null when the license file is absent, empty, cannot be read or fails to decrypt.
     * Lines are joined with no separator before decryption, so the line breaks in the file are
     * dropped.
     */
    private static LicenseInfo getLicenseInfo() {
        LicenseInfo licenseInfo = null;
        String filePath = SDCardUtils.getDataPath() + "/kedaibiao_license.txt";
        BufferedReader bf= null;
        try {
            bf = new BufferedReader(new FileReader(filePath));
        } catch (FileNotFoundException e) {
            return licenseInfo;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String currentLine;
            while ((currentLine = bf.readLine()) != null){
                stringBuilder.append(currentLine);
            }
            if (stringBuilder.length() > 0){
                String keys = null;
                try {
                    // A decryption failure is printed and leaves keys null, which skips JSON
                    // parsing.
                    keys = AESUtils.Decrypt(stringBuilder.toString(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (keys != null){
                    licenseInfo = JsonUtils.fromJson(keys,LicenseInfo.class);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return licenseInfo;
    }

    /**
     * Compares case-insensitively against every non-blank entry of the comma-separated key list.
     * For example, keys "AbC,def" match "abc", but " def" with a leading space would not match
     * "def" because entries are not trimmed. A blank checkStr never matches. checkPre only calls
     * this with a non-null license.
     */
    private static boolean check(String checkStr, LicenseInfo licenseInfo) {
        boolean res = false;
        if(!StringUtils.isBlank(checkStr)){
            String[] keysArray = licenseInfo.getKeys().split(",");
            if (keysArray != null && keysArray.length > 0);
            for (String item : keysArray){
                if (!StringUtils.isBlank(item) && item.toLowerCase().equals(checkStr.toLowerCase())){
                    res = true;
                }
            }

        }
        return res;
    }

    /**
     * The first call reads the wlan0 address through a shell command, trims the first line and
     * caches it in preferences if it is non-blank. Later calls return the cached value, so a
     * changed address is never seen. Returns null when nothing could be read.
     */
    private static String getMac() {
        String mac;
        if(StringUtils.isBlank(SharedPreferencesUtils.getStringPreference(App.getInstance(),MAC_KEY))){
            mac = null;
            String str = "";
            try {
                Process pp = Runtime.getRuntime().exec(
                        "cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                // The loop ends at the first line read or at the end of the command output.
                for (; null != str; ) {
                    str = input.readLine();
                    if (str != null) {
                        mac = str.trim();// 去空格
                        break;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (StringUtils.isNotBlank(mac)){
                //保存起来
                SharedPreferencesUtils.setStringPreference(App.getInstance(), MAC_KEY,mac);
            }
        }else{
            mac = SharedPreferencesUtils.getStringPreference(App.getInstance(), MAC_KEY);
        }
        return mac;
    }

    /**
     * Any exception thrown while reading the device ID propagates to checkPre, which catches and
     * prints it. A blank ID never matches a license key.
     */
    private static  String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();
        return device_id;
    }

}
