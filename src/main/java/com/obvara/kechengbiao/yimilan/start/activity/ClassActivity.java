/*
 * Join-class screen that lists classes in a pull-to-refresh list and opens a class detail page
 * when a row is tapped. It shows recommended hot classes until the user searches with text, then
 * shows keyword results. initPullToRefreshView registers the refresh listeners and starts the
 * first refresh. Each refresh calls getData, which picks the recommendation or search request
 * according to isReCommandHotClass. Results are appended to list on the UI thread, and upDataUI
 * redraws the list and ends the refresh. The toolbar's skip button opens MainActivity unless the
 * caller passed from = 50.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.SearchClassInfo;
import com.obvara.kechengbiao.yimilan.entity.SearchClassResult;
import com.obvara.kechengbiao.yimilan.start.activity.student.ClassInformationForStudentActivity;
import com.obvara.kechengbiao.yimilan.start.adapter.SearchClassAdapter;
import com.obvara.kechengbiao.yimilan.start.task.SearchClassTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入班级主页
 */
public class ClassActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG="加入班级页";
    //首次进入页面显示热点班级推荐，当搜索了之后就搜索
    //输入框的数据
    private EditText edit_search;
    //列表控件
    private PullToRefreshListView pullToRefreshListView;
    //搜索按钮
    private TextView btn_search;
    //数据的适配器
    private SearchClassAdapter adapter;
    //搜索的班级信息
    private List<SearchClassInfo> list = new ArrayList<SearchClassInfo>();
    /**
     * Taken from the "from" intent extra, defaulting to 0. The value 50 hides the skip button.
     */
    int from = 0;
    //为空时的提示
    private LinearLayout ll_empty;
    //是否首次进入页面推荐班级
    private boolean isFirstRecommand=true;
    /**
     * Zero-based page number. Pull-down resets it to 0, and pull-up increments it.
     */
    private int pageIndex=0;
    /**
     * Chooses the request in getData. It starts true, so the first load shows recommendations.
     */
    private boolean isReCommandHotClass=true;


    @Override
    public void onEndCreate(Bundle arg0) {
        setContentView(R.layout.activity_enter_class);
        TagName = TAG;
        super.onEndCreate(arg0);

        initToolbar();
        initContent();

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadingDialog.show();
                ClassInfo classInfo=new ClassInfo();
                // Subtracting 1 skips the pull-to-refresh header row. The row's subject name
                // becomes the ClassInfo name, and its class name becomes the grade name.
                classInfo.setTeacherName(list.get(position - 1).getTeacherName());
                classInfo.setName(list.get(position - 1).getSubjectName());
                classInfo.setGradeName(list.get(position - 1).getClassName());
                classInfo.setCode(list.get(position - 1).getClassCode());
                classInfo.setId(list.get(position - 1).getClassId());
                if (classInfo == null) {
                    ToastUtil.show(ClassActivity.this, "查询不到相关信息");
                } else {
                    Intent intent = new Intent(ClassActivity.this, ClassInformationForStudentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("classInfo", classInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    loadingDialog.dismiss();
                }
            }
        });

    }

    private void initContent() {
        edit_search = (EditText) findViewById(R.id.edit_search);
        ll_empty = (LinearLayout)findViewById(R.id.ll_empty);
        initPullToRefreshView();
        btn_search = (TextView) findViewById(R.id.btn_search_class);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSearch();
            }
        });
    }

    //重新刷新搜索
    private void refreshSearch() {
        //没有填写数据时,推荐热点班级
        if (edit_search.getText()==null||edit_search.getText().toString().equals("")){
            isReCommandHotClass=true;
            isFirstRecommand=false;
            pullToRefreshListView.setRefreshing();
        }else{
            isReCommandHotClass=false;
            pullToRefreshListView.setRefreshing();
        }

    }

    //上拉下拉刷新控件
    private void initPullToRefreshView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_enterlcass_classinfo);
        //设置上拉下拉刷新模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置监听事件
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex=0;
                // Clearing before the fetch makes page 0 replace the rows, while pull-up pages
                // append to them.
                if(list.size()>0){ list.clear();}
                getData();
            }

            //上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                getData();
            }
        });

        // The first refresh runs the pull-down listener with isReCommandHotClass still true, so
        // recommendations load first.
        pullToRefreshListView.setRefreshing(true);
    }

    //获取数据
    private void  getData(){
        SearchClassTask searchtask=new SearchClassTask();
        //判断是不是搜索加入或者是推荐热班
        if (isReCommandHotClass){
            getReCommendData(searchtask);
        }else {
            getMySearchData(searchtask);
        }

    }


    //获取到推荐的数据
    private void getReCommendData(SearchClassTask searchtask) {
        searchtask.GetReCommandClass(pageIndex).continueWith(new Continuation<SearchClassResult, Object>() {
            @Override
            public Object then(Task<SearchClassResult> task) throws Exception {
                // This runs on the UI thread and expects a non-null result. A null data page on
                // its own shows nothing; the prompt appears only after an explicit empty search
                // that left the list empty.
                if (task.getResult().code==1){
                    if (task.getResult().getData()==null){
                        if (!isFirstRecommand && list.size()<=0){
                            //判断是不是第一次进入时，获取空数据
                            ToastUtil.show(ClassActivity.this,"请输入搜索内容~");
                        }
                    }else{

                        list.addAll(task.getResult().getData());
                    }
                }
                upDataUI();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    //获取搜索的数据
    private void getMySearchData(SearchClassTask searchtask) {
        searchtask.AddClass(edit_search.getText().toString(),pageIndex).continueWith(new Continuation<SearchClassResult, Object>() {
            @Override
            public Object then(Task<SearchClassResult> task) throws Exception {
                if (task.getResult().code==1){
                    //判断返回来的数据是否为空
                    if (task.getResult().getData()==null){
                        // When the data is null, the message depends on isReCommandHotClass at
                        // callback time. In recommendation mode a notice appears only past page 0;
                        // otherwise the user is told loading is finished.
                        if (isReCommandHotClass){
                            if (pageIndex!=0){
                                ToastUtil.show(ClassActivity.this,"没有更多数据咯~");
                            }
                        }else {
                            ToastUtil.show(ClassActivity.this,"加载完毕咯~");
                        }
                    }else{
                        //不为空，加入数据源
                        list.addAll(task.getResult().getData());
                    }
                }
                // Called whatever the response, so the refresh indicator is always ended.
                upDataUI();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    //刷新ui
    private void upDataUI(){
        // With an empty list the adapter is still refreshed, so rows from before are cleared
        // behind the empty view.
        if (list.size()==0) {
            ll_empty.setVisibility(View.VISIBLE);
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            ll_empty.setVisibility(View.GONE);
            // The adapter is created on the first non-empty result and reads list directly, so
            // later changes only need a notify.
            if (adapter==null) {
                adapter = new SearchClassAdapter(list, this);
                pullToRefreshListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Ends the refresh for either pull direction, including when nothing was added.
        pullToRefreshListView.onRefreshComplete();
    }

    private void initToolbar() {
        from = getIntent().getIntExtra("from", 0);

        setTitle("加入班级");
        showPreImage();
        setPreButtonClick(this);
        setPreImageClick(this);
        // For example, the default from = 0 shows the skip button, while 50 leaves it hidden.
        if (from != 50) {
            setNextButtonText("跳过");
            setNextButtonClick(this);
        }
    }

    @Override
    public void MyBackKey() {
        // The hardware back key goes through onClick as the left title view, so it simply finishes
        // this screen.
        onClick(findViewById(R.id.iv_title_bar_left));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_bar_right) {
            // Skipping starts MainActivity without finishing this screen.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_title_bar_left) {
            finish();
        }
    }

}
