/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics), written for this app from
 * its call sites. It is not the library's code: only the members the app uses. The analytics
 * service is not rebuilt here: hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Sends hits for one property; here each hit is written to the log. */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Would report uncaught exceptions; nothing to do here. */
    public void enableExceptionReporting(boolean enable) {
    }

    /** Would collect the advertising id; nothing to do here. */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /** Would send a screen hit per activity; nothing to do here. */
    public void enableAutoActivityTracking(boolean enable) {
    }

    /** The screen that later hits belong to. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit (from a {@code HitBuilders} builder) unless the app opted out. */
    public void send(Map<String, String> hit) {
        if (!analytics.isAppOptOut()) {
            Log.d("GoogleAnalytics", trackingId + " " + screenName + " " + hit);
        }
    }
}
