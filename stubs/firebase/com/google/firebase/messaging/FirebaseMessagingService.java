/*
 * Stand-in for Firebase (com.google.firebase), written for this app from its call sites. It is
 * not the library's code: only the members the app uses. Google's push and analytics servers
 * cannot be reached from here, so tokens are issued locally and pushes are delivered by the host.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's push receivers. A push reaches {@link #onMessageReceived(RemoteMessage)} in
 * one of two ways: the host calls it directly with a {@link RemoteMessage} on a created service,
 * or it starts the service (action {@link #ACTION_MESSAGING_EVENT}, the data as String extras),
 * which then calls it on a worker thread, as the real service does.
 */
public abstract class FirebaseMessagingService extends Service {

    /** The action that the app manifest's intent filter for this service names. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Handles one push; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Told about a new token; never called by this stand-in, whose token does not change. */
    public void onNewToken(String token) {
    }

    /**
     * Turns the Intent's String extras into a message's data and delivers it off the main
     * thread; the service stops itself once that start's message is handled.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && intent.getExtras() != null) {
                        onMessageReceived(new RemoteMessage(stringExtras(intent.getExtras())));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    private static Map<String, String> stringExtras(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }
}
