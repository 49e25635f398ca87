/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** A playback failure, reported through {@link ExoPlayer.EventListener#onPlayerError}. */
public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
