package com.velranex.trackd.Issues;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.SyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a person does on the issue screens, shared by the tests of this folder. */
final class Steps {

    private Steps() {
    }

    /** Signs in and returns the home screen, with the screens it asked for on start forgotten. */
    static Activity home(String phone, String pin) throws Exception {
        Activity home = AppHarness.signIn(phone, pin);
        AppHarness.pump(500);
        AppHarness.drain();
        return home;
    }

    /** Launches the next activity the app asked for; fails when there is none. */
    static Activity next() throws Exception {
        Intent intent = AppHarness.nextStarted();
        assertNotNull("no screen was opened", intent);
        return AppHarness.launch(intent);
    }

    /** Taps a row of a list as a person would. */
    static void tap(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Taps the row of a list whose texts contain the given text; fails when none does. */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHarness.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }

    /** The texts of every row of a list, one row per line. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(AppHarness.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    /** The dialog on top, which must be showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** The list (R.id.dialogList) of the dialog on top. */
    static ListView dialogList() {
        return dialog().findViewById(R.id.dialogList);
    }

    /** The latest toast text, or "" when none. */
    static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t;
    }

    /** The visible texts of a screen. */
    static String texts(Activity a) {
        return AppHarness.texts(a.getWindow().getDecorView());
    }

    /**
     * Opens the screen a caller started for a result, lets act do what the person does there,
     * and hands the screen's result back to the caller, as Android does when it closes.
     */
    static Activity forResult(Activity caller, Act act) throws Exception {
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", req);
        Activity callee = AppHarness.launch(req.intent);
        act.on(callee);
        shadowOf(caller).receiveResult(req.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppHarness.drain();
        return callee;
    }

    /** Something a person does on a screen. */
    interface Act {
        void on(Activity screen) throws Exception;
    }

    /**
     * Raises an issue at Harbour Point through the stand-in server, as another user's app would
     * upload it, and returns its server id.
     */
    static String raiseOnServer(String raiserPhone, String name, String departmentId, String locationCode,
                                String assigneeId, String dueDate) throws Exception {
        JSONArray answers = new JSONArray()
                .put(new JSONObject().put("_id", "issueName").put("label", "Issue Name").put("type", "text").put("value", name))
                .put(new JSONObject().put("_id", "dueDate").put("label", "Due Date").put("type", "datetime").put("value", dueDate))
                .put(new JSONObject().put("_id", "issuePriority").put("label", "Priority").put("type", "select").put("value", "High"));
        JSONObject row = new JSONObject().put("apiKey", AppHarness.start().loginKey(raiserPhone))
                .put("uid", java.util.UUID.randomUUID().toString()).put("siteId", "site-harbour").put("issuetypeid", "it-maint")
                .put("departmentid", departmentId).put("locationcode", locationCode).put("licenceid", assigneeId)
                .put("customdata", answers.toString());
        return AppHarness.post("sync/issue", row).getString("_id");
    }

    /** Runs the app's uploader once, off the main thread, as its service does. */
    static void sync() throws Exception {
        Thread t = new Thread(() -> SyncService.syncAll(RuntimeEnvironment.getApplication()));
        t.start();
        t.join(20000);
    }
}
