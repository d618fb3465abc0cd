/*
 * Builds the student's "mine" tab: it inflates the layout, wires every row to one click handler,
 * fills in name and avatar from the login info, and loads the bonus total in the background. Most
 * rows just open an activity. The wrong-question row runs an async chain instead: getSectionCode
 * resolves and caches the section code, initSubject loads the subject list, and selectSubject
 * picks a subject and opens the error-review screen. The chain shares state through ConstantUtils'
 * static section code, stored section-subject key and currentSubject, so later visits skip the
 * steps already cached.
 */
package com.obvara.kechengbiao.yimilan.mine.fragment.student;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.Bonus;
import com.obvara.kechengbiao.yimilan.entity.BonusResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.mine.activity.BonusStoreActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.FeedBackActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.InviteFriendsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.PersonalInfoActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.SettingsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.student.MyQNTNoteActivity;
import com.obvara.kechengbiao.yimilan.mine.task.InvitationTask;
import com.obvara.kechengbiao.yimilan.start.activity.student.TeacherListActivity;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "我的页面";

    private RelativeLayout rl_note;  //笔记本
    private RelativeLayout rl_personl_info; //个人信息
    private RelativeLayout rl_settings; //设置
    private RelativeLayout rl_feedback; //意见反馈
    private RelativeLayout rl_my_teacher;  //我的老师
    private RelativeLayout rl_wrong_question; //错题本
    private RelativeLayout rl_praise; //给个好评
    private RelativeLayout rl_invitation; //邀请好友
    private RelativeLayout rl_store; //奖品仓库
    private TextView tv_bonus; //奖品数量
    private ImageView iv_avatar; //头像
    private TextView iv_name;  //姓名

    /**
     * Root of the inflated layout; init() looks up every row from it, so it must be assigned
     * before init() runs.
     */
    View view = null;
    /**
     * Top padding for the vStatus view, read from the arguments in onAttach before onCreateView
     * uses it.
     */
    int statusHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TagName = "我的页面";
        // Needs a non-null arguments bundle; a missing "statusHeight" key yields 0, which means no
        // padding.
        statusHeight = getArguments().getInt("statusHeight");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mine_student_fragment_layout, container, false);
        // init() must come before setData() because setData writes into iv_name and iv_avatar,
        // which init() looks up.
        init();
        View vStatus = view.findViewById(R.id.vStatus);
        vStatus.setPadding(0, statusHeight, 0, 0);
        setData();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void init() {
        rl_personl_info = (RelativeLayout) view.findViewById(R.id.rl_personl_info);
        rl_personl_info.setOnClickListener(this);
        rl_settings = (RelativeLayout) view.findViewById(R.id.rl_settings);
        rl_settings.setOnClickListener(this);
        rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        rl_feedback.setOnClickListener(this);
        rl_my_teacher = (RelativeLayout) view.findViewById(R.id.rl_my_teacher);
        rl_my_teacher.setOnClickListener(this);
        rl_wrong_question = (RelativeLayout) view.findViewById(R.id.rl_wrong_question);
        rl_wrong_question.setOnClickListener(this);
        rl_praise = (RelativeLayout) view.findViewById(R.id.rl_praise);
        rl_praise.setOnClickListener(this);
        //推荐好友
        rl_invitation = (RelativeLayout) view.findViewById(R.id.rl_invitation);
        rl_invitation.setOnClickListener(this);
        //额外笔记本
        rl_note = (RelativeLayout) view.findViewById(R.id.rl_note);
        rl_note.setOnClickListener(this);

        // Exactly one of the invitation and note rows is visible, chosen by the App.ISQNT() flag;
        // both keep their click listeners either way.
        if(App.ISQNT()){
            rl_invitation.setVisibility(View.GONE);
            rl_note.setVisibility(View.VISIBLE);
        }else{
            rl_invitation.setVisibility(View.VISIBLE);
            rl_note.setVisibility(View.GONE);
        }


        //   奖励仓库
        rl_store = (RelativeLayout) view.findViewById(R.id.rl_store);
        rl_store.setOnClickListener(this);

        tv_bonus = (TextView) view.findViewById(R.id.store_bonus);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        iv_name = (TextView) view.findViewById(R.id.tv_name);
    }

    public void setData() {
        // With no login info only the name is cleared, and the avatar keeps whatever the layout
        // shows.
        if (UserUtils.getLoginInfo() != null) {
            iv_name.setText(UserUtils.getLoginInfo().getName());
            ImageLoaderFactory.getInstance().createImageLoader()
                    .displayImage(UserUtils.getLoginInfo().getAvatar(), iv_avatar, new AvatarImageLoadingListener());

        } else {
            iv_name.setText("");
        }

        // The bonus is fetched again on every setData call, in addition to the fetch in
        // onHiddenChanged.
        getBonus();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        int id = v.getId();
        if (id == R.id.rl_personl_info) { //个人信息
            Intent intent10 = new Intent(getActivity(), PersonalInfoActivity.class);
            startActivity(intent10);
        } else if (id == R.id.rl_settings) { //设置
            Intent intent11 = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent11);
        } else if (id == R.id.rl_feedback) { //意见反馈
            Intent intent12 = new Intent(getActivity(), FeedBackActivity.class);
            startActivity(intent12);
        } else if (id == R.id.rl_my_teacher) { // 我的老师
            Intent intent_teacher = new Intent(getActivity(), TeacherListActivity.class);
            startActivity(intent_teacher);
        } else if (id == R.id.rl_wrong_question) { //错题
            getSectionCode();
        } else if (id == R.id.rl_praise) { //去评论
            try {
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "未发现应用市场", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (id == R.id.rl_store) { //奖励仓库
            Intent intent = new Intent(getActivity(), BonusStoreActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.rl_invitation) { //邀请好友
            Intent intent_invitation = new Intent(getActivity(), InviteFriendsActivity.class);
            getActivity().startActivity(intent_invitation);
        } else if (id == R.id.rl_note) { //额外笔记本
            Intent intent_note = new Intent(getActivity(), MyQNTNoteActivity.class);
            getActivity().startActivity(intent_note);
        }
    }

    /**
     * Uses the cached section code when it is present. Otherwise it fetches the "sections"
     * dictionary and caches the code of the entry whose id equals the user's section id. If no
     * entry matches, the chain stops and the user sees no feedback.
     */
    private void getSectionCode() {
        if (TextUtils.isEmpty(ConstantUtils.getSectionCode())) {
            // Unlike the later calls, no executor is passed here, so this continuation runs on
            // whichever thread completes the task; initSubject moves its own continuation to the
            // UI thread.
            new UserInfoTask().getDiscByCode("sections").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    if (task != null) {
                        List<EnumItem> ls = task.getResult();
                        // An empty or null dictionary ends the chain silently.
                        if (ls == null || ls.size() <= 0) {
                            return null;
                        }
                        for (EnumItem enumItem : ls) {
                            if (enumItem.getId().equals(UserUtils.getLoginInfo().getSectionId())) {
                                ConstantUtils.setSectionCode(enumItem.getCodeValue());
                                initSubject();
                                break;
                            }
                        }
                    }
                    return null;
                }
            });
        } else {
            initSubject();
        }
    }

    /**
     * Runs its continuation on the UI thread because selectSubject shows toasts and starts an
     * activity; a null or empty subject list ends the chain there.
     */
    private void initSubject() {
        new UserInfoTask().getDiscByCode("subjects").continueWith(new Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(Task<List<EnumItem>> objectTask) throws Exception {
                if (objectTask.getResult() != null && objectTask.getResult().size() > 0) {
                    lsSubject = new ArrayList<>();
                    lsSubject.addAll(objectTask.getResult());
                    selectSubject();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Filled by initSubject and passed whole to ConsolidateErrorActivity as an extra.
     */
    ArrayList<EnumItem> lsSubject;

    private void selectSubject() {
        // The stored key is the section code followed by the subject code. For example, section
        // code "3" and subject code "02" are stored as "302".
        String s = ConstantUtils.getSectionSubject();

        // If currentSubject is already set, it is reused in both branches and the stored key is
        // not read again.
        if (TextUtils.isEmpty(s)) {   //之前没有选择过科目，默认选数学
            // When no key is stored, the default is the subject named 数学. If the list has no such
            // subject, currentSubject stays null and the toast below fires.
            if (ConstantUtils.currentSubject == null) {
                for (EnumItem subject : lsSubject) {
                    if (subject.getName().equals("数学")) {
                        ConstantUtils.currentSubject = subject;
                        break;
                    }
                }
            }
        } else {
            if (ConstantUtils.currentSubject == null) {
                // The 数学 match does not break the loop, so an exact key match found later still
                // replaces it. A key match breaks at once, so a 数学 entry after it is never
                // reached.
                for (EnumItem subject : lsSubject) {
                    if(subject.getName().equals("数学")){
                        ConstantUtils.currentSubject = subject;
                    }
                    if (s.equals(ConstantUtils.getSectionCode() + subject.getCodeValue())) {
                        ConstantUtils.currentSubject = subject;
                        break;
                    }

                }
                //默认选数学，第二学科
                if(ConstantUtils.currentSubject==null){
                    // Fallback when neither a key match nor 数学 exists: the second entry of the
                    // list is used.
                    ConstantUtils.currentSubject =  lsSubject.get(1);
                }
            }
        }

        if (lsSubject == null || ConstantUtils.currentSubject == null) {
            Toast.makeText(getActivity(), "请选选择学科", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saves the key for the chosen subject so the next visit picks the same subject.
        ConstantUtils.setSectionSubject(ConstantUtils.getSectionCode() + ConstantUtils.currentSubject.getCodeValue());

        Intent intent = new Intent(getActivity(), ConsolidateErrorActivity.class);

        // Half of the screen height left after subtracting 101dp. For example, on a 1920px screen
        // at density 3, 101dp is 303px, and (1920 − 303) / 2 gives 808 after the int cast.
        float height = (App.getInstance().getMetrics().heightPixels - DensityUtil.dip2px(getActivity(), 101)) / 2;
        intent.putExtra("ll_exercise_height", (int) height);
        intent.putExtra("currentSubject", ConstantUtils.currentSubject);
        intent.putExtra("lsSubject", lsSubject);
        startActivity(intent);
    }

    /**
     * 奖励仓库信息
     */
    public void getBonus() {
        // Skipped entirely when there is no user id, so tv_bonus keeps its layout text.
        if (!TextUtils.isEmpty(App.getUserId_2())) {
            InvitationTask invitationTask = new InvitationTask();
            invitationTask.getBonusNumber(App.getUserId_2()).continueWith(new Continuation<BonusResult, Object>() {
                public Object then(Task<BonusResult> task) {
                    if (task != null) {
                        BonusResult result = task.getResult();
                        // Only code 1 with a non-blank amount updates the text; any other outcome
                        // leaves the previous value on screen.
                        if (result != null && result.code == 1) {
                            Bonus bonus = result.getData();
                            if (bonus != null && StringUtils.isNotBlank(bonus.getBonusTotalAmount())) {
                                tv_bonus.setText(bonus.getBonusTotalAmount());
                            }

                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-fetches the bonus each time the fragment is shown again after a hide, so the total
        // reflects changes made in other screens.
        if (!hidden)
            getBonus();
    }
}
