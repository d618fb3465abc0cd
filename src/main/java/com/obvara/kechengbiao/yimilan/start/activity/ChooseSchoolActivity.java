/*
 * Lets the user pick a school from a paged pull-to-refresh list and returns the chosen name and id
 * to the caller. onEndCreate reads the sectionId extra, init wires the views and listeners, and
 * setData starts the first refresh. Each refresh calls one of two fetch methods, chosen by
 * isByLngAndLat: the lng/lat list when the search box is empty, or the keyword list otherwise.
 * Both fetches merge results into lsSchool on the UI thread, then call updataUIInfo, which redraws
 * the list and ends the refresh. The search button and the keyboard's search key reset paging and
 * switch between the two modes.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.SchoolListResult;
import com.obvara.kechengbiao.yimilan.start.adapter.SchoolAdapter;
import com.obvara.kechengbiao.yimilan.start.task.SchoolTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校的界面
 */

public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG="学校列表页";


    //返回键
    private ImageView iv_title_bar;
    //view
    private TextView tv_teacher_info;
    private PullToRefreshListView lv_school;
    private ImageView iv_searchButton;
    private LinearLayout ll_empty;
    private SchoolAdapter schoolAdapter;
    private EditText et_keyWord;


    private boolean isMiddle;
    private String sectionId;

    /**
     * The same list instance is handed to SchoolAdapter, so it must be changed in place
     * (clear/add) and followed by notifyDataSetChanged rather than replaced.
     */
    List<EnumItem> lsSchool =new ArrayList<EnumItem>();

    // pagination for list view
    private int pagIndex=0;
    private int pagSize=15;
    //通过经纬度判断
    private boolean isByLngAndLat=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_choose_shcool);
        super.onEndCreate(saveInstanceState);

        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only the first load dismisses this dialog, because updataUIInfo nulls the field
        // afterwards.
        loadingDialog.show();
        //得到数据
        isMiddle=getIntent().getBooleanExtra("isMiddle", false);
        sectionId = getIntent().getStringExtra("sectionId");

        //初始化控制
        init();
        //设置数据相关
        setData();
    }

    public void init(){
        iv_title_bar=(ImageView)findViewById(R.id.iv_title_bar);
        iv_title_bar.setOnClickListener(this);

        tv_teacher_info=(TextView)findViewById(R.id.tv_teacher_info);

        lv_school=(PullToRefreshListView)findViewById(R.id.lv_school);

        iv_searchButton=(ImageView)findViewById(R.id.iv_searchButton);
        iv_searchButton.setOnClickListener(this);

        ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
        ll_empty.setVisibility(View.GONE);
        et_keyWord=(EditText)findViewById(R.id.et_keyWord);
        //软键盘回车事件，相当于按了搜索
        et_keyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId  == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager)et_keyWord.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Routing through onClick makes the keyboard's search key behave exactly like
                    // tapping the search icon. Returning true consumes the action.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    onClick(iv_searchButton);
                    return true;
                }
                return false;
            }
        });

        // BOTH lets pull-down reload page 0 and pull-up fetch the next page.
        lv_school.setMode(PullToRefreshBase.Mode.BOTH);


        lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent();
                // The pull-to-refresh list counts its header as position 0, so tapping the first
                // school gives position 1, which maps to lsSchool index 0.
                i.putExtra("school_name", lsSchool.get(position - 1).getName());
                i.putExtra("school_id",lsSchool.get(position-1).getId());
                // The caller receives result code 46 with school_name and school_id extras.
                setResult(46, i);
                finish();
            }
        });

        lv_school.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // With pagIndex at 0, the fetch callback clears lsSchool before adding, so a
                // pull-down replaces the list while later pages append.
                pagIndex=0;
                //判断是否用经纬度
                if (isByLngAndLat){
                    GetSchoolListByLngAndLat();
                }else {
                    tv_teacher_info.setVisibility(View.GONE);
                    GetSchoolList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pagIndex++;
                if (isByLngAndLat){
                    GetSchoolListByLngAndLat();
                }else {
                    tv_teacher_info.setVisibility(View.GONE);
                    GetSchoolList();
                }

            }
        });

    }
    public void setData(){
        // Starting the refresh programmatically runs the pull-down listener, which loads page 0 in
        // lng/lat mode.
        lv_school.setRefreshing(true);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar) {
            finish();
        } else if (id == R.id.iv_searchButton) {

            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager)et_keyWord.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

            pagIndex=0;
            String s = "";
            // An empty keyword switches back to the lng/lat list, and any text switches to keyword
            // search. The old rows are dropped in both cases.
            if(s.equals(et_keyWord.getText().toString())) {
                isByLngAndLat = true;
                if (lsSchool.size() > 0) {
                    lsSchool.clear();
                }
            }else{
                isByLngAndLat=false;
                tv_teacher_info.setVisibility(View.GONE);
                if (lsSchool.size()>0){
                    lsSchool.clear();
                }
            }

            // The mode is narrowed while this search-triggered refresh runs, and updataUIInfo
            // restores BOTH when it completes.
            lv_school.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            lv_school.setRefreshing(true);
        }
    }

    //更新数据UI
    public void updataUIInfo(){
        // The net result of these checks is that tv_teacher_info is visible only in lng/lat mode
        // with a non-empty list. Keyword mode or an empty list hides it.
        if (isByLngAndLat){
            tv_teacher_info.setVisibility(View.VISIBLE);
        }
        if (lsSchool.size()>0){
            ll_empty.setVisibility(View.GONE);
            tv_teacher_info.setVisibility(View.VISIBLE);
        }else {
            ll_empty.setVisibility(View.VISIBLE);
            tv_teacher_info.setVisibility(View.GONE);
        }
        if (!isByLngAndLat){
            tv_teacher_info.setVisibility(View.GONE);
        }
        //若adapter已经创建，就可以刷新数据了
        if (schoolAdapter==null){
            schoolAdapter=new SchoolAdapter(ChooseSchoolActivity.this,lsSchool);
            lv_school.setAdapter(schoolAdapter);
        }else{
            schoolAdapter.notifyDataSetChanged();
        }

        lv_school.setMode(PullToRefreshBase.Mode.BOTH);
        // Ends the pull indicator for whichever direction started the refresh, including refreshes
        // that returned no data or an error.
        lv_school.onRefreshComplete();
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    //获取学校列表数据
    public void GetSchoolList(){
        SchoolTask schoolTask=new SchoolTask();
        // The keyword is read from the box when the request is made. The page index and size are
        // sent as strings.
        schoolTask.GetSchoolList(sectionId,et_keyWord.getText().toString(), pagIndex + "", pagSize + "").continueWith(new Continuation<SchoolListResult, Object>() {
            @Override
            public Object then(Task<SchoolListResult> userInfoTask) throws Exception {
                // This continuation runs on the UI thread, so lsSchool and the toast are touched
                // on the main thread. A null result leaves the list unchanged.
                if (userInfoTask.getResult() != null) {
                    if (userInfoTask.getResult().code == 1) {
                        if (pagIndex==0){
                            lsSchool.clear();
                        }
                        for (EnumItem enumItem : userInfoTask.getResult().getData()) {
                            lsSchool.add(enumItem);
                        }

                    } else {
                        // A non-1 code shows the server's msg and keeps the rows already loaded.
                        ToastUtil.show(ChooseSchoolActivity.this, "" + userInfoTask.getResult().msg);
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

    //根据经纬度获取学校列表数据
    public void GetSchoolListByLngAndLat(){
        SchoolTask schoolTask=new SchoolTask();
        // Same flow as GetSchoolList, but without the keyword.
        schoolTask.GetSchoolListByLngAndLat(sectionId,pagIndex+"",pagSize+"").continueWith(new Continuation<SchoolListResult, Object>() {
            @Override
            public Object then(Task<SchoolListResult> userInfoTask) throws Exception {
                if (userInfoTask.getResult() != null) {
                    if (userInfoTask.getResult().code == 1) {
                        if (pagIndex==0){
                            lsSchool.clear();
                        }
                        for (EnumItem enumItem : userInfoTask.getResult().getData()) {
                            lsSchool.add(enumItem);
                        }

                    } else {
                        ToastUtil.show(ChooseSchoolActivity.this, "" + userInfoTask.getResult().msg);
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

}
