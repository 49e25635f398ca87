/*
 * Stand-in for the SiliCompressor library (com.iceteck.silicompressorr), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video "compression" for the checklist attachments. The platform here has no video encoder to
 * re-encode with, so {@link #compressVideo(String, String)} copies the video unchanged into the
 * destination folder and returns the copy's path: the callers get a file of their own in the
 * place they asked for, only not a smaller one.
 */
public class SiliCompressor {

    private static SiliCompressor instance;

    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /** The shared instance, bound to the application context. */
    public static synchronized SiliCompressor with(Context context) {
        if (instance == null) {
            instance = new SiliCompressor(context);
        }
        return instance;
    }

    /**
     * Copies the video into {@code destinationDir} (created when missing) as
     * {@code VIDEO_<time>.mp4} and returns that file's path.
     *
     * @param videoFilePath a content:// or file:// Uri string, or a plain file path
     * @throws IOException when the video cannot be read or the copy cannot be written
     */
    public String compressVideo(String videoFilePath, String destinationDir) throws IOException {
        File dir = new File(destinationDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + destinationDir);
        }
        File target = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = open(videoFilePath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return target.getPath();
    }

    /** Opens a Uri string through the content resolver, or a plain path as a file. */
    private InputStream open(String videoFilePath) throws IOException {
        Uri uri = Uri.parse(videoFilePath);
        String scheme = uri.getScheme();
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + videoFilePath);
            }
            return in;
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return new FileInputStream(videoFilePath);
    }
}
