/*
 * Builds a list of departments from the local database and returns the one the user taps to the
 * calling activity as a result. The login preferences decide where the rows come from. A
 * non-default user with usertype "true" gets the departments listed in their site permission row,
 * or all departments if they have all-department access or none are listed; any other usertype
 * gets all departments. loadDepartments then keeps only departments that have users at the current
 * site, and it also needs them to be in the issueSettings allowed list unless that setting allows
 * all. The chosen department's name, id and isComp go back through setResult; an empty list shows
 * a no-departments message instead.
 */
package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartment extends AppCompatActivity {
    LinearLayout parent;
    Toolbar toolbar;
    String navigate;
    private RelativeLayout rl_container;
    private Global global;
    private DeptListAdapter adapter;
    TextView title;
    /**
     * Raw database rows, each read below through its "deptid", "deptname" and "isComp" keys.
     */
    ArrayList<HashMap<String, String>> deptdataList=new ArrayList<>();
    /**
     * Department objects shown in the list; both the permission loop in onCreate and
     * loadDepartments append to it, so it must exist before either runs.
     */
    private ArrayList<Department> deptList;
    private ListView lv_departments;
    private TextView tvnodepartments;
    /**
     * These values are passed as the user argument of loadDepartments.
     */
    int issuer = 1, fielduser = 2;
    /**
     * Set from the issueSettings preference in onCreate before loadDepartments reads it; it stays
     * null if the settings object has no issueRaisedDepts array.
     */
    JSONArray allowedDepartments;
    boolean alldeptstrue = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);

        global = new Global(this);
        parent = (LinearLayout) findViewById(R.id.parent);
        toolbar = (Toolbar) findViewById(R.id.toolbar_selectlocation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        RelativeLayout backbutton=(RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_container = (RelativeLayout) findViewById(R.id.container);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
        try {
            // The default "" + new JSONArray() is "[]", so optJSONObject(0) returns null and the
            // chained call throws NullPointerException, which the catch below handles.
            allowedDepartments = new JSONArray(global.appPref.getString("issueSettings", "" + new JSONArray())).optJSONObject(0).optJSONArray("issueRaisedDepts");
            // Parses the same preference a second time to read the allDepts flag from the first
            // settings object.
            alldeptstrue = new JSONArray(global.appPref.getString("issueSettings", "" + new JSONArray())).optJSONObject(0).optBoolean("allDepts");


        } catch (JSONException | NullPointerException e) {
            // After a parse error or a missing settings object the allowed list is empty and
            // alldeptstrue stays false, so
            // loadDepartments adds nothing.
            allowedDepartments = new JSONArray();
            e.printStackTrace();
        }

        title = (TextView) findViewById(R.id.menuSelected);

        // The title fills the selectdept format string with the localized word for "department".
        title.setText(String.format(getResources().getString(R.string.selectdept), Global.globalization("department")));
        title.setTypeface(global.typefacebold);

        global = new Global(SelectDepartment.this);
        try {
            // If the intent has no extras, getExtras() returns null and the exception is caught,
            // so navigate stays null.
            navigate = getIntent().getExtras().getString("navigate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvnodepartments = (TextView) findViewById(R.id.nodepartment);
        lv_departments = (ListView) findViewById(R.id.lvDepartment);
        tvnodepartments.setVisibility(View.GONE);
        lv_departments.setVisibility(View.GONE);
        // Any exception in this block, such as a permission row whose departments text is not a
        // valid JSON array, skips the visibility updates below and leaves both views hidden.
        try {
            deptList = new ArrayList<Department>();
            // usertype is kept as a string, and the default "nil" sends users without that key to
            // the all-departments branch.
            if (global.loginPref.getString("usertype", "nil").equals("true")) {
                // A userid of exactly "1" (also the default) adds nothing here, so deptList stays
                // empty and the no-departments message is shown.
                if (!global.loginPref.getString("userid", "1").matches("1")) {
                    // This permission row for the current site gives a JSON array of department
                    // ids under "departments" and an "alldeptaccess" flag stored as text.
                    HashMap<String, String> data=Global.trakdDB.getcurrentuserPerm(global.getSiteId());
                    String departments=data.get("departments");
                    JSONArray oldarray = new JSONArray(departments);
                    String oldalldepartments=data.get("alldeptaccess");

                    // All-department access takes priority over any listed ids; an empty id list
                    // also falls back to all departments.
                    if (oldalldepartments.equals("true")) {
                        deptdataList = Global.trakdDB.getAllDepartments();
                        loadDepartments(deptdataList, issuer);
                    } else if (oldarray.length() > 0) {

                        for (int h = 0; h < oldarray.length(); h++) {


                            // Explicit ids use the first matching row and skip the site user-count
                            // filter; an id with no local row is skipped.
                            ArrayList<HashMap<String, String>> deptlist = Global.trakdDB.getDepartment(oldarray.getString(h));
                            if (deptlist.isEmpty()) continue;

                            Department department = new Department();
                            department.setdeptid(deptlist.get(0).get("deptid"));
                            department.setdeptName(deptlist.get(0).get("deptname"));
                            department.setIsComp(deptlist.get(0).get("isComp"));
                            department.setCurrentdept("no");
                            deptList.add(department);


                        }
                    } else {
                        deptdataList = Global.trakdDB.getAllDepartments();
                        loadDepartments(deptdataList, issuer);
                    }

                }
            } else {

                deptdataList = Global.trakdDB.getAllDepartments();
                loadDepartments(deptdataList, fielduser);
            }
            // Reached after every branch above, including the one that adds nothing for userid
            // "1".
            if (deptList.size() == 0) {
                tvnodepartments.setVisibility(View.VISIBLE);
                lv_departments.setVisibility(View.GONE);
            } else {
                lv_departments.setVisibility(View.VISIBLE);
                adapter = new DeptListAdapter(SelectDepartment.this,
                        deptList);
                lv_departments.setAdapter(adapter);
                lv_departments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped Department is read back from the adapter, so the values
                        // returned are the same ones shown in the list.
                        Department c = (Department) parent.getAdapter().getItem(position);

                        Intent output = new Intent();
                        output.putExtra("deptName", c.getdeptName());
                        output.putExtra("deptId", c.getdeptid());
                        output.putExtra("isComp", c.getIsComp());

                        // The result is set before finish so that the caller receives RESULT_OK
                        // together with these extras.
                        SelectDepartment.this.setResult(RESULT_OK, output);
                        finish();

                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns database rows into Department entries and appends them to deptList, keeping only
     * departments that have at least one user at the current site.
     */
    public void loadDepartments(ArrayList<HashMap<String, String>> alldepartmentlist, int user) {
        // When issueSettings allows all departments, the user-count check is the only filter.
        if (alldeptstrue) {
            for (HashMap<String, String> deptlist : alldepartmentlist) {
                if (Global.trakdDB.getUsersWithSiteIdDeptIdCOUNT(global.getSiteId(), deptlist.get("deptid")) > 0) {
                    Department department = new Department();
                    department.setdeptid(deptlist.get("deptid"));
                    department.setdeptName(deptlist.get("deptname"));
                    department.setIsComp(deptlist.get("isComp"));
                    department.setCurrentdept("no");
                    deptList.add(department);
                }
            }

        } else {
            for (HashMap<String, String> deptlist : alldepartmentlist) {
                if (Global.trakdDB.getUsersWithSiteIdDeptIdCOUNT(global.getSiteId(), deptlist.get("deptid")) > 0) {
                    // With no issueRaisedDepts array in the settings, no department passes this
                    // branch.
                    if (allowedDepartments == null) {

                    } else if (Global.containsDeptId(allowedDepartments, deptlist.get("deptid"))||alldeptstrue) {
                        Department department = new Department();
                        department.setdeptid(deptlist.get("deptid"));
                        department.setdeptName(deptlist.get("deptname"));
                        department.setIsComp(deptlist.get("isComp"));
                        department.setCurrentdept("no");
                        deptList.add(department);
                    }

                }

            }
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        // Records in Global that the app is in the foreground; onPause records the reverse.
        Global.setAppStateForeground(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home button acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // finish closes the activity, and overridePendingTransition right after it sets the exit
        // animation.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);

        super.onBackPressed();
    }
}
