/*
 * Shows the logged-in student's note images for a chosen subject and knowledge point in a
 * thumbnail grid. Loading runs as a chain of asynchronous steps. First, the sections dictionary is
 * matched against the user's section id to store a section code. Next, the subjects dictionary is
 * fetched and a current subject is chosen; the section code plus the subject code becomes the key
 * for fetching knowledge points, and the notes of the first point and all its descendants fill the
 * grid. The steps share state through ConstantUtils statics, and the title-bar right button opens
 * a subject menu that restarts the chain from subject selection.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.student;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.entity.QntNote;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.qnt.task.QNTTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.ZoomImageViewActivity;
import com.obvara.kechengbiao.yimilan.widgets.qnt.QNTKnowList;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我的笔记</br></br>
 */
public class MyQNTNoteActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Null until initSubject receives a non-empty subject list; onClick treats null as the signal
     * to load sections and subjects before any menu can open.
     */
    private ArrayList<EnumItem> lsSubject;//学科
    private QNTKnowList listView;//知识点列表
    /**
     * Backing list of qntNoteAdapter: it is cleared and refilled in place, never reassigned, so
     * the adapter always sees the current notes.
     */
    private ArrayList<QntNote> QntNoteList = new ArrayList<>();
    /**
     * Created on the first showNotes call; after that it is only notified of changes.
     */
    private CommonAdapter<QntNote> qntNoteAdapter;

    /**
     * Built on the first tap after subjects are loaded, then reused on later taps.
     */
    PopupWindow mPopupWindow;//学科菜单
    /**
     * Stays hidden until showNotes has at least one note to display.
     */
    private GridView mGridView;//图片列表

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_qnt_note);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        // Views must be bound before getData, because its callback chain ends by writing into
        // listView and mGridView.
        initView();
        getData();
    }

    /**
     * 获取年级
     */
    private void getData() {
        // Resolves the user's section code from the sections dictionary, then hands over to
        // initSubject; the dialog is dismissed here only when no section matches.
        new UserInfoTask()
                .getDiscByCode("sections")
                .continueWith(new Continuation<List<EnumItem>, Object>() {
                    @Override
                    public Object then(Task<List<EnumItem>> task) throws Exception {
                        boolean found = false;
                        if (task != null) {
                            List<EnumItem> ls = task.getResult();
                            if(ls != null && ls.size() > 0){
                                for (EnumItem section: ls) {
                                    // The first dictionary entry whose id equals the logged-in
                                    // user's section id supplies the code value, and the scan
                                    // stops there.
                                    if(section.getId().equals(UserUtils.getLoginInfo().getSectionId())){
                                        ConstantUtils.setSectionCode(section.getCodeValue());
                                        found = true;
                                        initSubject();
                                        break;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            loadingDialog.dismiss();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 初始化
     */
    private View translucent_view;
    private void initView() {
        setTitle("我的笔记");
        showPreImage();
        // The dialog stays up across the whole load chain; on a successful path getQNTKnowList
        // dismisses it.
        loadingDialog.show();
        showNextImage();
        // Routes the title-bar right button to onClick, which opens the subject menu.
        setNextButtonClick(this);
        // Kept as the menu's anchor and as the base for its width.
        vRight = findViewById(R.id.tv_title_bar_right);
        listView = (QNTKnowList) findViewById(R.id.m_list_view);
        translucent_view = findViewById(R.id.translucent_view);
        mGridView = (GridView) findViewById(R.id.m_grid_view);
        // Hidden so an empty grid is not shown while loading.
        mGridView.setVisibility(View.GONE);
    }

    /**
     * 学科
     */
    View vRight;
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId){
            case R.id.tv_title_bar_right:
                // Subjects not loaded yet: this tap only starts the section and subject requests,
                // and the menu can open on a later tap.
                if (lsSubject == null)
                    getSectionCode();
                else{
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
                        // Menu size: the width is five thirds of the anchor width with integer
                        // division first, so a 90 px anchor gives 30*5 = 150 px. The height is 40
                        // dp per row plus 25 dp, with rows capped at 10, so 3 subjects give 145 dp
                        // and 15 subjects give 425 dp.
                        int size = lsSubject.size();
                        int popupWidth  = (vRight.getWidth()/3)*5;
                        if(size > 10)
                            size = 10;
                        mPopupWindow = new PopupWindow(listView,
                                popupWidth,
                                DensityUtil.dip2px(this, (size * 40 + 25))
                        );
                        mPopupWindow.setFocusable(true);
                        mPopupWindow.setOutsideTouchable(true);
                        // On older Android versions a PopupWindow closes on outside touches only
                        // when it has a background drawable.
                        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Hides the overlay made visible when the menu opens, however the
                                // menu is closed.
                                translucent_view.setVisibility(View.GONE);
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The old notes are hidden at once while the new subject's data
                                // loads.
                                mGridView.setVisibility(View.GONE);
                                // The row id is used as the index into lsSubject, so it must equal
                                // the row position.
                                EnumItem enumItem = lsSubject.get((int)id);
                                // Reloads only when a different subject is picked. Because
                                // currentSubject is set before selectSubject runs, that method
                                // skips its own choice and just rebuilds the key and refetches
                                // knowledge points.
                                if (ConstantUtils.currentSubject == null
                                        || !enumItem.getId().equals(ConstantUtils.currentSubject.getId())) {
                                    ConstantUtils.currentSubject = enumItem;
                                    selectSubject();
                                }
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                    translucent_view.setVisibility(View.VISIBLE);
                    // Drops the menu just below the anchor, shifted 6 dp left and 6 dp up.
                    mPopupWindow.showAsDropDown(vRight,-DensityUtil.dip2px(this, 6.0f),-DensityUtil.dip2px(this, 6.0f));
                }
                break;
        }
    }

    /**
     * 第一步：获取年级
     * 初始化年级
     */
    private void getSectionCode() {
        // Does nothing without login info. A section code already held in ConstantUtils skips the
        // sections request and goes straight to subjects.
        if(UserUtils.getLoginInfo()!= null){
            if (TextUtils.isEmpty(ConstantUtils.getSectionCode())) {
                new UserInfoTask()
                        .getDiscByCode("sections")
                        .continueWith(new Continuation<List<EnumItem>, Object>() {
                            @Override
                            public Object then(Task<List<EnumItem>> task) throws Exception {
                                if (task != null) {
                                    List<EnumItem> ls = task.getResult();
                                    if(ls != null && ls.size() > 0){
                                        for (EnumItem section: ls) {
                                            // Same matching as getData: the first entry whose id
                                            // equals the user's section id.
                                            if(section.getId().equals(UserUtils.getLoginInfo().getSectionId())){
                                                ConstantUtils.setSectionCode(section.getCodeValue());
                                                initSubject();
                                                break;
                                            }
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
    }

    /**
     * 第二步：刷新学科
     */
    private void initSubject() {
        // Replaces lsSubject with a fresh copy of the result and then picks a subject; a null or
        // empty result leaves lsSubject as it was and shows a toast.
        new UserInfoTask()
                .getDiscByCode("subjects")
                .continueWith(new Continuation<List<EnumItem>, Object>() {
                    @Override
                    public Object then(Task<List<EnumItem>> objectTask) throws Exception {
                        if (objectTask.getResult() != null && objectTask.getResult().size() > 0) {
                            lsSubject = new ArrayList<>();
                            lsSubject.addAll(objectTask.getResult());
                            selectSubject();
                        } else {
                            Toast.makeText(MyQNTNoteActivity.this, "未获取到学科！", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Chooses the current subject only when none is set yet. With no saved section-subject key,
     * the first subject named 数学 wins, and failing that the first subject. With a saved key, a
     * subject whose section code plus subject code equals the key wins. Otherwise the last 数学
     * seen before the loop stops wins, and failing that the second subject is used. After this,
     * currentSubject must be non-null, because the next steps dereference it.
     */
    private void selectSubject(){
        String sectionSubject = ConstantUtils.getSectionSubject();
        if (TextUtils.isEmpty(sectionSubject)) {
            if (ConstantUtils.currentSubject == null) {
                for (EnumItem subject  : lsSubject) {
                    if (subject.getName().equals("数学")) {
                        ConstantUtils.currentSubject = subject;
                        break;
                    }
                }
                if (ConstantUtils.currentSubject == null) {
                    ConstantUtils.currentSubject = lsSubject.get(0);
                }
            }
        } else {
            if (ConstantUtils.currentSubject == null) {
                for (EnumItem subject : lsSubject) {
                    if (subject.getName().equals("数学")) {
                        ConstantUtils.currentSubject = subject;
                    }
                    if (sectionSubject.equals(ConstantUtils.getSectionCode() + subject.getCodeValue())) {
                        ConstantUtils.currentSubject = subject;
                        break;
                    }
                }
                if (ConstantUtils.currentSubject == null) {
                    ConstantUtils.currentSubject = lsSubject.get(1);
                }
            }
        }
        // Stores the key for the next step; for example, section code "03" and subject code "02"
        // give "0302", which getQNTKnowList reads back.
        ConstantUtils.setSectionSubject(ConstantUtils.getSectionCode() + ConstantUtils.currentSubject.getCodeValue());
        // Shows the chosen subject's name on the title-bar right button.
        setNextButtonText(ConstantUtils.currentSubject.getName());
        getQNTKnowList();
    }

    /**
     * 第三步:按年级和学科获取知识点
     */
    private void getQNTKnowList(){
        new QNTTask()
                .getQNTKnowForNet(ConstantUtils.getSectionSubject())
                .continueWith(new Continuation<List<QNTKnow>, Object>() {
                    @Override
                    public Object then(Task<List<QNTKnow>> task) throws Exception {
                        // The load chain ends here, so the dialog is dismissed on both branches.
                        loadingDialog.dismiss();
                        List<QNTKnow> list = task.getResult();
                        if(list != null && list.size() > 0){
                            listView.setQNTKnow(list);
                            // The first knowledge point is the default selection, and its notes
                            // load right away.
                            long knowId = list.get(0).getId();
                            getQNTNotes(knowId,list);
                        }else{
                            // With no knowledge points, clearing the notes and calling showNotes
                            // hides the grid.
                            listView.setQNTKnow(null);
                            QntNoteList.clear();
                            showNotes();
                        }
                        return null;
                    }
                },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Depth-first walk that adds every descendant of ParentId to knowIds. For points 1 (parent 0),
     * 2 (parent 1), 3 (parent 2) and 4 (parent 1), ParentId 1 adds 2, 3 and 4 in that order.
     * Parent ids must form a tree, because a cycle would recurse without end, and a point listed
     * twice is added twice.
     */
    private void addSon(long ParentId,List<QNTKnow> list,List<Long> knowIds){
        for (QNTKnow know : list){
            if(know.getParentId() == ParentId){
                knowIds.add(know.getId());
                addSon(know.getId(),list,knowIds);
            }
        }
    }

    //第四步：获取该知识点及其子知识点下的所有笔记
    public void getQNTNotes(long knowId,List<QNTKnow> list) {
        // Skipped entirely when no user id is available, which leaves the grid as it was.
        if(!TextUtils.isEmpty(App.getUserId_2())){
            List<Long> knowIds = new ArrayList<>();
            // The selected point comes first, followed by all its descendants.
            knowIds.add(knowId);
            addSon(knowId,list,knowIds);
            new QNTTask()
                    .getQNTNoteList(App.getUserId_2(),knowIds)
                    .continueWith(new Continuation<List<QntNote>, Object>() {
                        @Override
                        public Object then(Task<List<QntNote>> task) throws Exception {
                            if (task != null) {
                                // Shadows the list parameter; this list is the note result.
                                List<QntNote> list = task.getResult();
                                // Cleared before refilling, so a null or empty result empties the
                                // grid instead of keeping the previous point's notes.
                                QntNoteList.clear();
                                if (list != null && list.size() > 0) {
                                    QntNoteList.addAll(list);
                                }
                                showNotes();
                            }
                            return null;
                        }
                    },Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 设置适配器
     */
    private void showNotes() {
        // Grid visibility follows the note count.
        if(QntNoteList.size() == 0){
            mGridView.setVisibility(View.GONE);
        }else{
            mGridView.setVisibility(View.VISIBLE);
        }
        // The adapter wraps QntNoteList itself, so later calls only need notifyDataSetChanged.
        if (qntNoteAdapter == null) {
            qntNoteAdapter = new CommonAdapter<QntNote>(MyQNTNoteActivity.this, QntNoteList, R.layout.item_image_view) {
                @Override
                public void convert(ViewHolder helper, QntNote item, int position) {
                    helper.setImageUri(R.id.m_image_view, item.getThumbnailUrl());
                }
            };
            mGridView.setAdapter(qntNoteAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the zoom viewer as a gallery over every note. It passes parallel
                    // arrays of full and thumbnail URLs, and the tapped note's full URL is the
                    // starting image.
                    Intent intent = new Intent(MyQNTNoteActivity.this,ZoomImageViewActivity.class);
                    intent.putExtra("showGallery", 1);
                    int size = QntNoteList.size();
                    String[] imageUrl = new String[size];
                    String[] thumbUrl = new String[size];
                    for (int i = 0; i < size; i++) {
                        QntNote qntNote = QntNoteList.get(i);
                        imageUrl[i] = qntNote.getUrl();
                        thumbUrl[i] = qntNote.getThumbnailUrl();
                    }
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("thumbUrl", thumbUrl);
                    intent.putExtra("defaultImageUrl", QntNoteList.get(position).getUrl());
                    startActivity(intent);
                }
            });
        } else {
            qntNoteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads notes for the given knowledge point and its descendants, resolving descendants from
     * the point list held by listView.
     */
    public void select(long id){
        getQNTNotes(id, listView.getList());
    }

}
