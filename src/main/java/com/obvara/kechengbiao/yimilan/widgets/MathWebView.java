package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.obvara.kechengbiao.yimilan.common.MathJaxUtils;

/**
 * WebView for question HTML. After setHasFormula(true) the HTML loaded next is put in a page that
 * typesets its formulas with MathJax (MathJaxUtils.getMathHtml), unless it is a whole page already.
 */
public class MathWebView extends WebView {

    private boolean hasFormula = false;

    public MathWebView(Context context) {
        super(context);
    }

    public MathWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MathWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHasFormula(boolean hasFormula) {
        this.hasFormula = hasFormula;
        if (hasFormula) {
            // MathJax needs JavaScript. Setting false later leaves it on.
            getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        // "<html" is matched in any case and marks a whole page, which is loaded as given. Null
        // data is passed through. Only loadDataWithBaseURL is wrapped.
        if (hasFormula && data != null && !data.toLowerCase().contains("<html")) {
            data = MathJaxUtils.getMathHtml(data);
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
