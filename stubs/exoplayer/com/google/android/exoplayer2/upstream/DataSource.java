/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2), written for this app from its call
 * sites. It is not the library's code: only the members the app uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/** Where media bytes come from: here, a way of pointing a MediaPlayer at a Uri. */
public interface DataSource {

    /** Sets the Uri as the MediaPlayer's data source. */
    void open(MediaPlayer player, Uri uri) throws IOException;

    /** Makes data sources. */
    interface Factory {

        DataSource createDataSource();
    }
}
