/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one media source through {@link MediaPlayer}, showing video on the surface that
 * {@code PlayerView} gives it. Listener callbacks are posted to the main thread, so a listener
 * added right after {@link #prepare} still hears the first state change and any error.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** Told the video's size once it is known, so a view can keep its aspect ratio. */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private VideoListener videoListener;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private boolean prepared;
    private int state = STATE_IDLE;
    /** Position to start from once prepared; the last known position before that. */
    private long startPositionMs;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Sets who hears the video size (PlayerView uses it). */
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /** Shows the video on this surface, or on none when null. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (RuntimeException e) {
                // The surface is already gone; the next holder will be set.
            }
        }
    }

    /** Plays as soon as prepared when true; pauses when false. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady && !mediaPlayer.isPlaying() && state != STATE_ENDED) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Seeks within the single window; before preparation, sets where playback starts. */
    public void seekTo(int windowIndex, long positionMs) {
        startPositionMs = Math.max(0, positionMs);
        if (prepared) {
            mediaPlayer.seekTo((int) startPositionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        }
    }

    /**
     * Loads the source into a new MediaPlayer and prepares it in the background. Failures are
     * reported to the listeners as {@link ExoPlaybackException}s.
     *
     * @param resetPosition start from 0 rather than from the position given to {@link #seekTo}
     * @param resetState    accepted for the library's signature (there is no other state to keep)
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseMediaPlayer();
        if (resetPosition) {
            startPositionMs = 0;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startPositionMs > 0) {
                    mp.seekTo((int) startPositionMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onSeekProcessed();
                        }
                    }
                });
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoListener != null && width > 0 && height > 0) {
                    videoListener.onVideoSizeChanged(width, height);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + " (" + extra + ")"));
                return true;
            }
        });
        try {
            mediaSource.load(player);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            releaseMediaPlayer();
            fail(new ExoPlaybackException("Cannot open the media: " + e.getMessage(), e));
        }
    }

    /** Current position in milliseconds. */
    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return startPositionMs;
    }

    /** Always 0: a source here is one window. */
    public int getCurrentWindowIndex() {
        return 0;
    }

    /** Frees the MediaPlayer; the player cannot be used afterwards. */
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        videoListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (prepared) {
                startPositionMs = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = STATE_IDLE;
    }

    private void fail(final ExoPlaybackException error) {
        setState(STATE_IDLE);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean playing = playWhenReady;
        final int current = state;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playing, current);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
