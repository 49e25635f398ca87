package com.velranex.trackd.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        AppHarness.drain();
    }

    /** Whether a field shows the error background the login screens set on a blank field. */
    static boolean marked(View field) {
        return field.getBackground() != null
                && org.robolectric.Shadows.shadowOf(field.getBackground()).getCreatedFromResId()
                == com.velranex.trackd.R.drawable.errbg;
    }
}
