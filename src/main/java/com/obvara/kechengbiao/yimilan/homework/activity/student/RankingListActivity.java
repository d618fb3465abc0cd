/*
 * Shows a two-page homework ranking screen for the homework passed in the launching intent, with
 * two title tabs above a ViewPager. Tapping a tab restyles both tabs and moves the pager. Swiping
 * the pager routes back through the same tab-click code. The tab highlight and the page therefore
 * stay in step through the shared turnBar value. Each newly selected page's fragment is then asked
 * to reload its data.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.RankingListFragment;

import java.util.ArrayList;

/**
 * 作业排行榜
 */
public class RankingListActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    /**
     * Index of the highlighted tab, either 0 or 1. It starts at 0, so the first tab counts as
     * selected before any tap.
     */
    int turnBar;
    private static final String TAG = "排行榜页";

    TextView tvTitleBar1;
    TextView tvTitleBar2;
    ViewPager mViewPager;
    int colorBlue;
    int colorWhite;
    public long homeworkId;//当前作业id
    public long classId;//当前作业对应的班级id
    public String name;//当前作业名称

    FragmentAdapter mAdapter;
    @Override
    public void onBeforeCreate(Bundle arg0) {
        super.onBeforeCreate(arg0);
        TagName= TAG;
        setContentView(R.layout.activity_ranking_list);

        // The intent must carry a HomeWork parcelable under "homework". If it is missing, homeWork
        // is null and the next line throws.
        HomeWork homeWork = getIntent().getParcelableExtra("homework");
        homeworkId = homeWork.getHomeworkId();
        classId = homeWork.getClassId();
        name = homeWork.getName();
    }

    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);
        loadingDialog.show();
        Resources r = getResources();
        colorBlue = r.getColor(R.color.blue);
        colorWhite = r.getColor(R.color.white);
        initView();
        loadingDialog.dismiss();
    }

    private void initView() {
        findViewById(R.id.m_back).setOnClickListener(this);
        tvTitleBar1= (TextView) findViewById(R.id.tv_title_one);
        tvTitleBar1.setOnClickListener(this);
        tvTitleBar2= (TextView) findViewById(R.id.tv_title_two);
        tvTitleBar2.setOnClickListener(this);
        TextView tvWorkTitle= (TextView) findViewById(R.id.work_title);
        tvWorkTitle.setText(name);

        mViewPager= (ViewPager) findViewById(R.id.mViewPager);
        mViewPager.setOnPageChangeListener(this);
        // Page 0 is built with type 1 and page 1 with type 0, so the page index is not the
        // fragment's "type" argument.
        ArrayList<Integer>mInteger = new ArrayList<Integer>();
        mInteger.add(1);
        mInteger.add(0);
        mAdapter = new FragmentAdapter<Integer>(getSupportFragmentManager(), mInteger) {
            @Override
            protected Fragment newInstance(Integer instance) {
                RankingListFragment fragment = new RankingListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type",instance);
                fragment.setArguments(bundle);
                return fragment;
            }
        };
        mViewPager.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.m_back){
            finish();
        }else if(v.getId() == R.id.tv_title_one){
            // The guard makes a tap on the tab that is already selected do nothing. It also stops
            // onPageSelected from toggling the state a second time when it calls back into this
            // method.
            if (turnBar == 1) {
                turnBar = 0;
                tvTitleBar1.setBackgroundResource(R.drawable.shape_fillet_white_body_not_right);
                tvTitleBar1.setTextColor(colorBlue);
                tvTitleBar2.setBackgroundResource(R.drawable.shape_white_fragment_no_left);
                tvTitleBar2.setTextColor(colorWhite);
                selectOne(turnBar);
            }
        }else if(v.getId()==R.id.tv_title_two){
            // Mirror of the first-tab case: this acts only when tab 0 is the current one.
            if (turnBar == 0) {
                turnBar = 1;
                tvTitleBar1.setBackgroundResource(R.drawable.shape_white_frame_no_right_title_bar);
                tvTitleBar1.setTextColor(colorWhite);
                tvTitleBar2.setBackgroundResource(R.drawable.shape_fillet_white_body_not_left);
                tvTitleBar2.setTextColor(colorBlue);
                selectOne(turnBar);
            }
        }

    }

    public void selectOne(int type) {
        // Background drawables can change a view's padding, so the 5dp vertical padding is set
        // again after every restyle.
        int dp=DensityUtil.dip2px(this,5.0F);
        tvTitleBar1.setPadding(0,dp,0,dp);
        tvTitleBar2.setPadding(0,dp,0,dp);
        mViewPager.setCurrentItem(type);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Syncs the tabs with a swipe. For example, swiping to page 1 calls onClick(tvTitleBar2)
        // while turnBar is 0. That sets turnBar to 1, restyles the tabs, and calls
        // setCurrentItem(1) on the page the pager is already showing.
        if(position==0){
            onClick(tvTitleBar1);
        }else{
            onClick(tvTitleBar2);
        }

        // Gets the fragment the adapter holds for this position and asks it to reload its data
        // each time the page becomes selected.
        RankingListFragment instantiateItem = (RankingListFragment) mAdapter.instantiateItem(mViewPager, position);
        instantiateItem.refreshData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
