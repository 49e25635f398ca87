/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player's video, letterboxed to its aspect ratio on black. When the layout names a
 * controller layout ({@code controller_layout_id}, read by attribute name), it is inflated on top
 * of the video, so the app can find its own controls in it with {@code findViewById}; views with
 * the ids {@code exo_play} and {@code exo_pause} there start and pause playback. A tap on the
 * video toggles play and pause.
 */
public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private boolean surfaceReady;
    /** Video width over height; 0 until known. */
    private float videoAspect;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
        int controllerLayout = controllerLayoutId(attrs);
        if (controllerLayout != 0) {
            LayoutInflater.from(context).inflate(controllerLayout, this, true);
            wireButton("exo_play", true);
            wireButton("exo_pause", false);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
        });
    }

    /** Shows this player's video here (and stops showing the previous player's). */
    public void setPlayer(SimpleExoPlayer newPlayer) {
        if (player == newPlayer) {
            return;
        }
        if (player != null) {
            player.setVideoSurfaceHolder(null);
            player.setVideoListener(null);
        }
        player = newPlayer;
        if (player != null) {
            player.setVideoListener(new SimpleExoPlayer.VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height) {
                    videoAspect = (float) width / height;
                    requestLayout();
                }
            });
            if (surfaceReady) {
                player.setVideoSurfaceHolder(surfaceView.getHolder());
            }
        }
    }

    /** Measures as a FrameLayout, then fits the video surface to the video's aspect ratio. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspect <= 0f) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if ((float) width / height > videoAspect) {
            width = Math.round(height * videoAspect);
        } else {
            height = Math.round(width / videoAspect);
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Makes the controller view with the given id name start or pause playback. */
    private void wireButton(String idName, final boolean play) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View button = id != 0 ? findViewById(id) : null;
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        player.setPlayWhenReady(play);
                    }
                }
            });
        }
    }

    /** The layout resource of the {@code controller_layout_id} attribute, or 0. */
    private static int controllerLayoutId(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("controller_layout_id".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }
}
