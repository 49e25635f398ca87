/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

/** Media that a player can prepare. */
public interface MediaSource {

    /** Sets this media as the data source of the given (idle) MediaPlayer. */
    void load(MediaPlayer player) throws IOException;
}
