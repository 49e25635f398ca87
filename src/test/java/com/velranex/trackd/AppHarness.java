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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Support.TrakdDB;
import com.velranex.trackd.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The host's part, for the start command and the tests: the stand-in server on 127.0.0.1 with the
 * app's server setting pointed at it, the main looper run while replies come in, the activities
 * that the app starts, and a screenshot with the visible texts of a screen.
 */
public final class AppHarness {

    private static StandInServer server;

    private AppHarness() {
    }

    /**
     * Starts the stand-in server once per JVM, forgets the app's database singleton of an earlier
     * test, and points the app's server setting (NetworkPref "apibase") at the server.
     */
    public static StandInServer start() throws Exception {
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
     * Signs in on the login screen as a person would (the server's seed users: phone and PIN) and
     * returns the screen the app opens next (a dashboard or the site list), already launched.
     */
    public static Activity signIn(String phone, String pin) throws Exception {
        start();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), PinPhoneLogin.class));
        ((EditText) login.findViewById(R.id.etMob)).setText(phone);
        ((EditText) login.findViewById(R.id.etpin)).setText(pin);
        login.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 100; i++) {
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
