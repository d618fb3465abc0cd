/*
 * Shows a three-page swipeable guide and then leaves for login or the main screen. Its images and
 * last-page button depend on whether the package name marks a student build. onCreate sets that
 * variant before building the pager, because each page fragment receives it as an argument.
 * onPageSelected keeps the indicator badge in step with the visible page and shows one of the two
 * enter buttons only on the last page. Either button calls showNextActivity, which picks the
 * destination from the stored user id.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.start.fragment.DisplayFragment;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;

public class DisplayActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    ViewPager mViewPager;
    ImageView mBadge;
    ImageView mButton;
    ImageView mButton_t;

    /**
     * Layout variant: 1 when the package name contains "student", otherwise 2. It selects the
     * badge drawables and which enter button appears, and it is passed to every page fragment.
     */
    int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        TimeStampUtil.setIsSawDisplay();

        //loadEnums
        new UserInfoTask().loadEnums();
        if (getPackageName().contains("student")) type = 1;
        else type = 2;
        // Must run after type is set, since the adapter's fragments and the badge choices read it.
        initViewPager();

        // Called by hand because the listener does not fire for the page shown at start, so the
        // first badge would otherwise stay unset.
        onPageSelected(0);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vp_display);
        // The three entries only fix the page count; newInstance ignores its string and gives
        // every page the same type argument.
        ArrayList<String> integers = new ArrayList<String>();
        integers.add("1");
        integers.add("2");
        integers.add("3");
        mViewPager.setAdapter(new FragmentAdapter<String>(getSupportFragmentManager(), integers) {
            @Override
            protected Fragment newInstance(String s) {
                Fragment fragment = new DisplayFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                return fragment;
            }
        });

        mBadge = (ImageView) findViewById(R.id.m_badge);
        mButton = (ImageView) findViewById(R.id.iv_btn);
        mButton_t = (ImageView) findViewById(R.id.iv_btn_t);
        // Both buttons start hidden; onPageSelected shows the matching one on the last page.
        mButton_t.setVisibility(View.GONE);
        mButton_t.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextActivity();
            }
        });
        mButton.setVisibility(View.GONE);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextActivity();
            }
        });
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 引导页最后一页点击跳转登录/主页
     */
    public void showNextActivity() {
        Intent intent = new Intent();

        // An empty or null user id sends the user to LoginActivity; otherwise they go straight to
        // MainActivity.
        if (TextUtils.isEmpty(App.getUserId_2())) {
            intent.setClass(DisplayActivity.this, LoginActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes the guide from the back stack so Back does not return to it.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both are hidden first so that leaving the last page, for example swiping from index 2
        // back to 1, hides the button again.
        mButton_t.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        if (position == 0) {
            if (type == 1) mBadge.setImageResource(R.drawable.yindaoye1_pot);
            else mBadge.setImageResource(R.drawable.yindaoye1_pot_t);
        } else if (position == 1) {
            if (type == 1) mBadge.setImageResource(R.drawable.yindaoye2_pot);
            else mBadge.setImageResource(R.drawable.yindaoye2_pot_t);
        } else if (position == 2) {
            if (type == 1) {
                mBadge.setImageResource(R.drawable.yindaoye3_pot);
                // On index 2 a student build (type 1) shows mButton, and any other build shows
                // mButton_t.
                mButton.setVisibility(View.VISIBLE);
            } else {
                mBadge.setImageResource(R.drawable.yindaoye3_pot_t);
                mButton_t.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
