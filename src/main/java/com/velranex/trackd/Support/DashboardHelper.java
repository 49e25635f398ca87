/*
 * Fetches dashboard figures for the current site and stores them as strings in Global.appPref,
 * under keys that start with the site id. saveDashboardData sends two requests through
 * SyncRequestHandler, one for issue counts and one for the reports submitted in the current
 * period, and a 401 reply to either calls global.deleteAllRecords. The reports reply is passed to
 * processReportsThread, which reads the site's schedules from Global.trakdDB on a new thread. When
 * the schedule list it builds is non-empty, that list replaces Utills.processedScheduleListToday
 * and processDashbaordScheduleCounts tallies it. That method writes the missed, pending, reviewed
 * and submitted counts and then sends a broadcast.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.Interface.RequestListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardHelper {
    /**
     * Reloaded from the local database on the worker thread each time processReportsThread runs.
     */
    private ArrayList<HashMap<String, String>> offlineRepDataList;
    private ArrayList<HashMap<String, String>> onlineRepDataList;
    Context context;
    Global global;

    /**
     * The Global created here supplies the site id and API key that every request and preference
     * key in this class uses.
     */
    public DashboardHelper(Context context) {
        this.context = context;
        global = new Global(context);
    }

    /**
     * The two requests are independent of each other, and each callback stores only its own
     * results.
     */
    public void saveDashboardData() {
        saveIssueData();
        saveChecklistScheduleData();
    }

    public void saveIssueData() {
        // The body carries siteId and apiKey; if a put throws, the trace is printed and the
        // request goes out with the keys already set.
        JSONObject getPostParams = new JSONObject();
        try {
            getPostParams.put("siteId", global.getSiteId());
            getPostParams.put("apiKey", global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SyncRequestHandler.getInstance().makeRequest(getPostParams, Global.formatLink(Global.newDashboardApi), this.context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String status = response.optString("status");
                // optString returns "" for a missing field, so the null check never applies;
                // matches("1") needs the whole status to be exactly "1", otherwise nothing is
                // stored.
                if (status != null && status.matches("1")) {
                    // Keys are the site id followed by a fixed name, so site "12" gives
                    // "12overDueCount"; a missing field is stored as "". Each count is committed
                    // as a separate write.
                    Global.appPref.edit().putString(global.getSiteId() + "overDueCount", response.optString("overDue")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "dueTodayCount", response.optString("dueToday")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "dueTomCount", response.optString("dueTomo")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "pendingClosureCount", response.optString("pendingClosure")).commit();
                    Global.appPref.edit().putString(global.getSiteId() + "raisedTodayCount", response.optString("raisedToday")).commit();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {

                // Only a 401 status triggers any action here; other failures are ignored, and an
                // exception from deleteAllRecords is printed.
                if (statusCode == 401) {

                    try {
                        global.deleteAllRecords(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void saveChecklistScheduleData() {
        JSONObject getPostParams = new JSONObject();
        try {
            getPostParams.put("siteId", global.getSiteId());
            getPostParams.put("apiKey", global.getApikey());
            // fromDate and toDate are both the current time in mobtimeFormat5, so the request
            // covers a single value of that format.
            getPostParams.put("fromDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
            getPostParams.put("toDate", Global.getCurrTimeFormat(Global.mobtimeFormat5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SyncRequestHandler.getInstance().makeRequest(getPostParams, Global.formatLink(Global.newgetReports), context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String status = response.optString("status");
                if (status != null && status.matches("1")) {

                    JSONArray reportsArr = null;

                    if (response.optJSONArray("reports") != null && response.optJSONArray("reports").length() > 0) {
                        reportsArr = response.optJSONArray("reports");

                        // The key ends with the current time in mobtimeFormat5, so there is one
                        // entry per formatted value; the stored value is the reports array's JSON
                        // text.
                        Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + reportsArr).commit();


                    } else {
                        // When reports is missing or empty, "1" is stored in place of array text
                        // and processReportsThread receives null.
                        Global.appPref.edit().putString(global.getSiteId() + "reportSubmitted" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "1").commit();
                    }
                    processReportsThread(reportsArr);


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                if (statusCode == 401) {

                    try {
                        global.deleteAllRecords(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });


    }

    /**
     * Work runs on a new plain Thread, so the database reads and the later preference writes and
     * broadcast happen off the caller's thread.
     */
    protected void processReportsThread(JSONArray submittedreports) {
        final JSONArray submittedreportsArr = submittedreports;
        new Thread() {
            @Override
            public void run() {
                // A null or empty schedule list for the site skips all further processing.
                JSONArray schedulesArray = Global.trakdDB.getschedulesJsonAry(global.getSiteId());
                offlineRepDataList = new ArrayList<>();
                offlineRepDataList = Global.trakdDB.getreportDataOffline();
                onlineRepDataList = new ArrayList<>();
                onlineRepDataList = Global.trakdDB.getreportDataOnline();
                if (schedulesArray != null && schedulesArray.length() > 0) {

                    if (submittedreportsArr != null && submittedreportsArr.length() > 0) {

                        int repsSubmittedTodayCount = submittedreportsArr.length();
                    }
                    int schlength = schedulesArray.length();
                    ArrayList<Schedule> scheduleArrayList = new ArrayList<>();
                    if (schedulesArray != null && schedulesArray.length() > 0) {


                        for (int i = 0; i < schedulesArray.length(); i++) {
                            JSONObject repObj = new JSONObject();
                            repObj = schedulesArray.optJSONObject(i);

                            JSONObject reportType = new JSONObject();
                            // Each schedule's reportTypeId is used to look up its report type
                            // object in the local database.
                            reportType = Global.trakdDB.getreportobj(repObj.optString("reportTypeId"));
                            if (reportType.optString("isDisabled") != null) {
                                reportType.optString("isDisabled").matches("false");
                            }
                        }

                    }
                    // Utills.processedScheduleListToday is replaced and the counts are recomputed
                    // only when at least one Schedule was collected.
                    if (scheduleArrayList.size() > 0) {
                        Utills.processedScheduleListToday = new ArrayList<>();
                        Utills.processedScheduleListToday = scheduleArrayList;
                        processDashbaordScheduleCounts(scheduleArrayList);
                    }

                }

            }
        }.start();
    }

    /**
     * For each schedule, walks its processed slots and their components and sorts each component
     * by its "type" string: "0" counts as missed, "1" as pending, and "2" as submitted. Slots
     * whose slotTime is "This Week" or empty add only their review totals. All four totals are
     * written even when they are zero.
     */
    public void processDashbaordScheduleCounts(ArrayList<Schedule> schedulesArray) {

        int missedCheckListCounts = 0;
        int pendingCheckListCounts = 0;
        Set<String> locCounts = new HashSet<String>();
        Set<String> lateLocCounts = new HashSet<String>();
        int reviewedChekListCounts = 0;
        int allscheduleCount = schedulesArray.size();
        long currTimeMill = Global.getCurrTimeinMillisecs();
        // One hour is 1 * 60 * 60 * 1000 = 3,600,000 ms on either side of the current time.
        Long startTimeMinusOneHour = currTimeMill - 1 * 60 * 60 * 1000;
        Long endTimePlusOneHour = currTimeMill + 1 * 60 * 60 * 1000;
        for (int i = 0; i < allscheduleCount; i++) {
            if (schedulesArray == null) {
                continue;
            }
            // A schedule with null or empty processed slots adds nothing to any count.
            if (schedulesArray.get(i).getProcessedSlots() == null || schedulesArray.get(i).getProcessedSlots().length() <= 0) {
                continue;
            }
            int processedslotLength = schedulesArray.get(i).getProcessedSlots().length();
            for (int j = 0; j < processedslotLength; j++) {
                JSONObject slorObj = schedulesArray.get(i).getProcessedSlots().optJSONObject(j);
                Log.i("slotObj", slorObj.optJSONArray("totalexpected") + "");
                if (slorObj.optJSONArray("totalexpected") != null && slorObj.optJSONArray("totalexpected").length() > 0) {
                    JSONArray totalExpArray = slorObj.optJSONArray("totalexpected");
                    JSONObject taskObj = new JSONObject();
                    for (int k = 0; k < totalExpArray.length(); k++) {
                        taskObj = totalExpArray.optJSONObject(k);
                        // The slot label must equal "Whole Day" exactly. The Schedule built for
                        // such a task takes its type id from the field spelled "reportypeId".
                        if (taskObj.optString("slotTimeStr").matches("Whole Day")) {

                            Schedule r = new Schedule();
                            r.setReportName(taskObj.optString("checklistName"));
                            r.setSchedulename(taskObj.optString("scheduleName"));
                            r.setScheduleId(taskObj.optString("scheduleId"));
                            r.setSlotId(taskObj.optString("slotId"));
                            r.setReportTypeId(taskObj.optString("reportypeId"));
                            // For schedules of type 2, tasks in slots labelled "This Week" skip
                            // the location check.
                            if (schedulesArray.get(i).getScheduleType() == 2) {

                                if (!slorObj.optString("slotTime").equals("This Week")) {
                                    if (taskObj.optJSONArray("locations") != null && taskObj.optJSONArray("locations").length() > 0) {

                                        int locCount = taskObj.optJSONArray("locations").length();
                                    }


                                }
                            } else {
                                if (taskObj.optJSONArray("locations") != null && taskObj.optJSONArray("locations").length() > 0) {

                                    int locCount = taskObj.optJSONArray("locations").length();

                                }

                            }

                        } else {
                            if (taskObj.optJSONArray("locations") != null && taskObj.optJSONArray("locations").length() > 0) {

                                int locCount = taskObj.optJSONArray("locations").length();
                            }
                        }
                    }
                }

                if (slorObj.optJSONArray("components") != null && slorObj.optJSONArray("components").length() > 0) {
                    int rLen = slorObj.optJSONArray("components").length();
                    int reviewedChekListLen = 0;
                    for (int k = 0; k < rLen; k++) {
                        JSONObject repobj = new JSONObject();
                        repobj = slorObj.optJSONArray("components").optJSONObject(k);
                        // Components of weekly or unlabelled slots add only their "reviews" value;
                        // they are never counted as missed, pending or submitted.
                        if (slorObj.optString("slotTime").equals("This Week") || slorObj.optString("slotTime").isEmpty()) {
                            reviewedChekListLen = repobj.optInt("reviews");
                        } else {
                            // type is compared as a string, and any value other than "0", "1" or
                            // "2" adds only its reviews.
                            if (repobj.optString("type") != null && repobj.optString("type").matches("0")) {
                                missedCheckListCounts++;
                            } else if (repobj.optString("type") != null && repobj.optString("type").matches("1")) {
                                pendingCheckListCounts++;
                            }
                            if (repobj.optString("type") != null && repobj.optString("type").matches("2")) {
                                // The key joins schedule id, slot id and location name with no
                                // separator, so schedule "5", slot "3" and location "Gate" give
                                // "53Gate", and repeated components count once.
                                locCounts.add(schedulesArray.get(i).getScheduleId() + slorObj.optString("slotId") + repobj.optString("locationName"));
                                if (repobj.optString("isLate") != null && repobj.optString("isLate").matches("1")) {
                                    lateLocCounts.add(schedulesArray.get(i).getScheduleId() + slorObj.optString("slotId") + repobj.optString("locationName"));

                                }
                                // A checked component adds one on top of its reviews value added
                                // below, so isChecked "true" with reviews 2 adds 3.
                                if (repobj.optString("isChecked").matches("true")) {
                                    reviewedChekListCounts += 1;
                                }
                            }

                            // optInt gives 0 when "reviews" is missing; the value is set on each
                            // pass, so nothing carries over from the previous component.
                            reviewedChekListLen = repobj.optInt("reviews");
                        }
                        reviewedChekListCounts += reviewedChekListLen;
                    }

                }
            }

        }

        // The submitted count is the number of distinct schedule/slot/location keys, not the
        // number of components.
        int locationscount = locCounts.size();
        // Keys are the site id, a fixed name and the current time in mobtimeFormat5, so each
        // formatted value gets its own set of counts.
        Global.appPref.edit().putString(global.getSiteId() + "missedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + missedCheckListCounts).commit();
        Global.appPref.edit().putString(global.getSiteId() + "pendingCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + pendingCheckListCounts).commit();
        Global.appPref.edit().putString(global.getSiteId() + "reviewedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + reviewedChekListCounts).commit();
        Global.appPref.edit().putString(global.getSiteId() + "submittedCount" + Global.getCurrTimeFormat(Global.mobtimeFormat5), "" + locationscount).commit();
        try {
            // Sent after all four commits, which write synchronously, so a receiver that reads the
            // preferences sees the new counts.
            Intent i = new Intent();
            i.putExtra("fromGcm", "yes");
            i.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            context.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
