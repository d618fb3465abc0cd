/*
 * Drives the profile screen end to end against a fresh BackendServer in each test, with the
 * helpers sharing the AppDriver field. The teacher test enters PersonalInfoActivity from the Mine
 * tab several times: first a discarded change, then a save of the name only, then gender, subject,
 * school and an uploaded avatar. After each save it checks the login info in UserUtils, the cached
 * textbook in BookUtils and the question basket in ArtificialQuestionDao. The student test changes
 * only the learning stage. openProfile must be called from the Mine tab, because it taps the row
 * shown there.
 */
package com.obvara.kechengbiao.yimilan.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.FileUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.mine.activity.PersonalInfoActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.widgets.SelectPicPopupWindow;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile (PersonalInfoActivity) from the Mine tab, for a teacher and a student. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private AppDriver d;

    @Before
    public void storageCard() {
        // Runs before each test so external storage reads as mounted; the avatar step later writes
        // its photo to the path that FileUtil.getImageFilePath gives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Waiting for the given text, such as the current name, means the profile has been loaded
     * before the caller taps anything; editName needs the returned activity to send its touches.
     */
    private PersonalInfoActivity openProfile(String loaded) {
        d.click(R.id.rl_personl_info);
        PersonalInfoActivity a = d.next(PersonalInfoActivity.class);
        d.waitFor(loaded);
        return a;
    }

    /** Edits the name as a user does: tap the row, type, then touch somewhere else. */
    private void editName(Activity a, String name) {
        d.click(R.id.ll_name);
        d.type(R.id.et_name, name);
        // Down and up share one timestamp, so together they make a single tap at (0, 0).
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Seeds textbook id "7" and one basket question with id 5, so later checks can tell which
     * saves keep them and which clear them.
     */
    private void teacherCaches() {
        BookUtils.setBookId("7", "");
        BookUtils.setBookName("七年级上册", "");
        ArtificialQuestion q = new ArtificialQuestion();
        q.setId(5L);
        new ArtificialQuestionDao().add(q);
    }

    @Test
    public void teacherEditsTheProfileAndAvatarAndANewSubjectClearsTheTextbookAndBasket() throws Exception {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            teacherCaches();
            d.click("我的");

            // a change left by back asks first; "取消" leaves without saving
            PersonalInfoActivity a = openProfile("王芳");
            // The gender tap is an unsaved change, so back prompts; after 取消 nothing is saved,
            // which is why the next section still finds the seeded name.
            d.click(R.id.ll_man);
            d.click(R.id.iv_title_bar_left);
            d.click("取消");
            d.next(MainActivity.class);

            // a new name only: saved, the textbook and the basket stay
            a = openProfile("王芳");
            editName(a, "王芳芳");
            d.click(R.id.tv_title_bar_right);
            d.next(MainActivity.class);
            // Only the name changed, so the textbook id and the single basket question from
            // teacherCaches must survive this save.
            assertEquals("王芳芳", UserUtils.getLoginInfo().getName());
            assertEquals("7", BookUtils.getBookId(""));
            assertEquals(1, new ArtificialQuestionDao().getList().size());

            // gender, subject, school and the avatar
            a = openProfile("王芳芳");
            d.click(R.id.ll_man);
            d.pick(R.id.ll_subject, "英语");
            d.click(R.id.ll_school);
            d.next(ChooseSchoolActivity.class);
            d.type(R.id.et_keyWord, "育才");
            d.click(R.id.iv_searchButton);
            d.click("上海市育才中学");
            d.next(PersonalInfoActivity.class);
            assertEquals("上海市育才中学", d.text(R.id.tv_school_content));

            d.click(R.id.profile_image);
            SelectPicPopupWindow picker = d.next(SelectPicPopupWindow.class);
            // the picture as the crop screen hands it back: a 1600x1200 photo in a new image file
            File photo = FileUtil.getImageFilePath();
            // The file is written before the result is delivered, so a real picture exists at the
            // returned Uri.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            // Delivers the result to the picker window with the crop request code, as if the crop
            // screen had just returned.
            shadowOf(picker).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
                    new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
            d.next(PersonalInfoActivity.class);
            // The avatar URL changes only after the upload, so the test polls until it points
            // under the test server's /files/ path.
            d.until("the avatar saved", new AppDriver.Condition() {
                public boolean holds() {
                    return UserUtils.getLoginInfo().getAvatar().startsWith(d.server.baseUrl() + "/files/");
                }
            });
            // Reads the uploaded file back from the test server: a source 1600 pixels wide must
            // arrive at most 640 wide, so an unscaled upload fails here.
            BufferedImage uploaded = ImageIO.read(new URL(UserUtils.getLoginInfo().getAvatar()));
            assertTrue("compressed to the avatar size: " + uploaded.getWidth(), uploaded.getWidth() <= 640);

            d.click(R.id.tv_title_bar_right);
            d.next(MainActivity.class);
            assertEquals("英语", UserUtils.getLoginInfo().getSubjectName());
            assertEquals(1, UserUtils.getLoginInfo().getGender());
            assertEquals("上海市育才中学", UserUtils.getLoginInfo().getSchoolName());
            // The subject changed, so the textbook id and name are empty and the basket that held
            // one question is empty.
            assertEquals("", BookUtils.getBookId(""));
            assertEquals("", BookUtils.getBookName(""));
            assertEquals(0, new ArtificialQuestionDao().getList().size());

            // what the server keeps is what the screen shows next time
            openProfile("王芳芳");
            assertEquals("英语", d.text(R.id.tv_subject_content));
            assertEquals("上海市育才中学", d.text(R.id.tv_school_content));

            // the next time, the Mine tab shows the new name and the uploaded avatar
            d.signOut();
            d.signIn("13800000001");
            d.next(MainActivity.class);
            d.click("我的");
            d.waitFor("王芳芳");
            final ImageView avatar = (ImageView) d.find(R.id.iv_avatar);
            d.until("the avatar shown", new AppDriver.Condition() {
                public boolean holds() {
                    // A BitmapDrawable whose shadow reports -1 from getCreatedFromResId was not
                    // built from a resource, so this holds only once a loaded image replaces any
                    // resource drawable.
                    return avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1;
                }
            });
        } finally {
            d.close();
        }
    }

    @Test
    public void studentChangesTheLearningStageAndTheTextbooksAreCleared() {
        d = new AppDriver(BackendServer.start(), 3);
        try {
            d.signIn("13800000002");
            d.next(MainActivity.class);
            BookUtils.setBookId("7", "22");
            BookUtils.setKeyBookVersionname("人教版", "32");
            d.click("我的");
            openProfile("李明");
            // The subject row is hidden for a student, so only the learning stage is changed here.
            assertTrue(!d.find(R.id.ll_subject).isShown());
            d.pick(R.id.ll_section, "高中");
            d.click(R.id.tv_title_bar_right);
            d.next(MainActivity.class);
            assertEquals("高中", UserUtils.getLoginInfo().getSectionName());
            // Both cached values, the textbook id and the version name, are cleared once the stage
            // changes.
            assertEquals("", BookUtils.getBookId("22"));
            assertEquals("", BookUtils.getKeyBookVersionname("32"));
        } finally {
            d.close();
        }
    }
}
