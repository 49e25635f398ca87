/*
 * Works out which departments the logged-in user may see, using the usertype in Global.loginPref
 * and permission rows in Global.trakdDB, and stores them in the "DEPTFILTER" preferences.
 * CheckDeptsFirstLogin seeds the per-site selected set only on first use, while
 * RefreshUserDepartments overwrites that set every time. Both methods write the full permitted set
 * to the "actualdepts" key. For field viewers, the field-user and viewer department lists are
 * merged once and cached in the database as "combined".
 */
package com.velranex.trackd.Support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class DepartmentsAnalysis {

    Global global;
    Context context;

    public DepartmentsAnalysis(Global global, Context context) {
        this.global = global;
        this.context = context;
    }

    /**
     * The per-site "firsttime" flag defaults to "yes". The selection is seeded only when that flag
     * is still "yes" and no set is stored, and the flag is then set to "no" so later calls keep
     * the saved selection.
     */
    public void CheckDeptsFirstLogin() {
        SharedPreferences deptPref = context.getSharedPreferences("DEPTFILTER", 0);
        Set<String> storedDepts = deptPref.getStringSet(global.getSiteId(), new HashSet<String>());
        String firstLogin = deptPref.getString(global.getSiteId() + "firsttime", "yes");
        if (firstLogin.equals("yes") && storedDepts.size() == 0) {
            Set<String> currDepts = CurrentUserDepartments();
            SharedPreferences.Editor deptEditor = deptPref.edit();
            deptEditor.putStringSet(global.getSiteId(), currDepts);
            deptEditor.putString(global.getSiteId() + "firsttime", "no");
            deptEditor.commit();
        }

        Set<String> currDepts = CurrentUserDepartments();
        SharedPreferences.Editor deptEditor = deptPref.edit();
        // "actualdepts" has no site prefix, so it holds the set computed for the most recent site.
        deptEditor.putStringSet("actualdepts", currDepts);
        deptEditor.commit();

    }

    /**
     * Replaces the site's selected set with the current permitted set, whatever was stored before,
     * and marks the first-time setup as done.
     */
    public void RefreshUserDepartments() {
        SharedPreferences deptPref = context.getSharedPreferences("DEPTFILTER", 0);
        Set<String> storedDepts = deptPref.getStringSet(global.getSiteId(), new HashSet<String>());
        Set<String> currDepts = CurrentUserDepartments();
        SharedPreferences.Editor deptEditor = deptPref.edit();
        deptEditor.putStringSet(global.getSiteId(), currDepts);
        deptEditor.putString(global.getSiteId() + "firsttime", "no");
        deptEditor.commit();
        Set<String> actualDepts = CurrentUserDepartments();
        SharedPreferences.Editor deptEditor1 = deptPref.edit();
        deptEditor1.putStringSet("actualdepts", actualDepts);
        deptEditor1.commit();
    }


    /**
     * A missing usertype reads as "false", which takes the field-user branch; any other
     * unrecognised type returns an empty set.
     */
    Set<String> CurrentUserDepartments() {
        Set<String> actualselectedDepartments = new HashSet<String>();


        String usertype = Global.loginPref.getString("usertype", "false");
        if (usertype.equals("siteadmin")) {
            // Site admins, with or without the field-user role, get every department.
            actualselectedDepartments = Global.trakdDB.getAllDepartmentsSet();

        } else if (usertype.equals("siteadminfielduser")) {
            actualselectedDepartments = Global.trakdDB.getAllDepartmentsSet();
        } else if (usertype.equals("fieldviewer")) {
            HashMap<String, String> permMap = new HashMap<>();
            permMap = Global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(), Global.loginPref.getString("userid", ""));
            try {
                // The merged list is computed once and saved as "combined". Any parse or update
                // error is logged and leaves "combined" unset.
                if (permMap.get("combined") == null) {
                    JSONArray actuald = combineDepartments(usertype, new JSONArray(permMap.get("departments")), new JSONArray(permMap.get("departmentsviewer")));
                    Global.trakdDB.updateCombinedDeptsFieldUser(global.getSiteId(), actuald + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The permissions are re-read so the "combined" value just saved is picked up.
            permMap = Global.trakdDB.getCurrentUserPermDeptsfieldViewer(global.getSiteId(), Global.loginPref.getString("userid", ""));
            // Full access under either the field-user or the viewer role gives every department;
            // otherwise the cached combined list is used.
            if (permMap.get("alldeptaccess").equals("true") || permMap.get("alldeptaccessviewer").equals("true")) {
                actualselectedDepartments = Global.trakdDB.getAllDepartmentsSet();
            } else {
                try {
                    // If the JSON fails to parse, the trace is printed and the set keeps only the
                    // entries added so far, possibly none.
                    JSONArray departmentsArray = new JSONArray(permMap.get("combined"));
                    for (int i = 0; i < departmentsArray.length(); i++) {
                        actualselectedDepartments.add(departmentsArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (usertype.equals("viewer")) {
            HashMap<String, String> permMap = new HashMap<>();
            permMap = Global.trakdDB.getCurrentUserPermDeptsViewer(global.getSiteId(), Global.loginPref.getString("userid", ""));
            if (permMap.get("alldeptaccess").equals("true")) {
                actualselectedDepartments = Global.trakdDB.getAllDepartmentsSet();
            } else {
                try {
                    JSONArray departmentsArray = new JSONArray(permMap.get("departments"));
                    for (int i = 0; i < departmentsArray.length(); i++) {
                        actualselectedDepartments.add(departmentsArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (usertype.equals("false")) {
            HashMap<String, String> permMap = new HashMap<>();
            permMap = Global.trakdDB.getCurrentUserPermDeptsfielduser(global.getSiteId(), Global.loginPref.getString("userid", ""));
            // Unlike the viewer branches, a missing alldeptaccess here counts as no full access.
            if (permMap.get("alldeptaccess") != null && permMap.get("alldeptaccess").equals("true")) {
                actualselectedDepartments = Global.trakdDB.getAllDepartmentsSet();
            } else {
                try {
                    JSONArray departmentsArray = new JSONArray(permMap.get("departments"));
                    for (int i = 0; i < departmentsArray.length(); i++) {
                        actualselectedDepartments.add(departmentsArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return actualselectedDepartments;
    }

    /**
     * For "fieldviewer", returns the union of both lists with duplicates removed, in HashSet
     * iteration order, so ["1","2"] and ["2","3"] give "1", "2" and "3" in some order. "viewer"
     * returns the viewer array, "false" returns the departments array as given, and any other type
     * returns an empty array.
     */
    JSONArray combineDepartments(String usertype, JSONArray departmentsArray, JSONArray departmentsArrayViewer) {
        Set<String> tempArray = new HashSet<>();
        JSONArray combinedArray = new JSONArray();
        if (usertype.equals("fieldviewer")) {

            for (int i = 0; i < departmentsArray.length(); i++) {
                tempArray.add(departmentsArray.optString(i));
            }
            for (int i = 0; i < departmentsArrayViewer.length(); i++) {
                tempArray.add(departmentsArrayViewer.optString(i));
            }
            for (String element : tempArray) {
                combinedArray.put(element);
            }
            return combinedArray;
        } else if (usertype.equals("viewer")) {
            return departmentsArrayViewer;
        } else if (usertype.equals("false")) {
            return departmentsArray;
        }
        return combinedArray;

    }
}
