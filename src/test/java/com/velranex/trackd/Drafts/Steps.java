package com.velranex.trackd.Drafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.TrakdCamera.ImageUtility;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.DataModels.draftmodel;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the draft tests do around the screens: another user saving a draft on the stand-in
 * server, the device going offline, screens opened and answered as Android does, dialog taps.
 */
final class Steps {

    /** Asha's and Elena's phone numbers (seed users; both work at Harbour Point). */
    static final String ASHA = "7700900101", ELENA = "7700900105";

    private Steps() {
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

    /**
     * Asha saves a Site Walk draft at Harbour Point from her own device with these answers.
     * Returns the server's reply ("_id" and "reportRefId").
     */
    static JSONObject ashaSavesADraft(String departmentId, JSONObject... answers) throws Exception {
        StandInServer server = AppHarness.start();
        JSONArray values = new JSONArray();
        for (JSONObject a : answers) {
            values.put(a);
        }
        JSONObject reply = post("draft/save", new JSONObject().put("apiKey", server.loginKey(ASHA)).put("_id", "")
                .put("siteId", "site-harbour").put("scheduleId", "sc-walk").put("reportTypeId", "rt-walk")
                .put("departmentId", departmentId).put("customValues", values).put("time", ""));
        if (!reply.optString("status").equals("1")) {
            throw new AssertionError("draft not saved: " + reply);
        }
        CREATED.add(reply.getString("_id"));
        return reply;
    }

    /**
     * Drafts the tests saved, discarded after each test (with the pushes that told of them) so
     * that other tests' dashboards and push queues stay as they were.
     */
    private static final java.util.List<String> CREATED = new java.util.ArrayList<>();

    /** Discards (as Asha) every draft saved by ashaSavesADraft that is still on the server. */
    static void discardCreated() throws Exception {
        for (String id : CREATED) {
            post("draft/discard", new JSONObject().put("apiKey", AppHarness.start().loginKey(ASHA)).put("draftId", id)
                    .put("siteId", "site-harbour"));
        }
        CREATED.clear();
        forgetPushes();
    }

    /** Drops the pushes the server queued for the seed users, so none reaches a later test. */
    static void forgetPushes() throws Exception {
        for (String user : new String[] {"user-asha", "user-ben", "user-chloe", "user-dev", "user-elena", "user-farid"}) {
            AppHarness.start().takePushes(user);
        }
    }

    /** Asha's usual draft: the observer's name, "Yes" for the fire exits, one photo on the server. */
    static JSONObject ashaSavesADraft(String observer, String departmentId) throws Exception {
        return ashaSavesADraft(departmentId, answer("f-observer", "Observer name", "text", observer),
                answer("f-exits", "Fire exits clear?", "radio", "Yes"),
                answer("f-photo", "Area photo", "picture", new JSONArray().put(AppHarness.start().filesUrl() + "seed-entrance.jpg")));
    }

    /** One answer of a draft as the app sends it. */
    static JSONObject answer(String id, String label, String type, Object value) throws Exception {
        return new JSONObject().put("_id", id).put("label", label).put("type", type).put("value", value);
    }

    /** The Harbour Point draft with this id as the server lists it, or null when it has none. */
    static JSONObject serverDraft(String id) throws Exception {
        JSONArray drafts = post("drafts", new JSONObject().put("apiKey", AppHarness.start().loginKey(ASHA))
                .put("siteId", "site-harbour")).getJSONArray("drafts");
        for (int i = 0; i < drafts.length(); i++) {
            if (drafts.getJSONObject(i).getString("_id").equals(id)) {
                return drafts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The value of one answer of a server draft or report. */
    static Object value(JSONObject draftOrReport, String fieldId) throws Exception {
        JSONArray answers = draftOrReport.getJSONArray("customValues");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("_id").equals(fieldId)) {
                return answers.getJSONObject(i).opt("value");
            }
        }
        throw new AssertionError("no answer " + fieldId + " in " + draftOrReport);
    }

    /**
     * The draft editor intent that the drafts list puts together when its row of this draft is
     * tapped (the draft as the app stored it from the server's list).
     */
    static Intent editorFor(String refId) {
        draftmodel d = Global.trakdDB.getDraftbyId(refId);
        if (d.getDraftobj() == null) {
            throw new AssertionError("draft " + refId + " not stored on the device");
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewChecklistDraft.class);
        i.putExtra("drafttype", "old");
        i.putExtra("scheduleId", d.getDraftobj().optString("scheduleId"));
        i.putExtra("reportTypeId", d.getDraftobj().optString("reportTypeId"));
        i.putExtra("deptId", d.getDepartmentid());
        i.putExtra("scheduletype", "1");
        i.putExtra("reOpen", "false");
        i.putExtra("reportname", d.getChecklistname());
        i.putExtra("scheduledOn", "");
        i.putExtra("draftobj", d.getDraftobj() + "");
        return i;
    }

    /** Creates, starts and resumes the screen an intent names, keeping its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        AppHarness.pump(1000);
        return controller;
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

    /** The next screen the app asked for, waiting for it as replies arrive. */
    static Intent next() throws InterruptedException {
        Intent[] next = {null};
        waitFor("the next screen", () -> (next[0] = AppHarness.nextStarted()) != null);
        return next[0];
    }

    /** Drops every start the app asked for so far. */
    static void drain() {
        while (AppHarness.nextStarted() != null) {
            // forget it
        }
    }

    /** The activity the screen last started for a result (failing when there is none). */
    static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("nothing was started for a result");
        }
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    /** Answers a start for a result with the lifecycle Android runs around it. */
    static void answer(ActivityController<? extends Activity> screen, ShadowActivity.IntentForResult started,
                       int resultCode, Intent data) throws Exception {
        screen.pause().stop();
        screen.restart();
        shadowOf(screen.get()).receiveResult(started.intent, resultCode, data);
        screen.resume();
        AppHarness.pump(1000);
    }

    /** A picture saved the way CameraActivity saves one, as the camera's result data. */
    static Intent cameraResult() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Uri uri = ImageUtility.savePicture(RuntimeEnvironment.getApplication(), bitmap);
        return new Intent().setData(uri);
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

    /** The first view under root that is a TextView showing exactly text, or null. */
    static TextView withText(android.view.View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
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
    static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        }
    }
}
