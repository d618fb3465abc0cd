/*
 * Static image helpers that turn a gallery result or content Uri into a file path, shrink and
 * re-encode pictures, make thumbnails and write bitmaps to cache files. compressImage reads the
 * image bounds first, decodes with a sample size chosen from maxHeight, rotates by the EXIF angle
 * and writes a JPEG to the file FileUtil provides, returning its path. Thumbnails are decoded,
 * then scaled and center-cropped to 120x120, and the getThumbnailAndSave pair hands them to
 * saveBitmap, which writes a PNG into the thumbnail cache. proportionalScaling recycles the bitmap
 * it is given whenever it returns a scaled copy, so callers must use only its result.
 */
package com.obvara.kechengbiao.yimilan.album.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.obvara.kechengbiao.yimilan.common.FanxerBitmapFactory;
import com.obvara.kechengbiao.yimilan.common.FileUtil;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureUtils {

    /**
     * Both saveBitmap overloads put this in front of the file name, so a fileName of "abc" is
     * stored as kedaibiaoabc.png.
     */
    public static final String PIC_PREFIX = "kedaibiao";

    public static final class ExtraKey {
        public static final String IMAGE_VIEW_URL = "image_view_url";
    }

    /**
     * JPEG quality on the 0 to 100 scale that compressAvatarImage passes to compressImage.
     */
    public static final int default_jpegQuality = 80;

    // 私信图片高度为960px
    private static final int maxIMPicHeight = 960;

    // 私信图片压缩后的质量
    private static final int im_jpegQuality = 50;


    public static final int maxImageHeight = 1280;

    /**
     * Limit in pixels that compressAvatarImage gives compressImage; it bounds the longer side, so
     * for a landscape picture it limits width.
     */
    public static final int maxAvatarHeight = 640;

    /**
     * 证件照图片高度为320px
     */
    private static final int maxIDPicHeight = 320;

    /**
     * 群头像图片高度为100px
     */
    private static final int maxGroupPicHeight = 100;



    /**
     * BitmapFactory进行位图的decode的时候会根据手机硬件上申请最大内存造成溢出，先把图片缩小后再缩放
     * 
     * @param filepath
     * @param jpegQuality [1, 100]
     * @param maxHeight
     * @return
     */
    public static String compressImage(String filepath, int jpegQuality, int maxHeight) {
        // A null or empty path returns null before any decoding.
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        // 先用大致的图片尺寸去decode文件，然后再做细微调整后进行decode
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 先只取图片大小，不把图片decode到内存
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds is set, so this call asks only for the size; the scale below reads
        // options.outWidth and outHeight after it.
        FanxerBitmapFactory.decodeFile(filepath, options);

        // 存放压缩后的图片的变量
        Bitmap bitmap = null;

        // 计算需要缩放的比例
        int scale = 1;
        // The longer side sets the divisor. Example: 4000x3000 with maxHeight 1280 gives
        // round(4000/1280.0) = round(3.125) = 3, while 600x400 gives round(0.47) = 0.
        if (options.outHeight >= options.outWidth) {
            scale = Math.round(options.outHeight / (float) maxHeight);
        } else {
            scale = Math.round(options.outWidth / (float) maxHeight);
        }
        // A zero scale happens when the longer side is under half of maxHeight, and inSampleSize 1
        // then decodes at full size. Both branches clear inJustDecodeBounds so this decode returns
        // pixels. The scale is only a rounded sampling hint, so 1900 px against 1280 rounds to 1
        // and the image stays 1900 px.
        if (scale < 1) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            bitmap = FanxerBitmapFactory.decodeFile(filepath, options);
        } else {
            // 计算后的图片buffer
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            bitmap = FanxerBitmapFactory.decodeFile(filepath, options);
        }

        // A failed decode returns null before any output file is touched.
        if (bitmap == null) {
            return null;
        }

        // Output goes to the file FileUtil.getImageFilePath returns, and that file must already
        // exist; otherwise the result is null.
        File imagFile = FileUtil.getImageFilePath();
        if (imagFile == null || !imagFile.exists()) {
            return null;
        }

        try {
            // 读取图片实际方向，校正图片
            int nDegress = FileUtil.getExifOrientation(filepath);
            Matrix m = new Matrix();
            m.postRotate(nDegress);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

            // FileOutputStream replaces any earlier contents of imagFile; the buffered stream is
            // flushed and closed before the path is returned.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imagFile));
            resizeBmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bos);
            bos.flush();
            bos.close();
            // 释放位图
            resizeBmp.recycle();
            resizeBmp = null;

        } catch (IOException e) {
            imagFile.delete();
            return null;
        } finally {
            // Recycling here frees the decoded pixels on both the success and failure paths; only
            // the output file remains.
            if (null != bitmap) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        return imagFile.getAbsolutePath();
    }

    /**
     * Shrinks a bitmap to fit maxWidth and maxHeight while keeping its aspect ratio, scaling
     * without filtering. A bound of 0 or less skips that side, and synchronized makes concurrent
     * calls take turns on the class lock. Example: 2000x1500 with maxWidth 1000 and maxHeight 600
     * becomes 1000x750 after the width pass and 800x600 after the height pass.
     */
    public static synchronized Bitmap proportionalScaling(Bitmap bmp, int maxHeight, int maxWidth) {

        // A null or already recycled bitmap gives null.
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        int curHeight = bmp.getHeight();
        int curWidth = bmp.getWidth();

        // The test is strict: a bitmap exactly at a bound goes on, but both passes compare with >
        // so it comes back unchanged at the end.
        if (curHeight < maxHeight && curWidth < maxWidth) {
            return bmp;
        }
        Bitmap newBitmap = null;

        if (maxWidth > 0) {
            if (curWidth > maxWidth) {
                if (!bmp.isRecycled()) {
                    int newW = maxWidth;
                    // scale is old width over new width; 2000/1000 = 2.0 turns height 1500 into
                    // floor(750.0) = 750, and flooring keeps the height from rounding up past the
                    // proportion.
                    double scale = ((double) curWidth) / newW;
                    int newH = (int) Math.floor(((double) curHeight) / scale);
                    newBitmap = Bitmap.createScaledBitmap(bmp, newW, newH, false);
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    // Tracking the new size makes the height pass measure the shrunk copy, not the
                    // original.
                    curWidth = newW;
                    curHeight = newH;
                }
            }
        }
        
        if (maxHeight > 0) {
            if (curHeight > maxHeight) {
                // If the width pass already ran, its result is scaled here so the height also fits
                // maxHeight.
                Bitmap src = newBitmap != null ? newBitmap : bmp;
                if (!src.isRecycled()) {
                    // Same rule on height: 750/600 = 1.25 turns width 1000 into floor(800.0) =
                    // 800, and the intermediate copy is recycled once replaced.
                    int newH = maxHeight;
                    double scale = ((double) curHeight) / newH;
                    int newW = (int) Math.floor(((double) curWidth) / scale);
                    newBitmap = Bitmap.createScaledBitmap(src, newW, newH, false);
                    if (!src.isRecycled()) {
                        src.recycle();
                    }
                }
            }
        }

        // When either pass ran, the original is recycled if still alive and the newest copy is
        // returned.
        if (newBitmap != null) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            bmp = newBitmap;
        }

        return bmp;
    }

    /**
     * 读取图片属性：旋转的角度
     * 
     * @return Degree 旋转的角度
     */
    private static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }
    
    /**
     * 获取图片路径
     * 
     * @param activity
     * @param data
     * @return
     */
    public static String getImageUrlFromActivityResult(Activity activity, Intent data) {
        String imgPath = null;
        // The chosen picture's Uri is first looked up in the MediaStore DATA column; the activity
        // manages the cursor from managedQuery, so it is not closed here.
        Uri photoUri = data.getData();
        boolean bFindPath = false;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor actualimagecursor = activity.managedQuery(photoUri, proj, null, null, null);
        // When the query finds a row, the answer comes from it alone: an empty path or a missing
        // file returns null without trying the file-scheme fallback.
        if (actualimagecursor != null && actualimagecursor.getCount() != 0) {
            int actualIndex = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            imgPath = actualimagecursor.getString(actualIndex);
            if (TextUtils.isEmpty(imgPath)) {
                return null;
            }
            File file = new File(imgPath);
            if (file == null || !file.exists()) {
                return null;
            }
            return imgPath;
        }

        // Fallback for file: Uris with no MediaStore row; the path is accepted only if the file
        // exists, otherwise the method ends with null.
        if (photoUri.getScheme().equals("file")) {
            imgPath = photoUri.getPath();
            File file = new File(imgPath);
            if (file == null || file.exists() == false) {
                bFindPath = false;
            } else {
                bFindPath = true;
            }
        }
        if (bFindPath == false) {
        } else {
            return imgPath;
        }

        return null;
    }

    /**
     * Inserts "/small" just before the last slash, so a/b/c.jpg becomes a/b/small/c.jpg. A url
     * with no slash makes insert at -1 throw, and a null url throws too; both are caught and the
     * url comes back unchanged.
     */
    public static String getSmallPictureUrl(String url) {
        try {
            StringBuffer tempUrl = new StringBuffer(url);
            String small = "/small";
            tempUrl.insert(url.lastIndexOf("/"), small);
            url = tempUrl.toString();
        } catch (Exception e) {
        }

        return url;
    }

    /**
     * Same insertion with "/middle": a/b/c.jpg becomes a/b/middle/c.jpg, and any failure returns
     * the input unchanged.
     */
    public static String getMiddlePictureUrl(String url) {
        try {
            StringBuffer tempUrl = new StringBuffer(url);
            String middle = "/middle";
            tempUrl.insert(url.lastIndexOf("/"), middle);
            url = tempUrl.toString();
        } catch (Exception e) {
        }

        return url;
    }
    /**
     * Decodes the whole file at full size, then ThumbnailUtils scales and center-crops it to
     * 120x120.
     */
    public static Bitmap getThumbnail(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return ThumbnailUtils.extractThumbnail(bitmap, 120, 120);
    }

    public static String getThumbnail(Bitmap bitmap) {
        return null;
    }

    /**
     * 获取缩略图
     * 
     * @param imagePath 原图路径
     * @return
     */
    public static Bitmap getThumbnail2(String imagePath) {
        // inSampleSize 2 halves each side, so 4000x3000 decodes as 2000x1500 with a quarter of the
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2; // width，hight设为原来的二分之一
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 存储图片，并创建预览
     * 
     * @param bitmap
     * @param fileName 图片文件名
     * @return 缩略图路径，若生成失败直接返回null
     * @throws IOException
     */
    public static String saveThumbBitmap(Bitmap bitmap, String fileName) throws IOException {
        FileOutputStream fOut = null;
        // fileName is used as given, with no prefix or extension. createNewFile sits outside the
        // try, so its IOException reaches the caller, while write failures inside the try return
        // null; PNG is lossless and ignores the quality argument.
        File file = new File(SDCardUtils.getImageThumbCache(), fileName);
        file.createNewFile();
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            fOut.close();
        }
        return file.getAbsolutePath();

    }

    /**
     * 存储图片，并创建预览
     * 
     * @param bitmap
     * @param fileName 图片名称，不含后缀名
     * @return 缩略图路径，若生成失败直接返回null
     * @throws IOException
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        FileOutputStream fOut = null;
        // Unlike the other two savers, this one writes to the image cache, naming the file
        // PIC_PREFIX + fileName + ".png".
        File file = new File(SDCardUtils.getImageCache(), PIC_PREFIX + fileName + ".png");
        file.createNewFile();
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            fOut.close();
        }
        return file.getAbsolutePath();

    }

    /**
     * 传入的bitmap由外面负责释放
     * 
     * @param bitmap
     * @throws IOException
     */
    public static String saveBitmap(Bitmap bitmap) throws IOException {
        FileOutputStream fOut = null;
        // The name comes from the current millisecond, so two saves in the same millisecond share
        // a file and the later one overwrites the earlier.
        File file = new File(SDCardUtils.getImageThumbCache(), PIC_PREFIX + System.currentTimeMillis() + ".png");
        file.createNewFile();
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            fOut.close();
        }
        return file.getAbsolutePath();

    }

    /**
     * 新版本获取缩略图片
     * 
     * @param context
     * @param imageUri
     * @return
     */
    public static Bitmap getThumbnail(Context context, Uri imageUri) {
        Bitmap thumbBitmap = null;
        ContentResolver cr = context.getContentResolver();
        try {
            // The whole stream is read into memory by readStream, which also closes it, then
            // decoded with default options; any exception is printed and null is returned.
            InputStream istream = cr.openInputStream(imageUri);
            byte[] bytes = readStream(istream);
            Bitmap bitmap = getPicFromBytes(bytes, null);
            thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbBitmap;
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri)
            return null;
        // A null scheme is treated as a plain path, content Uris query the DATA column, and any
        // other scheme yields null.
        final String scheme = uri.getScheme();
        // Logs the uri, its path and its scheme at error level on every call.
        Log.e("img_Url", uri.toString());
        Log.e("img_Url.getPath", String.valueOf(uri.getPath()));
        Log.e("img_Url.getPath.scheme", String.valueOf(scheme));
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the first row's DATA column is read; no rows or a missing column (index -1)
            // leave null, and the cursor is closed here.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 根据Uri生成缩略图并保存
     * 
     * @return 缩略图路径
     * @throws IOException
     */
    public static String getThumbnailAndSave(Context context, Uri imageUri) throws IOException {
        // Writes the thumbnail through saveBitmap(Bitmap), so it lands in the thumbnail cache
        // under a timestamp name; null means no thumbnail could be made.
        Bitmap thumb = getThumbnail(context, imageUri);
        if (thumb == null) {
            return null;
        }
        return saveBitmap(thumb);
    }

    public static String getThumbnailAndSave(String imageUrl) throws IOException {
        // Same steps for a file path, through getThumbnail(String).
        Bitmap thumb = getThumbnail(imageUrl);
        if (thumb == null) {
            return null;
        }
        return saveBitmap(thumb);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so an empty stream gives a zero-length
     * array; the input stream is closed too, so callers must not read it afterwards.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * 压缩头像图片
     * 
     * @param filepath
     * @return
     */
    public static String compressAvatarImage(String filepath) {
        // Avatars are written as quality-80 JPEGs, subsampled toward a longer side of about 640
        // pixels.
        return compressImage(filepath, PictureUtils.default_jpegQuality, PictureUtils.maxAvatarHeight);
    }
    /**
     * 取得图片数据
     * 
     * @param source
     * @param options
     * @return
     */
    public static Bitmap getPicFromBytes(byte[] source, BitmapFactory.Options options) {
        // A null source gives null; null options mean default decoding, otherwise the caller's
        // options, such as a sample size, are passed through.
        if (source != null) {
            if (options != null) {
                return BitmapFactory.decodeByteArray(source, 0, source.length, options);
            } else {
                return BitmapFactory.decodeByteArray(source, 0, source.length);
            }
        } else {
            return null;
        }
    }
}
