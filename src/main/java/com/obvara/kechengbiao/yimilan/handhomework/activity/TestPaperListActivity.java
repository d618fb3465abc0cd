/*
 * Screen that lists test papers 20 at a time, filtered by a region and a paper type chosen from
 * two popups. Tapping a paper opens its question list, and tv_box opens a preview of the questions
 * already selected, unless the screen was opened in collection mode. The filters last chosen are
 * saved to preferences in onDestroy and read back in onBeforeCreate, where they become label text
 * and fallback filter IDs. Each fetch records filterVersion and requestCount, so a response that
 * arrives after a filter change is dropped rather than mixed into the new list.
 */
package com.obvara.kechengbiao.yimilan.handhomework.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.TestPaper;
import com.obvara.kechengbiao.yimilan.entity.TestPaperResult;
import com.obvara.kechengbiao.yimilan.handhomework.task.TestPaperTask;
import com.obvara.kechengbiao.yimilan.handhomework.widgets.EnumItemCallBack;
import com.obvara.kechengbiao.yimilan.handhomework.widgets.EnumItemPopWindow;
import com.obvara.kechengbiao.yimilan.handhomework.widgets.EnumItemPopWindow2;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.ArtificialQuestionListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.PreviewHomeworkActivity;

import java.util.ArrayList;
import java.util.List;

public class TestPaperListActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "真题套卷";
    /**
     * Read from the launching intent; it hides tv_box and is passed on to the question list.
     */
    private boolean isCollection = false;
    ArrayList<TestPaper> mTestPaper = new ArrayList<>();
    TextView tv_box,tv_choose_one,tv_choose_two;
    LinearLayout ll_choose_one,ll_choose_two;
    ImageView iv_choose_one,iv_choose_two;
    PullToRefreshListView m_test_paper_list;
    CommonAdapter mAdapter;
    /**
     * Next page to request. It advances only when a page returns items and goes back to 0 on a
     * filter change.
     */
    int pageIndex = 0;
    /**
     * Incremented on every filter pick. Each request captures it so its response can tell whether
     * it is stale.
     */
    int filterVersion = 0;
    /**
     * Counts the requests issued, so that only the newest stale response restarts loading.
     */
    int requestCount = 0;
    /**
     * Null until the user picks a region in this session; until then the stored regionID is used.
     */
    EnumItem regionType = null;
    EnumItem paperType = null;
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            tv_choose_one.setTextColor(colorBlack);
            iv_choose_one.setImageResource(R.drawable.homework_set_paper_push_icon);
            tv_choose_two.setTextColor(colorBlack);
            iv_choose_two.setImageResource(R.drawable.homework_set_paper_push_icon);
        }
    };
    EnumItemPopWindow2 mPopWindow;
    EnumItemPopWindow mPopWindow2;
    int colorBlack,colorBlue;
    View line;
    View space_view;
    /**
     * Loaded from preferences by getLocationEnum before initView runs, because initView reads them
     * for the label text.
     */
    String regionName;
    String paperTypeName;
    String paperTypeID;
    String regionID;
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = "真题套卷";
        isCollection = getIntent().getBooleanExtra("isCollection",false);
        // getLocationEnum must run here, before onEndCreate calls initView, or the saved filter
        // names would not reach the labels.
        setContentView(R.layout.activity_test_paper);
        Resources r = getResources();
        colorBlack=r.getColor(R.color.black);
        colorBlue = r.getColor(R.color.second_text_color);
        getLocationEnum();
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setTitle(TAG);
        showPreImage();
        setPreImageClick(this);
        tv_box = (TextView)findViewById(R.id.tv_box);
        tv_choose_one = (TextView)findViewById(R.id.tv_choose_one);
        // Keeps the layout's default label when no region name has been saved.
        if (!TextUtils.isEmpty(regionName)){
            tv_choose_one.setText(regionName);
        }
        tv_choose_two = (TextView)findViewById(R.id.tv_choose_two);
        if (!TextUtils.isEmpty(paperTypeName)){
            tv_choose_two.setText(paperTypeName);
        }
        tv_choose_one.setOnClickListener(this);
        tv_choose_two.setOnClickListener(this);
        ll_choose_one = (LinearLayout)findViewById(R.id.ll_choose_one);
        ll_choose_two = (LinearLayout)findViewById(R.id.ll_choose_two);
        ll_choose_one.setOnClickListener(this);
        ll_choose_two.setOnClickListener(this);
        iv_choose_one = (ImageView)findViewById(R.id.iv_choose_one);
        iv_choose_two = (ImageView)findViewById(R.id.iv_choose_two);
        line = findViewById(R.id.line);
        space_view = findViewById(R.id.space_view);
        m_test_paper_list = (PullToRefreshListView)findViewById(R.id.m_test_paper_list);
        // The adapter shows mTestPaper itself, so the list is changed in place and then
        // notifyDataSetChanged is called.
        mAdapter = new CommonAdapter<TestPaper>(this,mTestPaper,R.layout.item_test_paper_list) {
            @Override
            public void convert(ViewHolder helper, final TestPaper item, int position) {
                helper.setText(R.id.test_paper_name, item.getName());
                helper.setText(R.id.question_sum, "共" + item.getCount() + "题");
                helper.setOnClick(R.id.item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TestPaperListActivity.this, ArtificialQuestionListActivity.class);
                        // Tells the question list where it was opened from. The paper id is passed
                        // as a string.
                        intent.putExtra("from", 90);
                        intent.putExtra("paperName", item.getName());
                        intent.putExtra("paperId", item.getId()+"");
                        intent.putExtra("isCollection", TestPaperListActivity.this.isCollection);
                        TestPaperListActivity.this.startActivity(intent);
                    }
                });
            }
        };
        m_test_paper_list.setAdapter(mAdapter);
        // Only the pull-up gesture is enabled, and it loads the next page. The pull-down branch
        // runs the same load.
        m_test_paper_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        m_test_paper_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (UserUtils.getLoginInfo() != null){
                    // Region is the picked item's id, else the stored regionID, else "". Paper
                    // type is the picked item's code value, else the stored ID, else "". For
                    // example, with no pick this session and a stored region "12", "12" is sent.
                    loadPaperList(UserUtils.getLoginInfo().getSectionSubject(),regionType == null ? TextUtils.isEmpty(regionID) ? "" : regionID : regionType.getId(),paperType == null ? TextUtils.isEmpty(paperTypeID) ? "" : paperTypeID : paperType.getCodeValue());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (UserUtils.getLoginInfo() != null){
                    loadPaperList(UserUtils.getLoginInfo().getSectionSubject(),regionType == null ? TextUtils.isEmpty(regionID) ? "" : regionID : regionType.getId(),paperType == null ? TextUtils.isEmpty(paperTypeID) ? "" : paperTypeID : paperType.getCodeValue());
                }
            }
        });

        // Shows the refresh state and starts the first page load through the refresh listener
        // above.
        m_test_paper_list.setRefreshing();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the selected-question count is read again from
        // the local database each time.
        if (isCollection){
            tv_box.setVisibility(View.GONE);
        }
        else {
            tv_box.setOnClickListener(this);
            loadDbData();
        }

    }

    @Override
    public void MyBackKey() {
        // Returns RESULT_OK to the caller before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_title_bar_left) {
            MyBackKey();
        } else if (vId == R.id.ll_choose_one || vId == R.id.tv_choose_one) {
            getRegion();
        } else if (vId == R.id.ll_choose_two || vId == R.id.tv_choose_two) {
            getPaperType();
        } else if (vId == R.id.tv_box) {
            Intent intent = new Intent(this, PreviewHomeworkActivity.class);
            // Opens the preview with both the "from" extra and the request code set to 76. The
            // count on tv_box is refreshed by onStart when the user comes back.
            intent.putExtra("from", 76);
            startActivityForResult(intent, 76);
        }
    }
    private void loadDbData() {
        ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
        List<ArtificialQuestion> ls = artificialQuestionDao.getList();
        // A null or empty list hides the box. Otherwise the label shows the number of selected
        // questions.
        if (ls != null && ls.size() > 0) {
            tv_box.setVisibility(View.VISIBLE);
            tv_box.setText("点击预览作业（已选" + ls.size() + "题）");
        } else {
            tv_box.setVisibility(View.GONE);
        }
    }

    /**
     * 加载布置作业真题列表
     */
    private void loadPaperList(String subjectId,String schoolTerm,String paperType){
        new TestPaperTask();
        // Snapshot of the filter version and a new request number, compared when the response
        // arrives.
        final int version = filterVersion;
        final int request = ++requestCount;
        TestPaperTask.getTestPaper(subjectId, schoolTerm, paperType, pageIndex, 20).continueWith(new Continuation<TestPaperResult, Object>() {
            @Override
            public Object then(Task<TestPaperResult> task) throws Exception {
                // The filter changed while this request was in flight, so its papers are
                // discarded. If no newer request has started since (request still equals
                // requestCount), it ends the refresh and starts it again under the current filter.
                // For example, request 1 is sent at version 0, the user picks a region (version
                // 1), and request 1 comes back as still the latest, so a new load is triggered.
                if (version != filterVersion){
                    if (request == requestCount){
                        m_test_paper_list.onRefreshComplete();
                        m_test_paper_list.setRefreshing();
                    }
                    return null;
                }
                m_test_paper_list.onRefreshComplete();
                TestPaperResult t = task.getResult();
                // Code 1 counts as success. A null result or any other code shows the "no more
                // papers" toast. A successful but empty page changes nothing and leaves pageIndex
                // where it was.
                if (t != null && t.code == 1){
                    List<TestPaper> mList = t.getData();
                    if (mList != null && mList.size() > 0 ){
                        mTestPaper.addAll(mList);
                        // Shows the spacer once the list holds papers.
                        if (mTestPaper.size() > 0){
                            space_view.setVisibility(View.VISIBLE);
                        }
                        else {
                            space_view.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Moves to the next page only after a non-empty page has been added.
                        pageIndex++;
                    }
                }
                else {
                    ToastUtil.show(TestPaperListActivity.this, "已无更多套卷");
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 地区
     */
    private void getRegion(){
        // The popup is built once on first use and reused on later taps, keeping its callback.
        if (mPopWindow == null){
            mPopWindow = new EnumItemPopWindow2(this,new EnumItemCallBack() {

                @Override
                public void onItemChecked(EnumItem enumItem) {
                    regionType = enumItem;
                    // Marks responses still in flight as stale before the list is cleared for the
                    // new region.
                    filterVersion++;
                    tv_choose_one.setText(regionType.getName());
                    //清空列表
                    pageIndex = 0;
                    mTestPaper.clear();
                    mAdapter.notifyDataSetChanged();
                    m_test_paper_list.setRefreshing();
                }

                @Override
                public void onShow() {
                    tv_choose_one.setTextColor(colorBlue);
                    iv_choose_one.setImageResource(R.drawable.homework_set_paper_pull_icon);
                }
            });
            // Resets both filter labels and icons to their closed look, whichever popup was open.
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tv_choose_one.setTextColor(colorBlack);
                    iv_choose_one.setImageResource(R.drawable.homework_set_paper_push_icon);
                    tv_choose_two.setTextColor(colorBlack);
                    iv_choose_two.setImageResource(R.drawable.homework_set_paper_push_icon);
                }
            });
        }

        // Shown anchored to the divider line below the filter bar.
        mPopWindow.show(line);
    }
    
    /**
     * 套卷类型
     */
    private void getPaperType(){
        if (mPopWindow2 == null){
            // Same flow as the region popup, but it sets paperType and the second label.
            mPopWindow2 = new EnumItemPopWindow(this, new ListView(this),new EnumItemCallBack() {
                
                @Override
                public void onItemChecked(EnumItem enumItem) {
                    paperType = enumItem;
                    // Invalidates in-flight responses so papers of the old type are not appended.
                    filterVersion++;
                    tv_choose_two.setText(paperType.getName());
                    //清空列表
                    pageIndex = 0;
                    mTestPaper.clear();
                    mAdapter.notifyDataSetChanged();
                    m_test_paper_list.setRefreshing();
                }

                @Override
                public void onShow() {
                    tv_choose_two.setTextColor(colorBlue);
                    iv_choose_two.setImageResource(R.drawable.homework_set_paper_pull_icon);
                }
            });
            mPopWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tv_choose_one.setTextColor(colorBlack);
                    iv_choose_one.setImageResource(R.drawable.homework_set_paper_push_icon);
                    tv_choose_two.setTextColor(colorBlack);
                    iv_choose_two.setImageResource(R.drawable.homework_set_paper_push_icon);
                }
            });
        }

        mPopWindow2.show(line);
    }

    /**
     * 记录下所选的地区和套卷类型
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves only the filters picked in this session. A filter left at null keeps its
        // previously stored value.
        setLocationEnum(regionType,paperType);
    }

    private void setLocationEnum(EnumItem region,EnumItem paperType){
        if (region != null){
            // The region is stored by its id and the paper type by its code value, which are the
            // same fields loadPaperList sends.
            SharedPreferencesUtils.setStringPreference(this,"region_name",region.getName());
            SharedPreferencesUtils.setStringPreference(this,"region_ID",region.getId());
        }
        if (paperType != null){
            SharedPreferencesUtils.setStringPreference(this,"paper_type_name",paperType.getName());
            SharedPreferencesUtils.setStringPreference(this,"paper_type_ID",paperType.getCodeValue());
        }
    }

    private void getLocationEnum(){
        // Restores the saved names for the labels and the IDs used as fallback filters.
        regionName = SharedPreferencesUtils.getStringPreference(this,"region_name");
        regionID = SharedPreferencesUtils.getStringPreference(this,"region_ID");
        paperTypeName = SharedPreferencesUtils.getStringPreference(this,"paper_type_name");
        paperTypeID = SharedPreferencesUtils.getStringPreference(this,"paper_type_ID");
    }
}
