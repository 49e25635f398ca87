/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Makes players. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * A new player. The context and track selector are accepted for the library's signature:
     * the data source factory holds the context, and MediaPlayer picks the tracks itself.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
