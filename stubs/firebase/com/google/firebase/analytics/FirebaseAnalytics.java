/*
 * Stand-in for Firebase (com.google.firebase), written for this app from its call sites. It is
 * not the library's code: only the members the app uses. Google's push and analytics servers
 * cannot be reached from here, so tokens are issued locally and pushes are delivered by the host.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * App analytics. The user properties are kept in memory for this process and events are
 * logged; nothing is sent anywhere.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Sets (or with a null value, clears) a property describing this user. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /** Logs an event with its parameters, for app code that reports events here. */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params + " " + userProperties());
    }

    private synchronized Map<String, String> userProperties() {
        return new HashMap<>(userProperties);
    }
}
