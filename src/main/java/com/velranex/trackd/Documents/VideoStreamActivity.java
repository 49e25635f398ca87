/*
 * Plays one video from the "link" extra with ExoPlayer and a PlayerView, with a buffering spinner
 * and a button that switches between portrait and landscape. The query part of the link is removed
 * unless a non-empty "type" extra is given. The player is created and released in different
 * lifecycle callbacks depending on API level. updateStartPosition copies the player's position,
 * window and play state into fields before each release and each state save. The next
 * initializePlayer call, or onCreate after recreation, reads them back, so playback resumes where
 * it stopped.
 */
package com.velranex.trackd.Documents;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.velranex.trackd.R;

import java.net.URI;
import java.net.URISyntaxException;

public class VideoStreamActivity extends AppCompatActivity {

    private PlayerView mPlayerView;
    /**
     * Play-when-ready flag applied to the next player that is created. releasePlayer refreshes it
     * from the outgoing player.
     */
    private boolean shouldAutoPlay;
    private SimpleExoPlayer player;
    private Timeline.Window window;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    private boolean playWhenReady ;
    private int currentWindow ;
    private long playbackPosition ;
    private static final String KEY_PLAY_WHEN_READY = "play_when_ready";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    RelativeLayout relativeLayout;
    /**
     * Static, so the field is shared by all instances and holds the last link set by any of them.
     */
    static String VideoURL;
    ProgressBar progressBar;
    FrameLayout fullScreenButtonLayout;
    ImageView exo_fullscreen_icon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);

        try {
            Bundle bundle = getIntent().getExtras();
            // This logs the static value before this launch sets it, so it shows a link from an
            // earlier instance or null.
            Log.e("Video ", String.valueOf(VideoURL));
            String type = getIntent().getExtras().getString("type");
            if (type != null && type.length() > 0) {
                VideoURL = bundle.getString("link");
            } else {
                // Scheme, authority, path and fragment are kept and the query is dropped. For
                // example, a link whose path ends in /clip.mp4?a=1 becomes one ending in
                // /clip.mp4.
                VideoURL = getUrlWithoutParameters(bundle.getString("link"));
            }

        }  catch (Exception e) {
            // Any failure above, such as a URISyntaxException from a malformed link, falls back to
            // the raw link.
            VideoURL = getIntent().getExtras().getString("link");
            e.printStackTrace();
        }
        if(VideoURL.isEmpty()) {
            Toast.makeText(getApplicationContext(),"Unable to play video",Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        }


        // A fresh start plays from position 0 of window 0. A recreated activity takes the values
        // stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            playWhenReady = true;
            currentWindow = 0;
            playbackPosition = 0;
        } else {
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY);
            currentWindow = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
        }
        relativeLayout = findViewById(R.id.relativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        shouldAutoPlay = playWhenReady;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter is passed as the transfer listener, so it measures the downloads
        // that AdaptiveTrackSelection bases its choices on.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);
        window = new Timeline.Window();
    }
    private String getUrlWithoutParameters(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }

    private void initializePlayer() {

        mPlayerView = (PlayerView) findViewById(R.id.player_view);
        mPlayerView.requestFocus();

        // The fullscreen button is looked up inside the player view's own controller layout.
        fullScreenButtonLayout = mPlayerView.findViewById(R.id.exo_fullscreen_button);
        exo_fullscreen_icon = mPlayerView.findViewById(R.id.exo_fullscreen_icon);

        fullScreenButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The request is the opposite of the current orientation, so each tap switches
                    // between portrait and landscape.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        mPlayerView.setPlayer(player);
        player.setPlayWhenReady(shouldAutoPlay);

        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(VideoURL));

        // currentWindow is 0 or a restored index here, and neither equals C.INDEX_UNSET. The seek
        // therefore runs on each creation.
        boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(currentWindow, playbackPosition);
        }

        // The second argument resets the position. It is false whenever a start position exists,
        // so the seek above is kept; true would start from the beginning.
        player.prepare(mediaSource, !haveStartPosition, false);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // The spinner shows only while buffering and is hidden in every other state.
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("exception",error.getMessage());
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            // The position must be read before release, because the player cannot be queried
            // afterwards.
            updateStartPosition();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            // Nulling the player tells onResume and onSaveInstanceState that no player exists.
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it keeps playing while the
        // activity is visible but paused, such as in multi-window mode.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At API 23 and below the player lives from onResume to onPause. The null check also
        // creates one when none exists at this point.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The player may already be released here; releasePlayer() has stored the position then
        if (player != null) {
            updateStartPosition();
        }
        outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady);
        outState.putInt(KEY_WINDOW, currentWindow);
        outState.putLong(KEY_POSITION, playbackPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires a non-null player. Both callers check for that first.
     */
    private void updateStartPosition() {
        playbackPosition = player.getCurrentPosition();
        currentWindow = player.getCurrentWindowIndex();
        playWhenReady = player.getPlayWhenReady();
    }
}
