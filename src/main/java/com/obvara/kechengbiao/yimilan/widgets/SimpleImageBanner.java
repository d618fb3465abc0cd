/*
 * Shows a list of Advertisement items as a banner with an indicator. The base banner holds the
 * items in mDatas and asks for one view per position. Each view loads the item's picture URL
 * through the shared image loader, or falls back to a fixed-colour drawable.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.entity.Advertisement;

import java.util.List;

public class SimpleImageBanner extends BaseIndicatorBanner<Advertisement, SimpleImageBanner> {
	private Context mContext;
	/**
	 * One drawable instance, reused by every item that has no picture URL.
	 */
	private ColorDrawable colorDrawable;

	public SimpleImageBanner(Context context) {
		this(context, null);
	}

	public SimpleImageBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public SimpleImageBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		colorDrawable = new ColorDrawable(Color.parseColor("#555555"));
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
	}

	public List<Advertisement> getData(){
		return mDatas;
	}

	@Override
	public View onCreateItemView(int position) {
		// mContext is assigned in the two-argument constructor after delegation returns, so the
		// one-argument path sets it as well.
		View contant = View.inflate(mContext, R.layout.item_image_view, null);
		ImageView iv = (ImageView) contant.findViewById(R.id.m_image_view);
		iv.setScaleType(ImageView.ScaleType.FIT_START);

		// With an empty list nothing is loaded and the bare image view is returned; otherwise
		// position must index into mDatas.
		if(mDatas.size() > 0){
			Advertisement item = mDatas.get(position);
			String imgUrl = item.getPicurl();
			if(!TextUtils.isEmpty(imgUrl)){
				ImageLoaderFactory.getInstance().createImageLoader().displayImage(imgUrl, iv, ImageLoaderFactory.getDefaultImageOption());
			}else{
				iv.setImageDrawable(colorDrawable);
			}
		}
		return contant;
	}
}
