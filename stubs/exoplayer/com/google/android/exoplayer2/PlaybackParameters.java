/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** Playback speed, as passed to {@link ExoPlayer.EventListener#onPlaybackParametersChanged}. */
public final class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
