/*
 * Shows the submitted and not-submitted lists for one class's homework as two tabs sharing one
 * container. Each tab click restyles the tab pair, hides the other tab's fragment and shows its
 * own, creating it on first use with arguments taken from this screen's intent. init opens the
 * submitted tab first.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.SubmittedOrNoFragment;

/**
 * 老师布置的作业，已提交或未提交
 */
public class SubmittedCaseActivity extends BaseActivity implements View.OnClickListener {
	
	/** 返回 */
	private ImageView back;
	
	/** 已提交 */
	private TextView submitted;
	/** 未提交 */
	private TextView noSubmit;
	/** 班级ID */
	private long classId;
	/** 作业ID */
	private long homeworkId;
	/**
	 * Passed only to the submitted tab's fragment.
	 */
	private String className;
	
	/** 已提交的Fragment */
	private SubmittedOrNoFragment submittedFragment;
	/**未提交的Fragment*/
	private SubmittedOrNoFragment noSubmittedFramgnet;
	
	/** right 位置 */
	private static final int RIGHT = 1;
	/** left 位置 */
	private static final int LEFT = 0;

	@Override
	public void onBeforeCreate(Bundle arg0) {
		setContentView(R.layout.activity_submitted_case);
	}

	@Override
	public void onEndCreate(Bundle arg0) {
		super.onEndCreate(arg0);
		Intent intent = getIntent();
		// Missing ids default to 0.
		homeworkId = intent.getLongExtra("homeworkId", 0);
		classId = intent.getLongExtra("classId", 0);
		className = intent.getStringExtra("className");
		init();
	}
	
	private void init(){
		back = (ImageView) findViewById(R.id.iv_title_bar_left);
		back.setOnClickListener(this);
		submitted = (TextView) findViewById(R.id.tv_submitted);
		submitted.setOnClickListener(this);
		noSubmit = (TextView) findViewById(R.id.tv_no_submit);
		noSubmit.setOnClickListener(this);
		
		// Opens on the submitted tab by running the same path as a tap.
		onClick(submitted);
	}
	
	@Override
	public void onClick(View v) {
		FragmentTransaction f = null;
		switch(v.getId()){
			case R.id.iv_title_bar_left:
				finish();
				break;
			case R.id.tv_submitted://点击的是已提交
				setTabFragment(LEFT);
				f = getSupportFragmentManager().beginTransaction();
				// Each fragment is created once and then only hidden or shown, so it keeps its
				// state across tab switches.
				if (noSubmittedFramgnet != null) {
					f.hide(noSubmittedFramgnet);
				}
				if (submittedFragment == null) {
					submittedFragment = new SubmittedOrNoFragment();
					Bundle bundle = new Bundle();
					// The not-submitted fragment gets neither "isSubmitted" nor "className", so
					// only this flag tells the two apart.
					bundle.putBoolean("isSubmitted", true);
					bundle.putLong("homeworkId", homeworkId);
					bundle.putLong("classId", classId);
					bundle.putString("className",className);
					submittedFragment.setArguments(bundle);
					f.add(R.id.fl_content, submittedFragment);
				} 
				f.show(submittedFragment);
				f.commit();
				break;
			case R.id.tv_no_submit://点击的是未提交
				setTabFragment(RIGHT);
				f = getSupportFragmentManager().beginTransaction();
				if (submittedFragment != null) {
					f.hide(submittedFragment);
				}
				if (noSubmittedFramgnet == null) {
					noSubmittedFramgnet = new SubmittedOrNoFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putLong("homeworkId", homeworkId);
					bundle1.putLong("classId", classId);
					noSubmittedFramgnet.setArguments(bundle1);
					f.add(R.id.fl_content, noSubmittedFramgnet);
				} 
				f.show(noSubmittedFramgnet);
				f.commit();
				break;
		}
	}

	/**
	 * LEFT highlights the submitted tab in blue on a filled shape and shows the other tab in
	 * white; any other value, here RIGHT, does the reverse.
	 */
	@SuppressWarnings("deprecation")
	private void setTabFragment(int case1){
		if(case1 == LEFT){
			submitted.setBackgroundResource(R.drawable.shape_fillet_white_body_not_right);
			submitted.setTextColor(getResources().getColor(R.color.blue));
			noSubmit.setBackgroundResource(R.drawable.shape_white_fragment_no_left);
			noSubmit.setTextColor(getResources().getColor(R.color.white));
		}else{
			submitted.setBackgroundResource(R.drawable.shape_white_frame_no_right_title_bar);
			submitted.setTextColor(getResources().getColor(R.color.white));
			noSubmit.setBackgroundResource(R.drawable.shape_fillet_white_body_not_left);
			noSubmit.setTextColor(getResources().getColor(R.color.blue));
		}
		// Padding is applied again after the background change, since setting a background
		// drawable can replace a view's padding; num is 5 dp converted through DensityUtil.dip2px.
		int num = DensityUtil.dip2px(this, 5);
		submitted.setPadding(0, num, 0, num);
		noSubmit.setPadding(0, num, 0, num);
	}
	
}
