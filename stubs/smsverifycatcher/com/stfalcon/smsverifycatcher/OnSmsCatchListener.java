/*
 * Stand-in for the SmsVerifyCatcher library (com.stfalcon.smsverifycatcher), written for this
 * app from its call sites. It is not the library's code: only the members the app uses.
 */
package com.stfalcon.smsverifycatcher;

/** Receives the text of an incoming SMS from {@link SmsVerifyCatcher}. */
public interface OnSmsCatchListener<T> {

    /** Called on the main thread with the whole message body. */
    void onSmsCatch(T message);
}
