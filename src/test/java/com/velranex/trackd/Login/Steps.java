package com.velranex.trackd.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.Routes;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** What the sign-in tests do over and over: open a screen, type, wait, read the dialog and rows. */
final class Steps {

    private Steps() {
    }

    /** Launches a screen of the app with the extras its opener puts (none when none given). */
    static Activity open(Class<? extends Activity> screen) throws Exception {
        return AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Types a text into a field of a screen. */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Pumps until the app asks for its next screen, or null after about {@code ms}. */
    static Intent next(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Intent next = AppHarness.nextStarted();
            if (next != null) {
                return next;
            }
            AppHarness.pump(100);
        }
        return AppHarness.nextStarted();
    }

    /** Forgets the screens the app asked for so far. */
    static void drainStarted() {
        while (AppHarness.nextStarted() != null) {
            // drop
        }
    }

    /** The texts of the dialog on top, "" when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppHarness.texts(d.getWindow().getDecorView());
    }

    /** The number of rows a query finds in the app's database. */
    static int rows(String sql, String... args) {
        try (Cursor c = Global.trakdDB.getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The paths the server received since {@code from} (an earlier size of its request log). */
    static List<String> requestsSince(StandInServer server, int from) {
        synchronized (server.requestLog) {
            return new java.util.ArrayList<>(server.requestLog.subList(from, server.requestLog.size()));
        }
    }

    /** Ends the session on this device as logout leaves it: no key, no site. */
    static void signOutLocally() {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).edit().clear()
                .putString("apikey", "no").commit();
        drainStarted();
    }

    /** Posts a JSON body to a link of the stand-in server, as another device would. */
    static JSONObject post(StandInServer server, String link, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + Routes.LINKS.get(link)).openConnection();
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

    /** Whether a field shows the error background the login screens set on a blank field. */
    static boolean marked(View field) {
        return field.getBackground() != null
                && org.robolectric.Shadows.shadowOf(field.getBackground()).getCreatedFromResId()
                == com.velranex.trackd.R.drawable.errbg;
    }
}
