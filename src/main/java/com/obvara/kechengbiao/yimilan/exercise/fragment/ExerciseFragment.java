/*
 * Drives the exercise home screen: a subject drop-down menu, three entry buttons (textbook
 * practice, review paper, wrong-answer review) and a score summary for the current section and
 * subject. After the view is created, the fragment sizes a status-bar spacer, binds views and
 * click handlers, and shows the school logo. It then runs an async chain: getSectionCode resolves
 * the section code, initSubject loads the subject list, selectSubject picks the current subject,
 * and getExerciseInfo fills in the scores. The selection state is held in static members of
 * ConstantUtils, not in the fragment. onResume restarts the chain when ConstantUtils reports a
 * subject change.
 */
package com.obvara.kechengbiao.yimilan.exercise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AnimationUtils;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.LogoUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.ExerciseInfo;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.WebActivity;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectAreaActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectTeachingMaterialsActivity;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_subject_name;
    TextView tv_zsdjl;
    TextView tip_value_0, tip_value_1, tip_value_2, tip;

    /**
     * Height in pixels taken from the "statusHeight" argument and applied to the vStatus spacer in
     * onViewCreated.
     */
    int statusHeight;

    LinearLayout message_t;
    TextView message_c;
    View message_v, message_l;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with an arguments Bundle. If it has no "statusHeight" key,
        // getInt returns 0 and the spacer collapses.
        Bundle bundle = getArguments();
        statusHeight = bundle.getInt("statusHeight");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This layout's height is later passed to ConsolidateErrorActivity as
        // "ll_exercise_height".
        ll_exercise = (LinearLayout)view.findViewById(R.id.ll_exercise);
        //状态栏
        View vStatus = view.findViewById(R.id.vStatus);
        ViewGroup.LayoutParams linearParams = vStatus.getLayoutParams();
        linearParams.height = statusHeight;
        vStatus.setLayoutParams(linearParams);

        // setOnClick must run first because logo() uses ivLogo, which it binds. getSectionCode
        // runs last because its async callbacks write to the subject label and the score views.
        setOnClick();

        logo();

        getSectionCode();
    }

    /**
     * Binds the views and routes the buttons to onClick. The review button's label depends on the
     * login's section name: senior high gives 高考复习, junior high gives 中考复习, and any other section,
     * or no login, gives 综合复习. onHiddenChanged repeats this choice.
     */
    private void setOnClick() {
        View view = getView();

        tv_subject_name = (TextView)view.findViewById(R.id.tv_subject_name);
        tv_subject_name.setOnClickListener(this);
        view.findViewById(R.id.iv_tblx).setOnClickListener(this);
        view.findViewById(R.id.tv_tblx).setOnClickListener(this);
        view.findViewById(R.id.iv_zsdjl).setOnClickListener(this);
        tv_zsdjl = (TextView)view.findViewById(R.id.tv_zsdjl);
        if(UserUtils.getLoginInfo() != null) {
            String sectionName = UserUtils.getLoginInfo().getSectionName();
            if("高中".equals(sectionName)) {
                tv_zsdjl.setText("高考复习");
            }
            else if("初中".equals(sectionName)) {
                tv_zsdjl.setText("中考复习");
            }
            else {
                tv_zsdjl.setText("综合复习");
            }
        }
        else {
            tv_zsdjl.setText("综合复习");
        }
        tv_zsdjl.setOnClickListener(this);
        view.findViewById(R.id.iv_ctgg).setOnClickListener(this);
        view.findViewById(R.id.tv_ctgg).setOnClickListener(this);

        tip_value_0 = (TextView)view.findViewById(R.id.tip_value_0);
        tip = (TextView)view.findViewById(R.id.tip);
        tip_value_1 = (TextView)view.findViewById(R.id.tip_value_1);
        tip_value_2 = (TextView)view.findViewById(R.id.tip_value_2);

        // The dimming overlay starts hidden. It is shown while the subject menu is open and hidden
        // again by the menu's dismiss listener.
        translucent_view = view.findViewById(R.id.translucent_view);
        translucent_view.setVisibility(View.GONE);

        message_t = (LinearLayout)view.findViewById(R.id.message_t);
        message_c = (TextView)view.findViewById(R.id.message_c);
        message_v = view.findViewById(R.id.message_v);
        message_l = view.findViewById(R.id.message_l);

        ivLogo = (ImageView)view.findViewById(R.id.iv_logo);
    }

    /**
     * Built on the first tap on the subject label once lsSubject is loaded, then reused for every
     * later tap.
     */
    PopupWindow mPopupWindow;
    View translucent_view;
    /**
     * Stays null until initSubject gets a non-empty list. While it is null, tapping the subject
     * label restarts the load chain instead of opening the menu, and the wrong-answer button shows
     * a toast.
     */
    ArrayList<EnumItem> lsSubject;
    LinearLayout ll_exercise;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_subject_name) {
            if(lsSubject == null) {
                getSectionCode();
            }
            else {
                if(mPopupWindow == null) {
                    //popupWindows的填充布局
                    ListView listView = new ListView(getActivity());
                    listView.setBackgroundResource(R.drawable.class_menu);
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setAdapter(new CommonAdapter<EnumItem>(getActivity(),lsSubject, R.layout.item_textview) {
                        @Override
                        public void convert(ViewHolder helper, EnumItem item, int position) {
                            helper.setText(R.id.item_text, item.getName());
                        }
                    });
                    // The popup is as wide as the subject label. Its height is 40dp per row,
                    // capped at 10 rows, plus 25dp. For example, 3 subjects give 145dp and 15
                    // subjects give 425dp, which dip2px converts to pixels.
                    mPopupWindow = new PopupWindow(listView, tv_subject_name.getWidth(), DensityUtil.dip2px(getActivity(), ((lsSubject.size()>10) ? 10 : lsSubject.size()) * 40 + 25));
                    // A background drawable together with outside-touchable lets a tap outside
                    // close the popup, and closing it fires the dismiss listener below.
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            translucent_view.setVisibility(View.GONE);
                        }
                    });

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            EnumItem item= lsSubject.get((int) id);
                            // Picking a subject that differs from the current one, or any subject
                            // when none is set, stores it in ConstantUtils and reloads through
                            // selectSubject. Picking the current subject only closes the menu.
                            if(ConstantUtils.currentSubject == null || !item.getId().equals(ConstantUtils.currentSubject.getId())) {
                                ConstantUtils.currentSubject = item;
                                selectSubject();
                            }
                            mPopupWindow.dismiss();
                        }
                    });
                }
                translucent_view.setVisibility(View.VISIBLE);
                // The drop-down is pulled up by 6dp so that it overlaps the bottom of the label.
                mPopupWindow.showAsDropDown(tv_subject_name, 0, -DensityUtil.dip2px(getActivity(), 6));
            }
        } else if (v.getId() == R.id.iv_tblx || v.getId() == R.id.tv_tblx) {
            //教材练习
            String sectionSubject = ConstantUtils.getSectionSubject();
            // Nothing happens until a section-subject key exists. If no book id is stored for that
            // key, the user picks teaching materials first; otherwise ExerciseActivity opens with
            // exerciseType 1.
            if(sectionSubject != null) {
                if(BookUtils.getBookId(sectionSubject).equals("") || BookUtils.getBookId(sectionSubject) == null) {
                    Intent intent = new Intent(getActivity(), SelectTeachingMaterialsActivity.class);
                    intent.putExtra("from", 89);
                    intent.putExtra("studentSectionSubject", sectionSubject);
                    intent.putExtra("width", tv_subject_name.getWidth());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getActivity(), ExerciseActivity.class);
                    intent.putExtra("exerciseType", 1);
                    intent.putExtra("width", tv_subject_name.getWidth());
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.iv_zsdjl || v.getId() == R.id.tv_zsdjl) {
            //生成专项卷
            if(KnowledgeUtils.getKEY_AreaName() == null || KnowledgeUtils.getKEY_AreaName().equals("")) {
                // If no area name is stored, the user must choose an area first. Otherwise
                // ExerciseActivity opens with exerciseType 2, using the review button's current
                // label as its title.
                Intent intent = new Intent(getActivity(), SelectAreaActivity.class);
                intent.putExtra("from", 89);
                intent.putExtra("width", tv_subject_name.getWidth());
                startActivity(intent);
            }
            else {

                Intent intent = new Intent(getActivity(), ExerciseActivity.class);
                intent.putExtra("title", tv_zsdjl.getText().toString());
                intent.putExtra("exerciseType", 2);
                intent.putExtra("width", tv_subject_name.getWidth());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_ctgg || v.getId() == R.id.tv_ctgg) {
            //错题改改
            if(lsSubject != null && ConstantUtils.currentSubject != null) {
                // Needs both the subject list and a current subject. It passes them, plus the
                // exercise layout's height, as extras.
                Intent intent= new Intent(getActivity(), ConsolidateErrorActivity.class);
                intent.putExtra("ll_exercise_height", ll_exercise.getHeight());
                intent.putExtra("currentSubject", ConstantUtils.currentSubject);
                intent.putExtra("lsSubject", lsSubject);
                startActivity(intent);
            }
            else {
                Toast.makeText(getActivity(), "请选选择学科", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取完整学科列表
     */
    private void initSubject()
    {
        // Fetches the "subjects" dictionary; the continuation runs on the UI thread because it
        // touches views and shows toasts. A non-empty result replaces lsSubject with a fresh copy
        // and goes on to selectSubject. A null or empty result only shows a toast and leaves the
        // previous list in place.
        UserInfoTask userInfoTask = new UserInfoTask();
        userInfoTask.getDiscByCode("subjects").continueWith(new Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(Task<List<EnumItem>> task) throws Exception {
                if(task.getResult() != null && task.getResult().size() > 0) {
                    lsSubject = new ArrayList<>();
                    lsSubject.addAll(task.getResult());
                    selectSubject();
                }
                else {
                    Toast.makeText(getActivity(), "未获取到学科！", Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Does nothing without a login. If no section code is stored, it fetches the "sections" list
     * and looks for the entry whose id equals the user's section id. It stores that entry's code
     * value and continues with initSubject; if no entry matches, the chain stops there. This
     * continuation has no executor, but it only saves the code and calls initSubject, whose own
     * continuation is on the UI thread.
     */
    private void getSectionCode() {
        if(UserUtils.getLoginInfo() != null) {
            //如果年级为空，先去获取一下年级code
            if(TextUtils.isEmpty(ConstantUtils.getSectionCode())) {
                //获取学段列表
                UserInfoTask userInfoTask = new UserInfoTask();
                userInfoTask.getDiscByCode("sections").continueWith(new Continuation<List<EnumItem>, Object>() {
                    @Override
                    public Object then(Task<List<EnumItem>> task) throws Exception {
                        if(task != null) {
                            List<EnumItem> ls = task.getResult();
                            if(ls != null && ls.size() > 0) {
                                for(EnumItem item : ls) {
                                    if(item.getId().equals(UserUtils.getLoginInfo().getSectionId())) {
                                        ConstantUtils.setSectionCode(item.getCodeValue());
                                        initSubject();
                                        break;
                                    }
                                }
                            }
                        }
                        return null;
                    }
                });
            }
            else {
                initSubject();
            }
        }
    }

    /**
     * Chooses ConstantUtils.currentSubject, and an already chosen subject is always kept. With no
     * stored key, the first subject named 数学 (mathematics) is chosen. With a stored key, the
     * subject whose section code plus code value equals the key wins. For example, section code
     * "A" and key "A3" match the subject with code value "3". While scanning, any mathematics
     * entry is kept as a fallback. If no subject matches and no mathematics entry was seen, the
     * second list entry is used.
     */
    private void selectSubject()
    {
        String sectionSubject= ConstantUtils.getSectionSubject();
        if(TextUtils.isEmpty(sectionSubject)) {
            if(ConstantUtils.currentSubject == null) {
                for(EnumItem item: lsSubject) {
                    if(item.getName().equals("数学")) {
                        ConstantUtils.currentSubject = item;
                        break;
                    }
                }
            }
        }
        else if(ConstantUtils.currentSubject == null) {
            for(EnumItem item: lsSubject) {
                if(item.getName().equals("数学")) {
                    ConstantUtils.currentSubject = item;
                }

                if(sectionSubject.equals(ConstantUtils.getSectionCode() + item.getCodeValue())) {
                    ConstantUtils.currentSubject = item;
                    break;
                }
            }

            if(ConstantUtils.currentSubject == null) {
                ConstantUtils.currentSubject = lsSubject.get(1);
            }
        }

        // Rebuilds the key from the chosen subject, so the stored key always matches the subject
        // shown on the label.
        ConstantUtils.setSectionSubject(ConstantUtils.getSectionCode() + ConstantUtils.currentSubject.getCodeValue());

        tv_subject_name.setText(ConstantUtils.currentSubject.getName());

        ExerciseTask exerciseTask = new ExerciseTask();
        getExerciseInfo(exerciseTask);
    }



    ExerciseInfo mExerciseInfo;

    /**
     * Captures the key when the request is made and handles the reply on the UI thread. The scores
     * are only shown if the reply's sectionSubject equals that captured key.
     */
    private void getExerciseInfo(ExerciseTask exerciseTask)
    {
        final String sectionSubject = ConstantUtils.getSectionSubject();
        exerciseTask.getExerciseInfo(sectionSubject).continueWith(new Continuation<ExerciseInfo, Object>() {
            @Override
            public Object then(Task<ExerciseInfo> task) throws Exception {
                if(task!= null && task.getResult() != null) {
                    mExerciseInfo = task.getResult();
                    if(mExerciseInfo != null) {
                        if(sectionSubject.equals(mExerciseInfo.sectionSubject)) {
                            //获取总分
                            if(!TextUtils.isEmpty(mExerciseInfo.totalScore)) {
                                // "?" means no score has been shown yet, so the number animates
                                // from its start value. Otherwise it animates from the number on
                                // screen to the new total, with both rounded. For example, showing
                                // "82" with a new total of "90.6" animates from 82 to 91.
                                if(tip_value_0.getText().toString().equals("?")) {
                                    AnimationUtils.showNum(tip_value_0, Math.round(Float.valueOf(mExerciseInfo.totalScore)));
                                }
                                else {
                                    AnimationUtils.showNum(tip_value_0, Math.round(Float.valueOf(tip_value_0.getText().toString())), Math.round(Float.valueOf(mExerciseInfo.totalScore)));
                                }
                            }
                            else {
                                tip_value_0.setText("?");
                            }
                            //设置满分
                            if(!TextUtils.isEmpty(mExerciseInfo.maxScore)) {
                                // The maximum score is rounded, so "150.0" shows as (满分150分).
                                // Without a value the text falls back to 100.
                                tip.setText("(满分" + Math.round(Double.valueOf(mExerciseInfo.maxScore))+ "分)");
                            }
                            else {
                                tip.setText("(满分100分)");
                            }
                            //设置排名
                            if(!TextUtils.isEmpty(mExerciseInfo.ranking)) {
                                tip_value_1.setText(mExerciseInfo.ranking);
                            }
                            else {
                                tip_value_1.setText("无");
                            }
                            //获取胜率
                            if(!TextUtils.isEmpty(mExerciseInfo.beatPercent)) {
                                tip_value_2.setText(mExerciseInfo.beatPercent + "%");
                            }
                            else {
                                tip_value_2.setText("无");
                            }
                            //获取通知
                            if(!TextUtils.isEmpty(mExerciseInfo.content)) {
                                // The notice row and its divider line are shown only when the
                                // reply carries notice content.
                                message_c.setText(mExerciseInfo.content);
                                message_t.setVisibility(View.VISIBLE);
                                message_l.setVisibility(View.VISIBLE);
                            }
                            else {
                                message_t.setVisibility(View.GONE);
                                message_l.setVisibility(View.GONE);
                            }
                            //是否有网页
                            if(!TextUtils.isEmpty(mExerciseInfo.url)) {
                                message_v.setVisibility(View.VISIBLE);
                                // The click handler reads mExerciseInfo.url at tap time, so it
                                // opens the URL from the most recently loaded reply.
                                message_t.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("url", mExerciseInfo.url);
                                        startActivity(intent);
                                    }
                                });
                            }
                            else {
                                message_v.setVisibility(View.GONE);
                            }
                            //保存教材教辅
                            if(BookUtils.getKeyBookVersionid(sectionSubject) == "" || BookUtils.getKeyBookVersionid(sectionSubject) == "") {
                                // Copies the reply's book fields into BookUtils under this
                                // section-subject key.
                                saveBook();
                            }
                        }
                    }
                }
                else if(mExerciseInfo != null) {
                    tip_value_0.setText("?");
                    tip.setText("(满分100)");
                    tip_value_1.setText("无");
                    tip_value_2.setText("0%");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Writes all four book fields (id, name, version id, version name) only when every one is
     * non-empty and the stored reply matches the current key. Otherwise it writes none of them.
     * The return value tells whether the fields were written.
     */
    private boolean saveBook()
    {
        boolean isSaved = false;

        String sectionSubject = ConstantUtils.getSectionSubject();
        if(mExerciseInfo != null && sectionSubject.equals(mExerciseInfo.sectionSubject)) {
            if(!TextUtils.isEmpty(mExerciseInfo.bookId) && !TextUtils.isEmpty(mExerciseInfo.bookName) && !TextUtils.isEmpty(mExerciseInfo.bookVersionId) && !TextUtils.isEmpty(mExerciseInfo.bookVersionName)) {
                BookUtils.setBookId(mExerciseInfo.bookId, sectionSubject);
                BookUtils.setBookName(mExerciseInfo.bookName, sectionSubject);
                BookUtils.setKeyBookVersionid(mExerciseInfo.bookVersionId, sectionSubject);
                BookUtils.setKeyBookVersionname(mExerciseInfo.bookVersionName, sectionSubject);
                isSaved = true;
            }
        }

        return isSaved;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the async chain starts, so each reported change triggers
        // one reload.
        if(ConstantUtils.isSubjectChange()) {
            getSectionCode();
            ConstantUtils.clearSubjectChange();
        }
    }

    /**
     * Each time the fragment is shown again, it refreshes the logo and re-reads the login to pick
     * the review button's label, using the same rule as setOnClick.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            logo();

            if(UserUtils.getLoginInfo() != null) {
                String sectionName = UserUtils.getLoginInfo().getSectionName();
                if("高中".equals(sectionName)) {
                    tv_zsdjl.setText("高考复习");
                }
                else if("初中".equals(sectionName)) {
                    tv_zsdjl.setText("中考复习");
                }
                else {
                    tv_zsdjl.setText("综合复习");
                }
            }
            else {
                tv_zsdjl.setText("综合复习");
            }
        }
    }

    ImageView ivLogo;

    private void logo()
    {
        Log.e("logo", "ExerciseFragment");

        String schoolId;
        if(App.ISQNT()) {
            schoolId = "308899";
        }
        else {
            schoolId = UserUtils.getLoginInfo() == null ? "" :UserUtils.getLoginInfo().getSchoolId();
        }
        if(TextUtils.isEmpty(schoolId)) {
            ivLogo.setVisibility(View.GONE);
            Log.e("logo", "hide");
        }
        else  {
            String logoPath = PreferenceUtil.getOtherLogoPath(schoolId);
            if(TextUtils.isEmpty(logoPath)) {
                ivLogo.setVisibility(View.GONE);
                Log.e("logo", "hide");
            }
            else if(logoPath.equals(ivLogo.getTag())) {
                ivLogo.setVisibility(View.VISIBLE);
                Log.e("logo", "show1");
            }
            else if(new File(logoPath).exists()) {
                if(TextUtils.isEmpty(logoPath)) {
                    ivLogo.setVisibility(View.GONE);
                    Log.e("logo", "hide");
                }
                else {
                    Log.e("logo", "show2");
                    ivLogo.setVisibility(View.VISIBLE);
                    LogoUtils.load("file://" + logoPath,ivLogo);
                }
            }
            else {
                ivLogo.setVisibility(View.GONE);
                Log.e("logo","hide");
            }
        }
    }
}
