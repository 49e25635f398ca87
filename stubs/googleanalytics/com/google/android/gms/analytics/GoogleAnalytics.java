/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics), written for this app from
 * its call sites. It is not the library's code: only the members the app uses. The analytics
 * service is not rebuilt here: hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/** Entry point that hands out trackers; one per process. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** When true, trackers drop their hits (they are not even logged). */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    boolean isAppOptOut() {
        return appOptOut;
    }

    /** A tracker for the given property id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
