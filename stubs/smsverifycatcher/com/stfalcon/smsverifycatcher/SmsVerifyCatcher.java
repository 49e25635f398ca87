/*
 * Stand-in for the SmsVerifyCatcher library (com.stfalcon.smsverifycatcher), written for this
 * app from its call sites. It is not the library's code: only the members the app uses.
 */
package com.stfalcon.smsverifycatcher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Catches incoming SMS while a screen is visible (between {@link #onStart()} and
 * {@link #onStop()}) and hands each message's text to the listener, so the screen can fill in
 * a code sent by SMS. Delivery needs the RECEIVE_SMS permission in the app manifest; when it is
 * not granted yet, {@link #onStart()} asks for it.
 */
public class SmsVerifyCatcher {

    private static final int PERMISSION_REQUEST_CODE = 12;

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private BroadcastReceiver receiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Starts listening for SMS; asks for RECEIVE_SMS first when it is not granted. */
    public void onStart() {
        if (receiver != null) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_SMS}, PERMISSION_REQUEST_CODE);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String text = messageText(intent);
                if (text != null) {
                    listener.onSmsCatch(text);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /** Stops listening; does nothing when {@link #onStart()} did not run. */
    public void onStop() {
        if (receiver == null) {
            return;
        }
        activity.unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * The bodies of all parts of the SMS in the broadcast, joined, or null when there are none
     * or they cannot be decoded.
     */
    private static String messageText(Intent intent) {
        SmsMessage[] parts;
        try {
            parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } catch (RuntimeException e) {
            return null;
        }
        if (parts == null || parts.length == 0) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part != null && part.getMessageBody() != null) {
                text.append(part.getMessageBody());
            }
        }
        return text.toString();
    }
}
