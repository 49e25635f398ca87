package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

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

/**
 * Downloads every reference image whose stored file is still "nil", saves it as a picture and
 * records the saved file's URI against its URL.
 */
public class DownloadImageServiceJobIntent extends JobIntentService {

    static final int JOB_ID = 7786;
    Global global;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DownloadImageServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Global is rebuilt for each piece of work, and the download task reads trakdDB from it,
        // so it must be set before downloadRefImages runs.
        global = new Global(getApplicationContext());
        downloadRefImages();
    }

    public void downloadRefImages(){

        try {

            // get() waits for the task started by execute(), so onHandleWork finishes only after
            // the downloads do.
            new DownloadImages().execute().get();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DownloadImages extends AsyncTask<String, Void, String> {

        /**
         * Fetches one image and passes the result to savePicture. A failed fetch leaves bitmap
         * null. The database row changes only when a file URI comes back.
         */
        private void DownloadImageBitmap(String imgUrl){

            InputStream in = null;
            Bitmap bitmap = null;
            HttpURLConnection conn = null;

            try {
                URL url = new URL(imgUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                in = new BufferedInputStream(conn.getInputStream());
                bitmap = BitmapFactory.decodeStream(in);


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {

                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (in != null){
                        in.close();
                    }
                    // The picture is saved only when the download succeeded (bitmap is not null)
                    Uri fileUri = bitmap != null ? savePicture(bitmap, imgUrl) : null;
                    Log.e("Image url", imgUrl);
                    Log.e("file uri", fileUri + "");

                    if (fileUri != null) {
                        global.trakdDB.updateFile(imgUrl, fileUri + "");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // "nil" in the file column marks images not yet downloaded; the schedule job inserts
            // new rows with that value.
            ArrayList<HashMap<String, String>> images = global.trakdDB.getRefImage("nil");
            for (HashMap<String, String> map : images) {
                if (images.size() != 0)
                    DownloadImageBitmap(map.get("url"));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

    public Uri savePicture(Bitmap img, String url) {
        File dir = null;
        File file = null;
        Uri fileUri = null;

        try {
            File filepath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir = new File(filepath, getString(R.string.refPics));
            // Continues only if the folder exists or can be created; otherwise it returns null and
            // no row is updated.
            if (dir.exists() || dir.mkdirs()) {

                String[] file_name = url.split("/");

                file = new File(dir.getPath() + File.separator + file_name[5]);

                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bitmapdata);
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // Reached only when the write above succeeded, so the URI is returned only for a
                // written file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                fileUri = Uri.fromFile(file);
                mediaScanIntent.setData(fileUri);
                this.sendBroadcast(mediaScanIntent);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

}
