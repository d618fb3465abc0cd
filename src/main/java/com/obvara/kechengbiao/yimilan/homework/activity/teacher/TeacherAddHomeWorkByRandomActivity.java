/*
 * Lets a teacher add homework through one of two tabs, by textbook text or by knowledge point.
 * Each tab is backed by a fragment placed in the same container. On creation, the last tab this
 * user picked is read from shared preferences and opened as if it were clicked. Each later tab
 * click restyles the tab bar, hides both fragments and shows the chosen one, creating it on first
 * use. The chosen tab is written back under a per-user key whenever a fragment is shown and again
 * when the screen is closed, so the next visit reopens it.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.AddHomeworkBaseFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.AddHomeworkByBookFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.AddHomeworkByKnowledgeFragment;

public class TeacherAddHomeWorkByRandomActivity extends BaseActivity implements View.OnClickListener {
    //增加作业
    ImageView iv_title_bar_left;//关闭
    TextView tv_book;
    TextView tv_knowledge;
    /**
     * Tab currently shown: 1 for the textbook fragment, 2 for the knowledge fragment. It stays 1
     * when no user id is available to read a saved value.
     */
    public int selectedTab = 1;

    AddHomeworkBaseFragment bookFragment;//按课文加载的入口
    AddHomeworkBaseFragment knowledgeFragment;//按知识点加载的入口
    /**
     * Null until initFragment first runs; initControl triggers that, so refreshTotal and
     * onActivityResult rely on it having been set.
     */
    AddHomeworkBaseFragment currentFragment;//当前展示的fragment

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_section);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        showPreImage();

        initControl();
        loadingDialog.show();
    }

    //显示知识点中考、高考的提示语模块
    private void showTip() {
        // The knowledge tab is relabelled by school section: "高中" gives "高考复习", "初中" gives "中考复习",
        // and any other section or missing login info gives "综合复习".
        if (UserUtils.getLoginInfo() != null) {
            if ("高中".equals(UserUtils.getLoginInfo().getSectionName())) {
                tv_knowledge.setText("高考复习");
            } else if ("初中".equals(UserUtils.getLoginInfo().getSectionName())) {
                tv_knowledge.setText("中考复习");
            } else {
                tv_knowledge.setText("综合复习");
            }
        } else {
            tv_knowledge.setText("综合复习");
        }
    }

    private void initControl() {
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_book.setOnClickListener(this);
        tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
        tv_knowledge.setOnClickListener(this);
        // showTip must run after tv_knowledge is looked up, because it writes to that view.
        showTip();

        iv_title_bar_left = (ImageView) findViewById(R.id.iv_title_bar_left);
        iv_title_bar_left.setOnClickListener(this);

        //获取上次点击的是按课文加载 还是 按知识点加载 1：按课文加载   2：按知识点加载

        if(!TextUtils.isEmpty(App.getUserId_2()))
        {
            // The key joins a fixed prefix with the user id, so each user on the device keeps a
            // separate choice; with an empty id the default 1 is kept.
            selectedTab=SharedPreferencesUtils.getIntegerPreference(this,"biz_addhomerok_selectedtab_"+ App.getUserId_2());
        }

        // Any saved value other than 1 opens the knowledge tab, including whatever the preference
        // helper returns when nothing was stored. Calling onClick here reuses the styling and
        // fragment logic of a real tap.
        if (selectedTab == 1) {
            //"按课文"加载
            onClick(findViewById(R.id.tv_book));
        } else {
            //"按知识点"加载
            onClick(findViewById((R.id.tv_knowledge)));
        }

    }

    @Override
    public void onClick(View view) {
        // The close path writes the tab again before finishing; the hardware back key also reaches
        // here through MyBackKey.
        if (view.getId() == R.id.iv_title_bar_left) {
            if(!TextUtils.isEmpty(App.getUserId_2())) {
                SharedPreferencesUtils.setIntegerPreference(
                        this, "biz_addhomerok_selectedtab_" + App.getUserId_2(), selectedTab);
            }
            this.finish();
        } else if (view.getId() == R.id.tv_book || view.getId() == R.id.tv_knowledge) {
            // Styling comes first, then the fragment swap, which also updates selectedTab and
            // stores it.
            setTabActivity(view);
            initFragment(view);
        }
    }

    //设置顶部 按课文\按知识点 切换栏的样式  选中与非选中样式
    private void setTabActivity(View view) {
        if (view.getId() == R.id.tv_book) {
            //按课文入口被点击
            tv_book.setBackgroundResource(R.drawable.shape_fillet_white_body_not_right);
            tv_book.setTextColor(this.getResources().getColor(R.color.blue));

            tv_knowledge.setBackgroundResource(R.drawable.shape_white_fragment_no_left);
            tv_knowledge.setTextColor(this.getResources().getColor(R.color.white));

        } else {
            //按知识点入口被点击
            tv_book.setBackgroundResource(R.drawable.shape_white_frame_no_right_title_bar);
            tv_book.setTextColor(this.getResources().getColor(R.color.white));
            tv_knowledge.setBackgroundResource(R.drawable.shape_fillet_white_body_not_left);
            tv_knowledge.setTextColor(this.getResources().getColor(R.color.blue));
        }

        // Padding is set after the backgrounds change, because setting a background resource can
        // replace a view's padding with the drawable's own; 5 dp is converted to pixels for the
        // current screen density.
        int num = DensityUtil.dip2px(this, 5);
        tv_book.setPadding(0, num, 0, num);
        tv_knowledge.setPadding(0, num, 0, num);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 47 with result 85 switches to the knowledge fragment; otherwise a result of 48
        // or 85 from any request asks the fragment on screen to refresh its title.
        if (requestCode == 47 && resultCode == 85)
        {
            //展示按知识点加载的fragment
            initFragment(tv_knowledge);
        } else if (resultCode == 48 || resultCode == 85) {
            currentFragment.changeTitle();
        }
    }

    private void initFragment(View view) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments are hidden first so that only the one shown below is visible, whichever
        // was showing before.
        hideFragment(transaction);

        if (view.getId() == R.id.tv_book) {
            // Each fragment is created and added once and then reused, so it keeps its state
            // across tab switches; later switches only hide and show it.
            if (bookFragment == null) {
                bookFragment = new AddHomeworkByBookFragment();
                transaction.add(R.id.fl_content, bookFragment);
            }
            selectedTab = 1;
            currentFragment = bookFragment;
            transaction.show(bookFragment);
        } else if (view.getId() == R.id.tv_knowledge) {
            if (knowledgeFragment == null) {
                knowledgeFragment = new AddHomeworkByKnowledgeFragment();
                transaction.add(R.id.fl_content, knowledgeFragment);
            }

            selectedTab = 2;
            currentFragment = knowledgeFragment;
            transaction.show(knowledgeFragment);
        }

        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, at the cost that the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();

        if(!TextUtils.isEmpty(App.getUserId_2()))
        {
            SharedPreferencesUtils.setIntegerPreference(
                    this, "biz_addhomerok_selectedtab_" + App.getUserId_2(), selectedTab);
        }
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (bookFragment != null) {
            transaction.hide(bookFragment);
        }

        if (knowledgeFragment != null) {
            transaction.hide(knowledgeFragment);
        }
    }

    /**
     * Forwards the new question count to whichever fragment is visible.
     */
    public void refreshTotal(int homeworkQuestionTotal) {
        currentFragment.refreshTotal(homeworkQuestionTotal);
    }

    @Override
    public void MyBackKey() {
        // The back key takes the same path as the close button, so the tab is saved and the
        // activity finishes.
        onClick(findViewById(R.id.iv_title_bar_left));
    }
}
