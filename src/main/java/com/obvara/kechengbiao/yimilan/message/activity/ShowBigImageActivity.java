/*
 * Shows a message's pictures full screen in a swipeable pager, with one ShowBigImageFragment per
 * Pic and a "current/total" counter. onEndCreate reads the picture list and an optional msgId from
 * the intent extras and closes the screen when there are no pictures. It then builds the pager
 * through showViewPager. The activity listens to its own pager's page changes, so the counter
 * follows the selected page.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.message.db.Pic;
import com.obvara.kechengbiao.yimilan.message.fragment.ShowBigImageFragment;
import com.obvara.kechengbiao.yimilan.message.fragment.ViewPagerFixed;

import java.util.ArrayList;

public class ShowBigImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ViewPagerFixed mViewPager;

    TextView number;
    String msgId;
    ArrayList<Pic> picArrayList;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_message_pic);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        msgId = data.getString("msgId");
        picArrayList = data.getParcelableArrayList("piclist");
        // With no pictures there is nothing to page through, so the screen closes before any view
        // is looked up.
        if (picArrayList == null || picArrayList.size() == 0) {
            finish();
            return;
        }
        number = (TextView) findViewById(R.id.number);
        number.setText("1/" + picArrayList.size());
        // The counter stays hidden until the pager and its starting page have been set, and
        // showViewPager makes it visible at the end.
        number.setVisibility(View.GONE);

        showViewPager();
    }

    /**
     ********************** ViewPager展示图片 *********************
     *
     */
    private void showViewPager() {
        mViewPager = (ViewPagerFixed) findViewById(R.id.m_view_pager);
        mViewPager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive, so neighbouring fragments are
        // ready when the user swipes.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentAdapter<Pic>(getSupportFragmentManager(), picArrayList) {
            @Override
            protected Fragment newInstance(Pic pic) {
                ShowBigImageFragment fragment = new ShowBigImageFragment();
                Bundle args = new Bundle();
                args.putParcelable("pic", pic);
                fragment.setArguments(args);
                return fragment;
            }
        });

        // msgId is compared with each picture's id to choose the starting page. With no msgId or
        // no match, the pager stays on the first picture. For example, if the third picture's id
        // equals msgId, index 2 is selected and the counter reads 3/n.
        if (!TextUtils.isEmpty(msgId)) {
            int count = picArrayList.size();
            for (int i = 0; i < count; i++) {
                if (msgId.equals(picArrayList.get(i).getPicId())) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
        number.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Page indices start at zero, so one is added for display: index 0 of 4 pictures shows
        // 1/4.
        number.setText((i + 1) + "/" + picArrayList.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
