/*
 * Robolectric end-to-end tests of the teacher's question picker. Each test starts its own
 * BackendServer and drives one AppDriver through teacher sign-up, then takes a single route into
 * the basket: textbook chapters, exam papers, knowledge points by exam region, or a photographed
 * question. The basket is checked through the 已选N题 banner on the picking screens, the question_sum
 * badge on MainActivity, the lsData list of PreviewHomeworkActivity, or server state read back
 * with post. The driver is closed in a finally block in every test, so it is released even when an
 * assertion fails.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.handhomework.activity.TestPaperListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.KnowledgeTreeActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.QuestionInfoActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.BuildQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.chooseBook;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.chooseDifficultyAndSplit;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.count;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.createClass;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.post;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.settle;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Questions picked into the basket from the bank, papers, collections and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickQuestionsTest {

    /**
     * By textbook chapter: the list is filtered, ticked and a question collected from it; the
     * detail screen takes it out of the basket, uncollects it, collects it into a new set and
     * reports an error in it; the set is then among the teacher's collections, and the basket
     * preview removes the last question.
     */
    @Test
    public void chapterQuestionsAreFilteredTickedCollectedAndReported() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("我知道了");
            d.click("教材同步");
            d.next(TeacherAddHomeworkByBookActivity.class);
            d.click("请选择教材版本 >");
            chooseBook(d, "人教版", "七年级上册");
            d.next(TeacherAddHomeworkByBookActivity.class);
            d.click("第一章 有理数");
            d.click("1.2 有理数的加减法");
            d.next(ArtificialQuestionListActivity.class);
            settle(d);
            // Waiting for a 解答题 row means the list has loaded before anything is ticked. Ticking
            // rows 0 and 1 then produces the 已选2题 banner checked next.
            d.waitFor("解答题｜");
            tick(d, 0);
            tick(d, 1);
            d.waitFor("点击预览作业（已选2题）");
            d.click("筛选");
            d.click("解答题");
            // The filter is confirmed with tv_ok, and settle runs before the assertion. Without
            // that order, the check could pass against the list as it was before the filter.
            d.click(R.id.tv_ok);
            settle(d);
            assertFalse(d.shows("单选题｜"));
            // The collect button opens a chooser that includes the 新建题集 entry. Choosing 我的收藏
            // collects into the existing set and must show the 收藏完成 toast.
            d.click(R.id.ll_isCollect);
            d.waitFor("＋ 新建题集");
            d.click("我的收藏");
            assertEquals("收藏完成", d.toast());
            d.png(new File("target/shots/question-list.png"));

            d.click(R.id.ll_content);
            d.next(QuestionInfoActivity.class);
            // 取消出题 on the detail screen takes the question out of the basket. Back on the list,
            // the count drops from 2 to 1.
            d.click("取消出题");
            d.next(ArtificialQuestionListActivity.class);
            d.waitFor("点击预览作业（已选1题）");
            d.click(R.id.ll_content);
            d.next(QuestionInfoActivity.class);
            // The question is uncollected first so that 收藏题目 offers the set chooser again. This
            // time the chooser is used to create the new set 易错题 through BuildQuestionActivity.
            d.click("取消收藏");
            d.click("收藏题目");
            d.click("＋ 新建题集");
            d.next(BuildQuestionActivity.class);
            d.type(R.id.teacher_buildquestion_collection, "易错题");
            d.click(R.id.tv_title_bar_right);
            d.next(QuestionInfoActivity.class);
            // 取消收藏 showing again after the save proves the question is now collected in the new
            // set.
            d.waitFor("取消收藏");
            // The error report picks a reason and adds a description. It must be acknowledged with
            // the 感谢您的反馈 toast.
            d.click("纠错");
            d.click("答案有误");
            d.type(R.id.description, "答案应为-8");
            d.click("提交");
            assertEquals("感谢您的反馈", d.toast());
            d.click(R.id.im_back);
            d.next(ArtificialQuestionListActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(TeacherAddHomeworkByBookActivity.class);
            // The count is checked again on the chapter screen after going back. This shows the
            // basket outlives the list screen that filled it.
            d.waitFor("点击预览作业（已选1题）");
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            // 私有题库 lists the teacher's collections. The set 易错题 made above must open to a list
            // that holds a 解答题.
            d.click("私有题库");
            d.next(TeacherAddHomeworkByCollectActivity.class);
            settle(d);
            d.click("易错题");
            d.next(ArtificialQuestionListActivity.class);
            settle(d);
            d.waitFor("解答题｜");
            d.click(R.id.iv_title_bar_left);
            d.next(TeacherAddHomeworkByCollectActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            // The main-screen badge counts the basket: two ticked minus the one taken out gives 1.
            assertEquals("1", ((TextView) d.find(R.id.question_sum)).getText().toString());
            d.click("预览已选题目");
            d.next(PreviewHomeworkActivity.class);
            d.waitFor("预览作业(1/1)");
            settle(d);
            // Removing the only question in preview returns to the main screen. The badge is then
            // hidden, which is how an empty basket shows.
            d.click("移除本题");
            d.next(MainActivity.class);
            assertFalse(d.find(R.id.question_sum).isShown());
        } finally {
            d.close();
        }
    }

    /** A filter that no paper matches lists none: the papers of the last filter go. */
    @Test
    public void aFilterThatNoPaperMatchesListsNone() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("我知道了");
            d.click("真题套卷");
            d.next(TestPaperListActivity.class);
            // The region 北京 is chosen first so that a known paper appears. Then the type 期中试卷 is
            // chosen, which no listed 北京 paper matches.
            d.click(R.id.ll_choose_one);
            d.click("北京");
            d.waitFor("七年级上册第一次月考（北京）");
            d.click(R.id.ll_choose_two);
            d.click("期中试卷");
            // The list's refreshing flag marks the reload. Waiting for it to clear and then idling
            // means the 北京 paper can only remain if stale rows were kept.
            final PullToRefreshListView papers = (PullToRefreshListView) d.find(R.id.m_test_paper_list);
            d.until("the reload", () -> !papers.isRefreshing());
            d.idle(3);
            assertFalse(d.shows("七年级上册第一次月考（北京）"));
        } finally {
            d.close();
        }
    }

    /**
     * The basket lives in the teacher's local database: a whole exam paper ticked in stays there
     * across signing out and in, 智能出题 offers to drop it, and publishing it empties it.
     */
    @Test
    public void basketIsKeptInTheLocalDatabaseUntilPublished() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("我知道了");
            d.click("真题套卷");
            d.next(TestPaperListActivity.class);
            // With no filter, a 上海 paper is listed. After choosing 北京 and 单元测试, it must be gone
            // while the 北京 paper shows.
            d.waitFor("七年级上学期期中测试卷（上海）");
            d.click(R.id.ll_choose_one);
            d.waitFor("江苏");
            d.click("北京");
            d.click(R.id.ll_choose_two);
            d.waitFor("所有类型");
            d.click("单元测试");
            d.waitFor("七年级上册第一次月考（北京）");
            assertFalse(d.shows("七年级上学期期中测试卷（上海）"));
            d.png(new File("target/shots/test-papers.png"));
            d.click("七年级上册第一次月考（北京）");
            d.next(ArtificialQuestionListActivity.class);
            settle(d);
            d.waitFor("解答题｜");
            // 全选 ticks every question of the chosen paper, which gives 已选4题 here.
            d.click("全选");
            d.waitFor("点击预览作业（已选4题）");
            d.click(R.id.iv_title_bar_left);
            d.next(TestPaperListActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            assertEquals("4", ((TextView) d.find(R.id.question_sum)).getText().toString());

            // The badge is read again after a fresh sign-in. This shows the 4 questions came back
            // from storage, not from the screens left behind at sign-out.
            d.signOut();
            d.signIn("13900000001");
            d.next(MainActivity.class);
            assertEquals("4", ((TextView) d.find(R.id.question_sum)).getText().toString());
            // 智能出题 asks before dropping a non-empty basket, and 取消 must keep all 4 questions.
            d.click("智能出题");
            d.waitFor("请确认是否放弃之前选择的题目，并选择智能出题？");
            d.click("取消");
            assertEquals("4", ((TextView) d.find(R.id.question_sum)).getText().toString());

            d.click("预览已选题目");
            d.next(PreviewHomeworkActivity.class);
            d.waitFor("预览作业(1/4)");
            settle(d);
            d.click("生成作业");
            d.next(ConfirmHomeworkActivity.class);
            // The teacher has no class yet, so one is created from the confirm screen before
            // publishing.
            d.click("创建班级");
            createClass(d, "七年级", "2班");
            d.waitFor("七年级2班");
            d.click("发布作业");
            d.click("确定");
            d.next(MainActivity.class);
            // The first homework in the server's list must carry all 4 questions. The count is
            // read from an untyped map, so it is compared as the double 4.0.
            Map<?, ?> homework = (Map<?, ?>) ((List<?>) post(d, "mapi/homework/getHomeWorksByTeacherId", "")).get(0);
            assertEquals(4.0, homework.get("questionCount"));
            d.click("布置作业");
            // After publishing, the badge is hidden. 智能出题 then opens the random screen directly,
            // with no confirmation dialog.
            assertFalse(d.find(R.id.question_sum).isShown());
            d.click("智能出题");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
        } finally {
            d.close();
        }
    }

    /**
     * Review by knowledge point in a chosen exam region: picking questions of a point, and a
     * random homework drawn by knowledge point for another region.
     */
    @Test
    public void knowledgePointsInAnExamRegion() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("我知道了");
            d.click("中考复习");
            d.next(TeacherAddHomeworkByKnowledgeActivity.class);
            settle(d);
            // The region starts at 全国. Choosing 北京 in SelectAreaActivity must come back as the
            // label 北京 >.
            d.click("全国 >");
            d.next(SelectAreaActivity.class);
            d.click("北京");
            d.next(TeacherAddHomeworkByKnowledgeActivity.class);
            d.waitFor("北京 >");
            d.click("数与式");
            d.click("有理数");
            d.next(ArtificialQuestionListActivity.class);
            settle(d);
            d.waitFor("解答题｜");
            // One question ticked from 有理数 must still show as 已选1题 on the knowledge screen after
            // going back.
            tick(d, 0);
            d.click(R.id.iv_title_bar_left);
            d.next(TeacherAddHomeworkByKnowledgeActivity.class);
            d.waitFor("点击预览作业（已选1题）");
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            // The basket is not empty, so 智能出题 asks first. 确定 drops the ticked question and opens
            // the random screen.
            d.click("智能出题");
            d.click("确定");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
            settle(d);
            // The random screen keeps its own region, which is changed to 上海 for this draw.
            d.click("北京 >");
            d.next(SelectAreaActivity.class);
            d.click("上海");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
            d.waitFor("上海 >");
            // count is applied once to 图形与几何, which gives the 共1题 on the next button.
            count(d, "图形与几何", true);
            d.click("下一步（共1题）");
            chooseDifficultyAndSplit(d, R.id.iv_1011, R.id.iv_b311);
            d.click("确定");
            // The drawn question is checked by id in the activity's lsData, not by screen text.
            PreviewHomeworkActivity preview = d.next(PreviewHomeworkActivity.class);
            d.waitFor("预览作业(1/1)");
            settle(d);
            // 相交线与平行线 holds the only medium objective question of 图形与几何.
            assertEquals(30009L, (long) preview.lsData.get(0).getId());
        } finally {
            d.close();
        }
    }

    /**
     * A question made from a picture (as the picker returns it), text, answer, difficulty, a
     * knowledge point picked in the tree and an analysis is saved to the server and put in the
     * basket.
     */
    @Test
    public void photoQuestionIsSavedAndPutInTheBasket() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("我知道了");
            d.click("拍照出题");
            d.next(TeacherAddHomeworkByPhoto.class);
            // Tapping the attachment square leads to 从相册选择, which hands the pick off to a picker
            // outside the app.
            d.find(R.id.m_attachment_view).findViewById(R.id.layout_square).performClick();
            d.click("从相册选择");
            // A solid 200 x 100 PNG is written to the app's files directory, so the picker result
            // points at a real file that can be read.
            File picture = new File(App.getInstance().getFilesDir(), "question.png");
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            FileOutputStream out = new FileOutputStream(picture);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The outside picker is answered with RESULT_OK and the file's Uri.
            d.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            d.click("DONE");
            d.next(TeacherAddHomeworkByPhoto.class);
            d.type(R.id.tv_content, "如图，求阴影部分的面积。");
            d.click("单选题");
            d.click("C");
            d.click("中等");
            // The knowledge point is picked in KnowledgeTreeActivity. Choosing 整式 returns to the
            // form, which must then show the name.
            d.click(R.id.ll_know);
            d.next(KnowledgeTreeActivity.class);
            settle(d);
            d.click("数与式");
            d.click("整式");
            d.next(TeacherAddHomeworkByPhoto.class);
            d.waitFor("整式");
            d.click(R.id.ll_parse_tip);
            // The analysis text is typed only after ll_parse_tip has been tapped.
            d.type(R.id.tv_parse_content, "面积等于正方形减去圆。");
            d.png(new File("target/shots/photo-question.png"));
            // Saving uploads the question and returns to the main screen with the toast 题目上传完成！.
            d.click("保存并出题");
            d.next(MainActivity.class);
            assertEquals("题目上传完成！", d.toast());

            d.click("预览已选题目");
            PreviewHomeworkActivity preview = d.next(PreviewHomeworkActivity.class);
            d.waitFor("如图，求阴影部分的面积。");
            assertTrue(d.shows("面积等于正方形减去圆。"));
            // Preview checks the saved question: exactly one attachment for the picture, the
            // answer C, and the analysis text shown above.
            assertEquals(1, preview.lsData.get(0).getAttachmentList().size());
            assertEquals("C", preview.lsData.get(0).getRightAnswer());
            assertEquals(View.VISIBLE, d.find(R.id.lv_content).getVisibility());
            // On the server, the storage named 拍照出题 must count the new question as the string "1".
            // Storages with other names are not checked.
            for (Object storage : (List<?>) post(d, "mapi/questionstorage/getQuestionStorage", "")) {
                if ("拍照出题".equals(((Map<?, ?>) storage).get("name"))) {
                    assertEquals("1", ((Map<?, ?>) storage).get("questionCount"));
                }
            }
        } finally {
            d.close();
        }
    }
}
