/*
 * Drives the teacher's question sets against a fresh BackendServer in each test. Questions typed
 * on the photo question screen go into 拍照出题, which is opened from the Mine tab through
 * PersonalQuestionActivity into QuestionSetActivity. There, management mode ticks questions and
 * either copies them to another set, existing or newly built, or deletes them. RestoreActivity
 * renames the set. The helpers share the AppDriver field, and listed relies on the set list
 * showing each count right after its name.
 */
package com.obvara.kechengbiao.yimilan.mine;

import android.os.Environment;

import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByPhoto;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.BuildQuestionActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.PersonalQuestionActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.QuestionSetActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.RestoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The teacher's question sets (我的题库): list, copy questions to another set, delete them, rename the set. */
@RunWith(RobolectricTestRunner.class)
public class QuestionSetTest {

    private AppDriver d;

    @Before
    public void storageCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A question typed in on the photo question screen goes into the set 拍照出题. */
    private void photoQuestion(String content) {
        // Starts on MainActivity and returns there after saving, so several calls can follow one
        // another.
        d.click(R.id.tv_4);
        d.next(TeacherAddHomeworkByPhoto.class);
        d.type(R.id.tv_content, content);
        d.click(R.id.tv_box);
        d.next(MainActivity.class);
    }

    /** The name and question count of each set, as listed. */
    private void listed(String name, String count) {
        // Takes the visible text after the name as its count: texts [..., "拍照出题", "2", ...] give
        // "2". A missing name fails with the whole list in the message.
        List<String> texts = d.texts();
        int i = texts.indexOf(name);
        assertTrue(name + " in " + texts, i >= 0);
        assertEquals(count, texts.get(i + 1));
    }

    @Test
    public void questionsAreCopiedToAnotherSetDeletedAndTheSetRenamed() {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            // Dismisses the 我知道了 prompt before any tab is tapped.
            d.click("我知道了");
            photoQuestion("1+1=?");
            photoQuestion("2+2=?");

            d.click("我的");
            d.click(R.id.rl_personl_questions);
            d.next(PersonalQuestionActivity.class);
            d.waitFor("拍照出题");
            // Two photo questions were saved, so 拍照出题 holds 2 and 我的收藏 is still empty.
            listed("拍照出题", "2");
            listed("我的收藏", "0");
            d.click("拍照出题");
            d.next(QuestionSetActivity.class);
            d.waitFor("2+2=?");
            assertTrue(d.shows("1+1=?"));

            d.click(R.id.iv_title_bar_right);
            d.click("管理试题");
            // Deleting with nothing ticked only shows a toast.
            d.click(R.id.tt_delete);
            assertEquals("没有选中题目哟~", d.toast());
            d.click(R.id.rl_check); // the first question
            d.click("复制到其他题集");
            d.waitFor("收藏到题集");
            d.click("我的收藏");
            d.waitForToast("收藏完成");
            // The question that was just copied is now deleted here, while its copy stays in 我的收藏.
            d.click(R.id.tt_delete);
            d.waitForToast("删除成功");
            // Polls because the list changes only after the deletion is answered: the first
            // question must be gone and the second must remain.
            d.until("the question gone", new AppDriver.Condition() {
                public boolean holds() {
                    return !d.shows("1+1=?") && d.shows("2+2=?");
                }
            });

            d.click(R.id.tv_title_bar_right); // 取消
            d.click(R.id.iv_title_bar_right);
            d.click("修改试题名称");
            d.next(RestoreActivity.class);
            // Saving an empty title is refused with a toast, and the screen stays open for typing.
            d.click(R.id.tv_title_bar_right);
            assertEquals("请输入题集标题", d.toast());
            d.type(R.id.teacher_buildquestion_collection, "期中复习");
            d.click(R.id.tv_title_bar_right);
            d.next(QuestionSetActivity.class);
            d.waitFor("期中复习");

            d.click(R.id.iv_title_bar_left);
            d.next(PersonalQuestionActivity.class);
            d.waitFor("期中复习");
            // After the copy and the delete, each set holds one question, and the old name 拍照出题 no
            // longer appears.
            listed("期中复习", "1");
            listed("我的收藏", "1");
            assertFalse(d.shows("拍照出题"));
        } finally {
            d.close();
        }
    }

    @Test
    public void tickedQuestionsAreCopiedIntoANewSet() {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            d.click("我知道了");
            photoQuestion("1+1=?");

            d.click("我的");
            d.click(R.id.rl_personl_questions);
            d.next(PersonalQuestionActivity.class);
            d.click("拍照出题");
            d.next(QuestionSetActivity.class);
            d.waitFor("1+1=?");
            d.click(R.id.iv_title_bar_right);
            d.click("管理试题");
            d.click(R.id.rl_check);
            d.click("复制到其他题集");
            // Copying into a new set goes through BuildQuestionActivity. Saving the title there
            // finishes the copy and returns to QuestionSetActivity.
            d.click("＋ 新建题集");
            d.next(BuildQuestionActivity.class);
            d.type(R.id.teacher_buildquestion_collection, "单元练习");
            d.click(R.id.tv_title_bar_right);
            d.next(QuestionSetActivity.class);
            d.waitForToast("收藏完成");

            d.click(R.id.iv_title_bar_left);
            d.next(PersonalQuestionActivity.class);
            d.waitFor("单元练习");
            // The new set holds just the copied question, which shows when the set is opened.
            listed("单元练习", "1");
            d.click("单元练习");
            d.next(QuestionSetActivity.class);
            d.waitFor("1+1=?");
        } finally {
            d.close();
        }
    }
}
