/*
 * Full-screen pager of zoomable images, taking its full URLs, thumbnail URLs and starting URL from
 * the launching Intent. onCreate reads the extras and closes the screen at once when no URL array
 * arrives. Otherwise it builds the pager, jumps to the page whose URL matches the starting one and
 * attaches the circle indicator. Each page first shows its thumbnail, loaded synchronously, then
 * loads the full image over it while a spinner shows; a single tap on any image closes the screen.
 * Pages made by the adapter are kept in imageViews, so destroyItem can remove the same view it
 * added.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZoomImageViewActivity extends BaseActivity {

    HackyViewPager viewPager;

    PageIndicator mIndicator;

    ProgressWheel progressWheel;

    /**
     * One slot per full URL; staying null signals that there is nothing to show.
     */
    private View[] imageViews = null;

    private String[] imageUrl = null;
    private String[] thumbUrl = null;

    private String defaultImageUrl = null;

    /**
     * Index of the page matching defaultImageUrl, or -1 when none matched.
     */
    int defaultIndex = -1;

    private int lastIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        progressWheel = new ProgressWheel(this);
        initData();
        // imageViews is allocated only for a non-empty imageUrl array, so this check covers both a
        // missing and an empty extra.
        if (imageViews == null || imageViews.length <= 0) {
            finish();
        } else {
            initViewPage();
            if (StringUtils.isNotBlank(defaultImageUrl) && imageUrl != null) {
                for (int i = 0; i < imageUrl.length; i++) {
                    // Comparison ignores case, so a default URL of B.JPG selects a page whose URL
                    // is b.jpg; the first match wins.
                    if (!TextUtils.isEmpty(imageUrl[i]) && imageUrl[i].toLowerCase().equals(defaultImageUrl.toLowerCase())) {
                        defaultIndex = i;
                        break;
                    }
                }

                // Without a match the pager stays on its first page.
                if (defaultIndex != -1) {
                    viewPager.setCurrentItem(defaultIndex);
                    lastIndex = defaultIndex;
                }
            }

            mIndicator = (CirclePageIndicatorView) findViewById(R.id.indicator);
            mIndicator.setViewPager(viewPager);
        }
    }

    /**
     * 初始化Intent传递过来的数据
     */
    private void initData() {
        Intent intent = getIntent();
        imageUrl = intent.getStringArrayExtra("imageUrl");
        defaultImageUrl = intent.getStringExtra("defaultImageUrl");
        thumbUrl = intent.getStringArrayExtra("thumbUrl");
        // thumbUrl is not checked here, but the adapter indexes it with the same positions as
        // imageUrl, so it must be at least as long.
        if (imageUrl != null && imageUrl.length > 0)
            imageViews = new View[imageUrl.length];
    }

    /**
     * 初始化ViewPage
     */
    private void initViewPage() {
        viewPager = (HackyViewPager) findViewById(R.id.vp);
        // Keeps one page on each side of the current one alive; pages further away go through
        // destroyItem.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // The page count follows imageUrl alone.
                return imageUrl.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page's root view itself as the key, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(imageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {

                View imageLayout = LayoutInflater.from(ZoomImageViewActivity.this).inflate(R.layout.zoom_image_loading, null);
                final ImageView loadingImage = (ImageView) imageLayout.findViewById(R.id.iv_loading);
                final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
                ZoomImageView imageView = (ZoomImageView) imageLayout.findViewById(R.id.ziv_image);
                imageView.setOnSingleClick(new ZoomImageView.ZoomSingleClick() {
                    @Override
                    public void singleClick() {
                        ZoomImageViewActivity.this.finish();
                    }
                });

                // Blocks until the thumbnail is loaded, so it can appear under the spinner before
                // the full image request starts.
                Bitmap bitmap = ImageLoaderFactory.getInstance().createImageLoader()
                        .loadImageSync(thumbUrl[position]);
                String currentImageUrl = imageUrl[position];
                if (bitmap != null) {
                    loadingImage.setImageBitmap(bitmap);
                    if (thumbUrl[position].toLowerCase().contains("file:")) {
                        currentImageUrl = "file:///" + currentImageUrl;
                    }
                }

                ImageLoaderFactory.getInstance()
                        .createImageLoader()
                        .displayImage(currentImageUrl, imageView, ImageLoaderFactory.getDefaultImageOption(),
                                new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        Log.e(ZoomImageViewActivity.this.getClass().getName(), "onLoadingStarted..");
                                        spinner.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        Log.e(ZoomImageViewActivity.this.getClass().getName(), "onLoadingFailed..");
                                        // A failure only hides the spinner and shows a toast; the
                                        // thumbnail, if any, stays on screen.
                                        ToastUtil.show(ZoomImageViewActivity.this, "图片加载失败,请稍后再试！");
                                        spinner.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        ((ZoomImageView) view).setScaleType(ImageView.ScaleType.MATRIX);
                                        ((ZoomImageView) view).mOnce = true;

                                        Log.e(ZoomImageViewActivity.this.getClass().getName(), "onLoadingComplete..");
                                        // Only a successful load hides the thumbnail placeholder.
                                        loadingImage.setVisibility(View.GONE);
                                        spinner.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        Log.e(ZoomImageViewActivity.this.getClass().getName(), "onLoadingCancelled..");
                                    }
                                });
                container.addView(imageLayout);
                // Stored by position so destroyItem later removes this exact view.
                imageViews[position] = imageLayout;
                return imageLayout;
            }
        });
    }
}
