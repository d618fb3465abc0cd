/*
 * Image entry with a url and integer h and w values.
 */
package com.obvara.kechengbiao.yimilan.entity;

public class SplashPhoto {
    public String url;
    public int h;
    public int w;
}
