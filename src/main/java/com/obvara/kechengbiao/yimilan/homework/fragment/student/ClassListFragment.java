/*
 * Lists the current student's classes in a pull-to-refresh list. loadData fetches the classes
 * through HomeworkTask, replaces mDatas on the UI thread and calls refreshListData. That method
 * builds the adapter on first use and only notifies it afterwards, then toggles the empty view.
 * Each row shows the latest homework text, class and teacher name, unsubmitted count and subject
 * icon. Rows with unsubmitted work switch on MainActivity's homework badge. Tapping a row opens
 * ClassWorkListActivity for that class; the toolbar's right button opens ClassActivity.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.obvara.kechengbiao.yimilan.homework.activity.student.ClassWorkListActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.widgets.YMLToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表页
 */
public class ClassListFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "班级列表页";
    MainActivity activity;
    PullToRefreshListView mListView;
    LinearLayout ll_empty;
    CommonAdapter<StudentClass> mAdapter;

    private boolean quitClass = false;
    ArrayList<StudentClass> mDatas = new ArrayList<>();

    /**
     * Parallel to subjectNames: the index of a matching name picks the icon, so both arrays must
     * keep the same order and length (nine entries each).
     */
    int[] subjectDrawIds = {R.drawable.student_homework_title_chinese_icon, R.drawable.student_homework_title_math_icon,
            R.drawable.student_homework_title_english_icon, R.drawable.student_homework_title_dili_icon,
            R.drawable.student_homework_title_physical_icon, R.drawable.student_homework_title_huaxue_icon,
            R.drawable.student_homework_title_history_icon, R.drawable.student_homework_title_shengwu_icon,
            R.drawable.student_homework_title_zhengzhi_icon};

    String[] subjectNames = {"语文", "数学", "英语", "地理", "物理", "化学", "历史", "生物", "政治"};
    /**
     * Read from the "statusHeight" argument and applied as the height of the vStatus view.
     */
    int statusHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TagName = TAG;
        statusHeight = getArguments().getInt("statusHeight");
        // The cast requires the host to be a MainActivity; its loading dialog and badge are used
        // without further checks.
        this.activity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_student_class_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initControl(view);
        View vStatus = view.findViewById(R.id.vStatus);
        ViewGroup.LayoutParams linearParams = vStatus.getLayoutParams();
        // Sizes the vStatus view to the height passed in by the host.
        linearParams.height = statusHeight;
        vStatus.setLayoutParams(linearParams);
        if (activity != null) {
            activity.loadingDialog.show();
        }
        loadData();
    }

    private void loadData() {
        // Without a user id the call returns early, after dismissing the loading dialog shown in
        // onViewCreated and completing any pull-to-refresh.
        if (TextUtils.isEmpty(App.getUserId_2())) {
            if (activity != null) {
                activity.loadingDialog.dismiss();
            }
            mListView.onRefreshComplete();
            return;
        }
        HomeworkTask task = new HomeworkTask();
        // The callback runs on the UI thread and dismisses both the dialog and any pull-to-refresh
        // before binding data.
        task.getStudentClasses(App.getUserId_2())
                .continueWith(new LContinuation<List<StudentClass>, Object>() {
                    @Override
                    public Object then2(Task<List<StudentClass>> task) throws Exception {
                        activity.loadingDialog.dismiss();
                        mListView.onRefreshComplete();
                        List<StudentClass> classes = task.getResult();
                        // The list is cleared in place rather than replaced, because the adapter
                        // holds this same list object. A null result leaves it empty, which shows
                        // the empty view.
                        mDatas.clear();
                        if (classes != null) {
                            mDatas.addAll(classes);
                        }
                        refreshListData();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void refreshListData() {
        // Returns when the fragment is no longer attached, since the adapter needs a context.
        if (getActivity() == null) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<StudentClass>(getActivity(), mDatas, R.layout.item_class_list) {
                @Override
                public void convert(ViewHolder helper, int position) {
                }

                @Override
                public void convert(ViewHolder helper, StudentClass item, int position) {
                    if (TextUtils.isEmpty(item.getLatestHomeWorkDes())) {
                        // With no latest description, a fixed placeholder text is shown.
                        helper.setText(R.id.m_home_work, "老师还木有布置作业");
                    } else {
                        // Commas become spaces, so "a,b" is shown as "a b".
                        helper.setText(R.id.m_home_work, item.getLatestHomeWorkDes().replace(",", " "));
                    }
                    if (StringUtils.isNotBlank(item.getTeacherName())) {
                        helper.setText(R.id.subject_class_name, item.getName() + " (" + item.getTeacherName() + ")");
                    } else {
                        helper.setText(R.id.subject_class_name, item.getName());
                    }
                    // A count of zero hides the counter view; any other count shows it.
                    if (item.getUnsubmitCount() == 0) {
                        helper.setVisibility(R.id.undo_homework_count, View.GONE);
                    } else {
                        helper.setVisibility(R.id.undo_homework_count, View.VISIBLE);
                        helper.setText(R.id.undo_homework_count, item.getUnsubmitCount().toString());
                        // Binding any row with unsubmitted work turns the badge on.
                        showBadge();
                    }
                    // With no matching subject name, the image view keeps whatever image it
                    // already had.
                    for (int i = 0; i < subjectNames.length; i++) {
                        if (item.getSubjectName() != null && item.getSubjectName().equals(subjectNames[i])) {
                            helper.setImageResource(R.id.img_subject, subjectDrawIds[i]);
                            break;
                        }
                    }
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            // On later refreshes the badge is cleared first, then rebinding the rows turns it back
            // on if any class still has unsubmitted work. The first build skips this step.
            hideBadge();
            mAdapter.notifyDataSetChanged();
        }
        showEmpty();
    }

    private void initControl(View view) {
        toolbar = (YMLToolbar) view.findViewById(R.id.toolbar);
        setTitle("作业");

        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        toolbar.getRightButton().setVisibility(View.VISIBLE);
        toolbar.getRightButton().setText(getString(R.string.btn_input_classroom));
        Drawable drawable1 = getResources().getDrawable(R.drawable.class_add_icon);
        toolbar.getRightButton().setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
        setNextButtonClick(this);
        mListView = (PullToRefreshListView) view.findViewById(R.id.m_class_list);
        // Only pulling down from the top is enabled, and that reloads the list through loadData.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ClassWorkListActivity.class);
                // The row id, not the position, is used as the index into mDatas.
                intent.putExtra("classId", mDatas.get((int) id).getClassId());
                intent.putExtra("className", mDatas.get((int) id).getName());
                startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_bar_right) {
            Intent intent = new Intent(getActivity(), ClassActivity.class);
            intent.putExtra("from", 50);
            startActivity(intent);
        }
    }

    public void showEmpty() {
        // The empty view is shown exactly when no classes are held.
        if (mDatas.size() <= 0) {
            ll_empty.setVisibility(View.VISIBLE);
        } else {
            ll_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Reloads the class list through the same path as pull-to-refresh, without showing the
        // loading dialog.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showBadge() {
        activity.setHomeworkBadge(true, true);
    }

    private void hideBadge() {
        activity.setHomeworkBadge(false, true);
    }
}
