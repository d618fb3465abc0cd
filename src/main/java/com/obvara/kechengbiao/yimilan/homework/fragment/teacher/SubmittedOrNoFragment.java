/*
 * Lists, for one homework in one class, either the students who have submitted it or those who
 * have not, inside a SubmittedCaseActivity host. onAttach reads the arguments and resolves the
 * colours once. onViewCreated then picks one of two loaders by the isSubmitted flag. Each loader
 * runs an asynchronous Bolts task and continues on the UI thread. When the result code is 1 and
 * rows exist, it shows the list and binds an adapter; when there are no rows it writes a tip into
 * tv_tip. Submitted rows show a right-rate ring and open a per-student report on click, while the
 * not-submitted list is filtered locally from the full class roster.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.HomeworkStudentSubmitInfo;
import com.obvara.kechengbiao.yimilan.entity.HomeworkStudentSubmitInfoResult;
import com.obvara.kechengbiao.yimilan.entity.RankingPeople;
import com.obvara.kechengbiao.yimilan.entity.RankingPeopleResult;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SubmittedCaseActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 已提交和未提交的列表fragment
 */
public class SubmittedOrNoFragment extends ListFragment {
    SubmittedCaseActivity activity;
    int orange;
    int gray;
    int blue;
    boolean isSubmitted;//是否已提交
    long homeworkId;
    long classId;
    String className;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host to be a SubmittedCaseActivity; any other host throws
        // ClassCastException here. The later code uses this reference for adapters, intents and
        // the loading dialog.
        this.activity = (SubmittedCaseActivity) activity;

        // Arguments must be set before attach. Missing keys fall back to false, 0 and an empty
        // name, so a missing flag shows the not-submitted list.
        Bundle bundle=getArguments();
        isSubmitted=bundle.getBoolean("isSubmitted",false);
        homeworkId= bundle.getLong("homeworkId",0L);
        classId= bundle.getLong("classId",0L);
        className= bundle.getString("className","");
        Resources resources=getResources();
        // Colours are resolved once here and reused by the submitted adapter's convert for every
        // row.
        orange=resources.getColor(R.color.orange);
        gray=resources.getColor(R.color.gray_words);
        blue=resources.getColor(R.color.blue);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment's getListView expects this layout to hold a list with the platform list id;
        // tv_tip in the same layout is the target for the empty-state text.
        return inflater.inflate(R.layout.fragment_list,container,false);
     }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is chosen again on each view creation, so recreating the view fetches again.
        if(isSubmitted){
            showSubmittedStudentList();
        }else{
            showNoSubmittedStudentList();
        }
    }

    private void showSubmittedStudentList(){
        // The continuation runs on Task.UI_THREAD_EXECUTOR, so the view and adapter work below
        // happens on the main thread. The "right_rate" argument is passed through as given.
        new HomeworkTask().getRankingList(classId,homeworkId,"right_rate").continueWith(new Continuation<RankingPeopleResult, Object>() {
            @Override
            public Object then(Task<RankingPeopleResult> task) throws Exception {
                // A failed or cancelled Bolts task yields a null result. That case, like any code
                // other than 1, leaves the view unchanged.
                RankingPeopleResult result=task.getResult();
                if(result!=null){
                    if(result.code==1){
                        ArrayList<RankingPeople> mList=result.getData();
                        if(mList!=null&&mList.size()>0){
                            getListView().setVisibility(View.VISIBLE);
                            updateUi(mList);
                        }else{
                            ((TextView)getView().findViewById(R.id.tv_tip)).setText("还没有人交作业");
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateUi(final ArrayList<RankingPeople> mList){
        final CommonAdapter<RankingPeople> adapter = new CommonAdapter<RankingPeople>(activity, mList,R.layout.item_submitted_students) {
            @Override
            public void convert(ViewHolder helper, RankingPeople item, int position) {
                if (item != null && !TextUtils.isEmpty(item.getAvatar())) {
                    helper.setAvatarImageUri(R.id.tv_avatar, item.getAvatar());
                } else {
                    helper.setAvatarImageUri(R.id.tv_avatar, "drawable://" + R.drawable.default_avatar);
                }
                helper.setText(R.id.tv_name, StringUtils.getString(item.getStudentName()));
                helper.setText(R.id.tv_submit_time,StringUtils.getString(item.getSubmitTime()));
                // The colour test uses the raw rate and the text uses the rounded rate. A rate of
                // 59.6 therefore shows "60%" in orange, and 72.4 shows "72%" in blue with progress
                // 72.
                double  rate=item == null ? 0 : item.getRightRate();
                if (rate >= 60) {
                    helper.setProgress(R.id.iv_round,
                            blue, "", Math.round(rate) + "%",
                            false, Math.round(rate) == 0 ? 100 : (int) Math.round(rate));
                } else {
                    helper.setProgress(R.id.iv_round,
                            orange, "", Math.round(rate) + "%",
                            false, Math.round(rate) == 0 ? 100 : (int) Math.round(rate));
                }
            }
        };
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The report screen receives the student id as a string and a HomeWork built only
                // from this fragment's ids and class name. Every other HomeWork field is fixed to
                // zero, and the status is set to 1.
                Intent intent=new Intent(activity, HomeworkReportActivity.class);
                intent.putExtra("studentId",""+adapter.getItem((int)id).getUserId());
                HomeWork homeWork=new HomeWork();
                homeWork.setHomeworkId(homeworkId);
                homeWork.setClassId(classId);
                homeWork.setName(className);
                homeWork.setTeacherId(0L);
                homeWork.setQuestionCount(0);
                homeWork.setQuestionCount(0);
                homeWork.setSubmitCount(0);
                homeWork.setRightRate(0.0);
                homeWork.setStatus(1);
                intent.putExtra("homework",homeWork);
                startActivity(intent);
            }
        });
    }

    private void showNoSubmittedStudentList(){
        // This is the teacher-side HomeworkTask, written fully qualified because the student-side
        // class imported above has the same simple name. It returns the class roster with a submit
        // flag for each student.
        new com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask().GetStudentsByHomeworkId(homeworkId,classId)
                .continueWith(new Continuation<HomeworkStudentSubmitInfoResult, Object>() {
                    @Override
                    public Object then(Task<HomeworkStudentSubmitInfoResult> task) throws Exception {
                        // The host's loading dialog is dismissed before the result is checked, so
                        // it closes on failure too. The submitted loader never touches it.
                        activity.loadingDialog.dismiss();
                        if (task != null && task.getResult() != null
                                && task.getResult().code == 1) {
                            List<HomeworkStudentSubmitInfo> list = task.getResult().getData();
                            ArrayList<HomeworkStudentSubmitInfo> studentList = new ArrayList<>();
                            // Only students whose submit flag is false are kept. The server list
                            // itself is not changed.
                            for (HomeworkStudentSubmitInfo item : list) {
                                if (!item.getIsSubmit()) {
                                    studentList.add(item);
                                }
                            }
                            if(studentList.size()>0){
                                getListView().setVisibility(View.VISIBLE);
                                updateUI(studentList);
                            }else{
                                ((TextView)getView().findViewById(R.id.tv_tip)).setText("全交完咯~");
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateUI(final ArrayList<HomeworkStudentSubmitInfo> studentList){
        // Not-submitted rows carry no score or time; they bind only the avatar and the name, and
        // have no click handler.
        CommonAdapter<HomeworkStudentSubmitInfo> adapter=new CommonAdapter<HomeworkStudentSubmitInfo>(activity,
                studentList,R.layout.item_no_submitted_sutents){
            @Override
            public void convert(ViewHolder helper, HomeworkStudentSubmitInfo item, int position) {
                if (item != null && !TextUtils.isEmpty(item.getAvatar())) {
                    helper.setAvatarImageUri(R.id.tv_avatar, item.getAvatar());
                } else {
                    helper.setAvatarImageUri(R.id.tv_avatar, "drawable://" + R.drawable.default_avatar);
                }
                helper.setText(R.id.tv_name,StringUtils.getString(item.getStudentName()));
            }
        };
        getListView().setAdapter(adapter);
    }

}
