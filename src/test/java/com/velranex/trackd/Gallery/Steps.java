package com.velranex.trackd.Gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the gallery, documents, beat and shift tests do around the screens: sign in and go to the
 * home screen, another user acting through the stand-in server, screens opened as Android opens
 * them, dialog texts and taps, and the device going offline.
 */
final class Steps {

    static final String ASHA = "7700900101", CHLOE = "7700900103", ELENA = "7700900105";

    private Steps() {
    }

    /** Signs a seed user in and returns the home screen, with its first loads done. */
    static Activity home(String phone, String pin) throws Exception {
        Activity home = AppHarness.signIn(phone, pin);
        AppHarness.pump(1500);
        drain();
        return home;
    }

    /** POSTs a JSON body to a server path as another client would, and returns the reply. */
    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.start().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
        }
    }

    /** Posts as a seed user (by phone), adding the user's api key. */
    static JSONObject postAs(String phone, String path, JSONObject body) throws Exception {
        StandInServer server = AppHarness.start();
        return post(path, body.put("apiKey", server.loginKey(phone)));
    }

    /** Creates, starts and resumes the screen an intent names, keeping its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        AppHarness.pump(1000);
        return controller;
    }

    /** The next screen the app asked for, waiting for it as replies arrive. */
    static Intent next() throws InterruptedException {
        Intent[] next = {null};
        waitFor("the next screen", () -> (next[0] = AppHarness.nextStarted()) != null);
        return next[0];
    }

    /**
     * Runs the app until the condition holds, as replies from the server arrive (several seconds
     * at most, so that a busy machine does not fail a test).
     */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            AppHarness.pump(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Drops every start the app asked for so far. */
    static void drain() {
        while (AppHarness.nextStarted() != null) {
            // forget it
        }
    }

    /** Whether the dialog shown last says this. */
    static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message != null && message.getText().toString().equals(text);
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog shown last. */
    static void tapDialog(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        AppHarness.pump(300);
    }

    /** The first view under root that is a TextView showing exactly text, or null. */
    static TextView withText(View root, String text) {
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

    /** The visible texts of a screen. */
    static String texts(Activity activity) {
        return AppHarness.texts(activity.getWindow().getDecorView());
    }

    /** Drops the pushes the server queued for the seed users, so none reaches a later test. */
    static void forgetPushes() throws Exception {
        for (String user : new String[] {"user-asha", "user-ben", "user-chloe", "user-dev", "user-elena", "user-farid"}) {
            AppHarness.start().takePushes(user);
        }
    }

    /** Takes the device off the network (true) or back on it (false). */
    static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
