package com.TrakdCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.velranex.trackd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap helpers of the camera module, also used by the screens that take pictures from the
 * gallery (CreateTicket, NewIssue, ChatsConversationPage) and by the annotation screen (quote).
 */
public class ImageUtility {

    private static final String TAG = "ImageUtility";

    private ImageUtility() {
    }

    /**
     * Decodes the image file at path, shrunk by the largest power of two that still leaves both
     * sides at least reqWidth x reqHeight, so a large photo is not decoded at full size. Returns
     * null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * For example a 4000x3000 photo asked for 1080x1080 gives 2 (2000x1500); 4 would go below
     * 1080 on the short side.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the encoded image (JPEG from the camera, PNG from quote) and returns it turned
     * clockwise by rotation degrees (0, 90, 180 or 270). The context is part of the callers'
     * signature and is not needed for the work. Returns null when the bytes do not decode.
     */
    public static Bitmap rotatePicture(Context context, int rotation, byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap as a JPEG into the app's pictures folder (the same folder and
     * "img_<yyyyMMddHHmmss>_<millis>.jpg" naming the other screens use, so the checklist clean-up
     * and the upload by file name treat it alike) and returns its file Uri; callers read
     * uri.getPath(). Returns null when the file cannot be written.
     */
    public static Uri savePicture(Context context, Bitmap bitmap) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Without external storage the app's own files folder is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, context.getString(R.string.storedpics_folder));
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Cannot create " + folder);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File file = new File(folder, "img_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Uri.fromFile(file);
    }
}
