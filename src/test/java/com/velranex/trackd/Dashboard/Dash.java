package com.velranex.trackd.Dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.Routes;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the dashboard tests do over and over: wait, read texts, tap rows, talk to the server. */
final class Dash {

    private Dash() {
    }

    /**
     * Leaves this device's session as a logout leaves it (no key, no site), so that the next
     * sign-in shows the login form again.
     */
    static void signOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).edit().clear()
                .putString("apikey", "no").commit();
        AppHarness.drain();
    }

    /** Pumps until the condition holds; fails after about {@code ms}. */
    static void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            if (done.getAsBoolean()) {
                return;
            }
            AppHarness.pump(100);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The class name of the screen an intent opens. */
    static String screen(Intent intent) {
        return intent == null ? "none" : intent.getComponent().getClassName();
    }

    /** The text of a view of a screen. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen. */
    static String shown(Activity a) {
        return AppHarness.texts(a.getWindow().getDecorView());
    }

    /** The texts of the dialog on top, "" when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppHarness.texts(d.getWindow().getDecorView());
    }

    /** The latest toast's text, "" when none. */
    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    /** Taps the list row whose texts contain {@code label}; fails when no row has it. */
    static void tapRow(ListView list, String label) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHarness.texts(row).replace('\n', '|').contains(label)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row with " + label + " in " + rowTexts(list));
    }

    /** The texts of every row of a list, one row a line. */
    static String rowTexts(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(AppHarness.texts(list.getAdapter().getView(i, null, list)).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    /** The number a query counts in the app's database. */
    static int count(String sql, String... args) {
        try (Cursor c = Global.trakdDB.getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The paths the server received since {@code from} (an earlier size of its request log). */
    static List<String> requestsSince(StandInServer server, int from) {
        synchronized (server.requestLog) {
            return new ArrayList<>(server.requestLog.subList(from, server.requestLog.size()));
        }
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
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JSONObject().put("http", code) : new JSONObject(text).put("http", code);
        }
    }

    /** The app's stored api key. */
    static String apiKey() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", 0).getString("apikey", "no");
    }

    /**
     * The server's data, as its administrators would change it (a new app version, a schedule):
     * the store behind the stand-in server, reached by reflection since it is the server's own.
     */
    static Object store(StandInServer server) throws Exception {
        Field f = StandInServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return f.get(server);
    }

    /** The client record of the server (app versions, modules). */
    static JSONObject client(StandInServer server) throws Exception {
        Object store = store(server);
        Field f = store.getClass().getDeclaredField("client");
        f.setAccessible(true);
        return (JSONObject) f.get(store);
    }

    /** Adds or replaces a record of a server table ("schedules", ...). */
    static void put(StandInServer server, String kind, JSONObject record) throws Exception {
        Object store = store(server);
        Method m = store.getClass().getDeclaredMethod("put", String.class, JSONObject.class);
        m.setAccessible(true);
        synchronized (store) {
            m.invoke(store, kind, record);
        }
    }

    /** Removes a record of a server table. */
    static void remove(StandInServer server, String kind, String id) throws Exception {
        Object store = store(server);
        Method m = store.getClass().getDeclaredMethod("remove", String.class, String.class);
        m.setAccessible(true);
        synchronized (store) {
            m.invoke(store, kind, id);
        }
    }
}
