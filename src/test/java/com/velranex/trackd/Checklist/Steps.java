package com.velranex.trackd.Checklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.Support.Global;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What a person and the host do around the checklist screens: open a screen and keep its
 * controller, answer an activity started for a result (the camera, the scanner, the attachment
 * screen) with the lifecycle Android runs around it, tap dialog buttons, find views by text, and
 * ask the stand-in server what it holds, as a client would.
 */
final class Steps {

    private Steps() {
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
        return AppHarness.post(path, body);
    }

    /** The HTTP status of a GET (for files the server serves). */
    static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode();
    }
}
