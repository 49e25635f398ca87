package com.velranex.trackd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TrakdCamera.ImageUtility;
import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.DataModels.Sites;
import com.velranex.trackd.Support.TrakdDB;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the start command and the tests: the stand-in server on 127.0.0.1 with the
 * app's server setting pointed at it, the main looper run while replies come in, the activities
 * that the app starts, and a screenshot with the visible texts of a screen.
 */
public final class AppHarness {

    private static StandInServer server;
    /** The application of the test that called {@link #start()} last. */
    private static Application application;

    private AppHarness() {
    }

    /**
     * Starts the stand-in server (a new one, as seeded, for each test), forgets the app's
     * database singleton of an earlier
     * test, and points the app's server setting (NetworkPref "apibase") at the server. The first
     * call of a test also drops the crash handler an earlier test's screen installed, waits for
     * the app threads that test left running and drops what they posted to the main looper.
     */
    public static StandInServer start() throws Exception {
        if (application == null) {
            lateMorning();
        }
        if (RuntimeEnvironment.getApplication() != application) {
            // The first call of a test: what an earlier test left running must not reach this one.
            application = RuntimeEnvironment.getApplication();
            // A crash handler that a screen of an earlier test installed ends the process it
            // belongs to (System.exit), which here would be the whole test run.
            Thread.setDefaultUncaughtExceptionHandler(null);
            awaitAppThreads();
            dropAppMessages();
            // A dashboard load of an earlier test, its reply lost with that test's looper, would
            // hold the app's one-load-at-a-time flag, which a fresh process starts without.
            com.velranex.trackd.Support.Global.DashboardProcessing = false;
            // Each test gets the server as seeded, whatever earlier tests posted to it.
            if (server != null) {
                server.stop();
                server = null;
            }
        }
        if (server == null) {
            server = StandInServer.start(0);
        }
        Field f = TrakdDB.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("NetworkPref", Context.MODE_PRIVATE)
                .edit().putString("apibase", server.baseUrl()).commit();
        // The person using the device has allowed what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return server;
    }

    /**
     * Sets the default time zone (the device's, and the server's in this JVM) to the one where it
     * is now 11:00. The seed's slots and reports lie from three hours before now to four hours
     * after it, as times of today, so they all fall on today whatever the hour the run starts at.
     */
    private static void lateMorning() {
        long minutes = 11 * 60 - System.currentTimeMillis() / 60_000 % (24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    /**
     * Waits (3 s at most in all) for the threads that still run the app's code or one of its
     * requests from an earlier test. Left running into this test, they repoint the app's static
     * state (Global's preferences, the database) at that test's finished application.
     */
    private static void awaitAppThreads() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return;
            }
            if (e.getKey() != Thread.currentThread() && runsAppCode(e.getValue())) {
                e.getKey().join(left);
            }
        }
    }

    /**
     * Takes off the main looper the messages an earlier test's screens and requests posted to it
     * (their handlers or runnables are the app's or the HTTP client's), leaving the platform's.
     * Run in this test, they would build Global on that test's finished screens.
     */
    private static void dropAppMessages() throws ReflectiveOperationException {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        synchronized (queue) {
            Message previous = null;
            for (Message m = (Message) head.get(queue); m != null; ) {
                Message after = (Message) next.get(m);
                if (isAppClass(m.getTarget()) || isAppClass(m.getCallback())) {
                    if (previous == null) {
                        head.set(queue, after);
                    } else {
                        next.set(previous, after);
                    }
                } else {
                    previous = m;
                }
                m = after;
            }
        }
    }

    private static boolean isAppClass(Object o) {
        String c = o == null ? "" : o.getClass().getName();
        return (c.startsWith("com.velranex.trackd.") && !c.startsWith(AppHarness.class.getName()))
                || c.startsWith("com.loopj.");
    }

    private static boolean runsAppCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String c = frame.getClassName();
            if ((c.startsWith("com.velranex.trackd.") && !c.startsWith("com.velranex.trackd.server.")
                    && !c.startsWith(AppHarness.class.getName())) || c.startsWith("com.loopj.android.http.AsyncHttpRequest")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs in on the login screen as a person would (the server's seed users: phone and PIN) and
     * returns the screen the app opens next (a dashboard or the site list), already launched; it
     * waits as long as waitFor does, so that a busy machine does not fail a test.
     */
    public static Activity signIn(String phone, String pin) throws Exception {
        start();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
        ((EditText) login.findViewById(R.id.etMob)).setText(phone);
        ((EditText) login.findViewById(R.id.etpin)).setText(pin);
        login.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 400; i++) {
            pump(100);
            Intent next = nextStarted();
            if (next != null) {
                return launch(next);
            }
        }
        throw new AssertionError("no screen after signing in: " + texts(login.getWindow().getDecorView()));
    }

    /** Runs the main looper for this much device time, giving network replies time to arrive. */
    public static void pump(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * POSTs a JSON body to a path of this test's stand-in server, as another client would, and
     * returns the reply (an error status's too).
     */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        StandInServer current = server == null || RuntimeEnvironment.getApplication() != application ? start() : server;
        HttpURLConnection c = (HttpURLConnection) new URL(current.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The site list's row of a site (by its id) on the sign-in's site overview. */
    public static View siteRow(Activity overview, String siteId) {
        ListView sites = overview.findViewById(R.id.siteslistview);
        for (int i = 0; i < sites.getAdapter().getCount(); i++) {
            if (((Sites) sites.getAdapter().getItem(i)).get_id().equals(siteId)) {
                return sites.getAdapter().getView(i, null, sites);
            }
        }
        throw new AssertionError("no row for " + siteId);
    }

    /** A record as the stand-in server stores it (its store, read as no endpoint lists it), for a test to read or change. */
    public static JSONObject stored(String kind, String id) throws Exception {
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object records = store.get(start());
        Method get = records.getClass().getDeclaredMethod("get", String.class, String.class);
        get.setAccessible(true);
        return (JSONObject) get.invoke(records, kind, id);
    }

    /** Drops the pushes the server queued for the seed users, so none reaches a later test. */
    public static void forgetPushes() throws Exception {
        for (String user : new String[] {"user-asha", "user-ben", "user-chloe", "user-dev", "user-elena", "user-farid"}) {
            start().takePushes(user);
        }
    }

    /** Creates, starts and resumes the screen an intent names, keeping its controller. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        pump(1000);
        return controller;
    }

    /**
     * Runs the app until the condition holds, as replies from the server arrive (several seconds
     * at most, so that a busy machine does not fail a test).
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            pump(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The next screen the app asked for, waiting for it as replies arrive. */
    public static Intent next() throws InterruptedException {
        Intent[] next = {null};
        waitFor("the next screen", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Pumps until the app asks for its next screen, or null after about {@code ms}. */
    public static Intent next(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Intent next = nextStarted();
            if (next != null) {
                return next;
            }
            pump(100);
        }
        return nextStarted();
    }

    /** Drops every start the app asked for so far. */
    public static void drain() {
        while (nextStarted() != null) {
            // forget it
        }
    }

    /** The activity the screen last started for a result (failing when there is none). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("nothing was started for a result");
        }
        // The same start is also listed among the plain starts; it is handled here.
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    /**
     * Answers the activity the screen started for a result, as Android does: the screen is
     * paused and stopped while the other one runs, then restarted, given the result and resumed.
     */
    public static void answer(ActivityController<? extends Activity> screen, ShadowActivity.IntentForResult started,
                              int resultCode, Intent data) throws Exception {
        screen.pause().stop();
        screen.restart();
        shadowOf(screen.get()).receiveResult(started.intent, resultCode, data);
        screen.resume();
        pump(1000);
    }

    /** A picture saved the way CameraActivity saves one, as the camera's result data. */
    public static Intent cameraResult() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Uri uri = ImageUtility.savePicture(RuntimeEnvironment.getApplication(), bitmap);
        return new Intent().setData(uri);
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog shown last. */
    public static void tapDialog(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        pump(300);
    }

    /** Whether the dialog shown last says this. */
    public static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message != null && message.getText().toString().equals(text);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The first view under root that is a TextView showing exactly text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Takes the device off the network (true) or back on it (false). */
    public static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Writes a PNG of the activity's window and its visible texts, one per line. */
    public static void snap(Activity activity, File dir, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("-- dialog --\n");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        Files.write(new File(dir, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The visible texts (and the hints of empty fields) under a view. */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && t instanceof EditText && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (s.length() > 0) {
                out.append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }
}
