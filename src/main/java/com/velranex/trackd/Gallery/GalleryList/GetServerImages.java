/*
 * Fetches gallery data from the server and reshapes it into row models for a list, then hands the
 * result to a presenter callback. getImagesList posts the request. A success with status "1" and a
 * non-empty images array passes the response on, any other success passes an empty images array,
 * and a failure goes straight to callbacks.onFailure. makeDatalist builds the rows on a new thread
 * and calls dataLoaded from that thread, not from the caller's thread.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.content.Context;
import android.util.Log;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerImages {

    ArrayList<imagesmodel> gallerylist;
    HashMap<String,JSONArray> imagesmap;

    public void getImagesList(JSONObject obj,Context ctx,String link, final  PresenterInterfaces.presenter callbacks) {
        AsyncRequestHandler.getInstance().makeRequest(obj, Global.formatLink(Global.getgalleryImages), ctx, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                String suc = response.optString("status");
                // Example: a status of "0" or a status of "1" with an empty images array both go
                // to makeDatalist with an empty images array, so the presenter still gets
                // dataLoaded with an empty list rather than a failure.
                if (suc == null || !suc.equals("1") || (suc.equals("1") && response.optJSONArray("images").length()<=0)) {
                    try {
                        makeDatalist(new JSONObject().put("images", new JSONArray()), callbacks);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                } else {
                    makeDatalist(response, callbacks);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                callbacks.onFailure(statusCode, headers, response);
            }
        });
    }


    /**
     * Each group in response.images becomes one model or several row models in gallerylist. Its
     * inner images array is also stored in imagesmap under the group's customFieldId, so when two
     * groups share an id, only the later group's images are kept. gallerylist is replaced on the
     * calling thread before the worker starts.
     */
    void makeDatalist(final JSONObject response, final  PresenterInterfaces.presenter callbacks) {
        gallerylist = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("checkpoint","inthread");
                imagesmap = new HashMap<>();
                for (int i = 0; i < response.optJSONArray("images").length(); i++) {
                    JSONObject obj = response.optJSONArray("images").optJSONObject(i);
                    imagesmodel model = new imagesmodel();
                    new Random().nextInt(99999 + i);
                    model.setName(obj.optString("name"));
                    model.setCustomFieldId(obj.optString("customFieldId"));
                    model.setReportTypeId(obj.optString("reportTypeId"));
                    model.setId(i);
                    model.setMediatype(obj.optString("type"));
                    imagesmap.put(obj.optString("customFieldId"),obj.optJSONArray("images"));
                    // A group of one to three images fits in a single row; row number 0 and
                    // prevrow false mark it as unsplit.
                    if (obj.optJSONArray("images").length() > 0 && obj.optJSONArray("images").length()<=3) {
                        model.setImagesary(obj.optJSONArray("images"));
                        model.setRowNumber(0);
                        model.setPrevrow(false);
                        // Only the final group's entry gets hideheader true.
                        if ((i + 1) == response.optJSONArray("images").length()) {
                            model.setHideheader(true);
                        } else {
                            model.setHideheader(false);
                        }
                        gallerylist.add(model);
                    }else {
                        // split the images into rows of three
                        int rows = (int) Math.ceil((float)obj.optJSONArray("images").length() / 3.0f);
                        int imgcount = 0;
                        int rownum = 0;
                        for (int m = 0; m < rows; m++) {
                            imagesmodel rowModel = new imagesmodel();
                            rowModel.setId(i);
                            rowModel.setName(obj.optString("name"));
                            rowModel.setCustomFieldId(obj.optString("customFieldId"));
                            rowModel.setReportTypeId(obj.optString("reportTypeId"));
                            rowModel.setMediatype(obj.optString("type"));
                            // Only the last row of the last group hides its header, which matches
                            // the single-row rule above.
                            if((i+1)==response.optJSONArray("images").length() && (m+1)==rows){
                                rowModel.setHideheader(true);

                            }else {
                                rowModel.setHideheader(false);

                            }
                            JSONArray inneracy = new JSONArray();
                            inneracy.put(obj.optJSONArray("images").optJSONObject(imgcount));
                            try {
                                // optJSONObject returns null past the end of the array, so the
                                // last row holds only the leftovers: with 7 images the rows hold
                                // indexes 0–2, 3–5 and 6.
                                if (obj.optJSONArray("images").optJSONObject(imgcount + 1) != null) {
                                    inneracy.put(obj.optJSONArray("images").optJSONObject(imgcount + 1));
                                }
                                if (obj.optJSONArray("images").optJSONObject(imgcount + 2) != null) {
                                    inneracy.put(obj.optJSONArray("images").optJSONObject(imgcount + 2));
                                }
                                rowModel.setImagesary(inneracy);
                                // Split rows are flagged prevrow true and numbered from 0 within
                                // their group, while id stays the group index i that all of the
                                // group's rows share.
                                rowModel.setPrevrow(true);
                                rowModel.setRowNumber(rownum);
                                gallerylist.add(rowModel);
                                imgcount = imgcount + 3;
                                rownum++;
                            } catch (Exception e) {
                                model.setImagesary(inneracy);
                                gallerylist.add(rowModel);
                            }
                        }
                    }
                }
                // Called once, after all groups are processed, on the worker thread that built the
                // list.
                callbacks.dataLoaded(gallerylist,imagesmap);
            }
        }).start();
    }
}
