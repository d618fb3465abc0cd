/*
 * Runs the second teacher-registration step, where the teacher picks a subject from a grid loaded
 * from the server. getSubject asks UserInfoTask for the "subjects" entries and binds them on the
 * UI thread, showing each one's icon from a name-to-drawable map. A tap highlights the chosen
 * entry, then 200 ms later reuses this screen's own Intent, so extras from the section step go
 * along, adds "subjectId" and opens SelectSchoolActivity. The back arrow closes this screen and
 * returns to the previous step.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 老师注册选择科目
 */
public class SelectSubjectActivity extends BaseActivity {
    private GridView mGridView;
    private CommonAdapter<EnumItem> mAdapter;

    private List<String> nameList;

    private EnumItem selectSubject;//学科
    private static final String TAG = "注册流程—学科";
    private ArrayList<EnumItem> items = new ArrayList<EnumItem>();
    /**
     * Maps a subject's exact display name to its icon; a name missing from the map gets the
     * default icon in convert.
     */
    private HashMap<String, Integer> enumMap;

    private int noSelectedColorValue;
    private int noSelectedTextColorValue;
    private int selectedTextColorValue;
    private int selectedColorValue;
    private ImageView mBack;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        setContentView(R.layout.activity_select_subject);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        // Colours and the icon map are set up before initView starts the request, so they are
        // ready by the time rows are bound.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        selectedColorValue = getResources().getColor(R.color.selected_background);
        noSelectedColorValue = getResources().getColor(R.color.white);
        noSelectedTextColorValue = getResources().getColor(R.color.black_l1);
        selectedTextColorValue = getResources().getColor(R.color.blue);
        // For example a server entry named "数学" gets reg_teach_math_icon, while a name such as
        // "音乐" is not a key and falls back to the default.
        enumMap = new HashMap<String, Integer>();
        enumMap.put("语文", R.drawable.reg_teach_chinese_icon);
        enumMap.put("数学", R.drawable.reg_teach_math_icon);
        enumMap.put("英语", R.drawable.reg_teach_english_icon);
        enumMap.put("物理", R.drawable.reg_teach_physical_icon);
        enumMap.put("化学", R.drawable.reg_teach_huaxue_icon);
        enumMap.put("生物", R.drawable.reg_teach_shengwu_icon);
        enumMap.put("政治", R.drawable.reg_teach_zhengzhi_icon);
        enumMap.put("历史", R.drawable.reg_teach_history_icon);
        enumMap.put("地理", R.drawable.reg_teach_dili_icon);

        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.im_back);
        // Finishing here returns to the section screen, which is still on the back stack because
        // it did not finish itself.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGridView = (GridView) findViewById(R.id.mGridView);
        getSubject();
    }

    //请求科目
    private void getSubject() {
        // Dismissed at the start of the continuation whether or not entries came back.
        loadingDialog.show();
        UserInfoTask userInfoTask = new UserInfoTask();
        bolts.Task<List<EnumItem>> lsEnum = userInfoTask.getDiscByCode("subjects");
        // The callback runs on the main thread through UI_THREAD_EXECUTOR because it updates the
        // dialog, adapter and GridView.
        lsEnum.continueWith(new bolts.Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(bolts.Task<List<EnumItem>> task) throws Exception {
                loadingDialog.dismiss();
                if (task!=null){
                    List<EnumItem> ls=task.getResult();
                    // A null or empty result leaves the grid empty with no click handler attached.
                    if (ls!=null&&ls.size()>0){
                        // Appended to the list the adapter was built on, so the adapter sees the
                        // new entries.
                        items.addAll(ls);
                        if (mAdapter==null){
                            mAdapter=new CommonAdapter<EnumItem>(SelectSubjectActivity.this,items,R.layout.item_select_subject) {
                                @Override
                                public void convert(ViewHolder helper, EnumItem item, int position) {
                                    String name=item.getName();
                                    // 设置TextView、ImageView的显示图片
                                    helper.setText(R.id.tv_subject, name);
                                    // Checking containsKey first avoids unboxing a null Integer
                                    // from get for names missing from the map.
                                    if (enumMap.containsKey(name)) {
                                        helper.setImageResource(R.id.im_subject, enumMap.get(name));
                                    } else {
                                        helper.setImageResource(R.id.im_subject,
                                                R.drawable.reg_teach_moren_icon);
                                    }
                                    // Reference comparison is valid because selectSubject is
                                    // always taken from items.
                                    if (selectSubject==item){
                                        helper.setTextColor(R.id.tv_subject,selectedTextColorValue);
                                        helper.setBackgroundColor(R.id.select_back_color,selectedColorValue);
                                    }else {
                                        helper.setTextColor(R.id.tv_subject,noSelectedTextColorValue);
                                        helper.setBackgroundResource(R.id.select_back_color,R.drawable.selector_select_section);
                                    }
                                }
                            };
                        }
                        mGridView.setAdapter(mAdapter);
                        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The grid has no headers, so position indexes items directly.
                                selectSubject=items.get(position);
                                mAdapter.notifyDataSetChanged();
                                // The 200 ms delay keeps the updated highlight visible before the
                                // school screen opens.
                                mGridView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reusing the incoming Intent forwards every extra it
                                        // already holds, such as sectionId from the section step;
                                        // setClass only changes the target.
                                        Intent intent=getIntent();
                                        intent.setClass(SelectSubjectActivity.this,SelectSchoolActivity.class);
                                        // subjectId is added next to the forwarded extras, so
                                        // SelectSchoolActivity receives both ids.
                                        intent.putExtra("subjectId",selectSubject.getId());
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


}
