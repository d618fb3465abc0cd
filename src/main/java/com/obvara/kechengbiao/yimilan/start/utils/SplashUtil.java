/*
 * Downloads a school's logo and best-fitting splash image from the URLs that PreferenceUtil saved,
 * and finds images that are already on disk. loadSplash reads the saved SplashInfo, downloads the
 * logo and then the splash image, and records each file path back through PreferenceUtil.
 * getShowPhoto later returns the saved splash path only while that file still exists. loadSplash
 * does nothing when no splash data was saved for the school.
 */
package com.obvara.kechengbiao.yimilan.start.utils;

import android.text.TextUtils;
import android.util.Log;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.entity.SplashInfo;
import com.obvara.kechengbiao.yimilan.entity.SplashPhoto;

import java.io.File;

public class SplashUtil {

	/** 全能通的学校id */
	public static final String QUANNAOTONG_SCHOOLID = "308899";

	/**
	 * 图片缓存目录中存在该文件时返回其绝对路径，否则返回null
	 */
  public static String findSplashPhotoPath(String name) {
	// Looks in the image cache directory, whereas the two loaders below write into the image path
	// directory.
	File file = new File(SDCardUtils.getImageCache(), name);
	if (file.exists()) {
	  return file.getAbsolutePath();
	} else {
	  return null;
	}
  }

  /**
   * @Title: 获取启动页图片
   */
  public static String getShowPhoto(String schoolId) {
    String path = PreferenceUtil.getSplashPhotoPath(schoolId);
    // A saved path whose file has since been removed yields null.
    if (!TextUtils.isEmpty(path)) {
      File file = new File(path);
      if (file.exists()) {
        return file.getAbsolutePath();
      }
    }
    return null;
  }

  /**
   * @Title: 进行启动页图片和其他school的LOGO下载
   */
  public static void loadSplash(String schoolId) {
    SplashInfo info = PreferenceUtil.getSplashInfo(schoolId);
    if (info != null) {
      // getSplashInfo leaves schoolId unset, but both loaders build file names and preference keys
      // from it.
      info.setSchoolId(schoolId);
      Log.e("logo", "start");
      loadOtherLogo(info);
      Log.e("logoPage", "start");
      loadSplashPhoto(info);
    }
  }

  /**
   * @Title: 下载其他学校的logo
   */
  private static void loadOtherLogo(SplashInfo info) {
    String url = info.getLogo();
    String schoolId = info.getSchoolId();
    if (!TextUtils.isEmpty(url)) {
      // The name is the school id plus the last URL segment, so school 12 with a URL ending
      // "/logo.png" gives "12_logo.png"; any file of that name is deleted before the new download.
      String name = schoolId + "_" + url.substring(url.lastIndexOf("/") + 1);
      File file = new File(SDCardUtils.getImagePath(), name);
      if (file.exists()) {
        file.delete();
      }
      file.getParentFile().mkdirs();
      HttpClientUtils.downloadFile(url, file);
      Log.e("logo", "success");
      PreferenceUtil.saveOtherLogoPath(schoolId, file.getAbsolutePath());
    }
  }

  /**
   * @Title: 下载启动页
   */
  private static void loadSplashPhoto(SplashInfo info) {
    String _info = info.getSplashPage();
    String schoolId = info.getSchoolId();
    if (!TextUtils.isEmpty(_info)) {
      // 每项格式为 "宽x高|url"，以逗号分隔
      String[] pages = _info.split(",");
      if (pages.length > 0) {
        // p is the index of the chosen entry, with -1 meaning none chosen yet; po is the chosen
        // entry's width/height ratio.
        int p = -1;
        float po = 0;

        int WIN_WIDTH = App.getScreenWidth();
        int WIN_HEIGHT = App.getScreenHeight();

        float WIN_BILI = WIN_WIDTH * 1.0F / WIN_HEIGHT;

        SplashPhoto info_ = new SplashPhoto();
        for (int i = 0; i < pages.length; i++) {
          if (!TextUtils.isEmpty(pages[i])) {
            // Each entry must contain "x" before "|", with integer width and height; "720x1280|u"
            // gives w=720, h=1280, and the URL is everything after "|".
            int x = pages[i].indexOf("x");
            int y = pages[i].indexOf("|");
            String width = pages[i].substring(0, x);
            String height = pages[i].substring(x + 1, y);
            int w = Integer.valueOf(width);
            int h = Integer.valueOf(height);

            String url = pages[i].substring(y + 1);
            if (!TextUtils.isEmpty(url)) {

              // An exact screen-size match wins and ends the loop; otherwise the closest ratio is
              // kept. On a 1080x1920 screen (ratio 0.5625), entries 1080x1800 (0.6, difference
              // 0.0375) and 720x1280 (0.5625, difference 0) give 720x1280. Because the test uses a
              // strict "<", a tie keeps the earlier entry.
              if (w == WIN_WIDTH && h == WIN_HEIGHT) {
                p = i;
                info_.w = w;
                info_.h = h;
                info_.url = url;
                Log.e("photo", w + "_" + h);
                break;
              } else {
                // 没有完全匹配的尺寸时，选宽高比最接近屏幕的
                float bili = w * 1.0F / h;
                if (p == -1) {
                  p = i;
                  po = bili;
                  info_.w = w;
                  info_.h = h;
                  info_.url = url;
                  Log.e("photo" + po, w + "_" + h);
                } else if (Math.abs(WIN_BILI - bili) < Math.abs(WIN_BILI - po)) {
                  p = i;
                  po = bili;
                  info_.w = w;
                  info_.h = h;
                  info_.url = url;
                  Log.e("photo" + po, w + "_" + h);
                }
              }

            }
          }
        }

        if (p <= pages.length && p >= 0 && !TextUtils.isEmpty(info_.url)) {
          // The name joins the school id, width, height and current millis, then the extension
          // taken from the URL's last ".", as in "12_720_1280_<millis>.jpg", so each download gets
          // a new file name.
          String name = schoolId + "_" + info_.w + "_" + info_.h + "_" + System.currentTimeMillis() + info_.url.substring(info_.url.lastIndexOf("."));
          File file = new File(SDCardUtils.getImagePath(), name);
          if (file.exists()) {
            file.delete();
          }
          HttpClientUtils.downloadFile(info_.url, file);
          PreferenceUtil.saveSplashPhotoPath(schoolId, file.getAbsolutePath());
          Log.e("logoPage", "success");
        }
      }
    }
  }

}
