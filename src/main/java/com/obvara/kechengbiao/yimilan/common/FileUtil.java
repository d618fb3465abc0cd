/*
 * Creates new picture files in the image cache directory from SDCardUtils, and reads how far a
 * JPEG's EXIF data says it is rotated.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 图片文件工具
 */
public class FileUtil {
    /**
     * 在图片缓存目录下新建一个空文件；失败返回 null
     */
    public static File getImageFilePath() {
        File dir = SDCardUtils.getImageCache();
        if (dir == null) {
            return null;
        }
        // Names are PIC_PREFIX + "_" + current milliseconds + ".jpg". Two calls in the same
        // millisecond give the same name.
        File file = new File(dir, SDCardUtils.PIC_PREFIX + "_" + System.currentTimeMillis() + ".jpg");
        try {
            // An existing file with that name is returned as well; null comes only from a failed
            // create.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 图片 EXIF 中记录的旋转角度
     */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag counts as normal. Mirrored or transposed orientations also
            // return 0; only the three pure rotations map to degrees.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
