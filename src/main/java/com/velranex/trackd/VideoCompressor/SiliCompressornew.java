package com.velranex.trackd.VideoCompressor;

import android.content.Context;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Compresses a recorded video so that the result keeps the original file name. The compression
 * itself is done by SiliCompressor, which picks its own output name; this class renames the
 * result, because the video table finds the row to update by that file name.
 */
public class SiliCompressornew {

    private final Context context;

    private SiliCompressornew(Context context) {
        Context app = context.getApplicationContext();
        // The application context is kept so a service or activity passed in is not held on to.
        this.context = app != null ? app : context;
    }

    /**
     * Returns a compressor bound to the context's application. A new object is made on each call;
     * it holds no other state.
     */
    public static SiliCompressornew with(Context context) {
        return new SiliCompressornew(context);
    }

    /**
     * Compresses the video at inputFilePath into outputDir and returns the path of the result,
     * which is outputDir/videoName. The directory is created if missing, and an existing file of
     * that name is replaced. The input file is left in place. Runs the whole compression on the
     * calling thread, so it must not be called on the main thread.
     *
     * @throws FileNotFoundException when the input file does not exist
     * @throws IOException when the directory cannot be made, the compression fails or returns no
     *                     file, or the result cannot be renamed
     */
    public String compressVideoNew(String inputFilePath, String outputDir, String videoName)
            throws IOException {
        File input = new File(inputFilePath);
        if (!input.isFile()) {
            throw new FileNotFoundException("No video at " + inputFilePath);
        }
        File dir = new File(outputDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + outputDir);
        }
        String compressedPath = SiliCompressor.with(context).compressVideo(inputFilePath, outputDir);
        if (compressedPath == null || !new File(compressedPath).isFile()) {
            throw new IOException("No compressed file for " + inputFilePath);
        }
        File compressed = new File(compressedPath);
        File target = new File(dir, videoName);
        if (compressed.getCanonicalPath().equals(target.getCanonicalPath())) {
            return target.getPath();
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("Cannot replace " + target.getPath());
        }
        if (!compressed.renameTo(target)) {
            throw new IOException("Cannot rename " + compressedPath + " to " + target.getPath());
        }
        return target.getPath();
    }
}
