package com.velranex.trackd.Schedules;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Services.SyncService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the schedule and report tests do over and over: open screens, tap rows, read what shows. */
final class Screens {

    /** Something to pick a list row by. */
    interface Pick {
        boolean test(Object item);
    }

    private Screens() {
    }

    /** Launches the screen an intent names and lets its requests answer. */
    static Activity open(Intent intent) throws Exception {
        assertNotNull("no screen was opened", intent);
        Activity screen = AppHarness.launch(intent);
        AppHarness.pump(1500);
        return screen;
    }

    /** Taps the first row of a list whose item matches, as a person would; returns the next screen asked for. */
    static Intent tapRow(Activity screen, int list, Pick pick) throws Exception {
        ListView lv = screen.findViewById(list);
        ListAdapter adapter = lv.getAdapter();
        assertNotNull("the list has no rows", adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (pick.test(adapter.getItem(i))) {
                tapRow(lv, i);
                return AppHarness.nextStarted();
            }
        }
        throw new AssertionError("no such row among " + adapter.getCount());
    }

    /** Taps row i of a list. */
    static void tapRow(ListView lv, int i) throws Exception {
        View row = lv.getAdapter().getView(i, null, lv);
        lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
        AppHarness.pump(200);
    }

    /** The texts of the list's rows, one row per line part. */
    static String rowTexts(Activity screen, int list) {
        ListView lv = screen.findViewById(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.append(AppHarness.texts(lv.getAdapter().getView(i, null, lv))).append('\n');
        }
        return out.toString();
    }

    /** The visible texts of a screen. */
    static String texts(Activity screen) {
        return AppHarness.texts(screen.getWindow().getDecorView());
    }

    /** The texts of the dialog on top, "" when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppHarness.texts(d.getWindow().getDecorView());
    }

    /** Runs the app's upload of its queued rows off the main thread, as its sync service does. */
    static void sync() throws InterruptedException {
        Thread worker = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        worker.start();
        worker.join(30000);
    }
}
