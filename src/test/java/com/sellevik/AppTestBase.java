package com.sellevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellevik.activities.LoginActivity;
import com.sellevik.activities.MainActivity;
import com.sellevik.app.RunFastApplication;
import com.sellevik.floatingview.FloatingView;
import com.sellevik.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stub server per test, reached through the
 * runfast.server setting as the app is meant to be pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String TEL = "13800000001";
    public static final String PASSWORD = "123456";
    protected StubServer server;
    /** Main screens opened by openMain, closed after the test. */
    protected final List<ActivityController<?>> mains = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("runfast.server", server.url());
        RunFastApplication.mMerchant = null;
        RunFastApplication.token = "";
        // no floating alert left from an earlier test, and no phone-setting dialog over the main screen
        FloatingView.get().remove();
        SharedPreferenceUtil.putBoolean("havesetphone", true);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : mains) {
            c.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("runfast.server");
    }

    /** Runs the main looper, letting replies from the network threads in, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits as waitUntil does, letting the screens' delayed messages come due meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The threads running code of the class or its inner classes, as a worker whose looper never quits keeps doing. */
    public static Set<Thread> threads(Class<?> cls) {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, frames) -> {
            for (StackTraceElement f : frames) {
                if (f.getClassName().startsWith(cls.getName())) {
                    found.add(t);
                }
            }
        });
        return found;
    }

    /** Lets pending replies and delayed messages run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClassName("com.evsatro.runfast", cls.getName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets the activities started so far (the queue is the application's, not the activity's). */
    public static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Clicks a view and starts the screen this opens, checking it is of class cls. */
    public static Activity open(Activity from, View clicked, Class<?> cls) {
        drain();
        clicked.performClick();
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return follow(next);
    }

    public static Activity open(Activity from, int id, Class<?> cls) {
        return open(from, from.findViewById(id), cls);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks a photo from the gallery in the dialog that clicking a view opens, and crops it. */
    public static void pickAndCropPhoto(Activity a, View clicked) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clicked.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        settle(200);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Calls the stub server as the logged-in merchant (or an open endpoint), with the query's names and values. */
    protected JSONObject call(String path, String... kv) {
        StringBuilder q = new StringBuilder(path);
        try {
            for (int i = 0; i < kv.length; i += 2) {
                q.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection h = (HttpURLConnection) new URL(server.url() + q).openConnection();
            h.setRequestProperty("Authorization", "Bearer " + RunFastApplication.token);
            try (InputStream in = h.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The texts of the visible text views, one a line: what the screen shows a person. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logs in through the app and opens the main screen it starts. */
    protected ActivityController<MainActivity> openMain(String tel) {
        Intent intent = login(tel, PASSWORD);
        intent.setClassName("com.evsatro.runfast", MainActivity.class.getName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(c);
        return c;
    }

    /** Logs in through the app's own login screen and returns the main screen's intent. */
    public static Intent login(String tel, String password) {
        LoginActivity login = start(LoginActivity.class);
        drain();
        type(login, com.evsatro.runfast.R.id.et_phone, tel);
        type(login, com.evsatro.runfast.R.id.et_password, password);
        click(login, com.evsatro.runfast.R.id.btn_login);
        return nextStarted(login);
    }
}
