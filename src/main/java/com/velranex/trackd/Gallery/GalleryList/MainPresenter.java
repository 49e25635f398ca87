/*
 * Fetches the gallery image list through GetServerImages and passes the outcome to a
 * PresenterUiUpdater, keeping the request apart from the view code.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.content.Context;

import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter {

    PresenterInterfaces.MainView mainview;


    /**
     * Sends params with the current time formatted by Global.mobtimeFormat5; a failure passes
     * status, headers and error body to apiFailed, and success passes the image list and the
     * per-site JSON arrays to updateUi.
     */
    public void getData(Context context, GetServerImages serverImages, JSONObject params, final PresenterInterfaces.PresenterUiUpdater updater) {
        serverImages.getImagesList(params, context, Global.getCurrTimeFormat(Global.mobtimeFormat5),new PresenterInterfaces.presenter() {
            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                updater.apiFailed(statusCode, headers, errorResponse);

            }

            @Override
            public void dataLoaded(ArrayList<imagesmodel> imgarrydt, HashMap<String, JSONArray> siteImagemap) {
                updater.updateUi(imgarrydt, siteImagemap);

            }
        });
    }
}
