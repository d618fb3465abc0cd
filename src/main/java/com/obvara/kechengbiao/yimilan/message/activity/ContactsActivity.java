/*
 * A two-page screen: the first page is the contacts fragment and the second is the class groups
 * fragment. The two header labels switch the ViewPager to page 0 or page 1. A blue bar half the
 * screen wide is scrolled in step with the pager offset to mark the current page. Teachers get a
 * different first label.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.message.fragment.ClassGroupsFragment;
import com.obvara.kechengbiao.yimilan.message.fragment.ContactsFragment;

import java.util.ArrayList;

public class ContactsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private static final String TAG = "通讯录页";
	TextView      tvRole; //    我的学生
	TextView      tvClass;//    我的班级
	FrameLayout   barGroup;
	View          viewBar;
	/**
	 * Half the screen width in pixels. It is both the bar's width and the distance the bar moves
	 * per page.
	 */
	int           viewPosition;
	ViewPager     mViewPager;

	@Override
	public void onBeforeCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts);
		TagName=TAG;
	}
	
	@Override
	public void onEndCreate(Bundle savedInstanceState) {
		super.onEndCreate(savedInstanceState);
		// The loading dialog is shown here but is not dismissed in this class.
		loadingDialog.show();
		initView();
	}
	
	private void initView(){
		setTitle("通讯录");
		
		showPreImage();
		setPreImageClick(this);
		
		tvRole=(TextView) findViewById(R.id.tv_role);
    	// Only teachers get this label. Other users keep the layout's text.
    	if(UserUtils.isTeacher())
    		tvRole.setText("我的学生");
    	tvRole.setOnClickListener(this);
    	
    	tvClass=(TextView) findViewById(R.id.tv_class);
    	tvClass.setOnClickListener(this);
    	
    	barGroup=(FrameLayout) findViewById(R.id.ll_bar);		
    	viewBar=new View(this);
    	viewBar.setBackgroundColor(getResources().getColor(R.color.blue));
    	viewPosition=App.getScreenWidth()/2;
    	barGroup.addView(viewBar, new FrameLayout.LayoutParams(viewPosition, FrameLayout.LayoutParams.MATCH_PARENT));
    	
    	mViewPager=(ViewPager) findViewById(R.id.ViewPager);
    	mViewPager.setOnPageChangeListener(this);
    	
    	// The two item values 0 and 1 select the fragments. The adapter maps 0 to the contacts
    	// page and any other value to class groups.
    	ArrayList<Integer> mInteger=new ArrayList<Integer>();
    	mInteger.add(0);
    	mInteger.add(1);
    	FragmentAdapter<Integer> mFragmentAdapter=new FragmentAdapter<Integer>(getSupportFragmentManager(), mInteger) {
			@Override
			protected Fragment newInstance(Integer i) {
				return i==0?new ContactsFragment():new ClassGroupsFragment();
			}
		};
		mViewPager.setAdapter(mFragmentAdapter);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// The bar offset is -(page + fraction) times half the width. On a 1080-pixel screen,
		// halfway from page 0 to page 1 gives scrollTo(-270), and page 1 gives -540, which shows
		// the bar over the right half.
		float moveToX=-viewPosition*1.0f*(arg0+arg1);
		barGroup.scrollTo((int)moveToX, 0);
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_role:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_class:
			mViewPager.setCurrentItem(1);
			break;
		// The title bar's left icon gets this listener from setPreImageClick and closes the
		// screen.
		case R.id.iv_title_bar_left:
			finish();
			break;
		}
	}

}
