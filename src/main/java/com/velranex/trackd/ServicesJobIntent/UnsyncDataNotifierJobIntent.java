package com.velranex.trackd.ServicesJobIntent;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * Its work handler does nothing, and no job ID or enqueue helper is declared here.
 */
public class UnsyncDataNotifierJobIntent extends JobIntentService {


    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }
}
