package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.VideoCompressor.SiliCompressornew;

import java.io.File;
import java.util.ArrayList;

/**
 * Compresses each video listed as uncompressed, reading from media/ucvideos and writing to
 * media/videos, then starts the sync service.
 */
public class VideoCompresseionService extends JobIntentService {

    static final int JOB_ID = 1020;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        compressVideo();
        // Sync starts after all videos are tried, whatever happened to each one.
        Global.StartServiceAccordingly(this);
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VideoCompresseionService.class, JOB_ID, work);
    }

    private void compressVideo(){
        ArrayList<String> unCompressedFolderPaths = new ArrayList<String>();
        // trakdDB is reached through the class, so this job creates no Global instance.
        unCompressedFolderPaths = Global.trakdDB.getUnCompressedVideoMedia();
        String mediaPaths = null;

        //Media Folder
        File mediaStorageDir = null;
        mediaStorageDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.getPackageName()+ "/media/ucvideos");

        //Compressed Media Folder
        mediaPaths = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.getPackageName()+ "/media/videos";
        File mediaStorageDirCompressed = new File(mediaPaths);
        if (!mediaStorageDirCompressed.exists() && !mediaStorageDirCompressed.mkdirs()){
        }
        else {
            mediaStorageDirCompressed.mkdirs();
        }

        //select single item from the arraylist
        for (int k = 0; k < unCompressedFolderPaths.size(); k++){
            String selectedVideoPath = unCompressedFolderPaths.get(k);
            String[] compressedSingleVideoPath = new String[1];
            // Only the file name is kept from the stored path, and input is always read from
            // ucvideos. For example, "/x/y/clip.mp4" gives "clip.mp4".
            String videoName = selectedVideoPath.substring(selectedVideoPath.lastIndexOf("/") + 1);
            String inputFilePath = mediaStorageDir.getPath() + "/" + videoName;

            try {
                Log.i("Videocompress","Started");
                compressedSingleVideoPath[0] = SiliCompressornew.with(this)
                        .compressVideoNew(inputFilePath, mediaStorageDirCompressed.getPath(), videoName);
                Log.i("Videocompress",compressedSingleVideoPath[0]);

                // The row is matched by the compressed file's name and given its full path.
                Global.trakdDB.updateVideoCompressed(compressedSingleVideoPath[0]
                                .substring(compressedSingleVideoPath[0]
                                        .lastIndexOf("/") + 1)
                        , compressedSingleVideoPath[0]);
            } catch (Exception e) {
                // A failure on one video is logged, and the loop moves on to the next.
                Log.i("Videocompress","Exception");
                e.printStackTrace();
            }
        }
    }

}
