/*
 * Stand-in for Fabric Crashlytics and Answers (com.crashlytics.android), written for this app
 * from its call sites. It is not the library's code: only the members the app uses. Crash
 * reporting and event analytics are not rebuilt here: the calls only log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/** Event analytics; events are logged, not sent. */
public final class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Would send the event; here only logs it. */
    public void logCustom(CustomEvent event) {
        Log.d("Answers", String.valueOf(event));
    }
}
