/*
 * Lists the class members ranked for one homework, ordered either by submit time or by correct
 * rate depending on the "type" argument, and lets the user like an entry. onAttach reads the type
 * and colours and keeps the host RankingListActivity, whose classId, homeworkId and loadingDialog
 * are used later. refreshData fetches the ranking through HomeworkTask and, on the UI thread,
 * replaces the contents of list and calls setView. setView creates the adapter the first time and
 * only notifies it afterwards. Tapping a like calls zan, which updates the row on success and
 * reloads the list.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.RankingPeople;
import com.obvara.kechengbiao.yimilan.entity.RankingPeopleResult;
import com.obvara.kechengbiao.yimilan.homework.activity.student.RankingListActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class RankingListFragment extends ListFragment {
	int type;
	ArrayList<RankingPeople> list = new ArrayList<RankingPeople>();
	CommonAdapter commonAdapter;
	RankingListActivity activity;
	int orange, gray, blue;
	String tag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments must contain "type": 0 requests the "submit_order" ranking, and any other
		// value requests "right_rate".
		type = getArguments().getInt("type");
		this.activity = (RankingListActivity) activity;
		Resources r = getResources();
		orange = r.getColor(R.color.orange);
		gray = r.getColor(R.color.gray_words);
		blue = r.getColor(R.color.blue);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts before onCreateView; its callback ignores the result whenever
		// getView() is still null at that moment.
		refreshData();
		// The host's loading dialog is dismissed right after the request starts, not when it
		// completes.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}

	public void refreshData() {
		if (type == 0) {// 提交时间
			tag = "submit_order";
		} else {// 正确率高
			tag = "right_rate";
		}
		HomeworkTask task = new HomeworkTask();
		task.getRankingList(activity.classId, activity.homeworkId, tag)
				.continueWith(new Continuation<RankingPeopleResult, Object>() {
					@Override
					public Object then(Task<RankingPeopleResult> task)
							throws Exception {
						RankingPeopleResult result = task.getResult();
						// Only code 1 with a non-empty list updates the screen; a failure or an
						// empty list leaves the rows shown before unchanged.
						if (result != null && result.code == 1) {
							ArrayList<RankingPeople> mList = result.getData();
							if (mList != null && mList.size() > 0 && getView() != null) {
								getListView().setVisibility(View.VISIBLE);
								// Refilling the existing list rather than replacing it keeps the
								// same instance the adapter holds, so notifyDataSetChanged sees
								// the new rows.
								list.clear();
								list.addAll(mList);
								setView();
							}
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	private void zan(final ViewHolder helper, final RankingPeople item) {
		// A request is sent only for an item not yet liked; tapping an already liked row does
		// nothing.
		if (item != null && !item.isPraised()) {// 是否点赞，没点赞才可以赞
			HomeworkTask task = new HomeworkTask();
			task.zan(activity.homeworkId, item.getUserId()).continueWith(
					new Continuation<ResultUtils, Object>() {
						@Override
						public Object then(Task<ResultUtils> task)
								throws Exception {
							ResultUtils result = task.getResult();
							if (result != null && result.code == 1) {
								// The row's icon and count colour change at once, and then
								// refreshData reloads the whole list, which also brings the
								// updated counts from the server.
								helper.setImageResource(R.id.iv_zan,
										R.drawable.homework_rankinglist_good);
								helper.setTextColor(R.id.tv_zan_count,
										getResources().getColor(R.color.orange));
								item.setIsPraised(true);
								refreshData();
							}
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);
		}
	}

	// 设置排行榜子项的显示
	@SuppressWarnings("rawtypes")
	private void setView() {
		if (commonAdapter == null) {
			commonAdapter = new CommonAdapter<RankingPeople>(getActivity(),
					list, R.layout.item_ranking_list) {

				@Override
				public void convert(final ViewHolder helper,
						final RankingPeople item, int position) {
					if (item != null
							&& !TextUtils.isEmpty(item.getAvatar())) {
						helper.setAvatarImageUri(R.id.tv_avatar,
								item.getAvatar());
					} else {
						helper.setAvatarImageUri(R.id.tv_avatar,
								"drawable://" + R.drawable.default_avatar);
					}
					// 排名
					helper.setVisibility(R.id.tv_number, View.GONE);
					// The first three positions get medal images; every other row shows its rank
					// as text, so position 3 shows "4".
					if (position == 0) {
						helper.setImageResource(R.id.iv_number,
								R.drawable.homework_rankinglist_1);
						helper.setVisibility(R.id.iv_number, View.VISIBLE);
					} else if (position == 1) {
						helper.setImageResource(R.id.iv_number,
								R.drawable.homework_rankinglist_2);
						helper.setVisibility(R.id.iv_number, View.VISIBLE);
					} else if (position == 2) {
						helper.setImageResource(R.id.iv_number,
								R.drawable.homework_rankinglist_3);
						helper.setVisibility(R.id.iv_number, View.VISIBLE);
					} else {
						helper.setVisibility(R.id.iv_number, View.GONE);
						helper.setVisibility(R.id.tv_number, View.VISIBLE);
						helper.setText(R.id.tv_number, String.valueOf(position + 1));
					}
					// 人名字
					if (item != null && String.valueOf(item.getUserId()).equals(App.getUserId_2())) {
						helper.setTextColor(R.id.tv_name, orange);
					} else {
						helper.setTextColor(R.id.tv_name, gray);
					}
					helper.setText(R.id.tv_name,
							StringUtils.getString(item.getStudentName()));
					// 提交时间
					helper.setText(R.id.tv_submit_time,
							StringUtils.getString(item.getSubmitTime()));
					// 赞(没赞)
					helper.setText(R.id.tv_zan_count,
							StringUtils.getString(item.getPraiseCount() + ""));
					if (item != null && item.isPraised()) {
						helper.setImageResource(R.id.iv_zan,
								R.drawable.homework_rankinglist_good);
						helper.setTextColor(R.id.tv_zan_count, orange);
					} else {
						helper.setImageResource(R.id.iv_zan,
								R.drawable.homework_rankinglist_ungood);
						helper.setTextColor(R.id.tv_zan_count, gray);
					}
					// The colour is chosen from the raw rate and the label from the rounded one,
					// so 59.6 is drawn orange with "60%". A rounded rate of 0 passes 100 as the
					// last argument, while any other rate passes its rounded value.
					double rate = (item == null ? 0 : item.getRightRate());

					if (rate >= 60) {
						helper.setProgress(R.id.iv_round, blue, "",
								Math.round(rate) + "%", false,
								Math.round(rate) == 0 ? 100 : (int) Math.round(rate));
					} else {
						helper.setProgress(R.id.iv_round, orange, "",
								Math.round(rate) + "%", false,
								Math.round(rate) == 0 ? 100 : (int) Math.round(rate));
					}
					// A new listener is created on each bind so that it captures this row's helper
					// and item.
					View.OnClickListener mOnclick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							zan(helper, item);
						}
					};
					helper.setOnClick(R.id.ll_zan, mOnclick);
				}
			};
			setListAdapter(commonAdapter);
		} else {
			commonAdapter.notifyDataSetChanged();
		}
	}
}
