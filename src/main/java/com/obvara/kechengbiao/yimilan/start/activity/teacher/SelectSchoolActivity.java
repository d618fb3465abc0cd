/*
 * Lets a teacher pick a school during registration, or skip that step, and then submits the
 * profile. Pages of schools are loaded either by location (the default) or by the search box
 * keyword. Page 0 replaces lsSchool and later pages are appended, and one adapter over that list
 * is refreshed after every load. Picking a row or skipping sends the update with the subject and
 * section ids from the starting intent, then opens MainActivity on the teacher homework tab.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.SchoolListResult;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.start.adapter.SchoolAdapter;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;
import com.obvara.kechengbiao.yimilan.start.task.SchoolTask;

import java.util.ArrayList;

/**
 * 注册——选择学校
 *
 */
public class SelectSchoolActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "注册流程—学校";
    String sectionId;
    String subjectId;
    /**
     * Zero-based page number, sent as a string with pagSize. For example, after two pull-ups it is
     * 2, which requests the third group of up to 15 schools.
     */
    int pagIndex;
    private final int pagSize = 15;
    /**
     * Chooses which loader the refresh handlers call. The search button sets it, and it stays set
     * for later pulls until the next search.
     */
    private boolean isByLngAndLat = true;//是否通过定位获取学校
    SchoolAdapter schoolAdapter;


    ImageView mBack;
    TextView tvSkip;

    /**
     * 搜索框
     */
    AutoCompleteTextView actvSearchBox;
    ImageView ivSearchButton;
    /**
     * 空数据提示
     */
    View vEmpty;
    /**
     * 列表
     */
    PullToRefreshListView lvSchool;
    /**
     * 记录列表数据
     */
    ArrayList<EnumItem> lsSchool = new ArrayList<>();


    @Override
    public void onBeforeCreate(Bundle arg0) {
        TagName = TAG;
        // The layout is set here, before onEndCreate, so the views exist when initView looks them
        // up.
        setContentView(R.layout.activity_select_school);
    }

    @Override
    public void onEndCreate(Bundle arg0) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // getData must run before initView, because initView starts a refresh that sends
        // sectionId.
        getData();
        initView();
    }

    private void getData() {
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        // Both ids come from the extras. The section id scopes every school query, and both ids
        // are resent unchanged in setInfo.
        sectionId = mBundle.getString("sectionId");
        subjectId = mBundle.getString("subjectId");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.im_back);
        mBack.setOnClickListener(this);
        tvSkip = (TextView) findViewById(R.id.skip_this_step);
        tvSkip.setOnClickListener(this);
        ivSearchButton = (ImageView) findViewById(R.id.iv_searchButton);
        ivSearchButton.setOnClickListener(this);
        vEmpty = findViewById(R.id.ll_empty);
        vEmpty.setVisibility(View.GONE);
        actvSearchBox = (AutoCompleteTextView) findViewById(R.id.et_keyWord);
        lvSchool = (PullToRefreshListView) findViewById(R.id.lv_school);
        lvSchool.setMode(PullToRefreshBase.Mode.BOTH);
        lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id from the adapter indexes lsSchool, and only that school's id is
                // submitted.
                EnumItem enumItem = lsSchool.get((int) l);
                setInfo(enumItem.getId());
            }
        });
        //上下拉刷新监听器
        lvSchool.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // A pull-down always restarts at page 0, so the result callback clears the list
                // before adding.
                pagIndex = 0;
                if (isByLngAndLat) {
                    GetSchoolListByLngAndLat();
                } else {
                    GetSchoolList();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pagIndex++;
                if (isByLngAndLat) {
                    GetSchoolListByLngAndLat();
                } else {
                    GetSchoolList();
                }
            }
        });
        //刷新列表
        lvSchool.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.im_back) {
            finish();
        } else if (vId == R.id.skip_this_step) {
            setInfo("");
        } else if (vId == R.id.iv_searchButton) {
            // An empty search box switches back to location lookup; the list then reloads from
            // page 0 in the new mode.
            if ("".equals(actvSearchBox.getText().toString())) {
                isByLngAndLat = true;
            } else {
                isByLngAndLat = false;
            }
            pagIndex = 0;
            if (isByLngAndLat) {
                GetSchoolListByLngAndLat();
            } else {
                GetSchoolList();
            }
        }
    }

    /***************************************************************************
     * 获取学校列表——通过学段Id验证经纬度
     **************************************************************************/
    public void GetSchoolListByLngAndLat() {
        SchoolTask schoolTask = new SchoolTask();
        // The first continuation merges the page on the UI thread. The second always runs
        // updataUIInfo, even after a failed or null result, so the refresh indicator is stopped
        // each time.
        schoolTask.GetSchoolListByLngAndLat(sectionId, pagIndex + "", pagSize + "")
                .continueWith(new Continuation<SchoolListResult, Object>() {
                    @Override
                    public Object then(Task<SchoolListResult> userInfoTask) throws Exception {
                        if (userInfoTask.getResult() != null) {
                            if (userInfoTask.getResult().code == 1) {
                                // Page 0 replaces the list and any later page is appended. A null
                                // result leaves the list untouched, and a non-1 code only shows
                                // the server message.
                                if (pagIndex == 0) {
                                    lsSchool.clear();
                                }
                                for (EnumItem item : userInfoTask.getResult().getData()) {
                                    lsSchool.add(item);
                                }
                            } else {
                                ToastUtil.show(SelectSchoolActivity.this, userInfoTask.getResult().msg + "");
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> objectTask) throws Exception {
                updataUIInfo();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /***************************************************************************
     * 获取学校列表——不用验证经纬度
     **************************************************************************/
    public void GetSchoolList() {
        SchoolTask schoolTask = new SchoolTask();
        // Same flow as the location loader, but the current search box text is sent as the
        // keyword. The text is read again on each pull, not stored when the search button is
        // tapped.
        schoolTask.GetSchoolList(sectionId, actvSearchBox.getText().toString(), pagIndex + "", pagSize + "")
                .continueWith(new Continuation<SchoolListResult, Object>() {
                    @Override
                    public Object then(Task<SchoolListResult> userInfoTask) throws Exception {
                        if (userInfoTask.getResult() != null) {
                            if (userInfoTask.getResult().code == 1) {
                                if (pagIndex == 0) {
                                    lsSchool.clear();
                                }
                                for (EnumItem item : userInfoTask.getResult().getData()) {
                                    lsSchool.add(item);
                                }
                            } else {
                                ToastUtil.show(SelectSchoolActivity.this, userInfoTask.getResult().msg + "");
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> objectTask) throws Exception {
                updataUIInfo();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /***************************************************************************
     * 更新列表数据
     **************************************************************************/
    public void updataUIInfo() {
        lvSchool.onRefreshComplete();
        // The empty view follows the merged list, so it appears when page 0 returns no schools.
        if (lsSchool.size() > 0) {
            vEmpty.setVisibility(View.GONE);
        } else {
            vEmpty.setVisibility(View.VISIBLE);
        }
        // The adapter is created once around lsSchool. Later loads change that same list in place,
        // so notifyDataSetChanged is enough.
        if (schoolAdapter == null) {
            schoolAdapter = new SchoolAdapter(this, lsSchool);
            lvSchool.setAdapter(schoolAdapter);
        } else {
            schoolAdapter.notifyDataSetChanged();
        }
        lvSchool.onRefreshComplete();
    }

    /***************************************************************************
     * 修改个人信息
     **************************************************************************/
    private void setInfo(String schoolId) {
        // loadingDialog belongs to the base activity and is dismissed before the result is
        // checked.
        loadingDialog.show();
        PassportTask loginTask = new PassportTask();
        // The name comes from the "others_username" preference, gender is fixed to "1" and the
        // code is empty. The skip button sends an empty school id.
        loginTask.UpdateInfo(App.getUserId_2(), SharedPreferencesUtils.getStringPreference(App.getInstance(), "others_username"), "1",
                subjectId, sectionId, schoolId, "").continueWith(new Continuation<UserInfoResult, Object>() {
            @Override
            public Object then(Task<UserInfoResult> userInfoTask) throws Exception {
                loadingDialog.dismiss();
                if (userInfoTask.getResult() != null) {
                    // Only code 1 stores the returned info and opens MainActivity with the teacher
                    // homework tab id under "tabId". Otherwise the server message is shown and the
                    // user stays on this screen.
                    if (userInfoTask.getResult().code == 1) {
                        UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());
                        Intent intent = new Intent(SelectSchoolActivity.this, MainActivity.class);
                        intent.putExtra("tabId", R.id.rl_hand_homework_teacher);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(SelectSchoolActivity.this, userInfoTask.getResult().msg + "");
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
