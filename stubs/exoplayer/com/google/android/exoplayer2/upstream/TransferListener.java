/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Observes data transfers of a source of type {@code S}. MediaPlayer does its own reading, so
 * this stand-in reports no transfers; the type exists for the app's cast and constructor call.
 */
public interface TransferListener<S> {
}
