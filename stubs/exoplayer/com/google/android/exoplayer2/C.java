/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** Constants. */
public final class C {

    /** An unset window or period index. */
    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
