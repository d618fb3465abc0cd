package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.CreateClassActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What a teacher does on the homework-building screens, step by step, for the tests beside it. */
final class TeacherSteps {

    private TeacherSteps() {
    }

    /** Waits until no loading dialog is shown. */
    static void settle(final AppDriver d) {
        // Idles first so a loading dialog the screen is about to open is already up when the wait
        // starts; otherwise the wait could pass before the dialog ever appears.
        d.idle(2);
        d.until("the loading dialog to close", new AppDriver.Condition() {
            public boolean holds() {
                return !d.shows("加载中");
            }
        });
    }

    /** Chooses the textbook version and book on SelectTeachingMaterialsActivity and saves. */
    static void chooseBook(AppDriver d, String version, String book) {
        d.next(SelectTeachingMaterialsActivity.class);
        settle(d);
        d.click(R.id.rl_teaching_materials);
        d.click(version);
        d.click(R.id.rl_book);
        d.click(book);
        d.click(R.id.tv_title_bar_right);
        settle(d);
    }

    /** Creates a class on CreateClassActivity, opened from the publish screen, and returns there. */
    static void createClass(AppDriver d, String grade, String name) {
        d.next(CreateClassActivity.class);
        settle(d);
        d.click(R.id.ll_grade);
        d.click(grade);
        d.click(R.id.ll_class);
        d.click(name);
        d.click(R.id.tv_done);
        // Done is expected to close the class screen and land back on ConfirmHomeworkActivity, so
        // this step only fits when it was opened from there.
        d.next(ConfirmHomeworkActivity.class);
    }

    /** Taps the "＋" (or with plus false the "－") of the tree row showing this title. */
    static void count(AppDriver d, String row, boolean plus) {
        View title = find(d.current().getWindow().getDecorView(), row);
        assertNotNull("no row " + row, title);
        View node = title;
        // Climbs from the title to the nearest ancestor that holds a plus button and treats it as
        // the row, so the tap hits the buttons of that title's row and not another's.
        while (node.findViewById(R.id.tv_add_question) == null) {
            node = (View) node.getParent();
        }
        node.findViewById(plus ? R.id.tv_add_question : R.id.tv_reduce_question).performClick();
        d.idle(2);
    }

    /**
     * In the difficulty and split dialog (SelectQuestionOtherInfoDialog), which places its pointers
     * once its window has the focus, taps a difficulty stop and a split stop, as a finger does.
     */
    static void chooseDifficultyAndSplit(AppDriver d, int difficultyStop, int splitStop) {
        // Without this focus event the dialog never places its pointers, and the taps below would
        // land on stops that are not in position yet.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().dispatchWindowFocusChanged(true);
        tap(d, R.id.ll_move, difficultyStop);
        tap(d, R.id.ll_bmove, splitStop);
    }

    private static void tap(AppDriver d, int track, int stop) {
        int[] at = new int[2];
        // The touch goes to the track at the stop's screen position plus 1 px, so it falls inside
        // the stop rather than on its edge. A stop at (120, 300) is touched at (121, 301).
        d.find(stop).getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        View v = d.find(track);
        // Down and up share one down time, and the up comes 50 ms later, so it reads as a short
        // tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        d.idle(2);
    }

    /** Ticks (or unticks) the "出题" box of the n-th question row shown in the list. */
    static void tick(AppDriver d, int n) {
        List<View> boxes = new ArrayList<View>();
        // Only shown boxes are collected, in depth-first order, so n counts from 0 among the rows
        // on screen. An n past the last box throws IndexOutOfBoundsException.
        collect(d.current().getWindow().getDecorView(), R.id.cb_isChecked, boxes);
        boxes.get(n).performClick();
        d.idle(2);
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Asks the backend as the signed-in user, for what another issue's screens would show. */
    static Object post(AppDriver d, String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.baseUrl() + "/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token is read from the app's stored cookie, so this only works after a sign-in, and
        // it acts as whoever is signed in.
        c.setRequestProperty("Cookie", "token=" + App.getCookie("passport_token"));
        c.getOutputStream().write(form.getBytes("UTF-8"));
        Map<?, ?> answer = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), Map.class);
        // Gson reads JSON numbers as Double, hence 1.0. Any other code fails with the whole answer
        // as the message.
        assertEquals(answer.toString(), 1.0, answer.get("code"));
        return answer.get("data");
    }

    private static View find(View v, String text) {
        // A view that is not shown is skipped with all its children, so a hidden copy of the title
        // never matches. The first match in depth-first order wins.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
