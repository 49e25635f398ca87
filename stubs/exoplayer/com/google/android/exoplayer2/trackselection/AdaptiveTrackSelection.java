/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Bandwidth-driven track choice; MediaPlayer adapts by itself here. */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    /** Its factory; the bandwidth meter is accepted for the library's signature. */
    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
