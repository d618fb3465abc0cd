/*
 * Shows the student's wrong questions as one pager page per subject, with a scrolling row of
 * subject tabs above the pager. After the subjects dictionary loads, setLayout adds one tab per
 * subject and setViewPager creates a WrongQuestionSetFragment for each. Paging recolours the tabs
 * and refreshes that page's fragment with the current isOK mode, which the title-bar popup
 * switches between 0 and 1. When the static needRefresh flag is true at onStart, the current page
 * is refreshed once.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.student;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.mine.fragment.student.WrongQuestionSetFragment;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.MyPopWindows;

import java.util.ArrayList;
import java.util.List;

/**功能描述：错题本 */
public class WrongQuestionSetActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
    private final static String TAG = "我的错题本";

    /**
     * Static, so it outlives any one instance; it is cleared on create and destroy and read in
     * onStart.
     */
    public static boolean needRefresh;
    List<EnumItem> lsSubject;
    int colorBlack;
    int colorBlue;
    HorizontalScrollView mHScrollView;
    LinearLayout mLinearLayout;
    FragmentAdapter<EnumItem> mAdapter;
    ViewPager mViewPager;
    /**
     * Mode passed to each fragment: 0 while the right button reads 还不会, 1 while it reads 我已会.
     */
    public int isOK = 0;
    private MyPopWindows myPopWindows;
    /**
     * Labels the popup's two entries with the two mode names.
     */
    private void initPopWindow(){
        myPopWindows = new MyPopWindows(this, this);
        myPopWindows.setAddText("还不会");
        myPopWindows.setManagerText("我已会");
    }
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_wrong_question);
        TagName = TAG;
        needRefresh = false;
        Resources r = getResources();
        // Tab colours: blue for the selected tab, black for the rest.
        colorBlack = r.getColor(R.color.black);
        colorBlue = r.getColor(R.color.blue);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        // Dismissed when the subjects request returns.
        loadingDialog.show();
        initView();
        getSectionsAndSetLayout();
        initPopWindow();
    }

    /**
     * 初始化标题
     */
    private void initView() {
        setTitle("错题本");

        showPreImage();
        setPreImageClick(this);

        // The right button shows the current mode and opens the mode popup.
        setNextButtonText("还不会");
        setNextButtonClick(this);

        mHScrollView = (HorizontalScrollView) findViewById(R.id.m_horizontal_scroll_view);
        mLinearLayout = (LinearLayout) findViewById(R.id.m_layout);

        mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TextView text = (TextView) mLinearLayout.getChildAt(position);
        if (text != null) {
            // 让当前学科标签滚动到居中位置
            int viewWidth = mLinearLayout.getChildAt(position).getWidth();
            // Scrolls the tab row so the tab under the pager stays centred, taking every tab to
            // have the current tab's width. For example, width 200 at position 2 with offset 0.5
            // gives total 500; a pager width of 1080 gives margin 440, so the scroll is 60.
            int total = (int) ((position + positionOffset) * viewWidth);
            int margin = (mViewPager.getWidth() - viewWidth) / 2;
            int scroll = total - margin;
            mHScrollView.scrollTo(scroll, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (mAdapter != null) {
            // Gets this page's fragment from the adapter and makes it reload with the current
            // mode; onClick also calls this method after a mode change.
            WrongQuestionSetFragment f = (WrongQuestionSetFragment) mAdapter.instantiateItem(mViewPager, position);
            f.refresh(isOK);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            myPopWindows.showAsDropDown(view);
        }else if (view.getId() == R.id.popwindow_build) {
            // Entry for mode 0: the button text and current page change only when the mode
            // actually changes, and the popup closes either way.
            if (isOK == 1){
                isOK = 0;
                setNextButtonText("还不会");
                onPageSelected(mViewPager.getCurrentItem());
            }

            myPopWindows.dismiss();
        } else if (view.getId() == R.id.popwindow_manage) {
            // Entry for mode 1, handled the same way.
            if (isOK == 0){
                isOK = 1;
                setNextButtonText("我已会");
                onPageSelected(mViewPager.getCurrentItem());
            }

            myPopWindows.dismiss();
        }
    }

    /**
     * 获取学科并设置表格
     */
    public void getSectionsAndSetLayout() {
        new UserInfoTask()
                .getDiscByCode("subjects")
                .continueWith(new Continuation<List<EnumItem>, Object>() {
                    @Override
                    public Object then(Task<List<EnumItem>> objectTask) throws Exception {
                        // Dismissed before the result is checked, so the dialog also closes on
                        // failure.
                        loadingDialog.dismiss();
                        // The request above fetches the subjects dictionary, and each subject
                        // becomes one tab and one page.
                        lsSubject = objectTask.getResult();
                        if (lsSubject != null && lsSubject.size() > 0) {
                            setLayout();
                        } else {
                            Toast.makeText(WrongQuestionSetActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                },Task.UI_THREAD_EXECUTOR);
    }

    private void setLayout() {
        EnumItem mSection;
        TextView mSectionText;
        int sectionCount = lsSubject.size();
        int padding = (int) getResources().getDimension(R.dimen.value_20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < sectionCount; i++) {
            mSection = lsSubject.get(i);

            mSectionText = new TextView(this);
            mSectionText.setText(mSection.getName());
            mSectionText.setTextSize(17);
            // The first tab starts blue to match the pager's initial page 0.
            if (i == 0) {
                mSectionText.setTextColor(colorBlue);
            } else {
                mSectionText.setTextColor(colorBlack);
            }
            mSectionText.setGravity(Gravity.CENTER);
            mSectionText.setPadding(padding, 0, padding, 0);
            // Captured per tab, so each click moves the pager to that tab's own page.
            final int position = i;
            mSectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            mLinearLayout.addView(mSectionText, layoutParams);
        }
        // Tabs are added in list order, so child i of mLinearLayout matches page i, which
        // onPageScrolled and select rely on.
        setViewPager();
    }

    private void setViewPager() {
        // Built once, around a copy of lsSubject.
        if (mAdapter == null) {
            ArrayList<EnumItem> mData = new ArrayList<>();
            mData.addAll(lsSubject);

            mAdapter = new FragmentAdapter<EnumItem>(getSupportFragmentManager(), mData) {
                @Override
                protected Fragment newInstance(EnumItem sectionAndSubjectEntity) {
                    Fragment fragment = new WrongQuestionSetFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subject", sectionAndSubjectEntity);
                    bundle.putString("studentId", App.getUserId_2());
                    // The mode is read only when a fragment is created; later changes reach
                    // existing fragments through refresh.
                    bundle.putInt("isOK", isOK);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            };
        }
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Colours the tab at position blue and every other tab black.
     */
    private void select(int position){
        TextView textView = null;
        int count = mLinearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            textView = (TextView) mLinearLayout.getChildAt(i);
            if (i == position) {
                textView.setTextColor(colorBlue);
            } else {
                textView.setTextColor(colorBlack);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needRefresh) {
            needRefresh = false;
            // Refreshes the current page without a mode argument; the flag is cleared first, so
            // the refresh runs once each time the flag is set.
            WrongQuestionSetFragment f = (WrongQuestionSetFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            f.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so a later instance does not start with a stale refresh request.
        needRefresh = false;
        super.onDestroy();
    }
}
