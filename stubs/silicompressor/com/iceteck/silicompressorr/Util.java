/*
 * Stand-in for the SiliCompressor library (com.iceteck.silicompressorr), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Helpers from the compressor library that the app calls directly. */
public class Util {

    private Util() {
    }

    /**
     * A readable file-system path for a picked Uri. A file:// Uri gives its path; a content://
     * Uri gives the media store's file path when that file can be read, and otherwise a copy of
     * the content in the app's cache folder (callers read, copy and may delete the file at the
     * path, so it must be a real file).
     *
     * @return the path, or null when the Uri cannot be read
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn >= 0 && cursor.getString(dataColumn) != null) {
                    File file = new File(cursor.getString(dataColumn));
                    if (file.canRead()) {
                        return file.getPath();
                    }
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (RuntimeException e) {
            // Some providers refuse queries; the content can still be copied below.
        }
        return copyToCache(context, uri, name);
    }

    /** Copies the Uri's content into cache/picked/ and returns the copy's path, or null. */
    private static String copyToCache(Context context, Uri uri, String name) {
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String safeName = name == null || name.isEmpty()
                ? "file_" + System.currentTimeMillis()
                : name.replace('/', '_');
        File target = new File(dir, System.currentTimeMillis() + "_" + safeName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target.getPath();
        } catch (IOException | RuntimeException e) {
            target.delete();
            return null;
        }
    }
}
