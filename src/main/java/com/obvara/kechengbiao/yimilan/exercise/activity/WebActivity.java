package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;

/**
 * Shows the web page given in the extra "url"; the toolbar shows the extra "title", or the
 * page's own title when none is given.
 */
public class WebActivity extends BaseActivity {
    String url;
    String title;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Without an address the screen asks to finish. onCreate then returns right after
        // super.onCreate, so nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        showPreImage();
        setPreImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView mWebView = (WebView) findViewById(R.id.wv_content);
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        // The bar stays hidden until the first progress report below 100.
        mProgressBar.setVisibility(View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar goes away. Any other value shows the bar filled to that percent,
                // so 40 gives a bar at 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page's own title is used only when no title extra was given, and a null
                // title is ignored.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    setTitle(pageTitle);
                }
            }
        });
        if (url.startsWith("http")) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl("https://" + url);
        }
    }
}
