/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, with a back
 * button, a loading progress bar and a script bridge that opens the phone dialer. The url field
 * links the two lifecycle methods: onBeforeCreate reads it and finishes the activity when it is
 * empty, and onCreate then skips all setup for that case.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    /**
     * Null until onBeforeCreate reads the extra; onCreate relies on it being set by then.
     */
    String url;
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        url=getIntent().getStringExtra("url");
        if(TextUtils.isEmpty(url)){

            finish();
        }
        setContentView(R.layout.activity_web);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有地址时页面已关闭，不再加载
        if(TextUtils.isEmpty(url)){
            return;
        }
        setTitle("关于我们");
        showPreImage();
        setPreButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView mWebView=(WebView) findViewById(R.id.wv_content);
        WebSettings webSettings=mWebView.getSettings();
        final ProgressBar mProgressBar=(ProgressBar) findViewById(R.id.mProgressBar);
        // Stays hidden until the first progress callback below 100.
        mProgressBar.setVisibility(View.GONE);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A value of 100 hides the bar; any other value, such as 40, shows it filled to
                // 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
        webSettings.setJavaScriptEnabled(true);
        if(url.startsWith("http://") || url.startsWith("https://")){
            mWebView.loadUrl(url);
        }
        else{
            mWebView.loadUrl("https://"+url);
        }
        // Page script reaches CallInfo under the name androidCall, for example
        // androidCall.call(number).
        mWebView.addJavascriptInterface(new CallInfo(this), "androidCall");
    }


    public class CallInfo {
        private Context mContext;
        public CallInfo(Context context) {
            mContext = context;
        }
        @JavascriptInterface
        public void call(String num) {
            Intent phoneIntent = new Intent(
                    Intent.ACTION_DIAL, Uri.fromParts("tel", num, null));
            startActivity(phoneIntent);
        }
    }

}
