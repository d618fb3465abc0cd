/*
 * Wraps question content in a minimal UTF-8 HTML page sized to the device width. The page loads
 * MathJax from MATHJAX_URL with the TeX-AMS-MML_HTMLorMML config so a web view can typeset its
 * formulas. Null content gives an empty body.
 */
package com.obvara.kechengbiao.yimilan.common;

/**
 * 含公式的题目内容：包成一页加载 MathJax 的 HTML
 */
public class MathJaxUtils {
    private static final String MATHJAX_URL = "https://cdnjs.cloudflare.com/ajax/libs/mathjax/2.7.9/MathJax.js?config=TeX-AMS-MML_HTMLorMML";

    public static String getMathHtml(String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<script type=\"text/javascript\" src=\"" + MATHJAX_URL + "\"></script>"
                + "</head><body>" + (content == null ? "" : content) + "</body></html>";
    }
}
