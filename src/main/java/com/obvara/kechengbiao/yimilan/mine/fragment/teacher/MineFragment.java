/*
 * Builds the teacher-side "mine" screen: rows that each open another activity, plus the signed-in
 * user's name, avatar and a bonus amount. onAttach reads the status-bar height from the arguments.
 * onCreateView inflates the layout, pads it by that height, then runs init to find views and
 * attach this fragment as their click listener before setData fills them. The bonus amount is
 * fetched in the background through InvitationTask and written to its label on the UI thread, both
 * at creation and whenever the fragment is shown again.
 */
package com.obvara.kechengbiao.yimilan.mine.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.Bonus;
import com.obvara.kechengbiao.yimilan.entity.BonusResult;
import com.obvara.kechengbiao.yimilan.mine.activity.BonusStoreActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.FeedBackActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.InviteFriendsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.PersonalInfoActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.SettingsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.MyClassActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.PersonalQuestionActivity;
import com.obvara.kechengbiao.yimilan.mine.task.InvitationTask;

public class MineFragment extends BaseFragment implements View.OnClickListener{

	private RelativeLayout rl_personl_info,rl_praise,rl_settings,rl_feedback,rl_personal_question,rl_class,rl_store,rl_invitation;

	private static final String TAG="我的页面";
	private ImageView iv_avatar;
	private TextView iv_name,tv_bonus;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		TagName=TAG;
		// Requires the fragment to be created with an arguments bundle; a missing statusHeight key
		// reads as 0, so no top padding is added.
		statusHeight = getArguments().getInt("statusHeight");
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_fragment_layout, container, false);
        View vStatus = view.findViewById(R.id.vStatus);
        // Only the top padding is set, pushing the layout's content down by the height read in
        // onAttach.
        vStatus.setPadding(0,statusHeight,0,0);
		// init must come first: setData and getBonus write into iv_name, iv_avatar and tv_bonus,
		// which stay null until init assigns them.
		init();
		setData();
		return view ;
	}
	/**
	 * Root view from onCreateView; init looks up every child view through it, so it must be set
	 * before init runs.
	 */
	View view=null;
    int statusHeight;
	public void init(){
		rl_class = (RelativeLayout)view.findViewById(R.id.rl_class);
		rl_class.setOnClickListener(this);

		rl_personl_info = (RelativeLayout)view.findViewById(R.id.rl_personl_info);
		rl_personl_info.setOnClickListener(this);

        rl_settings = (RelativeLayout)view.findViewById(R.id.rl_settings);
        rl_settings.setOnClickListener(this);

		rl_feedback = (RelativeLayout)view.findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		rl_personal_question=(RelativeLayout)view.findViewById(R.id.rl_personl_questions);
		rl_personal_question.setOnClickListener(this);
		rl_praise = (RelativeLayout)view.findViewById(R.id.rl_praise);
		rl_praise.setOnClickListener(this);

		rl_invitation =  (RelativeLayout)view.findViewById(R.id.rl_invitation);
		rl_invitation.setOnClickListener(this);
		// When App.ISQNT() is true the invitation row is hidden, though its click listener is
		// still attached.
		if(App.ISQNT()){
			rl_invitation.setVisibility(View.GONE);
		}
		rl_store =  (RelativeLayout)view.findViewById(R.id.rl_store);
		rl_store.setOnClickListener(this);
		// The bonus label gets no listener; only getBonus writes to it.
		tv_bonus = (TextView) view.findViewById(R.id.store_bonus);

		iv_avatar=(ImageView)view.findViewById(R.id.iv_avatar);
		iv_name =(TextView)view.findViewById(R.id.tv_name);
	}
	public void setData(){
		// With no login info the name is blanked and the avatar keeps whatever the layout shows;
		// the bonus fetch runs in both cases.
		if(UserUtils.getLoginInfo()!=null){
			iv_name.setText(UserUtils.getLoginInfo().getName());
			// Avatar loading is handed to the shared image loader, with AvatarImageLoadingListener
			// receiving the load callbacks.
			ImageLoaderFactory.getInstance().createImageLoader().displayImage(UserUtils.getLoginInfo().getAvatar(), iv_avatar,new AvatarImageLoadingListener());
		}else{
			iv_name.setText("");
		}
		getBonus();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_class) {
			// Several branches cast the host to MainActivity, so this fragment must be attached to
			// a MainActivity or the click throws a ClassCastException.
			Intent intent = new Intent((MainActivity)getActivity(),MyClassActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_settings) {
			Intent intent = new Intent((MainActivity)getActivity(),SettingsActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_feedback) {
			Intent intent = new Intent((MainActivity)getActivity(),FeedBackActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_personl_questions) {
			Intent intent = new Intent((MainActivity)getActivity(),PersonalQuestionActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_praise) {
			try {
				// Builds a market URI from this app's package name; if no installed app can open
				// it, startActivity throws, and the catch shows a short toast instead of crashing.
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "未发现应用市场", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.rl_store) {
			Intent intentStore = new Intent(getActivity(), BonusStoreActivity.class);
			getActivity().startActivity(intentStore);
		} else if (id == R.id.rl_invitation) {
			Intent intentInvite = new Intent(getActivity(), InviteFriendsActivity.class);
			getActivity().startActivity(intentInvite);
		} else if (id == R.id.rl_personl_info) {//个人资料
			Intent intent = new Intent((MainActivity)getActivity(),PersonalInfoActivity.class);
			startActivity(intent);
		}

	}

	public void getBonus(){
		if(!TextUtils.isEmpty(App.getUserId_2())){
			InvitationTask invitationTask = new InvitationTask();
			// The request runs on a background thread; the continuation is posted to
			// Task.UI_THREAD_EXECUTOR so that it may touch tv_bonus.
			invitationTask.getBonusNumber(App.getUserId_2()).continueWith(new Continuation<BonusResult, Object>() {
				@Override
				public Object then(Task<BonusResult> task) throws Exception {
					if (task != null) {
						// A failed request gives a null result here, so an error leaves the
						// label's previous text in place.
						BonusResult result = task.getResult();
						// Only a code of 1 with a non-blank amount updates the label. For example,
						// an amount of "12" is shown as 12, while a blank amount leaves the old
						// value.
						if (result != null && result.code == 1) {
							Bonus bonus = result.getData();
							if (bonus != null && StringUtils.isNotBlank(bonus.getBonusTotalAmount())) {
								tv_bonus.setText(bonus.getBonusTotalAmount());
							}

						}
					}
					return null;
				}
			},Task.UI_THREAD_EXECUTOR);

		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refetches the bonus each time the fragment becomes visible again, so the label does not
		// keep the amount from when it was first created.
		if(!hidden){
			getBonus();
		}

	}
}
