/*
 * Applies a settings JSON payload to local storage. It records the logged-in user's site
 * permissions, shift settings, word options, site groups, issue settings, holidays and app
 * versions, and it replaces the location, report-type, department and schedule tables. The users
 * table is rebuilt on a background thread from the payload saved in the "response" preference, not
 * from the object passed in, so it may finish after executeSettings returns. The global field is
 * created at the start of executeSettings and is used by loaduserSiteperms, so that method depends
 * on it having run first.
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsExe {
    /**
     * Holds the shift-settings object from the last payload that had a non-empty one.
     */
    JSONObject shiftSett;
    Global global;
    JSONArray schedulesarray,userarray,locations;
    /**
     * The report-types, locations, schedules and userProfile entries must be present. optJSONArray
     * returns null for a missing key, and the length() calls below would throw. A missing
     * departments or issue-settings array is treated as empty. This method always returns true if
     * it does not throw.
     */
    public boolean executeSettings(
            final JSONObject jobject,TrakdDB trakdDB,String loggedinuser,final Context context)
    {
        // Must be assigned before loaduserSiteperms, which uses global for its database and
        // preference access.
        global= new Global(context);
        JSONArray reporttypes = jobject.optJSONArray("report-types");
        Log.i("reporttypelen",""+reporttypes.length());

        JSONArray departments = jobject.optJSONArray("departments");
        JSONArray issuesettings = jobject.optJSONArray("issue-settings");

        locations = jobject.optJSONArray("locations");
        schedulesarray = jobject.optJSONArray("schedules");
        userarray = jobject.optJSONArray("users");
        JSONArray  sitesarray = jobject.optJSONArray("sites");
        JSONObject userobj = jobject.optJSONObject("userProfile");
        loaduserSiteperms(userobj,loggedinuser);

        try {
            // getJSONObject throws JSONException when shiftSett is absent, which skips the whole
            // shift block through the catch below.
            JSONObject shiftsett = jobject.getJSONObject("shiftSett");
            if (shiftsett.length() != 0) {
                shiftSett = jobject.getJSONObject("shiftSett");
                SharedPreferences shiftPref = context.getSharedPreferences("Shift", 0);
                SharedPreferences.Editor shiftedit = shiftPref.edit();

                Log.i("shiftsett", shiftSett + "");
                String shifttypepref = shiftPref.getString("shifttype", "null");
                // Shift data is written when no shift type is stored yet, or when the stored type
                // is anything but "1". For example, a stored "2" overwrites the settings and
                // triggers the alarm, while a stored "1" leaves both untouched.
                if (!shifttypepref.matches("null")) {
                    Log.i("shiftsett", "if");
                    if (!shifttypepref.matches("1")) {
                        Log.i("shiftsett", "if1");
                        shiftedit.putString("settings", shiftSett + "");
                        // getString throws when siteId is missing, after settings was put but
                        // before commit, so nothing is saved and no alarm is set.
                        shiftedit.putString("sitename", jobject.getJSONObject("shiftSett").getString("siteId"));
                        shiftedit.commit();
                        global.TriggerShiftAlarm(shiftSett + "");
                    }

                } else {
                    Log.i("shiftsett", "inelse");
                    shiftedit.putString("settings", shiftSett + "");
                    shiftedit.putString("sitename", jobject.getJSONObject("shiftSett").getString("siteId"));
                    shiftedit.commit();
                    global.TriggerShiftAlarm(shiftSett + "");
                }
            }
        }catch(NullPointerException e){

        }catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jobject.has("wordOptions")) {
                JSONObject wordOptions = new JSONObject();
                // Existing word options are cleared only when the payload has the key, so an
                // absent key keeps the old ones.
                global.trakdDB.deleteWordOptions();
                wordOptions = jobject.optJSONObject("wordOptions");
                global.trakdDB.insertAllWordOptions(wordOptions);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Any other case, including a missing or empty array, clears the site groups, so the
            // local table always matches the payload.
            if (jobject.optJSONArray("siteGroups") != null && jobject.optJSONArray("siteGroups").length() > 0) {
                JSONArray siteGroups = jobject.optJSONArray("siteGroups");
                global.trakdDB.deleteSiteGroups();
                global.trakdDB.insertAllSitegroups(siteGroups);
            } else {
                global.trakdDB.deleteSiteGroups();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty array leaves the previously stored issue settings in place.
        if(issuesettings!=null&&issuesettings.length()>0){
            global.appPref.edit().putString("issueSettings",issuesettings+"").commit();
        }
        // Starts a thread and returns at once, so the table updates below run alongside the user
        // load.
        LoadUsersinDB(context);
        // Holidays are always cleared and are restored only from a non-empty holidaySets array.
        global.trakdDB.deleteHoliday();
        if(jobject.optJSONArray("holidaySets") != null && jobject.optJSONArray("holidaySets").length() > 0){
            global.trakdDB.insertholidayset(jobject.optJSONArray("holidaySets"));
        }
        // Tests only the top-level keys of the payload.
        if(jobject.has("appVersion")) {
            context.getSharedPreferences("LoginPrefs", 0).edit().putString("appVersion", jobject.optString("appVersion")).commit();
        }
        if(jobject.has("minVersion")) {
            context.getSharedPreferences("LoginPrefs", 0).edit().putString("minVersion", jobject.optString("minVersion")).commit();
        }
        // A non-empty array replaces the stored locations, while an empty one just clears them.
        if(locations.length()>0) {
            global.trakdDB.deleteAllLocations();
            global.trakdDB.insertLocationsnew(locations);
        }
        else{
            try {
                global.trakdDB.deleteAllLocations();
            }catch (Exception e){
                Log.i("Exceptioninsettings","locations");
                e.printStackTrace();
            }
        }
        Log.e("locations","");

        Log.e("locations",""+locations);
        // Replaced or cleared in the same way as locations.
        if(reporttypes.length()>0) {
            global.trakdDB.deleteAllreporttypes();
            global.trakdDB.insertreporttypesnew(reporttypes);
        }
        else{
            try {
                global.trakdDB.deleteAllreporttypes();
            }catch (Exception e){
            }
        }
        Log.e("locations","");

        Log.e("locations","");
        if(departments!=null&&departments.length()>0){
            global.trakdDB.deleteAllDepartment();

            global.trakdDB.insertDepartmentsnew(departments,global);
        }
        else{
            try {
                global.trakdDB.deleteAllDepartment();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.e("locations","");

        Log.e("locations","");
        // Slots are deleted and rebuilt, and the schedule service is started, only for a non-empty
        // array. An empty array clears just the schedule table.
        if(schedulesarray.length()>0) {
            Log.i("currentthread", Thread.currentThread().getName());

            global.trakdDB.deleteAllScheduletable();
            global.trakdDB.insertschedulestablenew(schedulesarray);
            global.trakdDB.deleteSlots();
            // The start and stop logs bracket slot insertion to time it.
            Log.i("Slotsinsertion - start", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTimeInMillis()));
            global.trakdDB.insertscheduleslots(schedulesarray);
            Log.i("Slotsinsertion - stop", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTimeInMillis()));
            Global.StartScheduleSettingsServiceAccordingly(context);
        }
        else{
            try{
                global.trakdDB.deleteAllScheduletable();
            }catch (Exception e){
                Log.i("Exceptioninsettings","scheduletable");
                e.printStackTrace();
            }
        }
        Log.e("locations","");

        return true;
    }

    /**
     * Builds one permission row per site for the logged-in user, then sets the usertype preference
     * from the stored permission for the current site. Existing rows are deleted only when the new
     * list is non-empty. A site whose permissions array is missing throws inside the try and is
     * skipped.
     */
    void loaduserSiteperms(JSONObject userobj,String loggedinuser){
        JSONArray sitePermissions = userobj.optJSONArray("sitePermissions");
        if(sitePermissions!=null && sitePermissions.length()>0){
            global.trakdDB.deleteAllPermsCurrentUser();
            for(int i =0;i<sitePermissions.length();i++){
                try {
                    boolean supervisor=false,field=false,viewer=false,siteadmin=false;
                    // set when any of the known permission ids is present
                    boolean hasPermission=false;
                    JSONObject site = sitePermissions.getJSONObject(i);
                    // Each entry's _id sets a flag, and later entries can change earlier ones. Ids
                    // "6" then "4" end with supervisor false and field true, while "4" then "6"
                    // end with supervisor true.
                    for (int j = 0; j < site.optJSONArray("permissions").length(); j++) {
                        if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("6")) {
                            hasPermission=true;
                            supervisor=true;
                        } else if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("4")) {
                            hasPermission=true;
                            supervisor=false;
                            field=true;
                        } else if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("3")) {
                            hasPermission=true;
                            viewer=true;
                        }else if (site.optJSONArray("permissions").optJSONObject(j).optString("_id").equals("7")) {
                            hasPermission=true;
                            siteadmin=true;
                        }
                    }

                    String accessString = calculaterPerms(supervisor,field,viewer,siteadmin);

                    // A site is stored only when at least one of the ids 6, 4, 3 or 7 was found.
                    // Other ids alone produce no row.
                    if(site.optJSONArray("permissions")!=null && site.optJSONArray("permissions").length()>0 && hasPermission) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("userid",loggedinuser);
                        map.put("siteid",site.optString("_id"));
                        map.put("permissions",accessString);
                        map.put("name", site.optString("firstname") +" "+site.optString("lastname"));
                        map.put("alldeptaccess", site.optString("accessAllDept"));
                        map.put("departments","" + site.optJSONArray("departments"));
                        map.put("alldeptaccessviewer", site.optString("viewer_accessAllDept"));
                        map.put("departmentsviewer", "" + site.optJSONArray("viewer_departments"));
                        // combineDepartments can throw on a null array when the access is
                        // fieldviewer. The catch below then skips the whole site.
                        map.put("combinedDepts", ""+combineDepartments(accessString,site.optJSONArray("departments"),site.optJSONArray("viewer_departments")));
                        global.trakdDB.insertUserperm(map);
                    }
                } catch (Exception e) {
                }
            }
        }
        String userid=global.loginPref.getString("userid", "");
        HashMap<String, String> permissions = global.trakdDB.getcurrentuserPerm(global.getSiteId());
        Log.i("dataissuer", permissions+"");
        try {
            // The isissuer value is stored as usertype. If the map or the key is missing, the call
            // throws and the catch stores "false".
            if (permissions.get("isissuer").equals("true")) {
                global.loginPref.edit().putString("usertype", permissions.get("isissuer")).commit();
            } else {
                global.loginPref.edit().putString("usertype", permissions.get("isissuer")).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
            global.loginPref.edit().putString("usertype", "false").commit();
        }
    }
    /**
     * Chooses the department list by access string. "fieldviewer" gives the union of both arrays,
     * "viewer" the viewer array, "false" the departments array, and anything else an empty array.
     */
    JSONArray combineDepartments(String access,JSONArray departments,JSONArray viewerdepartments){
        // The set drops duplicates but not order. For example, ["a","b"] and ["b","c"] give three
        // entries in hash order.
        Set<String> names = new HashSet<>();
        JSONArray arr = new JSONArray();
        if(access.equals("fieldviewer")){
            for(int j=0;j<departments.length();j++){
                names.add(departments.optString(j));
            }
            for(int j=0;j<viewerdepartments.length();j++) {
                names.add(viewerdepartments.optString(j));
            }
            for(String dept : names){
                arr.put(dept);
            }
            return arr;
        }
        else if(access.equals("viewer")){
            return viewerdepartments;
        }
        else if(access.equals("false")){
            return departments;
        }
        else{
            return arr;
        }
    }
    /**
     * Runs on its own thread and reads the payload saved in the "response" preference. It clears
     * the users table, inserts a row per user per listed site that has a known permission id, and
     * then refreshes user departments.
     */
    public void LoadUsersinDB(final Context context){
        final Thread loader = new Thread(new Runnable() {
            JSONObject object;

            @Override
            public void run() {
                try {
                    String res = global.appPref.getString("response", "1");
                    object = new JSONObject(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("responseinexe",  object + "");
                Global global = new Global(context);
                JSONArray usersarray;
                JSONArray sitesarray;

                usersarray = object.optJSONArray("users");
                sitesarray = object.optJSONArray("sites");
                if (usersarray.length() > 0) {
                    List<String> namesl = new ArrayList<String>();

                    global.trakdDB.deleteAllUsers();

                    if(usersarray.length()>0) {

                        for (int it = 0; it < usersarray.length(); ) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject = usersarray.optJSONObject(it);

                            // any failure skips the rest of this user's sites
                            try {
                                for (int il = 0; il < jsonObject.optJSONArray("sitePermissions").length(); il++) {
                                    JSONObject object = jsonObject.optJSONArray("sitePermissions").getJSONObject(il);
                                    // A site counts as listed when its id appears anywhere in the
                                    // text of the sites array.
                                    if (("" + sitesarray).contains(object.optString("_id"))) {
                                        HashMap<String, String> values = new HashMap<>();
                                        values.put("siteid", object.optString("_id"));
                                        values.put("access", object.optString("accessAllDept"));
                                        values.put("departments", "" + object.optJSONArray("departments"));
                                        values.put("viewerdepartments", "" + object.optJSONArray("viewer_departments"));
                                        values.put("vieweraccess", object.optString("viewer_accessAllDept"));
                                        boolean hasPermission = false;
                                        // Unlike loaduserSiteperms, only the first known id in
                                        // array order is kept. For example, ["4","6"] stores "4".
                                        for (int ippm = 0; ippm < object.optJSONArray("permissions").length(); ippm++) {
                                            if (object.optJSONArray("permissions").optJSONObject(ippm).optString("_id").equals("6")) {
                                                values.put("permissions", "6");
                                                hasPermission = true;
                                                break;
                                            } else if (object.optJSONArray("permissions").optJSONObject(ippm).optString("_id").equals("4")) {
                                                values.put("permissions", "4");
                                                hasPermission = true;
                                                break;
                                            }else if (object.optJSONArray("permissions").optJSONObject(ippm).optString("_id").equals("3")) {
                                                values.put("permissions", "3");
                                                hasPermission = true;
                                                break;
                                            }else if (object.optJSONArray("permissions").optJSONObject(ippm).optString("_id").equals("7")) {
                                                values.put("permissions", "7");
                                                hasPermission = true;
                                                break;
                                            }
                                        }
                                        values.put("userid", jsonObject.optString("_id"));
                                        values.put("name", jsonObject.optString("firstname") + " " + jsonObject.optString("lastname"));
                                        if (hasPermission) {
                                            global.trakdDB.insertUserstable(values);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.i("Exceptioninsettings", "userarray");
                            }
                            // The counter is advanced after the catch, so a user whose sites fail
                            // is still passed over and the loop moves on.
                            it++;
                        }
                        // Called only after every user has been inserted, still on the background
                        // thread.
                        new DepartmentsAnalysis(global,context).RefreshUserDepartments();
                    }
                    else{
                        try {
                            global.trakdDB.deleteAllUsers();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        loader.start();
    }
    /**
     * Priority runs supervisor, then siteadmin, then viewer, then field. Supervisor plus viewer
     * gives "true", siteadmin plus field gives "siteadminfielduser", viewer plus field gives
     * "fieldviewer", and no flags give an empty string.
     */
    String calculaterPerms(boolean supervisor,boolean field,boolean viewer,boolean siteadmin){
        String accessString="";
        if(supervisor){
            accessString="true";
        }
        else if(siteadmin){
            if(field){
                accessString="siteadminfielduser";
            }
            else{
                accessString="siteadmin";
            }
        }
        else if(viewer){
            if(field){
                accessString="fieldviewer";
            }
            else{
                accessString="viewer";
            }
        }
        else if(field){
            accessString="false";
        }
        return accessString;
    }
}
