/*
 * Shows one group chat's details from intent extras: avatar, name, class code, teacher and the
 * message count as the title. Pin and mute toggles are each stored as a comma-joined string of
 * group ids in shared preferences, keyed by user id, a feature word and the app type. Clearing
 * history goes through a confirm dialog, and tapping the class row opens the student list. After
 * the screen is built, the teacher's classes are fetched and the student count is refreshed from
 * the local class table; the loading dialog is then dismissed.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.StudentListActivity;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.CircleImageView;
import com.obvara.kechengbiao.yimilan.widgets.ToggleButton;

import java.util.List;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener{
	TextView clear_history;
	AFinalDialog dialogEX;
	CircleImageView group_image;

	private String groupId; //群聊保存的id
	private String groupName; //群聊 名称
	private int chatType; //聊天类型（群聊、单聊）
	private String groupAvatar; //群头像
	private int studentCount; //学生数量
	private String teacherName; //老师名字
	private String classCode; //班级编号
	private String conversionName; //聊天界面名称
	private int messageCount; //接收消息数量
	RelativeLayout rl_class_number;
	TextView tv_class_number_content;
	private long classId ; //班级id
	private long teacherId ; //老师id
	ToggleButton tbTop , tbNoVoice; //置顶 静音


	@Override
	public void onBeforeCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_info);
	}

	@Override
	public void onEndCreate(Bundle savedInstanceState) {
		super.onEndCreate(savedInstanceState);
		loadingDialog.show();
		// getData must run first, because initView reads the group id, names, counts and avatar
		// that it fills.
		getData();
		initView();
		// Shows the count from the intent until getStudentCount replaces it asynchronously.
		tv_class_number_content.setText(studentCount+"人");
		getStudentCount();
	}

	private void getData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		// The chat type and both ids fall back to -1 when the extra is missing. The student count
		// falls back to 0.
		chatType = intent.getIntExtra("chatType",-1);
		groupName = intent.getStringExtra("groupName");
		classId = intent.getLongExtra("classId" , -1);
		teacherId = intent.getLongExtra("teacherId" , -1);
		teacherName = intent.getStringExtra("teacherName");
		classCode = intent.getStringExtra("classCode");
		groupAvatar=intent.getStringExtra("groupAvatar");
		studentCount = intent.getIntExtra("studentCount",0);
		// The chat conversation is looked up by the group id, and its message count feeds the
		// title.
		EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
		conversionName = conversation.getUserName();
		messageCount = conversation.getMsgCount();
	}

	private void initView(){
		setTitle("群聊消息("+messageCount+")");
		
		showPreImage();
    	setPreImageClick(this);
    	group_image = (CircleImageView) findViewById(R.id.group_image);
		ImageLoaderFactory.getInstance().createImageLoader().displayImage(groupAvatar, group_image, new AvatarImageLoadingListener());
		((TextView) findViewById(R.id.group_name)).setText(groupName);
		((TextView) findViewById(R.id.group_class_code)).setText("班级号: "+ classCode);
		((TextView) findViewById(R.id.group_teacher)).setText("老师: "+ teacherName);


		//置顶功能
		tbTop = (ToggleButton) findViewById(R.id.tb_0);
		// The pin list is a string such as ",g1,g2". Membership is a substring check with
		// contains.
		String topString = SharedPreferencesUtils.getStringPreference(this, App.getUserId_2()+"make_top"+App.AppType);
		// A value made only of commas, for example ",," after every id has been removed, is
		// treated as empty.
		if(TextUtils.isEmpty(topString) || (!TextUtils.isEmpty(topString)&&TextUtils.isEmpty(topString.replace(",","")))){
			topString = "";
		}
		if(topString.contains(groupId)){
			tbTop.setToggleOn();
		} else {
			tbTop.setToggleOff();
		}
		String stringList = topString == null ? "" : topString;
		// The listener writes from this snapshot, not from the current preference. Starting from
		// ",a" with group b, turning on saves ",a,b" and turning off saves ",a".
		final String s=stringList;
		tbTop.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if(on){
					SharedPreferencesUtils.setStringPreference(GroupInfoActivity.this,App.getUserId_2()+"make_top"+App.AppType,s+","+groupId);
					tbTop.setToggleOn();
				} else {
					// Turning off removes every occurrence of the id text from the snapshot and
					// leaves its comma, so ",a,b" becomes ",a,".
					SharedPreferencesUtils.setStringPreference(GroupInfoActivity.this,App.getUserId_2()+"make_top"+App.AppType,s.replace(String.valueOf(groupId), ""));
					tbTop.setToggleOff();
				}
			}
		});


		//设置静音
		String groupIds = SharedPreferencesUtils.getStringPreference(this,App.getUserId_2()+"no_voice"+App.AppType);
		// Mute uses the same list scheme as pinning, stored under the "no_voice" key.
		tbNoVoice = (ToggleButton) findViewById(R.id.tb_1);
		if(TextUtils.isEmpty(groupIds) || (!TextUtils.isEmpty(groupIds)&&TextUtils.isEmpty(groupIds.replace(",","")))){
			groupIds = "";
		}
		if(groupIds.contains(groupId)){
			tbNoVoice.setToggleOn();
		} else {
			tbNoVoice.setToggleOff();
		}
		// A snapshot taken when the screen is built, which the mute listener uses for both writes,
		// just as the pin listener does.
		final String groupList = groupIds == null ? "" : groupIds;
		tbNoVoice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if(on){
					SharedPreferencesUtils.setStringPreference(GroupInfoActivity.this,App.getUserId_2()+"no_voice"+App.AppType,groupList+","+groupId);
					tbNoVoice.setToggleOn();
				} else {
					SharedPreferencesUtils.setStringPreference(GroupInfoActivity.this,App.getUserId_2()+"no_voice"+App.AppType,groupList.replace(String.valueOf(groupId), ""));
					tbNoVoice.setToggleOff();
				}
			}
		});

		clear_history = (TextView) findViewById(R.id.clear_history);
		clear_history.setOnClickListener(this);

		rl_class_number = (RelativeLayout) findViewById(R.id.rl_class_number);
		tv_class_number_content = (TextView) findViewById(R.id.tv_class_number_content);
		rl_class_number.setOnClickListener(this);
		tv_class_number_content.setText(studentCount+"人");

	}
	
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.iv_title_bar_left:
			finish();
			break;
		case R.id.clear_history: //清除聊天记录
			// The confirm dialog is built on first use and then reused by later taps.
			if(this.dialogEX==null){
				dialogEX=new AFinalDialog(GroupInfoActivity.this);
				dialogEX.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
					
					@Override
					public void OnClickCancel() {
						dialogEX.dismiss();
					}
				});
				dialogEX.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
					
					@Override
					public void onClickOK() {
						// Clears the local conversation for this group and resets the title count
						// to 0 without reloading.
						EMChatManager.getInstance().clearConversation(groupId);
						setTitle("群聊消息(0)");
						dialogEX.dismiss();
					}
				});
				dialogEX.SetTitle("提示");
				dialogEX.SetContent("是否清空聊天记录");
				dialogEX.SetSure("确定");
				dialogEX.SetCancel("取消");
				dialogEX.setCancelable(false);
			}
			dialogEX.Show(dialogEX);
			break;
			case R.id.rl_class_number:
				Intent intent = new Intent(GroupInfoActivity.this, StudentListActivity.class);
				// The class id goes out as a string under "classNo". The student flag is whether
				// App.AppType equals 3.
				intent.putExtra("classNo",classId+"");
				intent.putExtra("className",groupName);
				intent.putExtra("isStudent",App.AppType==3);
				intent.putExtra("teacherId",teacherId);
				startActivity(intent);
				break;
		}
	}


	private void getStudentCount(){
		final ClassTask classTask = new ClassTask();
		// The continuation runs whether the fetch succeeds or fails, and it reads the local class
		// table instead of the task's result. Running on UI_THREAD_EXECUTOR lets it update the
		// text view.
		classTask.getListByTeacherId(teacherId).continueWith(new Continuation<ClassInfoListResult, Object>() {
			@Override
			public Object then(Task<ClassInfoListResult> task) throws Exception {
				TeacherClassDao teacherClassDao = new TeacherClassDao();
				List<ClassInfo> lsClass = teacherClassDao.getClassList();
				if(lsClass!=null&&lsClass.size()>0){
					for(int i = 0 ; i < lsClass.size() ; i++){
						// The first class whose code matches this screen's code stops the loop. A
						// stored count of 0 leaves the count from the intent on screen.
						if(lsClass.get(i).getCode().equals(classCode)){
							if(lsClass.get(i).getStudentCount()!=0){
								tv_class_number_content.setText(lsClass.get(i).getStudentCount()+"人");
							}
							break;
						}
					}
				}
				// Dismisses the loading dialog that onEndCreate showed, whether or not a matching
				// class was found.
				loadingDialog.dismiss();
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

}
