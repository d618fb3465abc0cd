/*
 * Shows the current student's teachers in a pull-to-refresh list and opens a chat with the tapped
 * teacher. setData sets up the title bar and calls GetTeacherInfo, which fetches the list for the
 * stored user id and hands it to refreshListData on the UI thread. A pull from the top repeats
 * that fetch. IsTeacher is the one list that the fetch fills and the adapter displays.
 */
package com.obvara.kechengbiao.yimilan.start.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.start.task.ContactsTask;

import java.util.ArrayList;
import java.util.List;

public class TeacherListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "错题复习";
    private LinearLayout ll_empty;
    PullToRefreshListView lv_teacher_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_teacher_list);
        super.onEndCreate(saveInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();
    }

    public void init() {
        lv_teacher_list = (PullToRefreshListView) findViewById(R.id.lv_teacher_list);
        // Only a pull down from the top triggers a refresh; there is no load-more from the bottom.
        lv_teacher_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        // The empty view starts hidden and is shown only after refreshListData finds IsTeacher
        // empty.
        ll_empty.setVisibility(View.GONE);
        lv_teacher_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                GetTeacherInfo();
            }
        });
    }

    CommonAdapter<Contact> mAdapter;
    ArrayList<Contact> IsTeacher = new ArrayList<>();

    private void refreshListData() {
        if (IsTeacher.size() > 0) {
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }

        // The adapter is created once over IsTeacher itself, so later fetches only need to change
        // that list and call notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<Contact>(TeacherListActivity.this, IsTeacher, R.layout.item_student_list) {
                @Override
                public void convert(ViewHolder helper, int position) {

                }

                @Override
                public void convert(ViewHolder helper, Contact item, final int position) {
                    helper.setAvatarImageUri(R.id.iv_name, item.getAvatar());
                    // Name and chat target are read from IsTeacher by position, the list the
                    // adapter holds. A tap opens ChatActivity with chatType 1 for that teacher's
                    // user id.
                    helper.setText(R.id.tv_name, IsTeacher.get(position).getName());
                    helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("userId", IsTeacher.get(position).getUserId());
                            intent.putExtra("chatType", 1);
                            mContext.startActivity(intent);
                        }
                    });
                }
            };
            lv_teacher_list.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Ends the pull indicator on every call, including the first load, when no pull started.
        lv_teacher_list.onRefreshComplete();
    }

    String studentId;

    public void setData() {
        setTitle("我的老师");
        showPreImage();
        setPreImageClick(this);
        studentId = App.getUserId_2();
        GetTeacherInfo();


    }

    public void GetTeacherInfo() {
        final ContactsTask classTask = new ContactsTask();
        classTask.getTeacherList(studentId).continueWith(new Continuation<List<Contact>, Object>() {
            @Override
            public Object then(Task<List<Contact>> task) throws Exception {
                // The inherited loadingDialog is dismissed whether or not the fetch returned
                // anything.
                loadingDialog.dismiss();
                List<Contact> mList = task.getResult();
                // Only a non-empty result replaces the list, so an empty or failed reply keeps the
                // teachers already shown, and the empty view appears only if nothing was ever
                // loaded. Clearing first keeps a refresh from duplicating entries.
                if (mList != null && mList.size() > 0) {
                    if (IsTeacher.size() > 0) {
                        IsTeacher.clear();
                    }
                    IsTeacher.addAll(mList);
                }
                refreshListData();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's left button, wired through setPreImageClick in setData, closes the page.
        if (id == R.id.iv_title_bar_left) {
            finish();
        }
    }
}
