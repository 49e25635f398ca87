package com.velranex.trackd.Gallery.GalleryList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

/**
 * The callback types that link the gallery's three layers: GetServerImages reports to the
 * presenter, and MainPresenter passes the results on to the screen through PresenterUiUpdater.
 */
public interface PresenterInterfaces {

    /**
     * The gallery screen as seen by MainPresenter. It has no methods yet; MainPresenter only
     * holds a field of this type.
     */
    interface MainView {
    }

    /**
     * Implemented by the screen to receive the loaded gallery.
     */
    interface PresenterUiUpdater {

        /**
         * Gets the rows to show (each holding up to three images) and the images grouped by
         * key. GetServerImages calls it on a background thread, so UI work must be posted to the
         * main thread.
         */
        void updateUi(ArrayList<imagesmodel> images, HashMap<String, JSONArray> imagesMap);

        /**
         * Gets the status, headers and error body of a failed gallery request.
         */
        void apiFailed(int statusCode, Header[] headers, JSONObject errorResponse);
    }

    /**
     * Implemented by MainPresenter to receive the results of GetServerImages.
     */
    interface presenter {

        /**
         * Called on a background thread with the built rows and the grouped images; an empty or
         * unsuccessful answer arrives as empty collections.
         */
        void dataLoaded(ArrayList<imagesmodel> images, HashMap<String, JSONArray> imagesMap);

        /**
         * Gets the status, headers and error body of a failed request.
         */
        void onFailure(int statusCode, Header[] headers, JSONObject errorResponse);
    }
}
