/*
 * Runs the first teacher-registration step, where the teacher picks a school section from a list
 * loaded from the server. getSection asks UserInfoTask for the "sections" entries, appends them to
 * items and binds them to the list on the UI thread. A tap records the chosen entry and redraws
 * the rows to highlight it, then opens SelectSubjectActivity 200 ms later with the entry's id as
 * "sectionId". LocationService is started as soon as the views are set up. Pressing back twice
 * within three seconds sends the task to the background.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.start.service.LocationService;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师注册选择学段
 */
public class SelectSectionActivity extends BaseActivity {
    private ListView mListView;
    private CommonAdapter<EnumItem> mAdapter;
    /**
     * Null until the first tap, so no row starts highlighted; convert compares rows against it by
     * reference.
     */
    private EnumItem selectSection;//学段
    private static final String TAG = "注册流程—学段";
    private ArrayList<EnumItem> items = new ArrayList<EnumItem>();
    private int noSelectedColorValue;
    private int noSelectedTextColorValue;
    private int selectedTextColorValue;
    private int selectedColorValue;
    private ImageView mBack;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        setContentView(R.layout.activity_select_section);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The colours are resolved once here and read by convert each time a row is bound, which
        // happens only after the request returns.
        selectedColorValue = getResources().getColor(R.color.selected_background);
        noSelectedColorValue = getResources().getColor(R.color.white);
        noSelectedTextColorValue = getResources().getColor(R.color.black_l1);
        selectedTextColorValue = getResources().getColor(R.color.blue);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.im_back);
        // The back arrow is hidden on this step; the back key is handled by onKeyDown instead of
        // closing the screen.
        mBack.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.mListView);
        getSection();
        // The service is started from the application instance and runs apart from this screen's
        // list request.
        startService(new Intent(App.getInstance(), LocationService.class));
    }

    //请求学段
    private void getSection() {
        // The dialog is dismissed first thing in the continuation, whatever the request's outcome.
        loadingDialog.show();
        UserInfoTask userInfoTask = new UserInfoTask();
        bolts.Task<List<EnumItem>> lsEnum = userInfoTask.getDiscByCode("sections");
        // UI_THREAD_EXECUTOR runs this callback on the main thread, which is required because it
        // touches the dialog, adapter and ListView.
        lsEnum.continueWith(new bolts.Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(bolts.Task<List<EnumItem>> task) throws Exception {
                loadingDialog.dismiss();
                if (task!=null){
                    List<EnumItem> ls=task.getResult();
                    // A null or empty result leaves the list blank with no adapter and no click
                    // handler.
                    if (ls!=null&&ls.size()>0){
                        // Entries are appended to the same list the adapter wraps, so the adapter
                        // sees them without being given a new list.
                        items.addAll(ls);
                        // The adapter is built only once and keeps referring to items.
                        if (mAdapter==null){
                            mAdapter=new CommonAdapter<EnumItem>(SelectSectionActivity.this,items,R.layout.item_select_section) {
                                @Override
                                public void convert(ViewHolder helper, EnumItem item, int position) {
                                    // Each row's label is the entry name with "老师" appended.
                                    helper.setText(R.id.tv_junior_high_school_teacher,item.getName()+"老师");
                                    // Icons are picked by exact name match: "高中" and "初中" get
                                    // their own icons and any other name gets the default icon.
                                    if (item.getName().equals("高中")){
                                        helper.setImageResource(R.id.im_junior_high_school_teacher,R.drawable.reg_am_gaozhong_icon);
                                    }else if (item.getName().equals("初中")){
                                        helper.setImageResource(R.id.im_junior_high_school_teacher,R.drawable.reg_am_chuzhong_icon);
                                    }else {
                                        helper.setImageResource(R.id.im_junior_high_school_teacher,R.drawable.reg_am_moren_icon);
                                    }
                                    // Reference comparison works because selectSection is always
                                    // taken from items itself.
                                    if (selectSection==item){
                                        helper.setTextColor(R.id.tv_junior_high_school_teacher,selectedTextColorValue);
                                        helper.setBackgroundColor(R.id.select_back_color,selectedColorValue);
                                    }else {
                                        helper.setTextColor(R.id.tv_junior_high_school_teacher,noSelectedTextColorValue);
                                        helper.setBackgroundResource(R.id.select_back_color,R.drawable.selector_select_section);
                                    }
                                }
                            };
                        }
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The ListView has no header rows, so the click position indexes
                                // items directly.
                                selectSection=items.get(position);
                                // Rebinding every row moves the highlight to the tapped entry and
                                // clears it from the previous one.
                                mAdapter.notifyDataSetChanged();
                                // The 200 ms delay leaves the new highlight on screen before the
                                // next activity opens.
                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent=new Intent(SelectSectionActivity.this,SelectSubjectActivity.class);
                                        // A fresh Intent is used, so sectionId is the only extra
                                        // passed on to the subject step.
                                        intent.putExtra("sectionId",selectSection.getId());
                                        startActivity(intent);
                                    }
                                },200);
                            }
                        });
                    }
                }
                return null;
            }
        },bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posted 3000 ms after the first back press; clearing the flag means a later press starts a
     * new two-press cycle.
     */
    Runnable resetBackPressed = new Runnable() {
        @Override
        public void run() {
            isMoveTaskToBack = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The first back press shows a hint and arms the flag; a second press while it is still
        // set moves the task to the background and leaves the activity alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isMoveTaskToBack) {
                ToastUtil.show(this, "再按一次返回键回到桌面");
                isMoveTaskToBack = true;
                new Handler().postDelayed(resetBackPressed, 3000);
            } else {
                new Handler().removeCallbacks(resetBackPressed);
                isMoveTaskToBack = false;
                moveTaskToBack(true);
            }
            // The back event is always consumed here, so the activity is never finished by the
            // back key; other keys go to the default handling.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
