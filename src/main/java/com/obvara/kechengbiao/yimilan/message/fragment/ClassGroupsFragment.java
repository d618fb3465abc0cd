/*
 * Shows the signed-in user's class group chats in a pull-to-refresh list, and opens ChatActivity
 * for the group that is tapped. loadGroup picks a student or teacher path from App.AppType. Each
 * path runs a background task, then on the UI thread stops the refresh spinner, refills its own
 * list in place and calls the matching refresh method. That method creates an adapter bound to the
 * list the first time and only notifies it after that. Because each adapter keeps a reference to
 * its list, the two ArrayList fields must be cleared and refilled, never reassigned.
 */
package com.obvara.kechengbiao.yimilan.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级群聊列表，包含学生班级群和老师班级群
 */

public class ClassGroupsFragment extends Fragment {

    /**
     * One pull-to-refresh list serves both roles, and it gets whichever adapter the active role's
     * load path creates.
     */
    PullToRefreshListView mListView;

    /**
     * Student adapter, created lazily on the first non-null student result and bound to
     * studentClassGroup itself.
     */
    CommonAdapter<StudentClass> mAdapter;

    //存储学生的班级群列表
    ArrayList<StudentClass> studentClassGroup = new ArrayList<>();

    /**
     * Teacher adapter, created lazily by refreshUIForTeacher and bound to teacherClassGroup
     * itself.
     */
    CommonAdapter<ClassInfo> mCommonAdapter;
    //存储老师的班级群列表
    ArrayList<ClassInfo> teacherClassGroup = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_class_group_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_teacher_list);
        // Only pulling down from the top triggers a refresh; there is no pull-up to load more.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadGroup();
            }
        });

        // First load; later loads come only from the pull-to-refresh callback above.
        loadGroup();
    }

    //拉取群列表
    private void loadGroup(){
        // Nothing is requested without a user id; AppType 3 takes the student path, 1 takes the
        // teacher path, and any other value requests nothing.
        if(!TextUtils.isEmpty(App.getUserId_2())) {
            if (App.AppType == 3) {
                loadGroupListForStudent();
            } else if (App.AppType == 1) {
                loadGroupListForTeacher();
            }
        }
    }

    //老师群
    private void loadGroupListForTeacher(){
        ClassTask classTask = new ClassTask();
        // continueWith runs the continuation whether the task succeeded or failed, and the
        // executor argument puts it on the UI thread so it can touch views.
        classTask.GetListByTeacherId().continueWith(new Continuation<ClassInfoListResult, Object>() {
            @Override
            public Object then(Task<ClassInfoListResult> task) throws Exception {
                // The spinner is stopped before the data check, so a pull finishes even when no
                // new rows follow.
                if(mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                TeacherClassDao teacherClassDao = new TeacherClassDao();
                // The task's own result is not read; the rows come from TeacherClassDao, queried
                // after the task completes. A null list leaves the current rows untouched.
                List<ClassInfo> mList = teacherClassDao.getClassList();
                if(mList != null){
                    if(teacherClassGroup.size() > 0){
                        teacherClassGroup.clear();
                    }
                    // Refilling the same list object the adapter holds lets notifyDataSetChanged
                    // pick up the new rows.
                    teacherClassGroup.addAll(mList);
                    refreshUIForTeacher();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    //学生群
    private void loadGroupListForStudent(){
        HomeworkTask task = new HomeworkTask();
        // Same UI-thread continuation pattern as the teacher path, but the rows come from the
        // task's result.
        task.getStudentClasses(App.getUserId_2()).continueWith(new Continuation<List<StudentClass>, Object>() {
            @Override
            public Object then(Task<List<StudentClass>> listTask) throws Exception {
                if(mListView.isRefreshing()){
                    mListView.onRefreshComplete();
                }
                // Bolts gives a null result when the task failed or produced null; in that case
                // the previous rows stay on screen.
                List<StudentClass> classes = listTask.getResult();
                if (classes == null) {
                    mListView.onRefreshComplete();
                } else {
                    // Cleared unconditionally; clearing an empty list is harmless, and refilling
                    // in place keeps the adapter's reference valid.
                    studentClassGroup.clear();
                    studentClassGroup.addAll(classes);
                    refreshUIForStudent();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    //老师群 界面刷新
    private void refreshUIForTeacher(){
        if (mCommonAdapter == null) {
            // Built only once, on the first non-null teacher result. Later results only trigger
            // notifyDataSetChanged on the same backing list.
            mCommonAdapter = new CommonAdapter<ClassInfo>(getActivity(), teacherClassGroup, R.layout.item_student_list) {
                @Override
                public void convert(ViewHolder helper, final ClassInfo item, final int position) {
                    helper.setAvatarImageUri(R.id.iv_name, item.getAvatar());
                    helper.setText(R.id.tv_name, item.getName());
                    // The iv_class view is hidden with INVISIBLE rather than GONE, so it still
                    // takes up its space in the row.
                    helper.setVisibility(R.id.iv_class, View.INVISIBLE);
                    helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            // These extras pass the group's identity and details to ChatActivity.
                            // chatType 2 is the value this file sends for every class group, while
                            // ContactsFragment sends 1 together with a userId.
                            intent.putExtra("groupId", item.getImGroupId());
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupName", item.getName());
                            // Teacher rows take the class id from ClassInfo.getId(), while student
                            // rows take it from StudentClass.getClassId().
                            intent.putExtra("classId", item.getId());
                            intent.putExtra("teacherId", item.getTeacherId());
                            intent.putExtra("teacherName", item.getTeacherName());
                            intent.putExtra("classCode", item.getCode());
                            intent.putExtra("groupAvatar", item.getAvatar());
                            intent.putExtra("studentCount", item.getStudentCount());
                            mContext.startActivity(intent);
                        }
                    });
                }
            };
            mListView.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    //学生群 界面刷新
    private void refreshUIForStudent() {
        if (mAdapter == null) {
            // Mirrors the teacher adapter but is bound to studentClassGroup; only one of the two
            // is normally attached, depending on AppType.
            mAdapter = new CommonAdapter<StudentClass>(getActivity(), studentClassGroup, R.layout.item_student_list) {
                @Override
                public void convert(ViewHolder helper, final StudentClass item, int position) {
                    helper.setAvatarImageUri(R.id.iv_name, item.getAvatar());
                    helper.setText(R.id.tv_name, item.getName());
                    helper.setVisibility(R.id.iv_class, View.INVISIBLE);
                    helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("groupId", item.getImGroupId());
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupName", item.getName());
                            // Apart from getClassId() here versus getId() in the teacher adapter,
                            // the extras match key for key, so ChatActivity gets the same fields
                            // from both roles.
                            intent.putExtra("classId", item.getClassId());
                            intent.putExtra("teacherId", item.getTeacherId());
                            intent.putExtra("teacherName", item.getTeacherName());
                            intent.putExtra("classCode", item.getCode());
                            intent.putExtra("groupAvatar", item.getAvatar());
                            intent.putExtra("studentCount", item.getStudentCount());
                            mContext.startActivity(intent);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

}
