/*
 * Lists the teacher's classes in a pull-down-only list and offers a toolbar button that opens
 * CreateClassActivity. onViewCreated sizes the top spacer, wires the list and toolbar, then starts
 * a refresh. The refresh listener runs the server task, then on the UI thread reloads the classes
 * from TeacherClassDao and passes them to updataUIInfo. The same reload runs each time the
 * fragment becomes visible again.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.CreateClassActivity;
import com.obvara.kechengbiao.yimilan.start.adapter.MyClassAdapter;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级
 */
public class MyClassListFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_empty;
    private PullToRefreshListView lv_class;
    private MyClassAdapter myClassAdapter;
    List<ClassInfo> lsClass = new ArrayList<>();
    int statusHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be present; if the key is absent, getInt gives a height of 0.
        statusHeight = getArguments().getInt("statusHeight");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_class, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View vStatus = view.findViewById(R.id.vStatus);
        ViewGroup.LayoutParams linearParams = vStatus.getLayoutParams();
        linearParams.height  = statusHeight;
        vStatus.setLayoutParams(linearParams);
        init();
        // setData uses the toolbar from the base fragment, and the refresh below needs the
        // listener that init has just set.
        setData();
        // Fires onPullDownToRefresh, which performs the first load.
        lv_class.setRefreshing(true);
    }

    /**
     * 初始化组件
     */
    public void init() {

        View view = getView();
        lv_class = (PullToRefreshListView) view.findViewById(R.id.lv_class);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setVisibility(View.GONE);
        // Only pull-down is enabled, and the pull-up handler does nothing.
        lv_class.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        lv_class.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            GetClassList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        }
        });
    }

    public void setData() {
        setTitle("我的班级");
        setNextButtonText("创建班级");
        setNextButtonClick(this);
        Drawable drawable=getResources().getDrawable(R.drawable.class_add_icon);
        toolbar.getRightButton().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // lv_class is null until onViewCreated, so a visibility change before then is ignored.
        if(!hidden && lv_class != null) {
            lv_class.setRefreshing(true);
        }
    }

    /**
     * 获取班级列表
     */
    public void GetClassList() {
        ClassTask classTask = new ClassTask();
        classTask.GetListByTeacherId().continueWith(new Continuation<ClassInfoListResult, Object>() {
            @Override
            public Object then(Task<ClassInfoListResult> task) throws Exception {
                TeacherClassDao teacherClassDao = new TeacherClassDao();
                // The server result is never read; the list comes from the local database. A null
                // result becomes an empty list, so updataUIInfo can take its size.
                lsClass = teacherClassDao.getClassList();
                if (lsClass == null) {
                    lsClass = new ArrayList<>();
                }
                updataUIInfo();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 创建班级
            case R.id.tv_title_bar_right:
                Intent intent = new Intent(getActivity(), CreateClassActivity.class);
                // The value 100 goes to CreateClassActivity as its "from" extra.
                intent.putExtra("from", 100);
                startActivity(intent);
                break;
        }
    }

    public void updataUIInfo() {
        if (lsClass.size() > 0) {
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }
        if (myClassAdapter == null) {
            // The adapter is built once; later loads hand the new list to updataInfo instead of
            // replacing the adapter.
            myClassAdapter = new MyClassAdapter(getActivity(), lsClass);
            lv_class.setAdapter(myClassAdapter);
        } else {
            myClassAdapter.updataInfo(lsClass);
        }
        lv_class.onRefreshComplete();
    }

}
