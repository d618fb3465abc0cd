/*
 * Sends HTTP requests through one shared OkHttpClient, which the static block configures, and
 * returns response bodies as strings or as parsed ResultUtils subclasses. postForm and uploadFile
 * build the URL from the product base, check connectivity and run the request through doExcute.
 * doExcute stores Set-Cookie values through App.saveCookie and turns failures into null plus a
 * handler callback. getResult then parses the JSON. On SESSION_ERROR the code calls doRelogin,
 * which itself calls postForm for the auto-login endpoint, and then retries the original call
 * once. Form posts are signed: a timestamp is added, the parameters are sorted by key, joined into
 * a query string and hashed into the signValue header. downloadFile and download stream a response
 * body to a file or to listener callbacks.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMChat;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.handlers.HttpErrorHandler;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpClientUtils {
	
	public static final String TAG = HttpClientUtils.class.getSimpleName();
	private static final String CHARSET_NAME = "UTF-8";
	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType MEDIA_TYPE_FORM_DATA = MediaType.parse("multipart/form-data; charset=utf-8");
	/**
	 * Produces "YML Android " followed by the OS release string, or "debug" when the release is
	 * null.
	 */
	private static final String USER_AGENT = new StringBuilder().append("YML").append(" ").append("Android").append(" ").append(Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "debug").toString();
	
	/**
	 * Both timeouts are in seconds, as the static block applies them with TimeUnit.SECONDS.
	 */
	private static final int CONNECT_TIMEOUT = 100;
	private static final int READ_TIMEOUT = 100;
	private static final OkHttpClient mOkHttpClient;
	
	protected static AtomicBoolean mInitFinished = new AtomicBoolean(false);

	static {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
		// If the SSLUtils context cannot be built, the exception is only printed and the client
		// keeps its previous socket factory.
		try {
			ignoresSSL();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从服务端获取当前最新的产品URL
	public static String getProductURLFromNet(HttpErrorHandler httpErrorHandler) {
		// App.isTest alone picks between the test URL and the product URL.
		String url = "";
		if(App.isTest()){
			url = App.testURL;
		}else{
			url = App.productURL;
		}
		return doExcuteGet(url, httpErrorHandler);
	}
	
	// 纯get请求，用于获取一个网络文件
	public static String doExcuteGet(String url, HttpErrorHandler httpErrorHandler) {
		String entity = null;
		// With no network the handler is told and null is returned without sending a request;
		// callers treat null as failure.
		if (!ConnectManager.isNetworkConnected(App.getInstance())) {
			if (httpErrorHandler != null) {
				httpErrorHandler.handleNetworkError(url);
			}
			return entity;
		} else {
			Request request = new Request.Builder().url(url).header("User-Agent", USER_AGENT).build();
			entity = doExcute(request, httpErrorHandler);
			return entity;
		}
	}

	/**
	 * 用post方式提交表单，并返回后台封装好的JavaBean
	 * 
	 * @param api
	 *            接口的api路径名
	 * @param params
	 *            参数列表
	 * @param clazz
	 *            返回的JavaBean对象，即ResultUtils子类
	 * @param httpErrorHandler
	 *            http发生异常时的处理handler
	 * @return 返回ResultUtils的JavaBean对象，或是其子类的JavaBean对象
	 */
	public static <T extends ResultUtils> T postForm(YMLURL.URLTYPE urltype, String api, Map<String, String> params, Class<T> clazz, HttpErrorHandler httpErrorHandler) {
		T result = null;
		String url = getRealUrl(urltype, api);
		
		// A null body while the network is up is also reported as a business error with code -1,
		// on top of whatever doExcute already reported.
		String entity = doExcutePostForm(url, params, httpErrorHandler);
		if (entity != null) {
			Log.e(api, entity);
		} else {
			Log.e(api, "entity is null");
			if (ConnectManager.isNetworkConnected(App.getInstance())) {
				httpErrorHandler.handleBussinessError("", -1, "未获取到数据，请稍后再试！");
			}
		}

		result = getResult(url, entity, clazz, httpErrorHandler);

		if (result == null) {
			return null;
		}

		// session expire, re-login
		if (result.code == ResultUtils.SESSION_ERROR && !(api.equals("mapi/userinfo/v2/autoLogin"))) {
			result = null;
			boolean ret = doRelogin(httpErrorHandler);
			if (ret) {
				// The retry goes through initRequest again, so it gets a new validate_ts, a new
				// signature and the token cookie that the relogin just saved. If the relogin
				// fails, the result stays null.
				entity = doExcutePostForm(url, params, httpErrorHandler);
				result = getResult(url, entity, clazz, httpErrorHandler);
			}
		}
		return result;
	}

	/**
	 * 用post方式将表单提交到服务器
	 * @param params 参数列表
	 * @param url 提交的地址
	 */
	private static String doExcutePostForm(String url, Map<String, String> params, HttpErrorHandler httpErrorHandler) {
		String entity = null;
		if (!ConnectManager.isNetworkConnected(App.getInstance())) {
			if (httpErrorHandler != null) {
				httpErrorHandler.handleNetworkError(url);
			}
			return entity;
		} else {
			Request request = initRequest(params, url);
			entity = doExcute(request, httpErrorHandler);
			return entity;
		}
	}

	/**
	 * The caller's map is modified, because validate_ts is put into it; a null map is replaced by
	 * a new HashMap.
	 */
	private static Request initRequest(Map<String, String> params, String url) {
		String paramsLog = "";
		FormEncodingBuilder formBody = new FormEncodingBuilder();
		if(params == null){
			params = new HashMap<String, String>();
		}
		// The timestamp is part of the signed string, so every call gets a different signValue
		// even when the parameters are the same.
		params.put("validate_ts", String.valueOf(System.currentTimeMillis()));

		// sort by key ASC
		List<Map.Entry<String, String>> mls = new ArrayList<Map.Entry<String, String>>(params.entrySet());
		// Sorting makes the signed string independent of map iteration order. For example,
		// {userId=5, dtoken=x} plus the timestamp signs as
		// "dtoken=x&userId=5&validate_ts=<millis>".
		Collections.sort(mls, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> mapping, Map.Entry<String, String> mapping1) {
				return mapping.getKey().compareTo(mapping1.getKey());
			}
		});

		
		for (Map.Entry<String, String> entry : mls) {
			String key = entry.getKey();
			String value = entry.getValue();
			
			// The '&' goes only between pairs, so the string never starts with a separator.
			if (paramsLog.length() > 0) {
				paramsLog += "&" + key + "=" + value;
			} else {
				paramsLog += key + "=" + value;
			}
			// Adding "" turns a null key or value into the text "null". The signed string gets the
			// same text through concatenation, so the body and the signature agree.
			formBody.add(entry.getKey() + "", entry.getValue() + "");
		}
		if(App.isTest()){
			Log.e(TAG, "url：" + url + " 参数信息:" + paramsLog);
		}
		RequestBody body = formBody.build();
		// The signature is taken over the raw, unencoded key=value string and not over the
		// form-encoded body. The token cookie is read from App at the moment the request is built.
		return new Request.Builder().url(url).header("User-Agent", USER_AGENT)
			    .addHeader("Cookie","token=" + App.getCookie("passport_token"))
				.addHeader("appversionName",VersionUtils.getVersionName(App.getInstance()))
				.addHeader("appversionCode",VersionUtils.getVersionCode(App.getInstance()))
				.addHeader("signValue",SHA1Utils.generate(paramsLog))
				.post(body)
				.build();
	}
	
	/**
	 * 提交文件到服务端，并返回后台封装好的JavaBean
	 * 
	 * @param api
	 *            接口的api路径名
	 * @param file
	 *            要上传的文件对象
	 * @param clazz
	 *            返回的JavaBean对象，即ResultUtils子类
	 * @param httpErrorHandler
	 *            http发生异常时的处理handler
	 * @return 返回ResultUtils的JavaBean对象，或是其子类的JavaBean对象
	 */
	public static <T extends ResultUtils> T uploadFile(YMLURL.URLTYPE urltype, String api, File file, Class<T> clazz, HttpErrorHandler httpErrorHandler, Double voiceLength,
			Attachment attachment) {
		// Unlike postForm, this retries after a session error for every api and does not report a
		// null body as a business error.
		T result = null;
		String url = getRealUrl(urltype, api);
		String entity = doExcuteUploadFile(url, file, httpErrorHandler, voiceLength, attachment);
		result = getResult(url, entity, clazz, httpErrorHandler);
		if (result == null) {
			return null;
		}

		// session expire, re-login
		if (result.code == ResultUtils.SESSION_ERROR) {
			result = null;
			boolean ret = doRelogin(httpErrorHandler);
			if (ret) {
				entity = doExcuteUploadFile(url, file, httpErrorHandler, voiceLength, attachment);
				result = getResult(url, entity, clazz, httpErrorHandler);
			}
		}

		return result;
	}

	private static String doExcuteUploadFile(String url, File file, HttpErrorHandler httpErrorHandler, Double voiceLength, Attachment attachment) {
		String entity = null;
		if (!ConnectManager.isNetworkConnected(App.getInstance())) {
			if (httpErrorHandler != null) {
				httpErrorHandler.handleNetworkError(url);
			}
		} else {
			// file and attachment are used without null checks, for file.length() and the display
			// name. isApproval defaults to "0", and a null voiceLength is sent as the text "null".
			// The body is the raw file bytes.
			Request request = new Request.Builder().url(url).header("User-Agent", USER_AGENT)
												   .addHeader("Content-Length", String.valueOf(file.length()))
												   .addHeader("File-Name", StringUtils.getString(attachment.getDisplayName()))
												   .addHeader("isApproval", attachment.getIsApproval() == null ?"0":attachment.getIsApproval())
													.addHeader("Connection", "keep-alive")
												    .addHeader("Cookie","token=" + App.getCookie("passport_token"))
													.addHeader("Voice-Length", voiceLength + "")
													.addHeader("Content-Type", "application/octet-stream")
													.addHeader("appversionName",VersionUtils.getVersionName(App.getInstance()))
													.addHeader("appversionCode",VersionUtils.getVersionCode(App.getInstance()))
													.post(RequestBody.create(MediaType.parse("MEDIA_TYPE_MARKDOWN"), file)).build();
			entity = doExcute(request, httpErrorHandler);
		}
		return entity;
	}

	// download
	public static boolean downloadFile(String url, File target) {
		// There is no connectivity check or error handler here; the method returns true only when
		// the response is 2xx and saveToFile has written the whole body.
		Request request = new Request.Builder().url(url).header("User-Agent", USER_AGENT)
												.addHeader("Cookie","token=" + App.getCookie("passport_token"))
												.addHeader("Shilipai-VersionCode",VersionUtils.getVersionCode(App.getInstance()))
												.addHeader("Connection", "keep-alive")
												.addHeader("appversionName",VersionUtils.getVersionName(App.getInstance()))
												.addHeader("appversionCode",VersionUtils.getVersionCode(App.getInstance()))
												.build();
		
		boolean isOK = false;
		try {
			Response response = mOkHttpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				InputStream is = response.body().byteStream();
				isOK = saveToFile(is, target);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isOK;
	}

	/**
	 * Any callback that returns false aborts the download. Every return path of download that
	 * follows onConnStart calls onConnShutdown exactly once.
	 */
	public interface OnDownloadListener {
		public boolean onConnStart();

		public void onConnShutdown();

		public boolean onResponseCode(int responseCode);

		public boolean onReceivedHeaders(Map<String, List<String>> headers);

		public boolean onReceivedData(byte[] byteData, int dataLen);
	};

	public static boolean download(String url, long range, OnDownloadListener listener) {
		Request.Builder builder = new Request.Builder();
		builder.url(url).header("User-Agent", USER_AGENT)
				.addHeader("Cookie","token=" + App.getCookie("passport_token"))
				.addHeader("Shilipai-VersionCode",VersionUtils.getVersionCode(App.getInstance()))
				.addHeader("Connection", "keep-alive")
				.addHeader("appversionName",VersionUtils.getVersionName(App.getInstance()))
				.addHeader("appversionCode",VersionUtils.getVersionCode(App.getInstance()));
		// A positive range resumes from that byte offset. For example, 2048 sends "bytes=2048-"; 0
		// or a negative value requests the whole resource.
		if (range > 0) {
			builder.addHeader("Range", "bytes=" + range + "-");// 断点续传要用到的，指示下载的区间
		}
		Request request = builder.build();
		try {
			if (listener != null) {
				if (!listener.onConnStart()) {
					listener.onConnShutdown();
					return false;
				}
			}

			Response response = mOkHttpClient.newCall(request).execute();
			Headers headers = response.headers();
			Set<String> keys = headers.names();
			// Header names are case-insensitive: the listener finds Content-Length however the server spells it.
			Map<String, List<String>> headerMap = new java.util.TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
			for (String key : keys) {
				headerMap.put(key, headers.values(key));
			}
			if (listener != null) {
				// Because of short-circuit evaluation, onReceivedHeaders is not called when
				// onResponseCode returns false. Both are called even for non-2xx codes.
				if (!listener.onResponseCode(response.code()) || !listener.onReceivedHeaders(headerMap)) {
					listener.onConnShutdown();
					return false;
				}
			}
			if (response.isSuccessful()) {
				InputStream ins = response.body().byteStream();
				// The same buffer is reused on every read, so the listener may rely only on the
				// first length bytes and must copy any bytes it keeps.
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = ins.read(buffer)) != -1) {
					if (listener != null) {
						if (!listener.onReceivedData(buffer, length)) {
							listener.onConnShutdown();
							return false;
						}
					}
				}

				if (listener != null) {
					listener.onConnShutdown();
				}
				return true;
			} else {
				// A non-2xx response whose code and headers the listener accepted still ends with
				// shutdown and returns false.
				if (listener != null) {
					listener.onConnShutdown();
				}
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onConnShutdown();
			}
			return false;
		}

	}

	/**
	 * 解析json字符串，返回JavaBean对象
	 * 
	 * @param entity
	 *            json字符串
	 * @param clazz
	 *            返回的JavaBean对象的类型
	 * @param httpErrorHandler
	 *            http异常的处理handler
	 * @return 具体的JavaBean对象
	 */
	private static <T extends ResultUtils> T getResult(String url, String entity, Class<T> clazz, HttpErrorHandler httpErrorHandler) {
		// A null entity gives null without calling the handler, because doExcute already reported
		// that failure. A parse exception is passed to handleException, and the method again
		// returns null.
		T result = null;
		try {
			if (entity == null) {
				result = null;
			} else {
				result = JsonUtils.fromJson(entity, clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 解析失败
			if (httpErrorHandler != null) {
				httpErrorHandler.handleException(url, e);
			}
		}
		return result;
	}

	/**
	 * 将HttpRequest发送到服务器，并将返回的json字符串返回
	 * 
	 * @param request
	 *            请求对象
	 * @param httpErrorHandler
	 * @return 如果成功，返回json字符串；否则，返回null
	 */
	private static String doExcute(Request request, HttpErrorHandler httpErrorHandler) {
		// The whole body is read into a string, so this is meant for small JSON responses and not
		// for large downloads.
		String entity = null;
		LogUtils.d(TAG, "url: " + request.urlString() + "; method: " + request.method());
		try {
			Response response = mOkHttpClient.newCall(request).execute();
			LogUtils.d(TAG, "raw response = " + response.toString());
			List<String> headers = response.headers("Set-Cookie");
			// Cookies are saved before the status is checked, so error responses can also update
			// the stored token.
			App.saveCookie(headers.toArray(new String[headers.size()]));
			entity = response.body().string();
			LogUtils.d(TAG, "response body: " + entity);

			// A non-2xx status or an empty body both become null and are reported through
			// handleHttpError with the HTTP status code.
			if (!response.isSuccessful()) {
				entity = null;
				if (httpErrorHandler != null)
					httpErrorHandler.handleHttpError(request.urlString(), response.code());
			} else if(TextUtils.isEmpty(entity)) {
				LogUtils.d(TAG, "URL: " + request.url() + " Response is empty.");
				entity = null;
				if (httpErrorHandler != null) {
					httpErrorHandler.handleHttpError(request.urlString(), response.code());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			//伪造登录返回信息  authentication challenge
			if(e.getMessage() != null && e.getMessage().contains("authentication challenge")){
			    ResultUtils result = new ResultUtils();
			    result.code = ResultUtils.SESSION_ERROR;
			    String json = JsonUtils.toJson(result);
			    entity = json;
			}else {
				entity = null;
				if (httpErrorHandler != null) {
					httpErrorHandler.handleException(request.urlString(), e);
				}
			}
		}
		return entity;
	}
	
	private static void ignoresSSL() throws Exception {
		// Called only from the static block; installs the socket factory of
		// SSLUtils.getSSLContext() on the shared client.
		mOkHttpClient.setSslSocketFactory(SSLUtils.getSSLContext().getSocketFactory());
	}

    /**
     * 使用assets中的passport.cer证书配置SSL
     */
    private static OkHttpClient supportSSL() {
        // Reads passport.cer from assets, stores it in an empty keystore under its subject name,
        // builds key and trust managers from that keystore and installs the resulting TLS socket
        // factory on the shared client. Any failure is printed and the client is returned
        // unchanged.
        InputStream ins = null;
        try {
            // 获取输入流
            ins = App.getInstance().getAssets().open("passport.cer");
            // 将输入流转化为X509证书
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cer = (X509Certificate) cerFactory.generateCertificate(ins);
            String alias = cer.getSubjectX500Principal().getName();
            // 将证书存入keystore
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty keystore, which must be done before setCertificateEntry
            // can be called.
            keyStore.load(null);
            keyStore.setCertificateEntry(alias, cer);
            // 创建keyManagerFactory
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(keyStore, null);
            KeyManager[] keyManagers = kmf.getKeyManagers();
            // 创建tradeManagerFactory并加载一个特定的keystore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // 创建sslContext并使用特定的证书
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, null);
            // 将sslSocketFactory作用于OkHttpClient
            mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mOkHttpClient;
    }

    /**
     * 保存文件到本地
     * @param ins 输入流
     * @param target 文件
     */
    private static boolean saveToFile(InputStream ins, File target) {
        // On any exception a partly written target file is deleted, so false never leaves a
        // truncated file behind.
        boolean success = false;
        try {
            OutputStream os = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = ins.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.close();
            ins.close();
            success = true;
        } catch (Exception e) {
            if (target.exists()) {
                target.delete();
            }
            e.printStackTrace();
            Log.e("IOException", e.getMessage());
        }
        return success;
    }

    /**
     * session 过期后重新登录
     */
    private static boolean doRelogin(HttpErrorHandler httpErrorHandler) {
        // Returns true only when a user id exists, autoLogin returns code 1 and the later
        // getUserInfo call also returns code 1. The inner calls report through
        // DefaultHttpErrorHandler rather than the caller's handler, and if getUserInfo itself
        // returns SESSION_ERROR, postForm runs another relogin before it returns.
        LogUtils.d(TAG, "session expire, relogin!");
        boolean success = true;
        // With an empty user id no request is made and false is returned.
        if (!TextUtils.isEmpty(App.getUserId_2())) {
        	// 进行自动登录
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", App.getUserId_2());
    		params.put("dtoken", UserUtils.getDtoken());
            // The dtoken comes from UserUtils, and the call goes to the PASSPORT URL type.
            UserInfoResult userInfoResult = postForm(YMLURL.URLTYPE.PASSPORT, "mapi/userinfo/v2/autoLogin", params, UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            
            // 判断是否登录成功了
            if(userInfoResult != null && userInfoResult.code == 1){
            	// 刷新登录信息
            	UserUtils.setLoginInfo(userInfoResult.getUserInfo());
            	
            	//登录聊天服务器
            	ChatTask.login(userInfoResult.getUserInfo().getId(), userInfoResult.getUserInfo().getImpd());// 该部分的代码不要动
    		
            	// 在另外提交一次，最新数据
    	        userInfoResult = postForm(YMLURL.URLTYPE.PASSPORT, "mapi/userinfo/getUserInfo", null, UserInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
    	        // The login info has already been replaced at this point; this step only decides
    	        // whether the base info is refreshed and whether the relogin counts as a success.
    	        if (userInfoResult != null && userInfoResult.code == 1) {
    	        	UserUtils.setBaseInfo(userInfoResult.getUserInfo());
    			} else {
    				success = false;
    			}
            }else{
            	// A failed auto-login also logs out of the chat server if it is logged in, and
            	// then tells the caller's handler through handlerReLoadError.
            	if(EMChat.getInstance().isLoggedIn()){
            		ChatTask.logout();
            	}
            	
            	httpErrorHandler.handlerReLoadError();
            	success = false;
            }         
        } else {
            success = false;
        }
        return success;
    }
    
    public static String getRealUrl(String api){
    	// The short form always resolves against the YML URL type.
    	return getRealUrl(YMLURL.URLTYPE.YML, api);
    }

	/**
     * 获取product实际URL，即一个可以访问的地址
     */
    private static String getRealUrl(YMLURL.URLTYPE urltype, String api) {
    	String url = null;
    	// PASSPORT and YML both resolve to ProductUtils.getProductURL(). A type not matched here
    	// leaves url null, and the result then starts with "null/".
    	switch (urltype) {
		case PASSPORT:
			url = ProductUtils.getProductURL();
			break;
		case YML:
			url = ProductUtils.getProductURL();
			break;
		}
        // The base and the api are joined with a single '/', so a base B and the api
        // "mapi/userinfo/getUserInfo" give "B/mapi/userinfo/getUserInfo".
        return url + "/" + api;
    }
    
    public static String append(CharSequence baseUrl, Map<?, ?> params) {
		String url = baseUrl.toString();
		if (params == null || params.isEmpty())
			return url;
		StringBuilder result = new StringBuilder(url);
		addPathSeparator(url, result);
		addParamPrefix(url, result);
		Map.Entry<?, ?> entry;
		Iterator<?> iterator = params.entrySet().iterator();
		entry = (Map.Entry<?, ?>) iterator.next();
		result.append(entry.getKey().toString());
		result.append('=');
		Object value = entry.getValue();
		if (value != null)
			result.append(value);
		while (iterator.hasNext()) {
			result.append('&');
			entry = (Map.Entry<?, ?>) iterator.next();
			result.append(entry.getKey().toString());
			result.append('=');
			value = entry.getValue();
			if (value != null)
				result.append(value);
		}
		url = result.toString();
		return url;
	}
    
	private static StringBuilder addPathSeparator(String string, StringBuilder url) {
		// Adds '/' only when the last slash is the one right after "://", that is, when the URL
		// has a host but no path yet.
		if (string.indexOf(':') + 2 == string.lastIndexOf('/'))
			url.append('/');
		return url;
	}
	
	private static StringBuilder addParamPrefix(String string, StringBuilder url) {
		// With no '?' the method appends '?'. With a query already present, it appends '&' unless
		// the URL ends with '?' or '&'. So "b?x=1" gets "&", and "b?" gets nothing.
		int queryStart = string.indexOf('?');
		int lastChar = url.length() - 1;
		if (queryStart == -1)
			url.append('?');
		else if (queryStart < lastChar && string.charAt(lastChar) != '&')
			url.append('&');
		return url;
	}
	
}
