/*
 * Shows the image at uri in imageView through the loader ImageLoaderFactory creates, with no extra
 * options.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.widget.ImageView;

/**
 * 学校 logo 显示
 */
public class LogoUtils {
    public static void load(String uri, ImageView imageView) {
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(uri, imageView);
    }
}
