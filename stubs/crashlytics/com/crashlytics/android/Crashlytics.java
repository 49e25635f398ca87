/*
 * Stand-in for Fabric Crashlytics and Answers (com.crashlytics.android), written for this app
 * from its call sites. It is not the library's code: only the members the app uses. Crash
 * reporting and event analytics are not rebuilt here: the calls only log.
 */
package com.crashlytics.android;

import android.util.Log;

/** Crash-report identity of the logged-in user; nothing is reported anywhere. */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Would tag later crash reports with the user's id; here only logs it. */
    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user id: " + identifier);
    }

    /** Would tag later crash reports with the user's name; here only logs it. */
    public static void setUserName(String name) {
        Log.d(TAG, "user name: " + name);
    }
}
