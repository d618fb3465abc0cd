/*
 * Builds storage paths for the app's cache subfolders and for a shared data folder, caching each
 * path in a static field on first use. The storage root is the primary external storage when it is
 * mounted. Otherwise it is a writable dev_mount directory listed in vold.fstab that accepts a test
 * folder. The image, voice and thumbnail paths derive from the cache path. The File getters create
 * their directories with mkdirs before returning them.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.os.Environment;
import android.util.Log;

import com.obvara.kechengbiao.yimilan.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SDCardUtils {
    public static final String PIC_PREFIX = "kedaibiao";

    /**
     * These are set once and never reset, so storage changes after the first call are not
     * reflected.
     */
    private static String cachePath = null;
    private static String image_cache = null;
    private static String voice_cache = null;
    private static String image_thumb_cache = null;
    private static String dataPath = null;

    public static File getImageCache() {
        File file = null;
        if (getImagePath() != null) {
            file = new File(getImagePath());
            // The mkdirs result is ignored, so the returned File may not exist if creation failed.
            file.mkdirs();
        }

        return file;
    }

    public static File getImageThumbCache() {
        File file = null;
        if (getImagePath() != null) {
            // The thumbnail folder is built directly from the cache path, as a sibling of the
            // image folder.
            file = new File(getCachePath() + "/thumb");
            file.mkdirs();
        }

        return file;
    }

    public static File getVoiceCache() {
        File file = null;
        if (getVoicePath() != null) {
            file = new File(getVoicePath());
            file.mkdirs();
        }

        return file;
    }

    public static File getCache() {
        File file = null;
        if (getCachePath() != null) {
            file = new File(getCachePath());
            file.mkdirs();
        }
        return file;
    }

    public static String getImagePath() {
        // getCachePath always returns a concatenated string, never null, so this path is fixed on
        // the first call.
        if (image_cache == null && getCachePath() != null) {
            image_cache = getCachePath() + "/image";
        }

        Log.e("cache_image", image_cache);

        return image_cache;
    }

    public static String getVoicePath() {
        if (voice_cache == null && getCachePath() != null) {
            voice_cache = getCachePath() + "/voice";
        }

        Log.e("cache_voice", voice_cache);

        return voice_cache;
    }

    public static String getThumbPath() {
        if (image_thumb_cache == null && getCachePath() != null) {
            image_thumb_cache = getCachePath() + "/thumb";
        }

        Log.e("cache_thumb", image_thumb_cache);

        return image_thumb_cache;
    }

    public static String getCachePath() {
        if (cachePath == null) {
            String sdcard = SDCardUtils.getExternalSdCardPath();
            // For example, root /storage/emulated/0 and package a.b give
            // /storage/emulated/0/Android/data/a.b/cache.
            cachePath = sdcard + "/Android/data/" + App.getInstance().getPackageName() + "/cache";
        }

        Log.e("APP_CACHE_PATH", cachePath);

        return cachePath;
    }

    public static String getDataPath() {
        // Unlike the cache path, this stops at the shared Android/data folder, which is where
        // QNTLicenseUtils looks for its license file.
        if (dataPath == null) {
            String sdcard = SDCardUtils.getExternalSdCardPath();
            dataPath = sdcard + "/Android/data/";
        }

        Log.e("APP_CACHE_PATH", dataPath);

        return dataPath;
    }

    // 读取外置SD卡路径

    /**
     * Returns the external storage path if it is mounted; otherwise tries the
     * dev_mount entries of /system/etc/vold.fstab and keeps the last writable one.
     *
     * @return the storage path, or null if none was found
     */
    public static String getExternalSdCardPath() {

        // A mounted primary storage wins outright; vold.fstab is only read when it is not mounted.
        if (SDCardUtils.isMountedExternal()) {
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return path.getAbsolutePath();
        } else {


            String sdPath = null;
            ArrayList<String> list = getDevMountList();

            // Each directory that passes the test overwrites sdPath, so the last one wins. A later
            // writable directory whose test folder cannot be created resets sdPath to null, even
            // if an earlier entry passed.
            for (String aList : list) {
                File f = new File(aList);
                if (!f.isDirectory()) {
                    // Skip, it's not a folder
                } else if (!f.canWrite()) {
                    // Skip, we can't write
                } else {
                    // Test
                    sdPath = f.getAbsolutePath();

                    // A timestamped name avoids clashing with an existing folder. Creating and
                    // deleting it proves the directory really accepts writes, beyond what canWrite
                    // reports.
                    SimpleDateFormat fileDate = new SimpleDateFormat("ddMMyyyy_HHmmss");
                    String subFolder = "test_" + fileDate.format(new Date());
                    File fileTest = new File(sdPath, subFolder);

                    if (fileTest.mkdirs()) {
                        fileTest.delete();
                    } else {
                        sdPath = null;
                    }
                }

            }

            if (sdPath != null) {
                File path = new File(sdPath);
                return path.getAbsolutePath();
            } else {
                return null;
            }
        }
    }

    /**
     * Collects the mount-point field of each dev_mount line in vold.fstab. Returns an empty list
     * when the file is missing.
     */
    private static ArrayList<String> getDevMountList() {
        ArrayList<String> out = new ArrayList<>();

        File file = new File("/system/etc/vold.fstab");
        if (file.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                if (fr != null) {
                    br = new BufferedReader(fr);
                    String line = br.readLine();
                    while (line != null) {
                        if (line.startsWith("dev_mount")) {
                            // Splitting on single whitespace characters means repeated spaces
                            // yield empty fields, which the blank check then drops. For "dev_mount
                            // sdcard /mnt/sdcard auto", index 2 is /mnt/sdcard.
                            String[] lineElements = line.split("\\s");
                            String element = lineElements[2];

                            if (StringUtils.isNotBlank(element)) {
                                out.add(element);
                            }
                        }
                        line = br.readLine();
                    }
                }
            } catch (Exception e) {
                // Any failure, including a line with fewer than three fields, stops reading but
                // keeps the entries already collected.
                e.printStackTrace();
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

    /**
     * 是否有外置的sd卡
     */
    public static boolean isMountedExternal() {
        // Only the MEDIA_MOUNTED state counts, so read-only storage reports a different state and
        // returns false.
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

}
