package com.velranex.trackd.Gallery;

import android.app.Activity;

import com.velranex.trackd.AppHarness;
import com.velranex.trackd.server.StandInServer;

import org.json.JSONObject;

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
        AppHarness.drain();
        return home;
    }

    /** Posts as a seed user (by phone), adding the user's api key. */
    static JSONObject postAs(String phone, String path, JSONObject body) throws Exception {
        StandInServer server = AppHarness.start();
        return AppHarness.post(path, body.put("apiKey", server.loginKey(phone)));
    }

    /** The visible texts of a screen. */
    static String texts(Activity activity) {
        return AppHarness.texts(activity.getWindow().getDecorView());
    }
}
