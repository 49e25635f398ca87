package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velranex.trackd.Services.SyncService;

/**
 * The API 26+ form of SyncService: uploads the offline queues through the same
 * {@link SyncService#syncAll(Context)}, on the job's worker thread. Enqueued by
 * JobIntentServiceReceiver when the repeating sync alarm fires.
 */
public class SyncServiceJobIntent extends JobIntentService {

    static final int JOB_ID = 1990;

    /** JobIntentService needs the same job ID for this class on every enqueue. */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SyncService.syncAll(this);
    }
}
