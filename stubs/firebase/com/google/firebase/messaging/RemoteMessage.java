/*
 * Stand-in for Firebase (com.google.firebase), written for this app from its call sites. It is
 * not the library's code: only the members the app uses. Google's push and analytics servers
 * cannot be reached from here, so tokens are issued locally and pushes are delivered by the host.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message: its data payload as text keys and values. A host (or test) builds one with
 * {@link #RemoteMessage(Map)} and hands it to the app's {@link FirebaseMessagingService}.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    /** A message carrying a copy of the given data (null means no data). */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The data payload; never null, read-only. */
    public Map<String, String> getData() {
        return data;
    }
}
