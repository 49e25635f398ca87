/*
 * Downloads reference images for the database rows returned by getRefImage("nil"), saves each one
 * as a JPEG in the app's external pictures folder, and records the saved file's URI against its
 * URL. onHandleIntent calls the AsyncTask body directly, so the downloads run one after another on
 * the service thread. Each URL is fetched, decoded to a bitmap, written by savePicture and passed
 * to the media scanner. A failed download or save skips the database update for that URL.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadImageService extends IntentService {
    String ImgUrl;
    Global global;

    public DownloadImageService() {
        super("DownloadImageService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        global = new Global(this.getApplicationContext());

        downloadRefImages();
    }


    public void downloadRefImages() {

        try {
            // The download runs on this service's worker thread, so onHandleIntent returns after the
            // images are fetched.
            new DownloadImages().doInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public Uri savePicture(Bitmap ImageFile, String filePath) {

        Uri mUri = null;

        try {


            // Images go in a subfolder named by the refPics string resource; if it is missing and
            // mkdirs fails, success is false and null is returned.
            File f1 = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.refPics));


            boolean success = true;
            if (!f1.exists()) {
                success = f1.mkdirs();

            }

            // The file name is the sixth path segment of the image URL
            String splittedText[] = filePath.split("/");

            if (success) {
                File f2 = new File(f1.getPath() + File.separator + splittedText[5]);

                FileOutputStream out = null;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as JPEG at quality 100 whatever its source format.
                    // A null bitmap from a failed decode throws here, before any file is created,
                    // and the method returns null.
                    ImageFile.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    out = new FileOutputStream(f2);
                    out.write(bytes.toByteArray());
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }


                // Asks the media scanner to index the new file; the same file URI is the return
                // value.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mUri = Uri.fromFile(f2);

                scanIntent.setData(mUri);
                sendBroadcast(scanIntent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mUri;

    }

    private class DownloadImages extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Each row's url entry is downloaded in turn.
            ArrayList<HashMap<String, String>> downloadingImages = Global.trakdDB.getRefImage("nil");

            for (HashMap<String, String> m : downloadingImages) {
                if (downloadingImages.size() != 0) {
                    DownloadImageBitmap(m.get("url"));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }

        /**
         * A network error leaves bmImg null, but the finally block still calls savePicture, which
         * then returns null. So updateFile runs only for images that were decoded and written.
         */
        private void DownloadImageBitmap(String url) {
            Bitmap bmImg = null;
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                URL aURL = new URL(url);
                conn = (HttpURLConnection) aURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                in = new BufferedInputStream((conn.getInputStream()));
                bmImg = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                    Uri fileUri = savePicture(bmImg, url);
                    Log.e("Image url", url);

                    Log.e("file uri", fileUri + "");
                    if (fileUri != null) {
                        Global.trakdDB.updateFile(url, fileUri + "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
