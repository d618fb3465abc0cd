/*
 * Shows the student's error-question statistics and a tree of knowledge points for the current
 * subject. onCreate binds the views, shows the loading dialog and starts two async requests:
 * getCount fills the four statistic labels, and getKnows builds the tree. Both results are applied
 * on the UI thread, and each is dropped if its section-subject no longer matches the one held in
 * ConstantUtils. Picking a subject from the popup under the title updates that shared state and
 * repeats both requests. Setting the static isNeedChange flag makes onStart reload both the next
 * time the screen starts.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AnimationUtils;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.ExerciseInfo;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.exercise.holder.ExerciseErrorKnowHolder;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.ProgressLayout;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class ConsolidateErrorActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout ll_exercise;
    /**
     * A value of -1 means the starting Intent sent no height, so ll_exercise keeps its layout
     * height.
     */
    int ll_exercise_height;
    ImageView iv_back;
    TextView tv_subject_name;
    ImageView setting;
    ProgressLayout m_progress;
    TextView tip_value;
    TextView tip_value_1;
    TextView tip_value_2;
    TextView tip_value_3;
    View error_is_ok;

    ViewGroup mLayout;
    /**
     * Replaced with a fresh root on each initTree call, so an earlier tree is never added to.
     */
    TreeNode root = null;

    //为true时在onStart中重新加载统计和知识点
    public static boolean isNeedChange = false;

    View translucent_view;
    View no_error_tip;
    /**
     * Rebuilt on every successful knowledge load and placed into mLayout.
     */
    AndroidTreeView tView;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        // Runs before onCreate, so the layout and the Intent extras are ready by the time initView
        // reads them.
        setContentView(R.layout.activity_consolidate_error);

        Intent intent = getIntent();
        ll_exercise_height = intent.getIntExtra("ll_exercise_height", -1);
        lsSubject = (ArrayList<EnumItem>)intent.getSerializableExtra("lsSubject");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is closed in getKnows, either on its early return or in its callback;
        // getCount never closes it.
        loadingDialog.show();
        initView();
        getCount();
        getKnows();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isNeedChange){
            // The flag is cleared before reloading, so one request to refresh causes only one
            // reload.
            isNeedChange = false;
            loadingDialog.show();
            getCount();
            getKnows();
        }
    }

    /**
     * Built on the first tap of the subject label and reused after that.
     */
    PopupWindow mPopupWindow;
    ArrayList<EnumItem> lsSubject;




    private void getCount(){
        final String sectionSubject = ConstantUtils.getSectionSubject();
        // With no section-subject key, no request is sent and the labels keep their current text.
        if (!TextUtils.isEmpty(sectionSubject)){
            ExerciseTask task = new ExerciseTask();
            task.getConsolidateErrorCount(sectionSubject).continueWith(new LContinuation<ExerciseInfo, Object>() {
                @Override
                public Object then2(Task<ExerciseInfo> task) throws Exception {
                    if (task != null && task.getResult() != null){
                        ExerciseInfo exerciseInfo = task.getResult();

                        // Checked against the key at callback time, so a count for a subject the
                        // user has since left is ignored.
                        if (exerciseInfo.sectionSubject.equals(ConstantUtils.getSectionSubject())) {
                            //如果之前的值=0, 设置所有的值;避免数字变化的效果
                            if(tip_value.getText().toString().equals("0")){
                                AnimationUtils.showNum(tip_value, exerciseInfo.totalErrorCount );
                            }
                            else{
                                AnimationUtils.showNum(tip_value,  Integer.valueOf(tip_value.getText().toString()), exerciseInfo.totalErrorCount);
                            }

                            tip_value_1.setText(exerciseInfo.todayOkCount + "");
                            tip_value_2.setText(exerciseInfo.todayErrorCount + "");
                            tip_value_3.setText(exerciseInfo.totalOkCount + "");
                        }
                    }
                    else{
                        // A missing result resets every label to "0", so the next load takes the
                        // direct path above.
                        tip_value.setText("0");  //今日练习,后续要显示动画, 所以所有的值设为0;
                        tip_value_1.setText("0");
                        tip_value_2.setText("0");
                        tip_value_3.setText("0");
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void  initView(){

        // Changes the height on the existing layout params object of ll_exercise, and only when a
        // height extra was passed.
        if (ll_exercise_height != -1){
            ll_exercise = (LinearLayout) findViewById(R.id.ll_exercise);
            ViewGroup.LayoutParams linearParams = ll_exercise.getLayoutParams(); //取控件ll_exercise当前的布局参数
            linearParams.height = ll_exercise_height;// 控件的高设为传入的高度
        }

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_subject_name = (TextView) findViewById(R.id.tv_subject_name);

        EnumItem e = ConstantUtils.currentSubject;
        // With no current subject, the title keeps the text set in the layout.
        if (e != null){
            tv_subject_name.setText(e.getName());
        }

        tv_subject_name.setOnClickListener(this);

        setting = (ImageView) findViewById(R.id.setting);
        setting.setOnClickListener(this);

        m_progress = (ProgressLayout) findViewById(R.id.m_progress);
        m_progress.setRingColor(getResources().getColor(R.color.white)); //圆环颜色
        m_progress.setRingBackgroundColor(getResources().getColor(R.color.ring_background)); //圆环背景颜色
        m_progress.setRingProgress(0);

        tip_value = (TextView) findViewById(R.id.tip_value);
        tip_value_1 = (TextView) findViewById(R.id.tip_value_1);
        tip_value_2 = (TextView) findViewById(R.id.tip_value_2);
        tip_value_3 = (TextView) findViewById(R.id.tip_value_3);

        mLayout = (ViewGroup) findViewById(R.id.rl_container);

        translucent_view = findViewById(R.id.translucent_view);
        // The overlay is shown only while the subject popup is open, and the onDismiss listener
        // hides it again.
        translucent_view.setVisibility(View.GONE);

        no_error_tip = findViewById(R.id.no_error_tip);
        // getKnows shows this tip when no knowledge points come back.
        no_error_tip.setVisibility(View.GONE);

        error_is_ok = findViewById(R.id.error_is_ok);
        // Taps on these views are all handled by onClick, which picks the branch by view id.
        error_is_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        if (v.getId() == R.id.tv_subject_name) {
            if (mPopupWindow == null) {
                ListView listView = new ListView(this);
                listView.setBackgroundResource(R.drawable.class_menu);
                listView.setVerticalScrollBarEnabled(false);

                listView.setAdapter(new CommonAdapter<EnumItem>(this, lsSubject, R.layout.item_textview) {
                    @Override
                    public void convert(ViewHolder helper, EnumItem item, int position) {
                        helper.setText(R.id.item_text, item.getName());
                    }
                });

                int listViewheight;
                // The height allows for at most 10 rows: 40 dp per row plus 25 dp. For example, 3
                // subjects give 145 dp and 15 subjects give 10*40+25 = 425 dp; dip2px then turns
                // dp into pixels. The width matches the subject label.
                int size = lsSubject.size();
                int width = tv_subject_name.getWidth();

                //最多显示10项;
                if (size > 10)
                    size = 10;
                listViewheight = (size * 40) + 25;

                mPopupWindow = new PopupWindow(listView, width, DensityUtil.dip2px(this, listViewheight));
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                // A background drawable is set so that touches outside the popup dismiss it.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The row id is used as the index into lsSubject.
                        selectSubject(lsSubject.get((int)id));
                        mPopupWindow.dismiss();
                    }
                });

                //弹窗消失监听
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        getWindow().getAttributes();
                        // Hides the overlay made visible below, however the popup is closed.
                        translucent_view.setVisibility(View.GONE);
                    }
                });
            }
            translucent_view.setVisibility(View.VISIBLE);
            // Drops down under the subject label, moved up 6 dp.
            mPopupWindow.showAsDropDown(tv_subject_name, 0, -DensityUtil.dip2px(this, 6.0F));
            return;
        }

        if (v.getId() == R.id.setting) {  //设置复习重点跳转

            Intent intent = new Intent(this, ReviewSettingActivity.class);
            startActivity(intent);
            return;
        }

        if (v.getId() == R.id.error_is_ok) {  //错题已订正跳转
            // Opens ErrorIsOkActivity only when both a subject and a section code are available.
            if (ConstantUtils.currentSubject == null || TextUtils.isEmpty(ConstantUtils.getSectionCode()))
                return;
            Intent intent = new Intent(this, ErrorIsOkActivity.class);
            startActivity(intent);
        }
    }


    /**
     * The section-subject key is the section code joined to the subject's code value. Both loads
     * run only when this key changes, so choosing the subject already shown sends no requests.
     */
    private void selectSubject(EnumItem subject){
        ConstantUtils.currentSubject = subject;

        if (!ConstantUtils.getSectionSubject().equals( ConstantUtils.getSectionCode() + ConstantUtils.currentSubject.getCodeValue() ) ){
            loadingDialog.show();
            ConstantUtils.setSectionSubject(ConstantUtils.getSectionCode() + ConstantUtils.currentSubject.getCodeValue() );

            tv_subject_name.setText(ConstantUtils.currentSubject.getName());

            getCount();
            getKnows();
        }
    }

    private void getKnows(){
        // Without a login or a subject, the dialog is closed and the tree area is left as it is.
        if (UserUtils.getLoginInfo() == null || ConstantUtils.currentSubject == null) {
            loadingDialog.dismiss();
            return;
        }

        HomeworkTask homeworkTask = new HomeworkTask();
        homeworkTask.getKnowsForStudent(App.getUserId_2(),0, ConstantUtils.currentSubject.getId(),ConstantUtils.currentSubject.getCodeValue(),UserUtils.getLoginInfo().getSectionId(),UserUtils.getLoginInfo().getSectionName())
                .continueWith(new Continuation<List<Know>, Object>() {
                    @Override
                    public Object then(Task<List<Know>> task) throws Exception {

                        // Closed before any check, so the dialog goes away on every outcome,
                        // including a stale result.
                        loadingDialog.dismiss();

                        // A failed task yields a null result here, which is handled the same way
                        // as an empty list.
                        List<Know> mKnows = task.getResult();

                        // A list whose first entry belongs to another section-subject is treated
                        // as stale, as when the subject changed while this request was running,
                        // and is ignored; an empty list shows the empty tip.
                        if (mKnows != null && mKnows.size() > 0 && !mKnows.get(0).getSectionSubject().equals( ConstantUtils.getSectionSubject() )){
                            return null;
                        }
                        if (mKnows == null || mKnows.size() <=0){
                            mLayout.removeAllViews();
                            no_error_tip.setVisibility(View.VISIBLE);
                            return null;
                        }

                        // The old tree is removed before the new one is added, so only one tree is
                        // ever shown.
                        mLayout.removeAllViews();
                        initTree(mKnows);
                        no_error_tip.setVisibility(View.GONE);
                        
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds the tree from a flat list. Entries with parentId 0 become top-level nodes, and each
     * one's count becomes the rolled-up count of its descendants.
     */
    private void initTree(final List<Know> mKnows){

        //处理questionCount
        for (Know know : mKnows){
            // Each entry starts with its own error count; a parent's count is later replaced by
            // the sum of its children when that sum is not zero.
            know.setQuestionCount(know.getQuestionCountError());
        }

        root = null;
        root = TreeNode.root();


        for (Know know :mKnows){
            if (know != null && know.getParentId() == 0){
                TreeNode treeNode = new TreeNode(know);
                // Marked as a leaf at first; initSubStree sets it back to 0 as soon as it finds a
                // child.
                know.setIsLeaf(1);  //只要有子节点,就不是叶子节点
                int size = initSubStree(mKnows, treeNode, know, 1);
                // Example: a top entry with its own count 2 and children counting 3 and 4 ends
                // with 7. If its children sum to 0, it keeps 2.
                if (size !=0)
                    know.setQuestionCount(size);

                // Top entries whose final count is 0 are left out of the tree.
                if (know.getQuestionCount() != 0) {
                    root.addChild(treeNode);
                }
            }
        }

        tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Each node's view is drawn by ExerciseErrorKnowHolder, using the Know object stored in
        // that node.
        tView.setDefaultViewHolder(ExerciseErrorKnowHolder.class);

        // getKnows has already cleared mLayout, so in that path this removal finds nothing to
        // remove.
        if (mLayout.getChildCount() > 0)
            mLayout.removeViewAt(0);

        mLayout.addView(tView.getView());
    }

    //   注意know和parent一直在变,不属于类的成员变量
    private int initSubStree(final List<Know> mKnows, TreeNode parent, Know know, Integer level){
        // Scans the whole list for entries whose parentId equals this entry's id, recursing into
        // each one before adding its count. The return value is the sum of the children's final
        // counts, which lets the caller decide whether to replace its own count.
        int sumCount = 0;
        TreeNode treeNode;

        for (Know subKnow :mKnows){

            if (subKnow.getParentId() == know.getId()){
                treeNode = new TreeNode(subKnow);
                know.setIsLeaf(0);
                subKnow.setIsLeaf(1);
                int size = initSubStree(mKnows, treeNode, subKnow, level +1);

                if (size !=0)
                    subKnow.setQuestionCount(size);

                if (subKnow.getQuestionCount() != 0) {
                    // A child with a final count of 0 gets no node, but its 0 is still added to
                    // the sum below.
                    parent.addChild(treeNode);
                }
                // The child's count is added after its own roll-up, so the sum covers every level
                // below.
                sumCount += subKnow.getQuestionCount();
            }
        }

        return sumCount;
    }

}
