/*
 * Lets the user pick an exam region, either from a list loaded from the "regions" dictionary or
 * from the device location, and stores the region id and name through KnowledgeUtils. On creation
 * the list is loaded, and then getDefaultArea either shows the stored region or starts locating. A
 * location fix is matched against the loaded list, so it can only find a region once that list is
 * filled. Tapping a row or leaving through back both end in closeActivity, which uses the "from"
 * intent code to set a result, start a follow-up screen or just finish.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseActivity;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区
 */
public class SelectAreaActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener {
	/**
	 * Pull-to-refresh list of the loaded regions; its item positions are offset by one from list.
	 */
	PullToRefreshListView lv_content;
	TextView tv_provice;
	RelativeLayout rl_location;
	EnumItem enumItem;
	private LocationManagerProxy mLocationManagerProxy;// 定位
	/**
	 * Passed on unchanged to the knowledge-based homework screen when from is 76.
	 */
	boolean isCollection;
	private String TAG = "选择参加考试地区";
	/**
	 * Caller code read from the "from" extra; it picks the title and what closeActivity does.
	 */
	int from = 0;
	/**
	 * Filled by the initData callback; both the adapter and the location matcher read it, so it is
	 * empty until the region request completes.
	 */
	ArrayList<EnumItem> list = new ArrayList<EnumItem>();

	@Override
	public void onBeforeCreate(Bundle arg0) {
		TagName = TAG;
		super.onBeforeCreate(arg0);
		setContentView(R.layout.activity_area_list);
		isCollection = getIntent().getBooleanExtra("isCollection", isCollection);
	}

	@Override
	public void onEndCreate(Bundle arg0) {
		super.onEndCreate(arg0);
		initControl();
		initData();
	}

	private void initData() {
		loadingDialog.show();
		UserInfoTask task = new UserInfoTask();
		// Fetches the region entries asynchronously; the continuation runs on the UI thread, so it
		// can touch views directly.
		task.getDiscByCode("regions").continueWith(
				new Continuation<List<EnumItem>, Object>() {
					@Override
					public Object then(Task<List<EnumItem>> arg0)
							throws Exception {
						loadingDialog.dismiss();
						list.addAll(arg0.getResult());
						lv_content.setAdapter(new CommonAdapter<EnumItem>(SelectAreaActivity.this, list,
								R.layout.item_school) {
							@Override
							public void convert(ViewHolder helper, EnumItem item, int position) {
								helper.setText(R.id.tv_name, item.getName());
							}
						});
						// Runs only after list is filled, so a location fix started from here has
						// regions to match against.
						getDefaultArea();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	private void initControl() {
		from = getIntent().getIntExtra("from", 0);
		showPreImage();
		setPreImageClick(this);
		if (from == 88)
			setTitle("选择题目范围");
		else
			setTitle("选择参加考试地区");
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		rl_location.setOnClickListener(this);
		tv_provice = (TextView) findViewById(R.id.tv_provice);
		tv_provice.setOnClickListener(this);
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions are shifted by one against list, so a tap at position 1 stores
				// list.get(0); the stored name is what the back check later looks for.
				KnowledgeUtils.setKEY_AreaId(list.get(position - 1).getId());
				KnowledgeUtils.setKEY_AreaName(list.get(position - 1).getName());
				closeActivity();
			}
		});
	}

	/**
	 * Routes by caller code: 47, 84 and 88 set result 85; 75 opens the random homework screen; 76
	 * opens the knowledge homework screen with isCollection; 89 forwards the incoming intent to
	 * the exercise screen with exerciseType 2; any other value only finishes.
	 */
	private void closeActivity() {
		if (from == 47
				|| from == 84) {
			setResult(85);
		} else if (from == 75) {
			Intent intent = new Intent();
			intent.setClassName(this, TeacherAddHomeWorkByRandomActivity.class
					.getName());
			startActivity(intent);
		} else if (from == 76) {
			Intent intent = new Intent();
			intent.putExtra("isCollection", isCollection);
			intent.setClassName(this,
					TeacherAddHomeworkByKnowledgeActivity.class.getName());
			startActivity(intent);
		} else if (from == 88) {
			setResult(85);
		} else if (from == 89) {
			// Reusing getIntent() carries every extra this screen received over to the exercise
			// screen.
			Intent intent = getIntent();
			intent.setClass(this, ExerciseActivity.class);
			intent.putExtra("exerciseType", 2);
			startActivity(intent);
		}
		finish();
	}

	private void getDefaultArea() {
		// A stored name from an earlier choice wins; only a blank name triggers a fresh fix.
		if (StringUtils.isNotBlank(KnowledgeUtils.getKEY_AreaName())) {
			tv_provice.setText("本地(" + KnowledgeUtils.getKEY_AreaName() + ")");
		} else {
			resetLocation();
		}
	}

	private void resetLocation() {
		tv_provice.setText("本地(定位中...)");
		intLocation();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_bar_left) {
			// Leaving needs a stored region name; otherwise a toast asks for one and the screen
			// stays open.
			if (StringUtils.isBlank(KnowledgeUtils.getKEY_AreaName())) {
				ToastUtil.show(this, "请先选择参加考试的地区！");
			} else
				closeActivity();
		} else if (v.getId() == R.id.tv_provice
				|| v.getId() == R.id.rl_location) {
			resetLocation();
		}
	}

	@Override
	public void MyBackKey() {
		onClick(findViewById(R.id.iv_title_bar_left));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back runs the same check as the title bar button and returns false without
			// calling super.
			onClick(findViewById(R.id.iv_title_bar_left));
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定位
	 */
	public void intLocation() {
		// Registers this activity as the listener; results arrive in
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(true);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// Needs a non-null fix with error code 0; otherwise nothing changes and the label keeps
		// its placeholder.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// Coordinates and address go into App fields whether or not a region matches.
			App.latitude = amapLocation.getLatitude();
			App.longitude = amapLocation.getLongitude();
			App.address = amapLocation.getAddress();
			boolean getArea = false;
			// The first region whose name is contained in the province wins, e.g. a province "广东省"
			// matches an item named "广东".
			for (EnumItem item : list) {
				if (amapLocation.getProvince().contains(item.getName())) {
					enumItem = item;
					tv_provice.setText("本地(" + item.getName() + ")");
					KnowledgeUtils.setKEY_AreaId(item.getId());
					KnowledgeUtils.setKEY_AreaName(item.getName());
					getArea = true;
					break;
				}
			}
			// With no match the item named "全国" is used; if list has no such item, nothing is
			// stored.
			if (!getArea) {
				for (EnumItem item : list) {
					if (item.getName().equals("全国")) {
						enumItem = item;
						tv_provice.setText("本地(" + item.getName() + ")");
						KnowledgeUtils.setKEY_AreaId(item.getId());
						KnowledgeUtils.setKEY_AreaName(item.getName());
						break;
					}
				}
			}
		}
	}
}
