/*
 * Passes a location-history request to the given getLocationHistory and relays its list, paging
 * ids and failures unchanged to the caller's Dataloaded callback.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.content.Context;

import com.velranex.trackd.DataModels.locationhistorymodel;

import java.util.List;

import org.json.JSONObject;

public class PresenterHistory {
    /**
     * Success and failure are both passed on to updater.
     */
    public void getData(Context context, getLocationHistory LH, JSONObject j,final LocationInterface.Dataloaded updater){
        // Results reach updater on whatever thread getLocationHistory calls back on, which for a
        // successful list is its worker thread.
        LH.getHistoryList(j, context, new LocationInterface.Dataloaded() {
            @Override
            public void onSuccess(List<locationhistorymodel> list, String lastId, String nextId) {
                updater.onSuccess(list, lastId, nextId);
            }

            @Override
            public void onFailure() {
                updater.onFailure();
            }
        });

    }
}
