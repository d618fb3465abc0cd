/*
 * Shows the teacher's homework in a pull-to-refresh list with two tabs: all homework, and homework
 * still awaiting marking. Each load first runs the server task. Then, on the UI thread, it reads
 * one page from TeacherHomeworkDao, chosen by offset and isAll, appends it to lsData and rebinds
 * the adapter. Pull-down and tab switches reset offset and clear lsData, while pull-up advances
 * offset. A tab switch disables both tabs until updateUI re-enables them. The school logo is set
 * again when the view is created and whenever the fragment becomes visible.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.TeacherHomeworkDao;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWorkListResult;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.HomeworkDetailActivity;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表页
 */

public class HomeWorkListFragment extends BaseFragment implements View.OnClickListener{
    private String TAG="作业列表页";
    View view;
    LinearLayout ll_empty;
    PullToRefreshListView lv_content;
    TextView tvleft, tvright;
    ArrayList<TeacherHomeWork> lsData = new ArrayList<>();
    CommonAdapter adapter;
    int statusHeight;
    /**
     * Page index passed to the DAO: 0 is the first page, and each pull-up adds one.
     */
    int offset = 0;
    /**
     * true selects the all-homework query, false the awaiting-marking query.
     */
    private boolean isAll = true;
    int blue, gray, red, orange;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TagName=TAG;
        // Arguments must be set; if the key is absent, getInt gives a height of 0.
        statusHeight = getArguments().getInt("statusHeight");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_teacher_homework_list,container, false);
        Resources r = getResources();
        blue =r.getColor(R.color.accuracy_blue);
        gray =r.getColor(R.color.gray_words);
        red =r.getColor(R.color.accuracy_red);
        orange =r.getColor(R.color.orange);
        View vStatus = view.findViewById(R.id.vStatus);
        ViewGroup.LayoutParams linearParams = vStatus.getLayoutParams();
        // Sizes the placeholder view to the passed statusHeight, so the content starts below it.
        linearParams.height  = statusHeight;
        vStatus.setLayoutParams(linearParams);
        initControl();
        return view;
    }

    /**
     * 初始化组件
     */
    private void initControl() {
        ((MainActivity)getActivity()).loadingDialog.show();
        tvleft = (TextView) view.findViewById(R.id.tv_all);
        tvleft.setOnClickListener(this);
        tvright = (TextView) view.findViewById(R.id.tv_not_all);
        tvright.setOnClickListener(this);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        lv_content = (PullToRefreshListView) view.findViewById(R.id.lv_content);
        lv_content.setMode(PullToRefreshBase.Mode.BOTH);
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                offset = 0;
                lsData.clear();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                offset++;
                getData();
            }
        });
        // 点击事件
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HomeworkDetailActivity.class);
                // lsData is indexed by the row id the adapter reports, not by the click position.
                intent.putExtra("homework",lsData.get((int)id));
                startActivity(intent);
            }
        });
        // Starting the refresh indicator fires the pull-down listener, which performs the first
        // load.
        lv_content.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all) {
            // Both tabs stay disabled until updateUI runs, so a second switch cannot start another
            // load on top of this one.
            tvleft.setClickable(false);
            tvright.setClickable(false);
            isAll = true;
            tabFragment(v);
            offset = 0;
            lsData.clear();
            getData();
        } else if (v.getId() == R.id.tv_not_all) {
            tvleft.setClickable(false);
            tvright.setClickable(false);
            isAll = false;
            tabFragment(v);
            offset = 0;
            lsData.clear();
            getData();
        }
    }
    /**
     * 切换标签样式
     */
    private void tabFragment(View view) {
        if (view.getId() == R.id.tv_all) {
            tvleft.setBackgroundResource(R.drawable.shape_fillet_white_body_not_right);
            tvleft.setTextColor(this.getResources().getColor(R.color.blue));

            tvright.setBackgroundResource(R.drawable.shape_white_fragment_no_left);
            tvright.setTextColor(this.getResources().getColor(R.color.white));

        } else {

            tvleft.setBackgroundResource(R.drawable.shape_white_frame_no_right_title_bar);
            tvleft.setTextColor(this.getResources().getColor(R.color.white));

            tvright.setBackgroundResource(R.drawable.shape_fillet_white_body_not_left);
            tvright.setTextColor(this.getResources().getColor(R.color.blue));
        }
        int num = DensityUtil.dip2px(getActivity(), 5);
        // Padding is set again after the background swap, because setting a background drawable
        // can replace a view's padding.
        tvleft.setPadding(0, num, 0, num);
        tvright.setPadding(0, num, 0, num);
    }

    public void getData() {
        // A tab switch or pull-down has cleared lsData; the adapter is told at once, so the old
        // rows are not left on screen while the list reloads.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        HomeworkTask homewrokTask = new HomeworkTask();
        homewrokTask.GetHomeWorksByTeacherId().continueWith(new Continuation<TeacherHomeWorkListResult, Object>() {
            @Override
            public Object then(Task<TeacherHomeWorkListResult> task) throws Exception {
                // The callback can arrive after the fragment is detached; it then returns before
                // touching any view or the dialog.
                if (getActivity() == null) {
                    return null;
                }
                ((MainActivity)getActivity()).loadingDialog.dismiss();
                TeacherHomeworkDao teacherHomeworkDao = new TeacherHomeworkDao();
                List<TeacherHomeWork> ls;
                // 根据全部/未批改判断
                if (isAll) {
                    ls = teacherHomeworkDao.getHomeWorkList(offset);
                } else {
                    ls = teacherHomeworkDao.getHomeWorkListAwaiting(offset);
                }
                // Pages are appended, so a pull-up keeps the earlier rows. Only a pull-down or a
                // tab switch starts from an empty list.
                lsData.addAll(ls);
                updateUI();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void updateUI() {
        if (adapter == null) {
            adapter = new CommonAdapter<TeacherHomeWork>(getActivity(), lsData, R.layout.item_teacher_homeworklist2) {
                @Override
                public void convert(ViewHolder helper, TeacherHomeWork item, int position) {
                    helper.setText(R.id.tv_deadline, DateUtils.getCreateTimeStr(item.getPublishedTime()));
                    helper.setText(R.id.tv_class_name, item.getClassName());
                    helper.setText(R.id.tv_question_info, item.getName() + " , 共" + item.getQuestionCount() + "题");
                    helper.setText(R.id.tv_accuracy_number, (int) Math.round(item.getRightRate()) + "%");
                    ProgressBar pb = (ProgressBar) helper.getView(R.id.pb_accuracy);
                    int color;
                    // Rounding up picks the colour, while rounding to nearest sets the bar. 59.2
                    // rounds up to 60, giving the primary bar at 59 in blue. 58.7 rounds up to 59,
                    // giving the secondary bar at 59 in red. Each row leaves one of the two
                    // progress values at 0.
                    if ((int) Math.ceil(item.getRightRate()) >= 60) {
                        pb.setProgress((int) Math.round(item.getRightRate()));
                        pb.setSecondaryProgress(0);
                        color = blue;
                    } else {
                        pb.setProgress(0);
                        pb.setSecondaryProgress((int) Math.round(item.getRightRate()));
                        color = red;
                    }
                    helper.setTextColor(R.id.tv_accuracy_number,color);

                    helper.setText(R.id.tv_date, DateUtils.convertDateWeek(item.getDeadline()));

                    // The checks run in this order, so 0 submitted of 0 students shows 全部已交. 12 of
                    // 30 shows 12 followed by /30.
                    if (item.getSubmitCount() >= item.getStudentCount()){
                        helper.setText(R.id.tv_submitCount, "全部已交");
                        helper.setText(R.id.complete_people_number, "");
                    }
                    else if(item.getSubmitCount() <= 0){
                        helper.setText(R.id.tv_submitCount, "全部未交");
                        helper.setText(R.id.complete_people_number, "");
                    }
                    else {
                        helper.setText(R.id.tv_submitCount, item.getSubmitCount() + "");
                        helper.setText(R.id.complete_people_number, "/" + item.getStudentCount());
                    }
                    // This deadline text replaces the one set earlier on tv_date.
                    helper.setText(R.id.tv_date, "截至：" + getEndTimeStr(item.getDeadline()));
                    // A deadline that has already passed turns the date and submit counts gray;
                    // otherwise they are blue.
                    if (DateUtils.getString2Date(item.getDeadline()).before(DateUtils.getCurrentDate())){
                        helper.setTextColor(R.id.tv_date, gray);
                        helper.setTextColor(R.id.tv_submitCount, gray);
                        helper.setTextColor(R.id.complete_people_number, gray);
                    }
                    else {
                        helper.setTextColor(R.id.tv_date, blue);
                        helper.setTextColor(R.id.tv_submitCount, blue);
                        helper.setTextColor(R.id.complete_people_number, blue);
                    }
                    // Made visible first because rows are recycled, and an earlier item may have
                    // hidden this label.
                    helper.setVisibility(R.id.tv_teacher_status, View.VISIBLE);
                    // Unpublished homework shows 定时. Published homework awaiting approval shows
                    // 待批改. Anything else hides the label.
                    if(!item.isPublished())
                        helper.setText(R.id.tv_teacher_status, "定时");
                    else if(item.isAwaitingApproval())
                        helper.setText(R.id.tv_teacher_status, "待批改");
                    else
                        helper.setVisibility(R.id.tv_teacher_status, View.GONE);
                }
            };
            lv_content.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Runs on the first bind and on every later load: it ends the refresh indicator, toggles
        // the empty view and re-enables both tabs.
        lv_content.onRefreshComplete();
        showEmpty();
        tvleft.setClickable(true);
        tvright.setClickable(true);
    }

    @Override
    public void refresh() {
        // Uses the same pull-down listener as a manual pull, so offset resets and the list reloads
        // from the first page.
        lv_content.setRefreshing(true);
    }

    public void showEmpty() {
        if (lsData.size() <= 0) {
            ll_empty.setVisibility(View.VISIBLE);
        } else {
            ll_empty.setVisibility(View.GONE);
        }
    }

    private String getEndTimeStr(String time) {
        return DateUtils.Date2String(DateUtils.getString2Date(time), "MM/dd HH:mm");
    }

    /**
     * 切换设置logo
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logo();
    }

    /**
     * logo切换
     */
    private void logo() {
        String schoolId;
        // When App.ISQNT() is true, a fixed school id is used. Otherwise the logged-in user's id
        // is used, or an empty id when no login info exists.
        if(App.ISQNT()){
            schoolId = "308899";
        }else {
            if (UserUtils.getLoginInfo() == null) {
                schoolId = "";
            } else {
                schoolId = UserUtils.getLoginInfo().getSchoolId();
            }
        }
        // An empty id or an empty stored path clears the logo through showLogo(null).
        if (TextUtils.isEmpty(schoolId)){
            showLogo(null);
        }else {
            String logoPath = PreferenceUtil.getOtherLogoPath(schoolId);
            if (TextUtils.isEmpty(logoPath)){
                showLogo(null);
            }else {
                // When logoIsNeedChange returns false, the logo is neither shown nor cleared.
                // Otherwise, a path whose file no longer exists also falls back to no logo.
                if (logoIsNeedChange(logoPath)) {
                    File logoPhoto = new File(logoPath);
                    if (!logoPhoto.exists()) {
                        showLogo(null);
                    } else {
                        showLogo(logoPath);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Checked again each time the fragment is shown, since hiding and showing does not
        // recreate the view.
        if(!hidden){
            logo();
        }
    }
}
