/*
 * Shows the screen where a teacher picks how to build a homework assignment. It offers six entry
 * points and a button to preview questions picked so far. Each entry point logs an analytics event
 * that carries the same "tip" value, then opens its own screen. A banner loaded through
 * TestPaperTask opens web pages when tapped. The questions already picked live in the local
 * ArtificialQuestionDao list. That list drives the preview button and its count badge, which are
 * refreshed in onStart. The same list decides whether the random mode first asks to discard the
 * earlier picks. Banner scrolling is paused and resumed as the fragment is paused, resumed, hidden
 * or shown.
 */
package com.obvara.kechengbiao.yimilan.handhomework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Task;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.ProductUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.entity.Advertisement;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.exercise.activity.WebActivity;
import com.obvara.kechengbiao.yimilan.handhomework.activity.TestPaperListActivity;
import com.obvara.kechengbiao.yimilan.handhomework.task.TestPaperTask;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.PreviewHomeworkActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeWorkByRandomActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByBookActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByCollectActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByKnowledgeActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByPhoto;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.SimpleImageBanner;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class HandHomeworkFragment2 extends BaseFragment implements View.OnClickListener{

    /**
     * Copied into TagName in onAttach so the base fragment gets this screen's label.
     */
    private String TAG="选择出题方式页";
    /**
     * Created on the first random-mode tap that finds picked questions, then kept and shown again
     * on later taps.
     */
    private AFinalDialog aFinalDialog;
    private TextView show_selected,question_sum;
    private SimpleImageBanner mBanner;
    /**
     * Height applied to the vStatus spacer view; it comes from the fragment arguments.
     */
    int statusHeight;
    TextView tvZongHeFuXi;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TagName=TAG;
        // The arguments bundle must be set by whoever creates the fragment, or this throws; a
        // missing "statusHeight" key yields 0, which collapses the spacer. This runs before
        // onViewCreated, so the height is ready when the layout is sized.
        statusHeight=getArguments().getInt("statusHeight");;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hand_homework,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("布置作业");
        View vStatus= view.findViewById(R.id.vStatus);
        ViewGroup.LayoutParams linearParams = vStatus.getLayoutParams();

        // Sizes the spacer from the argument read in onAttach.
        linearParams.height = statusHeight;

        vStatus.setLayoutParams(linearParams);
        tvZongHeFuXi=(TextView) view.findViewById(R.id.tv_2);
        // Needs tvZongHeFuXi assigned just above.
        showTip();
        // Each option has an icon and a text view; both get this fragment as listener, and onClick
        // treats the two ids of a pair as one case.
        view.findViewById(R.id.iv_0).setOnClickListener(this);
        view.findViewById(R.id.tv_0).setOnClickListener(this);

        view.findViewById(R.id.iv_1).setOnClickListener(this);
        view.findViewById(R.id.tv_1).setOnClickListener(this);

        view.findViewById(R.id.iv_2).setOnClickListener(this);
        view.findViewById(R.id.tv_2).setOnClickListener(this);

        view.findViewById(R.id.iv_3).setOnClickListener(this);
        view.findViewById(R.id.tv_3).setOnClickListener(this);
        view.findViewById(R.id.iv_4).setOnClickListener(this);
        view.findViewById(R.id.tv_4).setOnClickListener(this);
        view.findViewById(R.id.iv_5).setOnClickListener(this);
        view.findViewById(R.id.tv_5).setOnClickListener(this);
        show_selected=(TextView) view.findViewById(R.id.show_selected);
        // Tapping the preview button opens PreviewHomeworkActivity; its visibility is driven by
        // loadDbData and clearDbData.
        show_selected.setOnClickListener(this);
        question_sum=(TextView) view.findViewById(R.id.question_sum);
        mBanner = (SimpleImageBanner) view.findViewById(R.id.simple_image_banner);
        mBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // The tapped position indexes into the banner's current data, which loadBanner
                // filled.
                List<Advertisement> items=mBanner.getData();
                if(items!=null&&items.size()>0){
                    Advertisement item=items.get(position);
                    // Ads with no href ignore the tap.
                    if(item!=null&&!TextUtils.isEmpty(item.getHref())){
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", item.getTitle());
                        String url = String.valueOf(item.getHref());
                        // The "http" prefix also matches "https", so full links pass through
                        // unchanged; for example, an href of "/page" instead becomes
                        // getProductURL() + "/page".
                        if (url.startsWith("http")) {
                            intent.putExtra("url", url);
                            getActivity().startActivity(intent);
                        } else {
                            // relative links are resolved against the product server
                            url = ProductUtils.getProductURL() + url;
                            intent.putExtra("url", url);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });
        loadBanner();
    }

    /**
     * Picks this label from the logged-in user's section name: one text for each of the two
     * checked names, and the third text for any other name or when no one is logged in. It is
     * called again whenever the fragment is shown, so a change of user or section is picked up.
     */
    private void showTip() {
        if(UserUtils.getLoginInfo()!=null){
            if("高中".equals(UserUtils.getLoginInfo().getSectionName())){
                tvZongHeFuXi.setText("高考复习");
            }else if("初中".equals(UserUtils.getLoginInfo().getSectionName())){
                tvZongHeFuXi.setText("中考复习");
            }else{
                tvZongHeFuXi.setText("综合复习");
            }
        }else{
            tvZongHeFuXi.setText("综合复习");
        }

    }

    /**
     * Reads the banner ads through TestPaperTask and hands them to the banner on the UI thread
     * executor, because the continuation touches the banner view. A null or empty result leaves
     * the banner without data and not scrolling.
     */
    private void loadBanner() {
        TestPaperTask task = new TestPaperTask();
        task.getDBBannerByRoleType()
                .continueWith(new LContinuation<List<Advertisement>, Object>() {
                    @Override
                    public Object then2(Task<List<Advertisement>> task) throws Exception {
                        if(task!=null){
                            List<Advertisement> advertisements=task.getResult();
                            if(advertisements!=null&&advertisements.size()>0){
                                mBanner.setSource(advertisements).startScroll();
                            }
                        }
                        return null;
                    }
                },Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Each option logs its own event name with a "tip" map, then opens its screen. Four
        // options, and the preview button, use startActivityForResult with request code 76. Random
        // mode and the private question bank use plain startActivity.
        switch (v.getId()){
        case R.id.iv_0:
        case R.id.tv_0:
        //智能出题


                HashMap<String,String> m=new HashMap<String,String>();
                m.put("tip","发布作业");
                MobclickAgent.onEvent(getActivity(),"zhinengchuti",m);
                // If questions are already picked, random mode asks before discarding them; with
                // none picked it opens the random screen at once.
                if(checkDbData()){
                    if(aFinalDialog==null){
                        aFinalDialog=new AFinalDialog(getActivity());
                        aFinalDialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
                            @Override
                            public void OnClickCancel() {
                                aFinalDialog.dismiss();
                            }
                        });
                        aFinalDialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
                            @Override
                            public void onClickOK() {
                                // On confirm, the dialog closes and the picked questions are
                                // cleared, along with the badge, before the random screen opens.
                                aFinalDialog.dismiss();
                                clearDbData();
                                Intent intent=new Intent(getActivity(), TeacherAddHomeWorkByRandomActivity.class);
                                startActivity(intent);

                            }
                        });
                        aFinalDialog.SetTitle("提示");
                        aFinalDialog.SetContent("请确认是否放弃之前选择的题目，并选择智能出题？");
                        aFinalDialog.SetSure("确定");
                        aFinalDialog.SetCancel("取消");
                    }
                    // Shows the cached dialog on every tap; its texts and listeners were set once
                    // when it was first built.
                    aFinalDialog.Show(aFinalDialog);
                }else {
                    Intent intent=new Intent(getActivity(), TeacherAddHomeWorkByRandomActivity.class);
                    startActivity(intent);
                }


        break;
        case R.id.iv_1:
        case R.id.tv_1:
            //教材同步
            HashMap<String,String> m01=new HashMap<String,String>();
            m01.put("tip","发布作业");
            MobclickAgent.onEvent(getActivity(),"jiaocaitongbu",m01);
            Intent intent=new Intent(getActivity(), TeacherAddHomeworkByBookActivity.class);
            startActivityForResult(intent, 76);
            break;
        case R.id.iv_2:
        case R.id.tv_2:
            //综合复习


              HashMap<String,String> m02=new HashMap<String,String>();
            m02.put("tip","发布作业");
            MobclickAgent.onEvent(getActivity(),"zonghefuxi",m02);
            Intent intent01=new Intent(getActivity(), TeacherAddHomeworkByKnowledgeActivity.class);
            startActivityForResult(intent01, 76);
            break;
        case R.id.iv_3:
        case R.id.tv_3:
            //选择考试试卷
           HashMap<String,String> m03=new HashMap<String,String>();
            m03.put("tip","发布作业");
            MobclickAgent.onEvent(getActivity(),"taojuanchuti",m03);
            Intent intent_03=new Intent(getActivity(), TestPaperListActivity.class);
            startActivityForResult(intent_03, 76);
            break;
        case R.id.iv_4:
        case R.id.tv_4:
            HashMap<String,String> m04=new HashMap<String,String>();
            m04.put("tip","发布作业");
            MobclickAgent.onEvent(getActivity(),"paizhanchuti",m04);
            Intent intent_04=new Intent(getActivity(), TeacherAddHomeworkByPhoto.class);
            startActivityForResult(intent_04, 76);
            break;
        case R.id.iv_5:
        case R.id.tv_5:
            HashMap<String,String> m05=new HashMap<String,String>();
            m05.put("tip","发布作业");
            MobclickAgent.onEvent(getActivity(),"siyoutiku",m05);
            Intent intent_05=new Intent(getActivity(), TeacherAddHomeworkByCollectActivity.class);
            // Tells the collection screen it is used to pick questions for this assignment.
            intent_05.putExtra("isOutQuestion",true);
            startActivity(intent_05);
            break;
        case R.id.show_selected:
            Intent intent1=new Intent(getActivity(), PreviewHomeworkActivity.class);
            // The preview screen receives 76 both as the "from" extra and as the request code.
            intent1.putExtra("from", 76);
            startActivityForResult(intent1,76);
            break;

        }

    }

    /**
     * Opens random mode directly, without checking or clearing the picked questions the way the
     * onClick path does.
     */
    public void setHandHomeworkByRandom(){
        Intent intent=new Intent(getActivity(),TeacherAddHomeWorkByRandomActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true only when the DAO list is non-null and non-empty. Unlike loadDbData and
     * clearDbData, it does not depend on a login.
     */
    private boolean checkDbData(){
        Log.e("load_selected", "loading");
        ArtificialQuestionDao artificialQuestionDao=new ArtificialQuestionDao();
        List<ArtificialQuestion> ls=artificialQuestionDao.getList();
        if(ls!=null&&ls.size()>0){
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no user is logged in, so the questions and the badge then stay as they
     * were.
     */
    private void clearDbData(){
        if(UserUtils.getLoginInfo()!=null){
            Log.e("load_selected", "clear");
            ArtificialQuestionDao artificialQuestionDao=new ArtificialQuestionDao();
            artificialQuestionDao.clear();
            show_selected.setVisibility(View.GONE);
            question_sum.setVisibility(View.GONE);
        }

    }


    /**
     * Shows the preview button and the count when questions are picked, and hides both when none
     * are. With no logged-in user, visibility stays as it was.
     */
    private void loadDbData(){
        if(UserUtils.getLoginInfo()!=null){
            Log.e("load_selected", "loading");
            ArtificialQuestionDao artificialQuestionDao=new ArtificialQuestionDao();
            List<ArtificialQuestion> ls=artificialQuestionDao.getList();
            if(ls!=null&&ls.size()>0){
                show_selected.setVisibility(View.VISIBLE);
                question_sum.setVisibility(View.VISIBLE);
                int i=ls.size();
                String num=i+"";
                // The badge never shows more than "99": for example, 120 picked questions show
                // "99" and 42 show "42".
                if(i>99){
                    num="99";
                }
                question_sum.setText(num);
            }else {
                show_selected.setVisibility(View.GONE);
                question_sum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again each time the fragment becomes visible, including on return from the pushed
        // screens, so the badge tracks questions added or removed there.
        loadDbData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling resumes only when the banner exists and is not in the activated state; the
        // same check guards the pause below.
        if(mBanner!=null&&!mBanner.isActivated()){
            mBanner.startScroll(); //滚动控制
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBanner!=null&&!mBanner.isActivated()){
            mBanner.pauseScroll(); //停止滚动
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers show and hide switches, which do not go through onPause or onResume; showing also
        // refreshes the label text.
        if(hidden){
            mBanner.pauseScroll(); //停止滚动
        }else{
            mBanner.startScroll(); //滚动控制
            showTip();
        }
    }
}
