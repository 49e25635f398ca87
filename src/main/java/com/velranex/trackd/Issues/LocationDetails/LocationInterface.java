package com.velranex.trackd.Issues.LocationDetails;

import com.velranex.trackd.DataModels.locationhistorymodel;

import java.util.List;

/**
 * Holds the callback type for loading a location's history, shared by getLocationHistory,
 * PresenterHistory and Location_Details.
 */
public interface LocationInterface {

    /**
     * Receives one page of a location's history.
     */
    interface Dataloaded {

        /**
         * Gets the loaded entries and the paging ids. An issues page puts its next id in lastId
         * ("nil" when there are no more) and a reports page puts it in nextId; the other one is
         * "". May be called on a background thread.
         */
        void onSuccess(List<locationhistorymodel> list, String lastId, String nextId);

        /**
         * Called when a page could not be loaded: a failed request or a status other than "1".
         */
        void onFailure();
    }
}
