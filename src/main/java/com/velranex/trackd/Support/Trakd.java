package com.velranex.trackd.Support;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * onCreate fills the static analytics and tracker, so analytics() and tracker() return null before
 * it has run.
 */
public class Trakd extends Application {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the SDK before executing any other operations
       analytics = GoogleAnalytics.getInstance(this);
       analytics.setAppOptOut(false);
        tracker = analytics.newTracker("UA-00000000-0");
        // The tracker is enabled to report exceptions, collect the advertising id and track
        // activities automatically.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

    }

    //track when app is opened or close by a user
    private void invokeLogActivity() {
        savePreferences(false);

    }

    //set preferences to know when an activity was open or close by user
    public void savePreferences(boolean b) {
        // This is constructed before Global.appPref is read below, and the instance itself is
        // discarded.
        new Global(getApplicationContext());
        SharedPreferences.Editor ed;
        ed = Global.appPref.edit();
        ed.putString("didUserLeft", "no");
        ed.commit();
    }

    public boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
