/*
 * Calls the account endpoints on the passport host: auth codes, registration, code, password,
 * open-id and token logins, password changes, profile updates and school config. Each public
 * method posts a form through HttpClientUtils.postForm inside Task.callInBackground and passes
 * DefaultHttpErrorHandler.INSTANCE. The result class it passes sets how the reply is parsed. Most
 * methods build a string map of fields, and the login and registration calls also attach a device
 * id, the app version, the device model and the OS version. GetInfo chains a continuation that
 * starts LoadDateService for a school when the profile fetch succeeds, and getConfigInfo(String)
 * hands returned splash data to PreferenceUtil.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.VersionUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL.URLTYPE;
import com.obvara.kechengbiao.yimilan.entity.IdentifyingCodeResult;
import com.obvara.kechengbiao.yimilan.entity.SplashInfo;
import com.obvara.kechengbiao.yimilan.entity.SplashInfoResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.service.LoadDateService;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PassportTask {
    /**获取验证码
     * @param mobile
     * @param type
     * @return
     */
    public Task<IdentifyingCodeResult> GetValidateCode(final String mobile, final int type)
    {
        // Sends the role from App.AppType and the caller's type as text, so type 2 goes out as
        // "2". Its name differs from getValidateCode only by letter case.
        return Task.callInBackground(new Callable<IdentifyingCodeResult>() {
            @Override
            public IdentifyingCodeResult call() throws Exception {
                Map<String , String> params = new HashMap<>();
                params.put("mobile",mobile);
                params.put("roleType",""+ App.AppType);
                params.put("type",""+type);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/getAuthCode",params,IdentifyingCodeResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
    /**获取验证码V2
     * @param mobile
     * @return
     */
    public Task<IdentifyingCodeResult> getValidateCode(final String mobile) {
        // This variant posts only the mobile number, with no role or type, to the v2 auth-code
        // path.
        return Task.callInBackground(new Callable<IdentifyingCodeResult>() {
            @Override
            public IdentifyingCodeResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("mobile",mobile);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/v2/getAuthCode",
                        params,IdentifyingCodeResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**重置密码
     * @param mobile
     * @param authCode
     * @param pwd
     * @return
     */
    public Task<StringResult> changePwdByMobile(final String mobile, final String authCode, final String pwd) {
        // Resets the password with a mobile number and auth code instead of the old password. All
        // three values are sent as given, and the reply is parsed as StringResult.
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("mobile",mobile);
                params.put("authCode",authCode);
                params.put("pwd",pwd);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/changePwdByMobile",
                        params,StringResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**注册
     * @param mobile
     * @param authCode
     * @return
     */
    public Task<UserInfoResult> RegisterByAuthCode(final String mobile, final String authCode)
    {
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                Map<String,String> params = new HashMap<String, String>();
                params.put("mobile",mobile);
                // Concatenating with "" turns a null code into the text "null" rather than putting
                // a null value in the map.
                params.put("authCode",authCode+"");
                params.put("roleType",App.AppType+"");
                // The device id comes from App.getDeviceId_2() and the version name from
                // VersionUtils, both read when the request runs. The auth-code, password and
                // open-id login and registration calls in this class all send the same role and
                // four device fields.
                String deviceId = App.getInstance().getDeviceId_2();
                String appversion = VersionUtils.getVersionName(App.getInstance());
                params.put("deviceId", deviceId);
                params.put("appVersion", appversion);
                params.put("deviceType", Build.MODEL);
                // Unlike the feedback OS string, deviceVersion has no "android-" prefix: API 29
                // with release "10" gives "29-10".
                params.put("deviceVersion", Build.VERSION.SDK_INT+"-"+Build.VERSION.RELEASE);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/add", params, UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**登录
     * @param loginName
     * @param authCode
     * @return
     */
    public Task<UserInfoResult> LoginByAuthCode(final String loginName, final String authCode)
    {
        // Sends the same fields as RegisterByAuthCode, but posts them to the login path instead of
        // the add path.
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                String deviceId = App.getInstance().getDeviceId_2();
                String appversion = VersionUtils.getVersionName(App.getInstance());
                Map<String,String> params = new HashMap<>();
                params.put("mobile",loginName);
                params.put("authCode",authCode);
                params.put("roleType",App.AppType+"");
                params.put("deviceId",deviceId);
                params.put("appVersion", appversion);
                params.put("deviceType",Build.MODEL);
                params.put("deviceVersion",Build.VERSION.SDK_INT+"-"+Build.VERSION.RELEASE);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/login",params,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**验证码登录注册合体
     * @param loginName
     * @param authCode
     * @return
     */
    public Task<UserInfoResult> loginORRegister(final String loginName, final String authCode){
        // Sends the same payload as LoginByAuthCode to the combined loginAndRegister path, so one
        // call covers both flows named in its javadoc.
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                String deviceId = App.getInstance().getDeviceId_2();
                String appversion = VersionUtils.getVersionName(App.getInstance());
                Map<String,String> params = new HashMap<>();
                params.put("mobile",loginName);
                params.put("authCode",authCode);
                params.put("roleType",App.AppType+"");
                params.put("deviceId",deviceId);
                params.put("appVersion", appversion);
                params.put("deviceType",Build.MODEL);
                params.put("deviceVersion",Build.VERSION.SDK_INT+"-"+Build.VERSION.RELEASE);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/loginAndRegister",params,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**密码登录
     * @param loginName
     * @param password
     * @return
     */
    public Task<UserInfoResult> loginByPsw(final String loginName,final String password){
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                String deviceId = App.getInstance().getDeviceId_2();
                String appversion = VersionUtils.getVersionName(App.getInstance());
                Map<String,String> params = new HashMap<>();
                // The password flow sends the account under the key "loginName" rather than
                // "mobile", and sends the password as given.
                params.put("loginName",loginName);
                params.put("password",password);
                params.put("roleType",App.AppType+"");
                params.put("deviceId",deviceId);
                params.put("appVersion", appversion);
                params.put("deviceType",Build.MODEL);
                params.put("deviceVersion",Build.VERSION.SDK_INT+"-"+Build.VERSION.RELEASE);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/loginByPWD",params,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**第三方合体登录
     * @param openId
     * @param avatar
     * @return
     */
    public Task<UserInfoResult> loginAndRegisterByOpenId(final String openId,final String avatar){
        // Sends the open id and avatar in place of a mobile number and code, together with the
        // usual role and device fields.
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                String deviceId = App.getInstance().getDeviceId_2();
                String appversion = VersionUtils.getVersionName(App.getInstance());
                Map<String,String> params = new HashMap<>();
                params.put("openId",openId);
                params.put("avatar",avatar);
                params.put("roleType",App.AppType + "");
                params.put("deviceId",deviceId);
                params.put("appVersion",appversion);
                params.put("deviceType", Build.MODEL);
                params.put("deviceVersion",Build.VERSION.SDK_INT + "-" + Build.VERSION.RELEASE);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/loginAndRegisterByOpenId",
                        params,UserInfoResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }


    public Task<StringResult> getQQ() {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                // The endpoint needs no form fields, but an empty map is still passed.
                Map<String,String> params = new HashMap<>();
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/system/qq",
                        params,StringResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * 根据旧密码修改密码
     *
     * @param oldPwd
     * @param newPwd
     *            新密码
     */
    public Task<ResultUtils> changePwdByPwd(final String oldPwd,final String newPwd)
    {
        // Unlike changePwdByMobile, no mobile number or code is sent. The form names no account,
        // only the old and new passwords.
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String,String> params = new HashMap<String, String>();
                params.put("oldPwd",oldPwd);
                params.put("newPwd",newPwd);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/changePwdByPwd",params,ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**登录
     * @param mobile
     * @param dtoken
     * @return
     */
    public Task<UserInfoResult> AutoLogin(final String mobile, final String dtoken)
    {
        // Token sign-in sends only the mobile number, dtoken and role, without the device fields
        // the other logins attach, to the v2 autoLogin path.
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                Map<String , String > params = new HashMap<>();
                params.put("mobile",mobile);
                params.put("dtoken",dtoken);
                params.put("roleType",""+App.AppType);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/v2/autoLogin", params, UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**信息修改
     * @param userId
     * @param name
     * @param gender
     * @param subjectId
     * @param sectionId
     * @param schoolId
     * @return
     */
    public Task<UserInfoResult> UpdateInfo(final String userId,final String name,final String gender,
                                           final String subjectId,
                                           final String sectionId,
                                           final String schoolId,
                                           final String inviterCode)
    {
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                // Carries subjectId, which UpdateInfoStudent leaves out. Both methods post to
                // updateUserInfo.
                Map<String,String> params = new HashMap<String,String>();
                params.put("userId",userId);
                params.put("name",name);
                params.put("roleType", "" + App.AppType);
                params.put("gender",gender);
                params.put("subjectId",subjectId);
                params.put("sectionId",sectionId);
                params.put("schoolId",schoolId);
                // inviterCode is added only when StringUtils.isNotBlank passes. A blank code
                // leaves the key out rather than sending an empty value.
                if (StringUtils.isNotBlank(inviterCode)){
                    params.put("inviterCode",inviterCode);
                }
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/updateUserInfo",params,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**修改头像
     * @param userId
     * @param avatar
     * @return
     */
    public Task<UserInfoResult> UpdateUserAvatar(final String userId,final String avatar)
    {
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                Map<String,String> params = new HashMap<String,String>();
                params.put("userId",userId);
                // The avatar value is sent under the key attachmentId, with only userId beside it,
                // to the same updateUserInfo path the profile edits use.
                params.put("attachmentId",avatar);
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/updateUserInfo",params,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }


    /**信息修改
     * @param userId
     * @param name
     * @param gender
     * @return
     */
    public Task<UserInfoResult> UpdateInfoStudent(final String userId, final String name, final String gender,
                                                  final String sectionId, final String schoolId, final String inviterCode)
    {
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                // Same form as UpdateInfo without subjectId, including the rule that a blank
                // inviterCode is left out.
                Map<String,String> params = new HashMap<String,String>();
                params.put("userId",userId);
                params.put("name",name);
                params.put("roleType", "" + App.AppType);
                params.put("gender",gender);
                params.put("sectionId",sectionId);
                params.put("schoolId",schoolId);
                if (StringUtils.isNotBlank(inviterCode)){
                    params.put("inviterCode",inviterCode);
                }
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/updateUserInfo",params,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**拉取信息
     * @return
     */
    public Task<UserInfoResult> GetInfo()
    {
        return Task.callInBackground(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() throws Exception {
                // No form fields are built. The fetched profile passes through the continuation
                // from getConfigInfo() before callers see it, so they get the same UserInfoResult,
                // possibly after LoadDateService has been started.
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/userinfo/getUserInfo",null,UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(getConfigInfo());
    }

    /**
     * Builds the continuation that GetInfo chains. This no-argument overload is separate from the
     * public getConfigInfo(String) below, which makes its own request. It passes the result
     * through unchanged, and a null task or a null result makes it return null.
     */
    private Continuation<UserInfoResult, UserInfoResult> getConfigInfo() {
        return new Continuation<UserInfoResult, UserInfoResult>()  {

            @Override
            public UserInfoResult then(Task<UserInfoResult> task) throws Exception {
                UserInfoResult userInfoResult = null;
                if (task == null) {
                    return null;
                }
                // continueWith runs this step even after a failed request, which is why the result
                // is checked for null before it is used.
                userInfoResult = task.getResult();
                if (userInfoResult == null){
                    return null;
                }
                // Only code 1 leads to the school lookup. Any other code returns the result
                // without starting a service.
                if (userInfoResult.code == 1){
                    String schoolId = "";
                    // The school id is picked in priority order: the fixed id when App.ISQNT() is
                    // true, else the fetched profile's school, else the cached login info's
                    // school. Each later source is tried only while the id is still empty.
                    if (App.ISQNT()){
                        schoolId = "308899";
                    }
                    if (userInfoResult.getUserInfo() != null && TextUtils.isEmpty(schoolId)){
                        schoolId = userInfoResult.getUserInfo().getSchoolId();
                    }
                    if (UserUtils.getLoginInfo() != null && TextUtils.isEmpty(schoolId)){
                        schoolId = UserUtils.getLoginInfo().getSchoolId();
                    }
                    // LoadDateService is started with the id in the "schoolId" extra only if one
                    // was found. An empty id from all three sources starts nothing.
                    if (!TextUtils.isEmpty(schoolId)){
                        Intent intent = new Intent(App.getInstance(),LoadDateService.class);
                        intent.putExtra("schoolId",schoolId);
                        App.getInstance().startService(intent);
                    }
                }
                return userInfoResult;
            }
        };
    }

    /**获取学校配置信息
     * @return
     */
    public Task<SplashInfoResult> getConfigInfo(final String schoolId)
    {
        // lastUpdatedTime is the stamp PreferenceUtil returns for this school. deviceType here is
        // the fixed text "1", not the model name that the login calls send under that key.
        return Task.callInBackground(new Callable<SplashInfoResult>() {
            @Override
            public SplashInfoResult call() throws Exception {
                Map<String,String> params = new HashMap<String, String>();
                params.put("schoolId",schoolId);
                params.put("roleType","" + App.AppType);
                params.put("deviceType","1");
                params.put("lastUpdatedTime", PreferenceUtil.getSplashInfoTimeStamp(schoolId));
                return HttpClientUtils.postForm(URLTYPE.PASSPORT,"mapi/school/getConfigInfo",params,SplashInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<SplashInfoResult, SplashInfoResult>() {
            @Override
            public SplashInfoResult then(Task<SplashInfoResult> task) throws Exception {
                // Runs after the request. A null result is returned as null without touching
                // stored data.
                SplashInfoResult result = task.getResult();
                if (result == null)
                    return null;

                // Splash info is saved with the response's timestamp only when code is 1 and data
                // is present. The Log.e call only records that the success branch ran.
                if (result.code == 1){
                    Log.e("getConfigInfo","true");
                    if (result.getData() != null){
                        SplashInfo splashInfo = result.getData();
                        PreferenceUtil.saveSplashInfo(splashInfo,result.timestamp);
                    }
                }
                // Returns the same object as result, so callers get the parsed response whether or
                // not anything was saved.
                return task.getResult();
            }
        });
    }

}
