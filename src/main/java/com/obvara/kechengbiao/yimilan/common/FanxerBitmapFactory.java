/*
 * Decodes bitmaps through Android's BitmapFactory, always setting inPurgeable on the Options
 * first, whether the source is a resource, a file path, a stream or a byte array. The avatar
 * method decodes twice: the first pass reads only the image size, and the second picks a
 * whole-number sample size so the longer side comes out near 120 pixels.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.InputStream;

public class FanxerBitmapFactory {

	/**
	 * The target length in pixels for the longer side of a decoded avatar; decodeFileForAvatar
	 * divides by it to get inSampleSize.
	 */
	private static final int MAX_AVATAR_SIZE = 120;

	public static Bitmap decodeResource(Resources res, int resId) {
		Options opts = new Options();
		opts.inPurgeable = true;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	public static Bitmap decodeFile(String pathName) {
		Options opts = new Options();
		opts.inPurgeable = true;
		return BitmapFactory.decodeFile(pathName, opts);
	}
	
	public static Bitmap decodeStream(InputStream is) {
		Options opts = new Options();
		opts.inPurgeable = true;
		return BitmapFactory.decodeStream(is, null, opts);
	}
	
	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		Options opts = new Options();
		opts.inPurgeable = true;
		return BitmapFactory.decodeByteArray(data, offset, length, opts);
	}

	/**
	 * The object argument is not passed on; null is always given as the padding rectangle.
	 */
	public static Bitmap decodeStream(InputStream inputStream, Object object, Options opts) {
		// The caller's Options object is changed in place, because inPurgeable is forced to true;
		// a null one is replaced by a fresh instance.
		if (opts == null) {
			opts = new Options();
		}
		opts.inPurgeable = true;
		return BitmapFactory.decodeStream(inputStream, null, opts);
	}

	public static Bitmap decodeFile(String targetFileName, Options opts) {
		if (opts == null) {
			opts = new Options();
		}
		opts.inPurgeable = true;
		return BitmapFactory.decodeFile(targetFileName, opts);
	}

	public static Bitmap decodeResource(Resources resources, int id, Options opts) {
		if (opts == null) {
			opts = new Options();

		}
		opts.inPurgeable = true;
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	/**
	 * 解析头像，进行合理的压缩
	 */
	public static Bitmap decodeFileForAvatar(String filePath) {
		Options opts = new Options();
		opts.inPurgeable = true;
		// With inJustDecodeBounds set, this decode returns no bitmap and only fills outHeight and
		// outWidth.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		int height = opts.outHeight;
		int width = opts.outWidth;

		// This must be cleared before the second decode, or that decode would also return no
		// pixels.
		opts.inJustDecodeBounds = false;
		// The divisor comes from the longer side. For a 500x300 image, 500/120 gives inSampleSize
		// 4; for a 200x150 image it gives 1. Integer division rounds down, and an image of 120
		// pixels or less keeps the default of 1.
		if (height > width) {
			if (height > MAX_AVATAR_SIZE) {
				opts.inSampleSize = height / MAX_AVATAR_SIZE;
			}
		} else { // 宽的比较大
			if (width > MAX_AVATAR_SIZE) {
				opts.inSampleSize = width / MAX_AVATAR_SIZE;
			}
		}
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
