/*
 * End-to-end Robolectric tests of the message features that drive the app through an AppDriver
 * against a freshly started BackendServer. They switch between teacher and student by signing out,
 * setting App.AppType (1 for the teacher, 3 for the student, matching how the drivers and sign-ups
 * are paired) and signing in again. Classes, memberships, homework and submissions are created
 * through the post helper, which sends the signed-in user's passport_token cookie, so every post
 * must follow the sign-in it should act as. Incoming chat traffic is simulated by building
 * EMMessage objects and passing them to EMChatManager.deliver, and connection events by
 * EMChatManager.disconnect with a code. Each test closes its driver in a finally block.
 */
package com.obvara.kechengbiao.yimilan.message;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.WebActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.message.activity.ContactsActivity;
import com.obvara.kechengbiao.yimilan.message.activity.GroupInfoActivity;
import com.obvara.kechengbiao.yimilan.message.activity.ShowBigImageActivity;
import com.obvara.kechengbiao.yimilan.message.activity.SystemMsgActivity;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.mine.activity.FeedBackActivity;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.StudentListActivity;
import com.obvara.kechengbiao.yimilan.widgets.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab, chats, contacts, class groups and system notifications, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest {

    /**
     * A new teacher chats with a student of a class from the message tab's contacts; the student
     * finds the message and the notice of the homework published meanwhile, both unread, and the
     * notice opens that homework. Reading them clears the unread counts.
     */
    @Test
    public void teacherChatsWithStudentWhoOpensHomeworkNotice() throws Exception {
        // The driver starts with app type 1, the teacher side; the sign-ups and sign-ins below
        // change App.AppType to match the account used.
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            // Preconditions through the backend (the class screens are another issue's): a class,
            // a student in it, a homework published to it.
            long classId = ((Number) ((Map<?, ?>) post(d, "mapi/classinfo/add", "gradeId=27&tag=3班")).get("id")).longValue();
            // Switching accounts follows one order: sign out, set App.AppType, then sign in or
            // sign up as the other user.
            d.signOut();
            App.AppType = 3;
            d.studentSignsUp("13900000002", "张三", "初中");
            // The join runs as the student just signed up, because post sends whatever
            // passport_token the current session holds.
            post(d, "mapi/classinfo/join", "classId=" + classId);
            d.signOut();
            App.AppType = 1;
            d.signIn("13900000001");
            d.next(MainActivity.class);
            // The deadline is one day ahead: 86400000 ms is 24 × 60 × 60 × 1000. The homework
            // therefore stays open while the test runs, and the format matches the deadLine field.
            String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
            // Published while the teacher is signed in, so by the time the student signs in the
            // class has a homework notice waiting next to the chat message.
            post(d, "mapi/homework/arrangeHomework", "name=有理数练习&classIds=" + classId + "&questionMaps=30001&deadLine=" + deadline);

            d.click("消息");
            d.click("通讯录");
            d.next(ContactsActivity.class);
            d.waitFor("张三");
            // Only one contact is listed, so the side bar's static index holds exactly one letter.
            assertEquals(Collections.singletonList("Z"), SideBar.sideStr);
            d.png(new File("target/shots/message-contacts.png"));
            d.click("张三");
            d.next(ChatActivity.class);
            d.type(R.id.et_message, "张三，记得交作业");
            d.click(R.id.btn_send);
            d.waitFor("张三，记得交作业");
            d.png(new File("target/shots/message-chat.png"));
            // Going back twice returns to the main screen, whose conversation list must now show
            // the sent text.
            d.click(R.id.iv_title_bar_left);
            d.next(ContactsActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.waitFor("张三，记得交作业");

            d.signOut();
            App.AppType = 3;
            d.signIn("13900000002");
            d.next(MainActivity.class);
            // Idling lets the unread counts load before the badges are read.
            d.idle(5);
            // Two unread items for the student: the teacher's chat message and the homework
            // notice.
            assertEquals("2", ((TextView) d.find(R.id.unread_msg_number)).getText().toString());
            // This badge is visible while a system notice is unread; it is expected to be hidden
            // after the system messages have been opened.
            assertEquals(View.VISIBLE, d.find(R.id.msg_num).getVisibility());
            d.click("消息");
            d.waitFor("有理数练习");
            d.png(new File("target/shots/message-tab.png"));
            d.click("张三，记得交作业");
            d.next(ChatActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.idle(5);
            // Opening the chat cleared its count, so only the homework notice remains unread.
            assertEquals("1", ((TextView) d.find(R.id.unread_msg_number)).getText().toString());
            d.click(R.id.rl_system_msg);
            d.next(SystemMsgActivity.class);
            d.waitFor("作业通知");
            d.png(new File("target/shots/message-system.png"));
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.idle(5);
            // Opening the system message list was enough to hide the badge, without tapping the
            // notice.
            assertFalse(d.find(R.id.msg_num).getVisibility() == View.VISIBLE);
            d.click(R.id.rl_system_msg);
            d.next(SystemMsgActivity.class);
            d.click("作业通知");
            d.next(WorkActivity.class);
            // Once the homework is handed in (through the backend), its notice opens the report.
            d.click(R.id.item_menu_0);
            // Leaving WorkActivity through its first menu item returns to the system messages. The
            // same notice is tapped again once the homework has been handed in.
            d.next(SystemMsgActivity.class);
            // The class has one published homework, so the first entry of the student's list is
            // that homework.
            Map<?, ?> homework = (Map<?, ?>) ((List<?>) post(d, "mapi/homework/getStudentHomeWorksByClassId", "classId=" + classId)).get(0);
            // Submits an answer to the one question the homework was published with, using the
            // form the v2 submit endpoint reads.
            post(d, "mapi/homework/v2/submitHomework", "homeworkId=" + ((Number) homework.get("id")).longValue() + "&submitParams=30001:1:0:0:A:");
            d.click("作业通知");
            // With a submission on record, the same notice now leads to the report instead of the
            // work screen.
            d.next(HomeworkReportActivity.class);
        } finally {
            d.close();
        }
    }

    /**
     * The teacher opens the class group from the contacts, sends to it, and in the group's
     * settings sees the members, pins and mutes it and clears its history. Then, on the message
     * tab, a message to the muted group does not notify while one from a student does, and the
     * pinned group stays above that newer conversation.
     */
    @Test
    public void classGroupChatAndSettings() throws Exception {
        // This test uses the seeded teacher (13800000001) and seeded student (13800000002) rather
        // than new sign-ups.
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            // Preconditions through the backend: the seeded teacher's class with the seeded student.
            d.signIn("13800000001");
            d.next(MainActivity.class);
            Map<?, ?> cls = (Map<?, ?>) post(d, "mapi/classinfo/add", "gradeId=27&tag=3班");
            // Gson turns JSON numbers in an untyped Map into Double. The id is therefore read
            // through Number, so 42.0 becomes 42L.
            long classId = ((Number) cls.get("id")).longValue();
            d.signOut();
            App.AppType = 3;
            d.signIn("13800000002");
            d.next(MainActivity.class);
            // The student's chat id is read while the student is signed in; it is used later as
            // the sender of the simulated messages.
            String student = App.getUserId_2();
            post(d, "mapi/classinfo/join", "classId=" + classId);
            d.signOut();
            App.AppType = 1;
            d.signIn("13800000001");
            d.next(MainActivity.class);

            sendToClassGroup(d, "明天测验");
            d.click(R.id.tv_title_bar_title);
            d.next(GroupInfoActivity.class);
            // The group info counts the one message just sent.
            d.waitFor("群聊消息(1)");
            assertTrue(d.shows("老师: 王芳"));
            d.click(R.id.rl_class_number);
            d.next(StudentListActivity.class);
            d.waitFor("李明");
            d.click(R.id.iv_title_bar_left);
            d.next(GroupInfoActivity.class);
            // The two toggles set here matter later: the group message must not vibrate, and the
            // group must stay above a newer conversation.
            d.click(R.id.tb_0);
            d.click(R.id.tb_1);
            d.png(new File("target/shots/message-group-info.png"));
            // Clearing asks for confirmation; after confirming, the count drops to zero and the
            // chat no longer shows the message.
            d.click(R.id.clear_history);
            d.click("确定");
            assertTrue(d.shows("群聊消息(0)"));
            d.click(R.id.iv_title_bar_left);
            d.next(ChatActivity.class);
            d.idle(3);
            assertFalse(d.shows("明天测验"));
            d.click(R.id.iv_title_bar_left);
            d.next(ContactsActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            // Robolectric's shadow vibrator records the last pattern passed to it, so null means
            // no patterned vibration since the test began.
            Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            EMMessage toGroup = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            toGroup.setFrom(student);
            // The group is addressed as "g" followed by the class id, the same group the class was
            // given.
            toGroup.setReceipt("g" + classId);
            toGroup.setChatType(EMMessage.ChatType.GroupChat);
            toGroup.addBody(new TextMessageBody("收到"));
            EMChatManager.getInstance().deliver(EMChatManager.getInstance().getCurrentUser(), toGroup);
            d.waitFor("收到");
            // The group is muted, so its message must not vibrate.
            assertNull(shadowOf(vibrator).getPattern());
            // Waiting a few milliseconds gives the student's message a later time than the group
            // message. That makes it the newer conversation, which the pinned group must still
            // stay above.
            Thread.sleep(5);
            EMMessage toTeacher = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            toTeacher.setFrom(student);
            toTeacher.setReceipt(EMChatManager.getInstance().getCurrentUser());
            toTeacher.addBody(new TextMessageBody("老师，第三题不会"));
            EMChatManager.getInstance().deliver(EMChatManager.getInstance().getCurrentUser(), toTeacher);
            d.waitFor("老师，第三题不会");
            // A direct message from an unmuted sender does vibrate.
            assertNotNull(shadowOf(vibrator).getPattern());
            ListView conversations = (ListView) d.find(R.id.lv_conversation);
            // Because the group is pinned, its row comes before the newer direct conversation in
            // the screen's text order.
            assertTrue(d.texts().indexOf("收到") < d.texts().indexOf("老师，第三题不会"));
            // Two rows: the group conversation and the student's direct conversation.
            assertEquals(2, conversations.getAdapter().getCount());
            d.png(new File("target/shots/message-tab-pinned.png"));

            // A picture and a file from the student open from the chat.
            String teacher = EMChatManager.getInstance().getCurrentUser();
            // Local paths in the cache dir, where the chat will place the downloaded picture and
            // file.
            File dir = new File(App.getInstance().getCacheDir(), "chat");
            ImageMessageBody image = new ImageMessageBody(new File(dir, "p1.png"));
            // Both remote URLs point at the test backend, so the downloads are served locally.
            image.setRemoteUrl(d.server.baseUrl() + "/static/logo.png");
            NormalFileMessageBody notes = new NormalFileMessageBody(new File(dir, "复习提纲.html"));
            notes.setRemoteUrl(d.server.baseUrl() + "/page/download.html");
            for (FileMessageBody body : new FileMessageBody[]{image, notes}) {
                // The message type comes from which body this is, compared by identity: IMAGE for
                // the picture, FILE for the notes.
                EMMessage m = EMMessage.createReceiveMessage(body == image ? EMMessage.Type.IMAGE : EMMessage.Type.FILE);
                m.setFrom(student);
                m.setReceipt(teacher);
                m.addBody(body);
                EMChatManager.getInstance().deliver(teacher, m);
            }
            d.click("[消息]");
            d.next(ChatActivity.class);
            d.click("[图片]");
            d.next(ShowBigImageActivity.class);
            // The viewer's position reads 1/1 because the chat holds a single picture.
            assertTrue(d.shows("1/1"));
            // Tapping the big image closes the viewer and returns to the chat.
            d.click(R.id.iv_big_image);
            d.next(ChatActivity.class);
            d.click("[文件] 复习提纲.html");
            // ShowNormalFileActivity downloads it, hands it to a viewer and closes.
            final File downloaded = new File(dir, "复习提纲.html");
            d.until("the file downloaded", new AppDriver.Condition() {
                public boolean holds() {
                    return downloaded.length() > 0;
                }
            });
            // After the viewer hand-off, the chat is expected to be on top again.
            d.next(ChatActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            // The chat server reports the account removed: a dialog, then back to the login.
            EMChatManager.getInstance().disconnect(-1023);
            // The removal dialog appears asynchronously, so the looper is idled first.
            d.idle(3);
            assertTrue(d.shows(App.getInstance().getString(R.string.em_user_remove)));
            d.click(App.getInstance().getString(R.string.ok));
            d.next(LoginActivity.class);
            // Confirming the dialog clears the stored login, not just the screen.
            assertNull(UserUtils.getLoginInfo());
        } finally {
            d.close();
        }
    }

    /**
     * A student's message to the class group reaches the teacher and the other student, unread;
     * a student who quit the class before does not get it.
     */
    @Test
    public void aGroupMessageReachesTheClassButNotWhoLeftIt() throws Exception {
        // The class is created by the seeded teacher. One new student stays in it, a second joins
        // and then quits, and the seeded student joins last and sends the message.
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            long classId = ((Number) ((Map<?, ?>) post(d, "mapi/classinfo/add", "gradeId=27&tag=3班")).get("id")).longValue();
            d.signOut();
            App.AppType = 3;
            d.studentSignsUp("13900000003", "赵六", "初中");
            post(d, "mapi/classinfo/join", "classId=" + classId);
            d.signOut();
            d.studentSignsUp("13900000004", "孙七", "初中");
            post(d, "mapi/classinfo/join", "classId=" + classId);
            // The quit comes before the group message is sent, so this student must not receive
            // it.
            post(d, "mapi/classinfo/quit", "classId=" + classId);
            d.signOut();
            // App.AppType is still 3 from the sign-ups above, so the seeded student signs in on
            // the student side.
            d.signIn("13800000002");
            d.next(MainActivity.class);
            post(d, "mapi/classinfo/join", "classId=" + classId);
            sendToClassGroup(d, "明天带尺子");

            // Recipients are checked in turn, the remaining student first and then the teacher.
            // App.AppType is picked per number.
            for (String mobile : new String[]{"13900000003", "13800000001"}) {
                d.signOut();
                App.AppType = mobile.equals("13800000001") ? 1 : 3;
                d.signIn(mobile);
                d.next(MainActivity.class);
                d.idle(5);
                // The teacher's main screen uses a different badge view from the student's.
                assertEquals("1", d.text(App.AppType == 1 ? R.id.unread_msg_number_teacher : R.id.unread_msg_number));
                d.click("消息");
                d.click("明天带尺子");
                d.next(ChatActivity.class);
                d.waitFor("明天带尺子");
            }
            d.signOut();
            App.AppType = 3;
            d.signIn("13900000004");
            d.next(MainActivity.class);
            d.click("消息");
            d.idle(5);
            // The student who quit sees no trace of the message on the message tab.
            assertFalse(d.shows("明天带尺子"));
        } finally {
            d.close();
        }
    }

    /**
     * A student gets a system notification of a web page, which opens it; sends feedback, which
     * lands in the conversation with the support account; a lost chat connection shows on the
     * message tab, and when the account signs in on another device, a dialog signs out to the login.
     */
    @Test
    public void webNoticeFeedbackAndConflict() throws Exception {
        // This test starts on the student side, app type 3.
        AppDriver d = new AppDriver(BackendServer.start(), 3);
        try {
            d.signIn("13800000002");
            d.next(MainActivity.class);
            String page = d.server.baseUrl() + "/page/download.html";
            EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            // Sent from ChatApp.SYSTEM_USER_ID, so the message lands in the system message list
            // instead of a chat.
            notice.setFrom(ChatApp.SYSTEM_USER_ID);
            notice.setReceipt(App.getUserId_2());
            notice.addBody(new TextMessageBody("期中复习资料已发布"));
            // typename is the title shown on the web screen. With directtype 10, the url inside
            // the params JSON becomes WebActivity's "url" extra, as asserted below.
            notice.setAttribute("typename", "活动通知");
            notice.setAttribute("directtype", 10);
            notice.setAttribute("params", "{\"url\":\"" + page + "\"}");
            EMChatManager.getInstance().deliver(App.getUserId_2(), notice);
            d.idle(3);
            // The single system notice gives one unread message.
            assertEquals("1", ((TextView) d.find(R.id.unread_msg_number)).getText().toString());
            d.click("消息");
            d.click(R.id.rl_system_msg);
            d.next(SystemMsgActivity.class);
            d.click("期中复习资料已发布");
            WebActivity web = d.next(WebActivity.class);
            assertEquals(page, web.getIntent().getStringExtra("url"));
            assertTrue(d.shows("活动通知"));
            d.click(R.id.iv_title_bar_left);
            d.next(SystemMsgActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            d.click("我的");
            d.click(R.id.rl_feedback);
            d.next(FeedBackActivity.class);
            d.type(R.id.et_content, "希望能多些练习题");
            // et_commit is the submit control; submitting returns to the main screen.
            d.click(R.id.et_commit);
            d.next(MainActivity.class);
            d.click("消息");
            d.waitFor("希望能多些练习题");
            // Feedback shows up as a conversation with the support account, listed by its label.
            assertTrue(d.shows("客服"));

            // A lost connection shows on the message tab; another sign-in ends the session.
            EMChatManager.getInstance().disconnect(-1);
            // A lost connection shows an error row on the message tab.
            d.idle(1);
            assertEquals(View.VISIBLE, d.find(R.id.rl_error_item).getVisibility());
            assertTrue(d.shows(App.getInstance().getString(R.string.can_not_connect_chat_server_connection)));
            // This disconnect code leads to the conflict dialog, and confirming it signs out to
            // the login with the stored login info cleared.
            EMChatManager.getInstance().disconnect(-1014);
            d.idle(3);
            assertTrue(d.shows(App.getInstance().getString(R.string.connect_conflict)));
            d.click(App.getInstance().getString(R.string.ok));
            d.next(LoginActivity.class);
            assertNull(UserUtils.getLoginInfo());
        } finally {
            d.close();
        }
    }

    /** From the message tab's contacts, sends a text to the group of 七年级3班 and waits for it in the chat. */
    private static void sendToClassGroup(AppDriver d, String text) {
        d.click("消息");
        d.click("通讯录");
        d.next(ContactsActivity.class);
        d.click(R.id.tv_class);
        d.click("七年级3班");
        d.next(ChatActivity.class);
        d.type(R.id.et_message, text);
        d.click(R.id.btn_send);
        d.waitFor(text);
    }

    /** A form POST to the backend as the signed-in user; returns the answer's data. */
    static Object post(AppDriver d, String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.baseUrl() + "/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token is taken from the app's cookie store, so the request acts as whoever is
        // currently signed in.
        c.setRequestProperty("Cookie", "token=" + App.getCookie("passport_token"));
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Reading the input stream sends the request and parses the JSON answer into an untyped
        // Map.
        Map<?, ?> answer = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), Map.class);
        // Gson parses numbers as Double, so success is code 1.0. The whole answer is used as the
        // failure message so a rejected call shows why.
        assertEquals(answer.toString(), 1.0, answer.get("code"));
        // data can be a Map, a List or absent, depending on the endpoint; callers cast it to what
        // they expect.
        return answer.get("data");
    }
}
