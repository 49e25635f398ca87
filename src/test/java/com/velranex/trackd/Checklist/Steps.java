package com.velranex.trackd.Checklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TrakdCamera.ImageUtility;
import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What a person and the host do around the checklist screens: open a screen and keep its
 * controller, answer an activity started for a result (the camera, the scanner, the attachment
 * screen) with the lifecycle Android runs around it, tap dialog buttons, find views by text, and
 * ask the stand-in server what it holds, as a client would.
 */
final class Steps {

    private Steps() {
    }

    /** Creates, starts and resumes the screen an intent names, keeping its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        AppHarness.pump(500);
        return controller;
    }

    /** The activity the screen last started for a result (failing when there is none). */
    static ShadowActivity.IntentForResult startedForResult(Activity activity) {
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
    static void answer(ActivityController<? extends Activity> screen, ShadowActivity.IntentForResult started,
                       int resultCode, Intent data) throws Exception {
        screen.pause().stop();
        screen.restart();
        shadowOf(screen.get()).receiveResult(started.intent, resultCode, data);
        screen.resume();
        AppHarness.pump(500);
    }

    /** A picture saved the way CameraActivity saves one, as the camera's result data. */
    static Intent cameraResult() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Uri uri = ImageUtility.savePicture(RuntimeEnvironment.getApplication(), bitmap);
        return new Intent().setData(uri);
    }

    /** The barcode scanner's result data for a scanned code. */
    static Intent scanResult(String code) {
        return new Intent().putExtra("locCode", code);
    }

    /** Taps the OK (positive) button of the alert dialog shown last. */
    static void confirmDialog() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.pump(200);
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

    /** Checks that an intent carries exactly the extras of the expected one. */
    static void assertSameExtras(Intent expected, Intent actual) {
        android.os.Bundle want = expected.getExtras();
        android.os.Bundle got = actual.getExtras();
        org.junit.Assert.assertEquals(new java.util.TreeSet<>(want.keySet()), new java.util.TreeSet<>(got.keySet()));
        for (String key : want.keySet()) {
            org.junit.Assert.assertEquals(key, want.get(key), got.get(key));
        }
    }

    /** The visible texts of a screen. */
    static String texts(Activity activity) {
        return AppHarness.texts(activity.getWindow().getDecorView());
    }

    /**
     * Posts a JSON body to one of the stand-in server's endpoints (a Global link path, such as
     * "reports") with the signed-in user's api key and site, and returns the reply.
     */
    static JSONObject ask(String path, JSONObject body) throws Exception {
        Global global = new Global(RuntimeEnvironment.getApplication());
        body.put("apiKey", global.getApikey());
        if (!body.has("siteId")) {
            body.put("siteId", global.getSiteId());
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Global.formatLink(path)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** The HTTP status of a GET (for files the server serves). */
    static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode();
    }
}
