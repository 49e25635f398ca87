/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** The media structure reported to listeners; this player plays a single window. */
public abstract class Timeline {

    /** Facts about one window of a timeline; the app only creates one. */
    public static final class Window {

        public Window() {
        }
    }
}
