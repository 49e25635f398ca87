package com.velranex.trackd.Messaging;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens a message attachment by its file name: if a DownloadManager id is already stored for that
 * name in "AttachmentPref", it opens that download, otherwise it enqueues a new one.
 */
public class FileOpener {

    DownloadManager downloadManager;

    String url;
    String fileName;

    private Uri Download_Uri;
    ArrayList<Long> list = new ArrayList<>();
    SharedPreferences sharedpreferences;
    String appName;
    private long refid;
    Context mcontext;

    public FileOpener(Context context, String appName){
        sharedpreferences = context.getSharedPreferences("AttachmentPref",
                Context.MODE_PRIVATE);
        mcontext = context;
        this.appName = appName;
    }

    public void processUrl(String message_url){
        list.clear();
        url = message_url;

        if (message_url.contains("/")) {
            // The file name keeps its leading slash, so "x/y/report.pdf" becomes "/report.pdf".
            // The preference key is then "message_/report.pdf". With no slash in the URL, fileName
            // keeps whatever the previous call set.
            fileName = message_url.substring(message_url.lastIndexOf("/"));
        }

        // -1 means no download id has been stored for this file yet
        Long downloadreference = sharedpreferences.getLong("message_" + fileName, -1l);
        if (downloadreference != -1) {
            openDownloadedAttachment(mcontext, downloadreference);
        } else {
            downloadFile();
        }

    }

    /**
     * If no row has this id (for example the download was removed), the file is downloaded again.
     * If a row exists but is not successful or has no local URI, nothing opens. The cursor is
     * closed on both paths.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        } else {
            downloadFile();
        }
        cursor.close();
    }


    public void downloadFile() {

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Filter types of network that will be used to download the file.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        // Restrict the types of networks over which this download may proceed.
        request.setAllowedOverRoaming(false);
        // Set whether this download may proceed over a roaming connection.
        String mineType = getMimeType(uri.toString());
        request.setMimeType(mineType);
        // Set the MIME type of the file being downloaded.
        request.setTitle("Pazo");
        // Set the title of this download, to be displayed in notifications (if enabled).
        request.setDescription("Downloading " + fileName);
        // Set a description of this download, to be displayed in notifications (if enabled)
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        // if you want to be available from media scanner
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Because fileName starts with "/", the file is saved as "<appName>/<name>" under the
        // public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + fileName);
        // enqueue puts the download request in the queue.
        downloadManager = (DownloadManager) mcontext.getSystemService(Context.DOWNLOAD_SERVICE);
        refid = downloadManager.enqueue(request);
    }

    private void openDownloadedAttachment(final Context context, final Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                Uri contentUri = FileProvider.getUriForFile(mcontext, "com.velranex.workouts", file);
                loadIntent(contentUri, attachmentMimeType);
            } else {
                loadIntent(attachmentUri, attachmentMimeType);
            }
        }
    }

    public void loadIntent(Uri contentUri, String attachmentMimeType) {
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(contentUri, attachmentMimeType);
        // setFlags replaces all flags, leaving only read permission on the URI for the viewing
        // app.
        openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mcontext.startActivity(openAttachmentIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mcontext, "Unable to open the file", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns null when the extension is missing or unknown. For example, ".../report.pdf" gives
     * "pdf" and then "application/pdf".
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
