package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the site's schedules and schedules their notifications. It then queues one row for each
 * reference image named in the report types those schedules use.
 */
public class ScheduleSettingServiceJobIntent extends JobIntentService {
    static final int JOB_ID = 7861;
    Global global;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ScheduleSettingServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        global = new Global(this);
        JSONArray jsonArray = global.trakdDB.getschedulesJsonAry(global.getSiteId());
        global.scheduleNotification(jsonArray);

        if (!(jsonArray == null)){
            // An exception in one schedule skips only that schedule's images. Rows already
            // inserted stay.
            try {
                if (jsonArray.length() > 0){
                    // Existing reference image files are cleared only when at least one schedule
                    // exists. A null or empty list leaves them untouched.
                    global.trakdDB.DeleteRefImageFiles();
                    for (int i = 0;i < jsonArray.length();i++) {
                        try {
                        JSONObject schObj = new JSONObject();
                        schObj = jsonArray.getJSONObject(i);

                        String reftypeid = "" + schObj.optString("reportTypeId");
                        HashMap<String, String> reportTypeGroup = global.trakdDB.getreporttype(reftypeid);
                        // customValues holds a JSON array string. Any element whose text mentions
                        // "refImage" is checked for an image URL.
                        JSONArray jsonArr = new JSONArray(reportTypeGroup.get("customValues"));
                        if(jsonArr.length() > 0) {
                            for (int k = 0; k < jsonArr.length(); k++) {
                                JSONObject schObj1 = new JSONObject();
                                schObj1 = jsonArr.optJSONObject(k);
                                if (schObj1.toString().contains("refImage")) {
                                    Log.i("Refimageurl", schObj1.optString("refImage"));
                                    if (schObj1.optString("refImage") != null && schObj1.optString("refImage").length() > 0 ) {
                                        ArrayList<HashMap<String, String>> refImagelist = new ArrayList<HashMap<String, String>>();
                                        // A URL already stored is skipped, so each URL gets at
                                        // most one row. New rows start with file "nil" so that the
                                        // download job picks them up.
                                        if (global.trakdDB.getRefImageByUrl(schObj1.optString("refImage")).size() == 0) {
                                            HashMap<String, String> travelExp = new HashMap<String, String>();
                                            travelExp.put("url", schObj1.getString("refImage"));
                                            travelExp.put("file", "nil");
                                            global.trakdDB.insertRefImage(travelExp);
                                        }
                                    }

                                }
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Triggered once per schedule, after that schedule's images have been
                        // queued.
                        global.StartDownLoadImageServiceAccordingly(this);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
