/*
 * Captures what one or two activity windows show into a single bitmap, cuts off a top band made of
 * the status bar height plus 46 dp, and writes the result as a PNG file, returning whether the
 * write finished. Each method turns on the window decor view's drawing cache, reads it, draws it
 * shifted upward onto a new ARGB_4444 bitmap, and then turns the cache off again. An exception
 * while opening or compressing the file is printed and makes the method return false.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.obvara.kechengbiao.yimilan.App;

import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class ScreenUtils {
	/**
	 * Both windows are drawn onto the same canvas at the same offset, so the second activity's
	 * pixels cover the first one's wherever they overlap. The output size is taken only from the
	 * first activity's cache.
	 */
	public static boolean cropScreen(Activity calDropRateAct, Activity chooseBookAct,
			String outputFileName) {
		boolean isSuccess = false;
		View rootFrame = calDropRateAct.getWindow().getDecorView();
		rootFrame.setDrawingCacheEnabled(true);
		rootFrame.buildDrawingCache();
		Bitmap topBitmap = rootFrame.getDrawingCache();

		Rect frame = new Rect();
		rootFrame.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// Worked example: with frame.top = 60 px and dip2px returning 138 for 46 dp, the offset is
		// 198. A 1920 px tall cache then gives a 1722 px tall bitmap.
		statusBarHeight += DensityUtil.dip2px(App.getInstance(), 46);
		Bitmap bm = Bitmap.createBitmap(topBitmap.getWidth(),
				topBitmap.getHeight() - statusBarHeight,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bm);
		Paint paint = new Paint();
		// The negative y offset moves the source up, so its top rows fall outside the canvas and
		// are dropped.
		canvas.drawBitmap(topBitmap, 0, -statusBarHeight, paint);
		// 释放bitmap资源
		topBitmap.recycle();
		// The first window's cache is released here, before the second window's cache is built.
		rootFrame.setDrawingCacheEnabled(false);

		rootFrame = chooseBookAct.getWindow().getDecorView();
		rootFrame.setDrawingCacheEnabled(true);
		rootFrame.buildDrawingCache();
		Bitmap selectBitmap = rootFrame.getDrawingCache();

		canvas.drawBitmap(selectBitmap, 0, -statusBarHeight, paint);

		selectBitmap.recycle();
		rootFrame.setDrawingCacheEnabled(false);

		if (bm != null) {
			System.out.println("bitmap got!");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(outputFileName);

				// PNG is lossless, so the quality argument of 100 does not change the output.
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				System.out.println("file " + outputFileName + "output done.");
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so it is released even when compress throws. A
				// failure while closing is only printed and leaves the result unchanged.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
			bm.recycle();
		} else {
			System.out.println("bitmap is NULL !");
		}
		return isSuccess;
	}

	/**
	 * Single-window form of the same crop, using the same offset rule. Here the cache bitmap and
	 * the cropped bitmap are both recycled only after the file has been written.
	 */
	public static boolean cropScreen2(Activity calDropRateAct, String outputFileName) {
		boolean isSuccess = false;
		View rootFrame = calDropRateAct.getWindow().getDecorView();
		rootFrame.setDrawingCacheEnabled(true);
		rootFrame.buildDrawingCache();
		Bitmap bitmap = rootFrame.getDrawingCache();

		Rect frame = new Rect();
		rootFrame.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		statusBarHeight += DensityUtil.dip2px(App.getInstance(), 46);
		Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight() - statusBarHeight,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bm);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, -statusBarHeight, paint);
		rootFrame.setDrawingCacheEnabled(false);
		if (bm != null) {
			System.out.println("bitmap got!");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(outputFileName);

				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				System.out.println("file " + outputFileName + "output done.");
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		} else {
			System.out.println("bitmap is NULL !");
		}
		rootFrame.setDrawingCacheEnabled(false);
		bitmap.recycle();
		bm.recycle();

		return isSuccess;
	}

}
