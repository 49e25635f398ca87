/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

/** The tracks of the media, as passed to {@code onTracksChanged}; never filled in here. */
public final class TrackGroupArray {
}
