/*
 * Receives Firebase Cloud Messaging pushes; each incoming message only runs the base handler and
 * then builds a new Global from this service.
 */
package com.velranex.trackd.Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.Support.Global;

public class FireBaseService extends FirebaseMessagingService {

    Global global;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);
        global = new Global(this);
    }

}
