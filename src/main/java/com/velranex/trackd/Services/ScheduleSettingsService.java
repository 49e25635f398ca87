/*
 * Runs on the IntentService worker thread. It loads the schedules for the current site from
 * Global.trakdDB and hands them to global.scheduleNotification. For each schedule it then reads
 * the report type's customValues array and records every non-empty refImage URL that is not
 * already in the reference image table. Existing reference image files are deleted before that
 * loop, and the image download service is started once per schedule.
 */
package com.velranex.trackd.Services;

import android.app.IntentService;
import android.content.Intent;

import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleSettingsService extends IntentService {
    Global global;

    public ScheduleSettingsService() {
        super("SettingsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fresh Global is built from the application context on every intent.
        global = new Global(getApplicationContext());
        JSONArray jAry = Global.trakdDB.getschedulesJsonAry(global.getSiteId());
        // This call happens before the null check, so it receives the array exactly as the
        // database returned it, including null.
        global.scheduleNotification(jAry);
        if(jAry != null) {
            try {
                if (jAry.length() > 0) {
                    // Runs only when at least one schedule exists; an empty array leaves the
                    // existing reference image files in place.
                    Global.trakdDB.DeleteRefImageFiles();
                    for (int i = 0; i < jAry.length(); i++) {
                        try {
                        JSONObject obj = new JSONObject();
                        obj = jAry.getJSONObject(i);
                        HashMap<String, String> map = Global.trakdDB.getreporttype(obj.optString("reportTypeId"));
                        // customValues must hold JSON array text. A parse failure skips only
                        // this schedule's reference images.
                        JSONArray jAry1 = new JSONArray(map.get("customValues"));
                        if (jAry1.length() > 0) {
                            for (int j = 0; j < jAry1.length(); j++) {
                                JSONObject obj1 = new JSONObject();
                                obj1 = jAry1.optJSONObject(j);
                                // optJSONObject gives null for a non-object entry, and the
                                // resulting exception is caught below, which skips the rest of
                                // that schedule's entries. optString returns "" rather than null
                                // for a missing key, so the length check is what filters out empty
                                // URLs.
                                if (obj1.toString().contains("refImage")) {
                                        if(obj1.optString("refImage")!= null && obj1.optString("refImage").length()>0) {
                                            ArrayList<HashMap<String, String>> refimageArr = new ArrayList<>();
                                            refimageArr = Global.trakdDB.getRefImageByUrl(obj1.optString("refImage"));
                                            // Insertion is keyed by URL, so a refImage that
                                            // appears in several schedules is inserted only once.
                                            if (refimageArr.size() == 0) {
                                                HashMap<String, String> imagemap = new HashMap<>();
                                                imagemap.put("url", obj1.getString("refImage"));
                                                // The row starts with file "nil"; nothing in this
                                                // service sets a real path.
                                                imagemap.put("file", "nil");
                                                Global.trakdDB.insertRefImage(imagemap);
                                            }
                                        }
                                }
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits inside the loop after the inner try, so it runs once per schedule
                        // even when that schedule failed: for example, three schedules give three
                        // calls.
                        Global.StartDownLoadImageServiceAccordingly(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
