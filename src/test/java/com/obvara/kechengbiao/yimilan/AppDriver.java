package com.obvara.kechengbiao.yimilan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.DatabaseHelper;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.start.activity.DisplayActivity;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;
import com.obvara.kechengbiao.yimilan.start.activity.SplashActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.PerfectDataForStudentActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSectionActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSubjectActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user does: starts the backend replacement, points the app
 * at it (App.productURL, whose bootstrap answer is the server's base URL), launches the launcher
 * and follows the screens the app opens, delivering results back as Android would.
 */
public class AppDriver {

    public final BackendServer server;
    /** Started activities, the one on screen last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    /** Screens of other apps the app asked for (market, installer, dialer...), oldest first: noted, not opened. */
    public final List<Intent> external = new ArrayList<Intent>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    public AppDriver(BackendServer server, int appType) {
        this.server = server;
        App.productURL = server.baseUrl() + "/kdbUrl/";
        App.AppType = appType;
        // A device with its storage card in (a fresh temporary folder), not files under the working folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Closes every screen, signs out as the app's own logout does (user caches, the per-user
     * database, chat) and stops the server, so the next test starts signed out.
     */
    public void close() {
        signOut();
        server.stop();
    }

    /** The backend answers each request while holding its store: a test holding it makes the app's requests wait. */
    public Object held() throws Exception {
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return store.get(server);
    }

    /** Closes every screen and signs out as the app's own logout does; the server keeps running. */
    public void signOut() {
        closeScreens();
        if (UserUtils.getLoginInfo() != null) {
            DatabaseHelper.getHelper().close();
            DatabaseHelper.destroyDBInstance();
            ChatApp.getInstance().logout(null);
            UserUtils.removeUserInfo();
        }
    }

    /** Closes every screen and service, as a user leaving the app does; the sign-in stays. */
    public void closeScreens() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.get().finish();
            c.pause().stop().destroy();
        }
        requestCodes.clear();
        for (ServiceController<? extends Service> c : services) {
            c.destroy();
        }
        services.clear();
        seen = null;
    }

    /** Launches SplashActivity as the launcher does and waits for the screen it opens. */
    public Activity launch() {
        splash();
        return next();
    }

    /** Launches SplashActivity as the launcher does; returns it at once, before it goes on. */
    public SplashActivity splash() {
        start(new Intent(App.getInstance(), SplashActivity.class), -1);
        seen = current();
        return (SplashActivity) seen;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The screen next() returned last. */
    private Activity seen;

    /** Runs the main looper and background work until another screen is on top; returns it. */
    public Activity next() {
        for (int i = 0; i < 600; i++) {
            if (current() != seen && current() != null) {
                seen = current();
                return seen;
            }
            step();
        }
        fail("no new screen opened; on screen: " + current() + " " + texts());
        return null;
    }

    /** Runs the app until a screen of this class is on top (it may be already); returns it. */
    public <T extends Activity> T next(final Class<T> type) {
        until("a " + type.getSimpleName(), new Condition() {
            public boolean holds() {
                return type.isInstance(current());
            }
        });
        seen = current();
        return type.cast(seen);
    }

    /** Runs the app for a while (fake time advances 100 ms a round), following screens it opens. */
    public void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            step();
        }
    }

    /** Waits until the condition holds, following screens the app opens meanwhile. */
    public void until(String what, Condition c) {
        for (int i = 0; i < 600; i++) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (Exception ignored) {
            }
            step();
        }
        fail("timed out waiting for " + what + "; on screen: " + current() + " " + texts());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** One round: main looper, 100 ms of fake time, services and screens started or finished. */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(15);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        Intent service;
        while ((service = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            startService(service);
        }
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        if (started != null) {
            // The same start is also logged with its request code (-1 for startActivity).
            ShadowActivity.IntentForResult forResult = current() == null ? null : shadowOf(current()).getNextStartedActivityForResult();
            Outside o = outside.get(started.getComponent() == null ? started.getAction() : started.getComponent().getClassName());
            if (o == null && started.getComponent() == null) {
                external.add(started);
                return true;
            }
            if (o != null) {
                Intent result;
                try {
                    result = o.answer(started);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                shadowOf(current()).receiveResult(started, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
                return true;
            }
            start(started, forResult != null && forResult.intent == started ? forResult.requestCode : -1);
            return true;
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            finishTop();
            changed = true;
        }
        return changed;
    }

    /** A screen outside the app (a picker, the camera, a library's crop screen) as a test plays it. */
    public interface Outside {
        /** The data it gives back with RESULT_OK, or null for RESULT_CANCELED. */
        Intent answer(Intent request) throws Exception;
    }

    private final Map<String, Outside> outside = new HashMap<String, Outside>();

    /**
     * The screen named by this action (or class name) is not started: the app gets back what the
     * answer gives, as that screen's result.
     */
    public void outside(String actionOrClass, Outside answer) {
        outside.put(actionOrClass, answer);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // A singleTask screen already running is brought to the front with onNewIntent, the
            // screens above it finishing, as the manifest's launchMode asks.
            int mode = App.getInstance().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            for (int i = 0; mode == ActivityInfo.LAUNCH_SINGLE_TASK && i < stack.size(); i++) {
                if (type.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()) {
                    while (stack.size() > i + 1) {
                        ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                        requestCodes.remove(requestCodes.size() - 1);
                        above.get().finish();
                        above.pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).restart().resume();
                    return;
                }
            }
            Activity top = current();
            if (top != null && !top.isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            stack.add(c);
            requestCodes.add(requestCode);
            c.setup();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        done.pause().stop().destroy();
        if (stack.isEmpty()) {
            return;
        }
        Activity caller = current();
        if (requestCode >= 0) {
            ShadowActivity s = shadowOf(done.get());
            shadowOf(caller).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
        }
        stack.get(stack.size() - 1).restart().resume();
    }

    /** Answers the screen of another app that the app opened last, as that app does on finishing. */
    public void answerOutside(int resultCode, Intent data) {
        if (external.isEmpty()) {
            fail("no screen of another app was opened; on screen: " + current());
        }
        shadowOf(current()).receiveResult(external.remove(external.size() - 1), resultCode, data);
        idle(3);
    }

    // ---- sign-in flows every job starts from

    /**
     * From the start: the guide (shown on the first run) is skipped and a mobile signs in with the SMS code the server
     * sent; returns the first screen after the login (MainActivity, or the profile step over it).
     */
    public Activity signIn(final String mobile) {
        if (launch() instanceof DisplayActivity) {
            click("跳过");
        }
        next(LoginActivity.class);
        type(R.id.et_userName, mobile);
        click(R.id.tv_sendcode);
        until("the SMS code", new Condition() {
            public boolean holds() {
                return server.smsCode(mobile) != null;
            }
        });
        type(R.id.et_sendcode, server.smsCode(mobile));
        click(R.id.tv_next);
        return next();
    }

    /** A new teacher signs in and completes the profile: section, subject, school found by a keyword. */
    public Activity teacherSignsUp(String mobile, String section, String subject, String keyword, String school) {
        signIn(mobile);
        next(SelectSectionActivity.class);
        click(section + "老师");
        next(SelectSubjectActivity.class);
        click(subject);
        next(SelectSchoolActivity.class);
        type(R.id.et_keyWord, keyword);
        click(R.id.iv_searchButton);
        click(school);
        return next(MainActivity.class);
    }

    /** A new student signs in, completes the profile (name, gender, section) and skips the class search. */
    public Activity studentSignsUp(String mobile, String name, String section) {
        signIn(mobile);
        next(PerfectDataForStudentActivity.class);
        type(R.id.et_userName, name);
        click(R.id.ll_man);
        // the sections come from the dictionaries the screen loads first
        until("the sections", new Condition() {
            public boolean holds() {
                return ((TextView) find(R.id.tv_section_content)).getText().length() > 0;
            }
        });
        click(R.id.ll_section);
        click(section);
        click(R.id.tv_next);
        next(ClassActivity.class);
        click(R.id.tv_title_bar_right);
        return next(MainActivity.class);
    }

    // ---- what the user does

    /** Waits until the text is on screen. */
    public void waitFor(final String text) {
        until("\"" + text + "\"", new Condition() {
            public boolean holds() {
                return shows(text);
            }
        });
    }

    /** Opens a picker and taps the item; a picker opened before its list has loaded is closed and opened again. */
    public void pick(final int row, final String item) {
        until("\"" + item + "\" to pick", new Condition() {
            public boolean holds() {
                click(row);
                if (shows(item)) {
                    return true;
                }
                ShadowDialog.getLatestDialog().dismiss();
                return false;
            }
        });
        click(item);
    }

    /** The text a TextView shows. */
    public String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Pulls a pull-to-refresh list down, as a finger does, and waits for the reload. */
    public void pull(int id) {
        final PullToRefreshListView list = (PullToRefreshListView) find(id);
        list.setRefreshing();
        until("the reload", new Condition() {
            public boolean holds() {
                return !list.isRefreshing();
            }
        });
    }

    /**
     * On the class search screen: waits for the first list to load, searches the class number and
     * waits for the results (a tap while the list reloads hits rows the app has already dropped).
     */
    public void searchClass(String code) {
        final PullToRefreshListView found = (PullToRefreshListView) find(R.id.list_enterlcass_classinfo);
        Condition loaded = new Condition() {
            public boolean holds() {
                return !found.isRefreshing();
            }
        };
        until("the recommended classes", loaded);
        type(R.id.edit_search, code);
        click(R.id.btn_search_class);
        until("the search", loaded);
    }

    public void click(int id) {
        View v = find(id);
        if (v == null) {
            fail("no view " + id + " on " + current());
        }
        v.performClick();
        idle(3);
    }

    /** Clicks the first shown view (in a popup or dialog first, then the screen) whose text is the given one, once it shows. */
    public void click(final String text) {
        final View[] v = new View[1];
        until("\"" + text + "\" to click", new Condition() {
            public boolean holds() {
                for (View root : roots()) {
                    v[0] = findText(root, text);
                    if (v[0] != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        tap(v[0]);
    }

    /** Taps a view as a finger would: the nearest clickable view, or the list row it sits in. */
    private void tap(View v) {
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle(3);
                return;
            }
            row = parent;
        }
        row.performClick();
        idle(3);
    }

    /** Types into a field, which takes the focus as under a finger. */
    public void type(int id, String text) {
        EditText field = (EditText) find(id);
        field.setText(text);
        // The field typed in has the focus; Robolectric reports a screen's focus only when told.
        if (field.getRootView() == current().getWindow().getDecorView() && field.requestFocus()) {
            shadowOf(current()).setCurrentFocus(field);
        }
    }

    /** The view with this id, a shown one first (hidden tabs hold views with the same ids). */
    public View find(int id) {
        View hidden = null;
        for (View root : roots()) {
            View v = findShown(root, id);
            if (v != null) {
                return v;
            }
            if (hidden == null) {
                hidden = root.findViewById(id);
            }
        }
        return hidden;
    }

    private static View findShown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says this (ShadowToast.reset() first tells a repeated one). */
    public void waitForToast(final String text) {
        until("the toast \"" + text + "\"", new Condition() {
            public boolean holds() {
                return text.equals(toast());
            }
        });
    }

    /** The texts shown, the latest popup's and dialog's first. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(0, popup.getContentView().getRootView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves what is on screen (the screen, then a shown dialog over it) as a PNG. */
    public void png(File file) throws Exception {
        View screen = current().getWindow().getDecorView();
        int w = Math.max(screen.getWidth(), 1), h = Math.max(screen.getHeight(), 1);
        // The status bar's height as the top inset, as a phone gives it (Robolectric gives none).
        int bar = screen.getResources().getDimensionPixelSize(screen.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        screen.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, bar, 0, 0)).build());
        screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            canvas.translate(root == screen ? 0 : (w - root.getWidth()) / 2f, root == screen ? 0 : (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
