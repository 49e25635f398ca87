/*
 * Stand-in for Firebase (com.google.firebase), written for this app from its call sites. It is
 * not the library's code: only the members the app uses. Google's push and analytics servers
 * cannot be reached from here, so tokens are issued locally and pushes are delivered by the host.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's push token. The first {@link #getToken()} issues a random UUID and keeps it in
 * the "firebase_instance_id" preferences, so the app sends the same token to its server until
 * the app's data is cleared.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * The instance for the running application. The real library learns the application when
     * the process starts; this one looks it up from the platform on first use.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    /** This install's token, issued on first call; null only if no application is running. */
    public synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /** The process's Application, from ActivityThread (on devices and under Robolectric). */
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application instanceof Context ? (Context) application : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
