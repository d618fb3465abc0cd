/*
 * Sets up one shared Universal Image Loader instance for the app and hands out display options for
 * different kinds of image. The first getInstance call runs the private constructor, which
 * configures the library's global ImageLoader and initialises it with the default options. Later
 * calls reuse that instance. Static getters build DisplayImageOptions on first use and keep them
 * in static fields, so every caller shares the same option objects.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.graphics.Bitmap;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class ImageLoaderFactory {

    // 统一的管理全局图片资源加载和缓存的地方
    // 统一的对全局的图片资源进行加载和缓存配置
    private static ImageLoaderFactory _instance;
    /**
     * Shared by getDefaultImageOption, getDefaultImageOptionWithoutMemory and createDisplayOption.
     * Whichever getter runs first builds it, and the constructor's call guarantees it is set once
     * getInstance has run.
     */
    private static DisplayImageOptions options;
    private File cacheDir; // 缓存的文件路径
    private ImageLoader mImageLoader;
    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions qntOptions = null;
    public static DisplayImageOptions avatarOptionss;
    public static DisplayImageOptions avatarOption;
    /**
     * Placeholder drawable id that avatarOptionss was last built with. A call with a different id
     * rebuilds the options.
     */
    private static int avatarOptionssImage;
    /**
     * Placeholder drawable id that avatarOption was last built with. This slot is separate from
     * avatarOptionssImage.
     */
    private static int avatarOptionImage;
    /**
     * Runs once per process through getInstance. Thread priority is NORM_PRIORITY - 2, which is 5
     * - 2 = 3. The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes, and the memory cache
     * limit is 15,728,640 bytes.
     */
    private ImageLoaderFactory() {
        cacheDir = SDCardUtils.getImageCache();
        mImageLoader = ImageLoader.getInstance();
        final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(App.getInstance().getApplicationContext());
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps one decoded size per image URI in memory, so showing an image larger does not
        // leave a smaller copy cached beside it.
        config.denyCacheImageMultipleSizesInMemory();
        // Also fills the static options field, which is why createDisplayOption returns a non-null
        // value after getInstance.
        config.defaultDisplayImageOptions(getDefaultImageOption());
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.memoryCacheSize(15 * 1024 * 1024);
        // LIFO serves the most recently requested image first, so views that were just bound load
        // before older queued requests.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Synchronized so that two threads cannot both see null and initialise the global loader
     * twice.
     */
    public static synchronized ImageLoaderFactory getInstance() {
        if (_instance == null) {
            _instance = new ImageLoaderFactory();
        }

        return _instance;
    }
    /**
     * Uses one placeholder drawable for loading, empty URI and failure. RGB_565 takes 2 bytes per
     * pixel and has no alpha channel.
     */
    public static DisplayImageOptions getQNTImageOption() {
        if (qntOptions == null) {
            qntOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_load_default) // default placeholder
                    .showImageForEmptyUri(R.drawable.img_load_default)
                    .showImageOnFail(R.drawable.img_load_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return qntOptions;
    }
    /**
     * Rounds corners with radius 10 and follows EXIF orientation. The options are built once and
     * then reused.
     */
    public static DisplayImageOptions getAvatarImageOption() {
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnLoading(R.drawable.default_avatar) // default placeholder
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
        }
        return avatarOptions;
    }
    /**
     * Caches only the options for the last id requested. Calls with A, B, A build three times,
     * while A, A builds once.
     */
    public static DisplayImageOptions getAvatarImageOption(int image) {
        if (avatarOptionss == null || avatarOptionssImage != image) {
            avatarOptionssImage = image;
            avatarOptionss = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnLoading(image) // default placeholder
                    .showImageForEmptyUri(image)
                    .showImageOnFail(image)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
        }
        return avatarOptionss;
    }
    /**
     * Builds the same options as getAvatarImageOption(int) but uses its own cache slot, so callers
     * with different placeholders can each keep theirs without rebuilding.
     */
    public static DisplayImageOptions getAvatarImageOptions(int image) {
        if (avatarOption == null || avatarOptionImage != image) {
            avatarOptionImage = image;
            avatarOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnLoading(image) // default placeholder
                    .showImageForEmptyUri(image)
                    .showImageOnFail(image)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
        }
        return avatarOption;
    }
    /**
     * IN_SAMPLE_INT subsamples large images by an integer factor while decoding, which keeps
     * bitmap memory down.
     */
    public static DisplayImageOptions getDefaultImageOption() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }

        return options;
    }
    /**
     * Shares the options field with getDefaultImageOption, so both return the same object, built
     * by whichever runs first. The settings match that method, including memory caching.
     */
    public static DisplayImageOptions getDefaultImageOptionWithoutMemory() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        return options;
    }


    /**
     * Returns the library singleton captured in the constructor, which has been initialised by the
     * time any instance exists.
     */
    public ImageLoader createImageLoader() {

        return mImageLoader;
    }

    public DisplayImageOptions createDisplayOption() {
        return options;
    }

}
