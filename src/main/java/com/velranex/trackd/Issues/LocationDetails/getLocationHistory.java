/*
 * Fetches a location's history from the server and turns it into locationhistorymodel rows for the
 * caller's Dataloaded callback. getHistoryList posts the JSON request, and a reply with status "1"
 * goes to makeDatalist, which moves to a new thread and, based on the stored historyfilter
 * preference, builds either the issue list or the report list. Both builders replace the shared
 * historylist field, fill it with one model per array entry and report it with a paging id, or
 * "nil" when the array is empty. Any other status and any request failure reach onFailure instead.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.content.Context;
import android.util.Log;

import com.velranex.trackd.DataModels.locationhistorymodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class getLocationHistory {
   /**
    * Rebuilt by each Process call; the list handed to onSuccess is this field's value at that
    * moment.
    */
   List<locationhistorymodel> historylist;
    public void getHistoryList(JSONObject j, Context context, final LocationInterface.Dataloaded callbacks){
        Log.i("historyparams", "" + j);
        AsyncRequestHandler.getInstance().makeRequest(j, Global.formatLink(Global.locationhistory), context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String status = response.optString("status");
                if (status != null) {
                    // Status "1" builds the list; any other status is reported as a failure.
                    if (status.equals("1")) {
                        makeDatalist(response, callbacks);
                    } else {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // Request failures carry no list, so they are reported the same way as a status
                // other than "1".
                callbacks.onFailure();
            }
        });

    }

    void makeDatalist(final JSONObject response, final LocationInterface.Dataloaded callbacks){

        // Parsing runs on a new thread, so onSuccess is called on that thread rather than the one
        // that received the response.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONArray issuearr = new JSONArray();
                JSONArray reportarr =  new JSONArray();
                // optJSONArray returns null when the key is missing or not an array, replacing the
                // empty arrays created above.
                issuearr = response.optJSONArray("issuesFound");
                reportarr = response.optJSONArray("reportsFound");


// The preference defaults to 1, and any value other than 0 selects reports, not only 1.
if(Global.loginPref.getInt("historyfilter",1) == 0){  //if 0 => issue History is displayed
    ProcessIssues(issuearr,callbacks);

}else{ //if 1 => report History will be displayed
    ProcessReports(reportarr,callbacks);
}




            }
        }).start();
    }


    private void ProcessIssues(JSONArray arr, LocationInterface.Dataloaded callback){

        // A fresh list per call, so a list already passed to a callback is not changed by a later
        // call.
        historylist = new ArrayList<>();
        String nextid = "";

        // An empty array gives the paging id "nil"; otherwise the loop sets it to the _id of the
        // last issue in server order.
        if(arr.length() == 0){
            nextid = "nil";
        }

        for (int i=0;i<arr.length();i++){
            locationhistorymodel item = new locationhistorymodel();
            item.setId(arr.optJSONObject(i).optString("_id"));
            JSONArray values = arr.optJSONObject(i).optJSONArray("customValues");
            // The issue title is the value of the first customValues entry.
            item.setTitlename(values.optJSONObject(0).optString("value"));
            // The same server time string, read in svtimeFormat1, gives the sort key in
            // milliseconds and two display strings in mobtimeFormat13 and mobtimeFormat2.
            item.setTimeinmillis(Long.parseLong(Global.getTimeinMilliseconds(arr.optJSONObject(i).optString("time"), Global.svtimeFormat1)));
            item.setFormattedtime(Global.convertTimeFormat(arr.optJSONObject(i).optString("time"),Global.svtimeFormat1,Global.mobtimeFormat13));
            item.setTimetwo(Global.convertTimeFormat(arr.optJSONObject(i).optString("time"),Global.svtimeFormat1,Global.mobtimeFormat2));
            item.setType(0);
            item.setRefid(arr.optJSONObject(i).optString("issueRefId"));
            historylist.add(item);
            if(i == arr.length()-1){
                nextid = arr.optJSONObject(i).optString("_id");
            }
        }
        // Issues keep server order, and their paging id goes in the lastId slot with an empty
        // nextId.
        callback.onSuccess(historylist, nextid, "");
    }


    private void ProcessReports(JSONArray arr, LocationInterface.Dataloaded callback){

        historylist = new ArrayList<>();
        String nextid = "";

        for (int i=0;i<arr.length();i++) {
            locationhistorymodel item = new locationhistorymodel();

            item.setId(arr.optJSONObject(i).optString("_id"));
            try {
                // The report title comes from the local schedule record for its scheduleId; if the
                // lookup gives null, get throws NullPointerException and the title falls back to
                // "No name".
                HashMap<String, String> schedulerow1 = Global.trakdDB.getScheduleInfo(arr.optJSONObject(i).optString("scheduleId"));
                item.setTitlename(schedulerow1.get("schedulename"));

            } catch (NullPointerException e) {
                item.setTitlename("No name");
            }
            item.setTimeinmillis(Long.parseLong(Global.getTimeinMilliseconds(arr.optJSONObject(i).optString("time"), Global.svtimeFormat1)));
            item.setFormattedtime(Global.convertTimeFormat(arr.optJSONObject(i).optString("time"),Global.svtimeFormat1,Global.mobtimeFormat13));
            item.setTimetwo(Global.convertTimeFormat(arr.optJSONObject(i).optString("time"),Global.svtimeFormat1,Global.mobtimeFormat2));
            item.setType(1);
            item.setRefid(arr.optJSONObject(i).optString("reportRefId"));
             historylist.add(item);
            // nextid is taken before sorting, so it is the last report in server order: for times
            // 100, 300, 200 the list sorts to 300, 200, 100 but nextid is the _id of the 200
            // report.
            if(i == arr.length()-1){
                nextid = arr.optJSONObject(i).optString("_id");
            }
        }

        Collections.sort(historylist, new Comparator<locationhistorymodel>() {
            @Override
            public int compare(locationhistorymodel lhs, locationhistorymodel rhs) {
                // Comparing rhs to lhs puts the newest report first.
                return rhs.getTimeinmillis().compareTo(lhs.getTimeinmillis());
            }
        });

        if (arr.length() == 0){
            nextid = "nil";
        }
        // Unlike issues, the report paging id is passed as nextId with an empty lastId.
        callback.onSuccess(historylist,"",nextid);
    }
}
