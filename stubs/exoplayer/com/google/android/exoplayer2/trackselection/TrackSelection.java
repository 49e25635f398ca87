/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

/** A choice among a media's tracks. */
public interface TrackSelection {

    /** Makes track selections; MediaPlayer chooses the tracks itself, so it makes none here. */
    interface Factory {
    }
}
