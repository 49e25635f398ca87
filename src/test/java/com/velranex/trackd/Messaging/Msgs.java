package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.SyncService;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Steps the messaging tests share: reaching the messages screen, list rows, the server's view. */
final class Msgs {

    private Msgs() {
    }

    /** Elena (one site, NewDashboard) signs in and opens Messages from her dashboard. */
    static Activity openMessages() throws Exception {
        Activity dash = AppHarness.signIn("7700900105", "5555");
        AppHarness.pump(1500);
        while (AppHarness.nextStarted() != null) {
            // the dashboard's own starts (services) are not under test here
        }
        dash.findViewById(R.id.laymsgs).performClick();
        Activity tabs = AppHarness.launch(AppHarness.nextStarted());
        AppHarness.pump(1500);
        return tabs;
    }

    /** The position of the first row of a list whose texts contain the given text, or -1. */
    static int row(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (AppHarness.texts(v).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A row view of a list (built by its adapter, listeners set) that shows the given text. */
    static View rowView(ListView lv, String text) {
        int i = row(lv, text);
        if (i < 0) {
            throw new AssertionError("no row with " + text);
        }
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The labels of the messages the server lists to a user (getMessages; archived ones if asked). */
    static String messagesOf(String phone, boolean archived) throws Exception {
        org.json.JSONArray list = ask(phone, Global.getMessages, new JSONObject().put("archived", "" + archived))
                .getJSONArray("list");
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            labels.append(list.getJSONObject(i).optString("label")).append('\n');
        }
        return labels.toString();
    }

    /** Taps the row that shows the given text, as a person would. */
    static void click(ListView lv, String text) {
        int i = row(lv, text);
        if (i < 0) {
            throw new AssertionError("no row with " + text);
        }
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
    }

    /** Long-presses the row that shows the given text. */
    static void longClick(ListView lv, String text) {
        int i = row(lv, text);
        if (i < 0) {
            throw new AssertionError("no row with " + text);
        }
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Runs the app's uploader of offline rows off the main thread, as its service does. */
    static void sync() throws InterruptedException {
        Thread t = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        t.start();
        t.join();
    }

    /** Starts the next screen the app asked for, checking it is of the expected class. */
    static Activity next(Class<?> expected) throws Exception {
        return launchAs(AppHarness.nextStarted(), expected);
    }

    /** Starts the screen an intent names, checking it is of the expected class. */
    static Activity launchAs(Intent i, Class<?> expected) throws Exception {
        if (i == null || !i.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + i);
        }
        return AppHarness.launch(i);
    }

    /**
     * The stand-in server of this test: the one AppHarness started for it, or a new one started
     * here when this test has not started it yet (AppHarness gives each test a fresh server).
     */
    static StandInServer server() throws Exception {
        Field app = AppHarness.class.getDeclaredField("application");
        app.setAccessible(true);
        if (app.get(null) != RuntimeEnvironment.getApplication()) {
            return AppHarness.start();
        }
        Field f = AppHarness.class.getDeclaredField("server");
        f.setAccessible(true);
        return (StandInServer) f.get(null);
    }

    /**
     * Asks the stand-in server, as another user (a seed phone number), what an endpoint answers:
     * how the tests see what the app sent and the server kept.
     */
    static JSONObject ask(String phone, String link, JSONObject body) throws Exception {
        body.put("apiKey", server().loginKey(phone));
        return AppHarness.post(link, body);
    }
}
