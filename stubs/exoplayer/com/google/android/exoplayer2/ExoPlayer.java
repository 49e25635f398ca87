/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** A media player: its playback states and the listener for its events. */
public interface ExoPlayer {

    /** Not prepared, or failed. */
    int STATE_IDLE = 1;
    /** Preparing or waiting for data. */
    int STATE_BUFFERING = 2;
    /** Able to play at once. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    /**
     * Player events, delivered on the main thread. This stand-in reports state changes, errors
     * and finished seeks; the other callbacks exist for listeners written against the library.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }
}
