/*
 * Shows one full-screen image for the picture passed in the arguments, and closes the host screen
 * when the image is tapped.
 */
package com.obvara.kechengbiao.yimilan.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.message.db.Pic;

/**
 * 看大图的一页：参数 "pic"（Pic）的图片铺满屏幕，点一下关闭看图页
 */
public class ShowBigImageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_show_big_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_big_image);
        // Missing arguments and a missing "pic" entry both give null; the image then stays empty,
        // but a tap still closes the screen.
        Pic pic = getArguments() == null ? null : (Pic) getArguments().getParcelable("pic");
        if (pic != null) {
            ImageLoaderFactory.getInstance().createImageLoader().displayImage(pic.getUrl(), ivImage,
                    ImageLoaderFactory.getDefaultImageOption());
        }
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not only this page, so a single tap leaves the
                // viewer.
                getActivity().finish();
            }
        });
    }
}
