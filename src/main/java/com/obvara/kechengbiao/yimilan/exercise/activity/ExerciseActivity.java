/*
 * Shows a practice screen in one of two modes, picked by the "exerciseType" intent extra: 1 builds
 * a chapter tree for the current textbook, 2 builds a knowledge-point tree for the chosen area. On
 * creation it loads the saved expanded node ids and fetches the subject list. If the current
 * subject is not greyed out for the user's section, it runs a remote request, reads chapters or
 * knowledge points from the local DAOs, and renders them with AndroidTreeView into rl_container. A
 * toolbar popup switches subject, and picker activities return through onActivityResult to reload
 * the tree or refresh ratings. ConstantUtils holds the current subject and section-subject code,
 * which every loader reads.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.LogUtils;
import com.obvara.kechengbiao.yimilan.common.TreeNodeUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ChapterDao;
import com.obvara.kechengbiao.yimilan.databases.KnowDao;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.ChapterAbilityListResult;
import com.obvara.kechengbiao.yimilan.entity.ChapterAbilitynfo;
import com.obvara.kechengbiao.yimilan.entity.ChapterResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.KnowAbilityInfo;
import com.obvara.kechengbiao.yimilan.entity.KnowAbilityResult;
import com.obvara.kechengbiao.yimilan.entity.KnowResult;
import com.obvara.kechengbiao.yimilan.exercise.holder.TrainingChapterHolder;
import com.obvara.kechengbiao.yimilan.exercise.holder.TrainingKnowTreeHolder;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectAreaActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectTeachingMaterialsActivity;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习题类
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Flat chapter list for the current book, read from ChapterDao; the tree is built from it by
     * matching parent ids, and refreshChapterPart writes ability levels back into these objects.
     */
    public List<Chapter> lsChapter
            ;
    /**
     * Flat knowledge-point list for the current section subject, read from KnowDao;
     * refreshKnowPart copies levels and level names onto matching entries.
     */
    List<Know> lsKnow;
     /**
      * Built on the first tap of the toolbar's right button and reused afterwards, so its adapter
      * and height come from lsSubject as it was at that first tap.
      */
     PopupWindow mPopupWindow;
     TextView tv_text;
     AndroidTreeView tView;
     TextView tv_currentbook;
     /**
      * Dimming overlay shown while the subject popup is open; tapping it or dismissing the popup
      * hides it again.
      */
     View translucent_view;
    EnumItem areaEnum;
    /**存放选中的树*/
    public List<TreeNode> chanageTrees;
    TreeNode root = null;
     /**
      * Read, not written, by the methods here; the refresh path dereferences it, so it must be
      * non-null before refreshPart runs.
      */
     public TreeNode SelectedTree;
     /**存放展开的树节点,初始化位置*/
    List<Long> lsSelectedChapter = new ArrayList<Long>();
    LinearLayout ll_empty;
    /**
     * ids, names and levels are parallel arrays filled from one ability response: index i in each
     * describes the same chapter or knowledge point.
     */
    String[] ids;
    String[] names;
    Integer[] levels;
     ViewGroup rl_container;
     /**
      * Section name from the login info; stays empty until getAvailableSubject runs, and while
      * empty none of the section checks match, so nothing is greyed or hidden.
      */
     String section="";
      ArrayList<EnumItem> lsSubject;
    /**
     * Popup width taken from the "width" intent extra; 0 when the extra is absent.
     */
    int width = 0;
    /**
     * -1 means the extra was missing. For any value other than 1 or 2, init, initToolbar and
     * getData do nothing mode-specific, while refreshPart and loadSelectedNodes fall through to
     * the knowledge branch.
     */
    int exerciseType = -1;
    /**
     * Set in initChapterData from the stored book for the current section subject, then reused by
     * getSynchronsData and refreshChapterPart.
     */
    private String bookId = "";

    /**
     * Starts chanageTrees empty so that code running before the first refresh gets a list, not
     * null.
     */
    public ExerciseActivity() {
        chanageTrees = new ArrayList<>();
    }

    /**
     * Shows the loading dialog, wires the views, then starts the subject fetch that leads to the
     * first tree load. The loading dialog is dismissed later by the load chain or by a failure
     * branch in getAvailableSubject.
     */
    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_exercise);
        super.onEndCreate(savedInstanceState);
        loadingDialog.show();
        // init has to run before initToolbar and loadSelectedNodes, because it reads exerciseType
        // and both of them branch on it.
        init();
        initToolbar();
        width = getIntent().getIntExtra("width", 0);
        loadSelectedNodes();
        getAvailableSubject();
    }

    /**
     * Caches views, hides the overlay and reads the mode. The header then shows "version-name" of
     * the stored textbook in mode 1, or the stored area name in mode 2.
     */
    private void init() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        translucent_view = findViewById(R.id.translucent_view);
        translucent_view.setOnClickListener(this);
        translucent_view.setVisibility(View.GONE);
        tv_currentbook = (TextView) findViewById(R.id.tv_currentbook);
        tv_currentbook.setOnClickListener(this);
        rl_container = (ViewGroup) findViewById(R.id.rl_container);
        tv_text = (TextView) findViewById(R.id.tv_text);
        exerciseType = getIntent().getIntExtra("exerciseType", -1);
        if (exerciseType == 1) {
            tv_text.setText("当前课本");
            String bookVersion = BookUtils.getKeyBookVersionname(ConstantUtils.getSectionSubject());
            String bookName = BookUtils.getBookName(ConstantUtils.getSectionSubject());
            // Both parts must be non-null; otherwise the header keeps the text from the layout.
            if(bookName!=null &&bookVersion!=null)
            tv_currentbook.setText(bookVersion + "-" + bookName);
        } else if (exerciseType == 2) {
            tv_text.setText("出题范围");
            tv_currentbook.setText(KnowledgeUtils.getKEY_AreaName());
        }
    }

    /**
     * Stores bookId, requests the chapter list, and then always calls getSynchronsData, even when
     * the response code is not 1, which is only logged. The second continuation dismisses the
     * dialog as soon as getSynchronsData has started its own request, so the dialog can close
     * before the tree appears.
     */
    private void initChapterData() {
        HomeworkTask homewrokTask = new com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask();
        bookId=BookUtils.getBookId(ConstantUtils.getSectionSubject());
        homewrokTask.GetChapterList(bookId, ConstantUtils.getSectionSubject())
                .continueWith(new Continuation<ChapterResult, Object>() {
                    @Override
                    public Object then(Task<ChapterResult> task) throws Exception {
                        int code = task.getResult().code;
                        if (code != 1) {
                            LogUtils.e("ExerciseActivity--->initChapterData", task.getResult().msg);
                        }
                        getSynchronsData();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Requests all knowledge points for the current subject id, ignores the result, and then calls
     * getKnowData. ConstantUtils.currentSubject must be non-null. The dialog is dismissed once
     * getKnowData has started its request, as in initChapterData.
     */
    private void initKnowData() {
        com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask homeworkTask = new com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask();
        homeworkTask.getAllKnow(ConstantUtils.currentSubject.getId())
                .continueWith(new Continuation<KnowResult, Object>() {
                    @Override
                    public Object then(Task<KnowResult> task) throws Exception {
                        getKnowData();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sets the title for the mode; mode 2 uses the "title" extra and falls back to a fixed title
     * when it is empty. The right button shows the current subject name with a dropdown icon, and
     * both title-bar buttons route to onClick.
     */
    private void initToolbar() {
        if (exerciseType == 1) {
            setTitle("同步练习");
        } else if (exerciseType == 2) {
            String title = getIntent().getStringExtra("title");
            if (TextUtils.isEmpty(title)) {
                setTitle("综合复习");
            } else {
                setTitle(title);
            }
        }
        if (ConstantUtils.currentSubject != null) {
            setNextButtonText(ConstantUtils.currentSubject.getName() + "");
        }
        Drawable rightDrawable = getResources().getDrawable(R.drawable.student_exercise_subject_choice_icon);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is sized
        // here to its intrinsic size.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        getNextButtonText().setCompoundDrawables(null, null, rightDrawable, null);
        setPreImage(R.drawable.back);
        setPreImageClick(this);
        setNextButtonClick(this);
    }

    /**
     * Dispatches on view id. The header opens the textbook or area picker, the left button
     * finishes, the right button opens the subject popup, and the overlay closes it.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_currentbook) {
            if (exerciseType == 1) {
                Intent intent = new Intent(ExerciseActivity.this, SelectTeachingMaterialsActivity.class);
                // Request code 88 and the "from" extra identify this caller, but onActivityResult
                // branches only on resultCode.
                intent.putExtra("from", 88);
                intent.putExtra("studentSectionSubject", ConstantUtils.getSectionSubject());
                startActivityForResult(intent, 88);
            } else if (exerciseType == 2) {
                Intent intent = new Intent(ExerciseActivity.this, SelectAreaActivity.class);
                intent.putExtra("from", 88);
                startActivityForResult(intent, 88);
            }
        } else if (i == R.id.iv_title_bar_left) {
            finish();
        } else if (i == R.id.tv_title_bar_right) {
            {
                // Until getAvailableSubject has filled lsSubject, taps on the subject button do
                // nothing.
                if (lsSubject != null) {
                    if (mPopupWindow == null) {
                        ListView listView = new ListView(this);
                        listView.setBackgroundResource(R.drawable.class_menu);
                        listView.setVerticalScrollBarEnabled(false);
                        listView.setAdapter(new CommonAdapter<EnumItem>(this, lsSubject, R.layout.item_textview) {
                            @Override
                            public void convert(ViewHolder helper, EnumItem item, int position) {
                                //灰色部分判断
                                String value = item.getSectionId();
                                // Greys a row and shows the wait icon when a chosen character of
                                // its section id is '2'. The character is index 3 for this
                                // senior-high section name and index 1 for this junior-high one,
                                // and only in mode 2; in mode 1 `one` stays '#' and no row is
                                // greyed. Example: section id "1112" in mode 2 with the
                                // senior-high section gives charAt(3) = '2', so the row is greyed.
                                if (section.equals("高中")) {
                                    char one = '#';
                                    if (exerciseType == 2) {
                                        one = value.charAt(3);
                                    }
                                    if (one == '2') {
                                        helper.setVisibility(R.id.iv_wait, View.VISIBLE);
                                        helper.setTextColor(R.id.item_text, getResources().getColor(R.color.gray_words));
                                    }
                                } else if (section.equals("初中")) {
                                    char one = '#';
                                    if (exerciseType == 2) {
                                        one = value.charAt(1);
                                    }
                                    if (one == '2') {
                                        helper.setVisibility(R.id.iv_wait, View.VISIBLE);
                                        helper.setTextColor(R.id.item_text, getResources().getColor(R.color.gray_words));
                                    }
                                }
                                helper.setText(R.id.item_text, item.getName());
                            }
                        });
                        // Shows at most 10 rows at 40dp each plus 25dp. For example, 3 subjects
                        // give 145dp; 14 subjects cap at 425dp and the list scrolls.
                        int size = lsSubject.size() > 10 ? 10 : lsSubject.size();
                        mPopupWindow = new PopupWindow(listView, width, DensityUtil.dip2px(this, size * 40 + 25));
                        mPopupWindow.setFocusable(true);
                        mPopupWindow.setOutsideTouchable(true);
                        // A non-null background lets outside touches dismiss the popup on older
                        // platform versions; the dismiss listener then hides the overlay.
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
                                // Restores the container before selectSubject runs, which may hide
                                // it again for a greyed subject.
                                ll_empty.setVisibility(View.GONE);
                                rl_container.setVisibility(View.VISIBLE);
                                // The row id is used as an index into lsSubject.
                                selectSubject(lsSubject.get((int) id));
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                    translucent_view.setVisibility(View.VISIBLE);
                    // Drops the popup below the right button, shifted 15dp left and 6dp up.
                    mPopupWindow.showAsDropDown(toolbar.getRightButton(), -DensityUtil.dip2px(this, 15.0F), -DensityUtil.dip2px(this, 6.0F));
                }
            }
        } else if (i == R.id.translucent_view) {
            // mPopupWindow is non-null here, because the overlay becomes visible only after the
            // popup has been created.
            translucent_view.setVisibility(View.GONE);
            mPopupWindow.dismiss();
        }
    }

    /**
     * Makes the chosen item the current subject and rebuilds the section-subject code as section
     * code plus the subject's code value. If the availability character is '2', it swaps to the
     * empty view and stops. Otherwise mode 1 either opens the textbook picker or reloads with the
     * stored book, and mode 2 reloads for the stored area.
     */
    private void selectSubject(EnumItem enumItem) {
        ConstantUtils.currentSubject = enumItem;
        String value=enumItem.getSectionId();
        ConstantUtils.setSectionSubject(ConstantUtils.getSectionCode()+ConstantUtils.currentSubject.getCodeValue());
        toolbar.getRightButton().setText(ConstantUtils.currentSubject.getName());
        if (section.equals("高中")) {
            // Character positions match checkIsShowTree: senior high uses index 2 in mode 1 and 3
            // in mode 2; junior high uses index 0 in mode 1 and 1 in mode 2.
            char one ='#';
            if(exerciseType==1){
                one=value.charAt(2);
            }else if(exerciseType==2){
                one=value.charAt(3);
            }
            if (one=='2') {
                rl_container.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
                return;
            }
        } else if (section.equals("初中")) {
            char one ='#';
            if(exerciseType==1){
                one=value.charAt(0);
            }else if(exerciseType==2){
                one=value.charAt(1);
            }
            if (one=='2') {
                rl_container.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
                return;
            }

        }
        if (exerciseType == 1) {
            String sectionSubject=ConstantUtils.getSectionSubject();
            // If the stored book id or version id is null, nothing further happens: the header and
            // tree keep showing the previous subject. The name getters must then return non-null
            // values, because of the equals calls.
            if(BookUtils.getBookId(sectionSubject)!=null &&BookUtils.getKeyBookVersionid(sectionSubject)!=null) {
                String bookName = BookUtils.getBookName(sectionSubject);
                String bookVersionName = BookUtils.getKeyBookVersionname(sectionSubject);
                // Opens the picker only when both the name and the version name are empty; if just
                // one is empty, the header shows something like "-name".
                if (bookName.equals("") && bookVersionName.equals("")) {
                    Intent intent = new Intent(this, SelectTeachingMaterialsActivity.class);
                    intent.putExtra("from", 88);
                    intent.putExtra("studentSectionSubject", sectionSubject);
                    startActivityForResult(intent, 88);
                } else {
                    tv_currentbook.setText(bookVersionName + "-" + bookName);
                    getData();
                }
            }
        } else if (exerciseType == 2) {
            tv_currentbook.setText(KnowledgeUtils.getKEY_AreaName());
            getData();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Clears the container so the old tree is gone before the reload, and the mode branch then
        // runs the matching remote fetch.
        rl_container.removeAllViews();
        loadingDialog.show();
        loadingDialog.setLoadingText("加载中...");
        ll_empty.setVisibility(View.GONE);
        if (exerciseType == 1) {
            initChapterData();
        } else if (exerciseType == 2) {
            initKnowData();
        }
    }

    /**
     * Every mode other than 1 takes the knowledge branch, including -1.
     */
    private void refreshPart() {
        if (exerciseType == 1) {
            refreshChapterPart();
        } else {
            refreshKnowPart();
        }
    }

    /**
     * Fetches ability data per knowledge point. When the code is 1, it refills the parallel arrays
     * and copies level and level name onto each Know whose id, as a string, equals the returned
     * id. It then collects the affected nodes and updates their views. Each response entry scans
     * all of lsKnow, so the cost grows with entries times knowledge points.
     */
    private void refreshKnowPart() {
        ExerciseTask exerciseTask = new ExerciseTask();
        Task<KnowAbilityResult> refreshResultTask = exerciseTask.getKnowAbility(ConstantUtils.getSectionSubject());
        refreshResultTask.continueWith(new Continuation<KnowAbilityResult, Object>() {
            @Override
            public Object then(Task<KnowAbilityResult> task) throws Exception {
                KnowAbilityResult knowAbilityResult = task.getResult();
                if (knowAbilityResult.code == 1) {
                    chanageTrees = new ArrayList<TreeNode>();
                    ids = new String[task.getResult().getData().size()];
                    names = new String[task.getResult().getData().size()];
                    levels = new Integer[task.getResult().getData().size()];
                    List<KnowAbilityInfo> listResults = task.getResult().getData();
                    if (listResults != null && listResults.size() > 0) {
                        for (int i = 0; i < listResults.size(); i++) {
                            ids[i] = listResults.get(i).getKnowId();
                            names[i] = listResults.get(i).getLevelName();
                            levels[i] = listResults.get(i).getLevels();
                            for (Know know : lsKnow) {
                                if (String.valueOf(know.getId()).equals(listResults.get(i).getKnowId())) {
                                    know.setLevels((long) listResults.get(i).getLevels());
                                    know.setLevelName(listResults.get(i).getLevelName());
                                }
                            }
                        }
                        getParentTree(SelectedTree);
                        getChildTree(SelectedTree);
                        refreshPartTree();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Chapter counterpart of refreshKnowPart. It uses the bookId from the last initChapterData and
     * matches chapters by getId().toString() against the returned chapter id.
     */
    private void refreshChapterPart() {
        ExerciseTask exerciseTask = new ExerciseTask();
        Task<ChapterAbilityListResult> refreshResultTask = exerciseTask.getChapterAbility(bookId,
                ConstantUtils.getSectionSubject());
        refreshResultTask.continueWith(new Continuation<ChapterAbilityListResult, Object>() {
            @Override
            public Object then(Task<ChapterAbilityListResult> task) throws Exception {
                ChapterAbilityListResult chapterAbilityListResult = task.getResult();
                if (chapterAbilityListResult.code == 1) {
                    chanageTrees = new ArrayList<TreeNode>();
                    ids = new String[task.getResult().getData().size()];
                    names = new String[task.getResult().getData().size()];
                    levels = new Integer[task.getResult().getData().size()];
                    List<ChapterAbilitynfo> listResults = task.getResult().getData();
                    if (listResults != null && listResults.size() > 0) {
                        for (int i = 0; i < listResults.size(); i++) {
                            ids[i] = listResults.get(i).getChapterId();
                            names[i] = listResults.get(i).getLevelName();
                            levels[i] = listResults.get(i).getLevels();
                            for (Chapter chapter : lsChapter) {
                                if (chapter.getId().toString().equals(listResults.get(i).getChapterId())) {
                                    chapter.setLevels((long) listResults.get(i).getLevels());
                                    chapter.setLevelName(listResults.get(i).getLevelName());
                                }
                            }
                        }
                        getParentTree(SelectedTree);
                        getChildTree(SelectedTree);
                        refreshPartTree();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 通过选中节点刷新思维导图
     */
    public void refreshPartTree() {
        getParentTree(SelectedTree);
        getChildTree(SelectedTree);
        chanageTrees.add(0, SelectedTree);
        for (TreeNode treeNode : chanageTrees) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(treeNode.getMmId())) {
                    if (treeNode.getViewHolder().getView() != null) {
                        RatingBar mRatingBar = (RatingBar) treeNode.getViewHolder().getView().findViewById(R.id.room_ratingbar);
                        mRatingBar.setRating(levels[i]);
                        TextView tv_designation = (TextView) treeNode.getViewHolder().getView().findViewById(R.id.tv_designation);
                        tv_designation.setText(names[i]);
                    }
                }
            }
        }
    }

    /**
     * 获取父节点
     *
     * @param treeNode
     */
    private void getParentTree(TreeNode treeNode) {
        if (treeNode.getParent() != null && !treeNode.getParent().isRoot()) {
            chanageTrees.add((treeNode.getParent()));
            getParentTree(treeNode.getParent());
        }
    }

    /**
     * 递归获取子节点
     *
     * @param treeNode
     */
    private void getChildTree(TreeNode treeNode) {
        List<TreeNode> treeNodes = treeNode.getChildren();
        if (treeNode != null && treeNode.getChildren().size() > 0) {
            for (TreeNode treeNode1 : treeNodes) {
                chanageTrees.add(treeNode1);
                getChildTree(treeNode1);
            }
        }
    }

    /**
     * 获取同步练习数据
     */
    private void getSynchronsData() {
        ExerciseTask exerciseTask = new ExerciseTask();
        Task<ChapterAbilityListResult> resultTask = exerciseTask.getChapterAbility(bookId,
                ConstantUtils.getSectionSubject());
        resultTask.continueWith(new Continuation<ChapterAbilityListResult, Object>() {
            @Override
            public Object then(Task<ChapterAbilityListResult> task) throws Exception {
                ChapterDao chapterDao = new ChapterDao();
                // Chapters come from the local database keyed by the numeric book ID; with no
                // stored book ID the empty view is shown, and Long.valueOf throws if it is not a number.
                lsChapter = TextUtils.isEmpty(bookId) ? null : chapterDao.getChapterList(Long.valueOf(bookId));
                // The empty view is shown without hiding rl_container, which getData has already
                // emptied.
                if(lsChapter!=null&&lsChapter.size() > 0){
                    initTree();
                }else{
                    ll_empty.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 获取综合复习的数据
     */
    private void getKnowData() {
        ExerciseTask exerciseTask = new ExerciseTask();
        Task<KnowAbilityResult> resultTask = exerciseTask.getKnowAbility(ConstantUtils.getSectionSubject());
        resultTask.continueWith(new Continuation<KnowAbilityResult, Object>() {
            @Override
            public Object then(Task<KnowAbilityResult> task) throws Exception {
                KnowDao knowDao = new KnowDao();
                lsKnow = knowDao.getKnows(ConstantUtils.getSectionSubject());
                if (lsKnow != null && lsKnow.size() > 0) {
                    initTree();
                } else {
                    ll_empty.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    /**
     * Builds an EnumItem from the stored area id and name, and shows the name in the header; the
     * tree is not reloaded.
     */
    private  void initHeadText(){
        areaEnum=new EnumItem();
        areaEnum.setId(KnowledgeUtils.getKEY_AreaId());
        areaEnum.setName(KnowledgeUtils.getKEY_AreaName());
        tv_currentbook.setText(areaEnum.getName());
    }
    /**
     * 加载数据,初始化树
     */
    private void initTree() {
        root = null;
        root = TreeNode.root();
        if (exerciseType == 1) {
            for (Chapter item : lsChapter) {
                if (item != null && (item.getParentId() == null || item.getParentId()== 0)) {
                    TreeNode treeNode = new TreeNode(item);
                    // Top-level items start as leaves; the sub-tree builder sets them to 0 when it
                    // finds a child.
                    item.setIsLeaf(1);
                    treeNode.setMmId(String.valueOf(item.getId()));
                    root.addChild(treeNode);
                    if (lsSelectedChapter.contains(item.getId())) {
                        treeNode.setExpanded(true);
                    }
                    initSychronSubStree(treeNode, item, 1);
                }
            }
        } else if (exerciseType == 2) {
            for (Know item : lsKnow) {
                //跳过id为888888+学段学科的节点
                if(item != null&&item.getId()!=  Long.parseLong("888888"+ConstantUtils.getSectionSubject())&&item.getParentId()==0){
                    TreeNode treeNode = new TreeNode(item);
                    item.setIsLeaf(1);
                    treeNode.setMmId(String.valueOf(item.getId()));
                    if (lsSelectedChapter.contains(item.getId())) {
                        treeNode.setExpanded(true);//此处处理展开数据
                    }
                    initKownSubStree(lsKnow, treeNode, item, 1);
                    root.addChild(treeNode);
                }
            }
        }
        tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeTenPaddingStyleCustom);
        if (exerciseType == 1) {
            tView.setDefaultViewHolder(TrainingChapterHolder.class);
        } else if (exerciseType == 2) {
            tView.setDefaultViewHolder(TrainingKnowTreeHolder.class);
        }
        // Only index 0 is removed; getData has already cleared the whole container before any
        // reload it starts.
        if (rl_container.getChildCount() > 0) {
            rl_container.removeViewAt(0);
        }
        rl_container.addView(tView.getView());
        View view = LayoutInflater.from(this).inflate(R.layout.view_line, null);
        rl_container.addView(view);
    }

    /**
     * 递归获取下级树
     *
     * @param parentNode
     * @param parentChapter
     * @param level
     */
    private void initSychronSubStree(TreeNode parentNode, Chapter parentChapter, Integer level) {
        for (Chapter chapter : lsChapter) {
            // Each call scans the whole chapter list, so building the tree is quadratic in the
            // number of chapters. A chapter with a null parent ID never matches here, and a cycle in
            // parent IDs would recurse without end.
            if (parentChapter.getId().equals(chapter.getParentId())) {
                TreeNode treeNode = new TreeNode(chapter);
                parentNode.addChild(treeNode);
                parentChapter.setIsLeaf(0);
                chapter.setIsLeaf(1);
                treeNode.setMmId(String.valueOf(chapter.getId()));
                if (lsSelectedChapter.contains(chapter.getId())) {
                    treeNode.setExpanded(true);
                }

                initSychronSubStree(treeNode, chapter, level + 1);
            }
        }
    }

    /**
     * 递归获取下级树
     *
     * @param mKnows
     * @param parentNode
     * @param item
     * @param level
     */
    private void initKownSubStree(List<Know> mKnows, TreeNode parentNode, Know item, Integer level) {
        for (Know know : mKnows) {
            if (know.getParentId() == item.getId()) {
                TreeNode treeNode = new TreeNode(know);
                parentNode.addChild(treeNode);
                item.setIsLeaf(0);
                know.setIsLeaf(1);
                treeNode.setMmId(String.valueOf(know.getId()));
                if (lsSelectedChapter.contains(know.getId())) {
                    treeNode.setExpanded(true);
                }
                initKownSubStree(mKnows, treeNode, know, level + 1);
            }
        }
    }

    /**
     * Branches on resultCode alone. 85 means an area was chosen: only the header is updated. 48
     * means a book was chosen: the header is updated and the tree reloaded. Any other code,
     * including a cancelled picker, refreshes ratings, which needs SelectedTree set and the lists
     * loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 85) {
            initHeadText();
        } else if (resultCode == 48) {
            reRsetBook(data);
            getData();
        } else {
            refreshPart();
        }
    }

    /**
     * Rebuilds the header from the stored version and book name, leaving it unchanged when no
     * result intent came back.
     */
    private void reRsetBook(Intent data) {
        if (data != null) {
            tv_currentbook.setText(BookUtils.getKeyBookVersionname(ConstantUtils.getSectionSubject()) + "-" +
                    BookUtils.getBookName(ConstantUtils.getSectionSubject()));
        }
    }

    @Override
    public void MyBackKey() {
        finish();
    }

    /**
     * 获取可用学科
     */
    public void getAvailableSubject(){
        if(UserUtils.getLoginInfo()!=null){

            section = UserUtils.getLoginInfo().getSectionName();

            new UserInfoTask().getDiscByCode("subjects").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> objectTask) throws Exception {
                    if (objectTask.getResult() != null && objectTask.getResult().size() > 0) {
                        lsSubject = new ArrayList<EnumItem>(objectTask.getResult());
                        String value=ConstantUtils.currentSubject.getSectionId();
                      boolean result= checkIsShowTree(value);
                        if(result){
                            if (exerciseType == 1) {
                                initChapterData();
                            }
                            else if(exerciseType == 2){
                                initKnowData();
                            }
                        }else{
                            loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(ExerciseActivity.this, "未获取到学科！", Toast.LENGTH_SHORT).show();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
    /**
     * Mode 1 restores saved expanded chapter ids and every other mode restores knowledge ids.
     * exerciseType must already be read, which onEndCreate ensures by calling init first.
     */
    public void loadSelectedNodes(){
        if(exerciseType == 1){
            lsSelectedChapter = TreeNodeUtils.getSavedExpandChapter();
        }else{
            lsSelectedChapter = TreeNodeUtils.getSavedExpandKnowledge();
        }
    }
    /**
     * Mirror of loadSelectedNodes: stores the expanded node ids of the current root under the
     * mode's key, so root must already be built.
     */
    public void saveSeletedNodes(){
        if(exerciseType == 1) {
            String nodesId = TreeNodeUtils.getExpandChapterNodeIds(root);
            BookUtils.setKeyBookSelectedchapter(nodesId);
        }else{
            String nodeId = TreeNodeUtils.getExpandKnowledgeNodeIds(root);
            KnowledgeUtils.setKEY_SelectedKnowledge(nodeId);
        }
    }

    /**
     * Returns false, and swaps to the empty view, when the character for this section and mode is
     * '2'; any other section name returns true. Example: the junior-high section in mode 1 with
     * value "2111" reads charAt(0) = '2' and returns false. The value must be long enough for the
     * index read, up to 4 characters.
     */
    private boolean checkIsShowTree(String value) {
        boolean isShow=false;
        if (section.equals("高中")) {
            char one ='#';
            if(exerciseType==1){
                one=value.charAt(2);
            }else if(exerciseType==2){
                one=value.charAt(3);
            }
            if (one=='2') {
                rl_container.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
                return isShow;
            }
        } else if (section.equals("初中")) {
            char one ='#';
            if(exerciseType==1){
                one=value.charAt(0);
            }else if(exerciseType==2){
                one=value.charAt(1);
            }
            if (one=='2') {
                rl_container.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
                return isShow;
            }
        }
        return true;
    }
}
