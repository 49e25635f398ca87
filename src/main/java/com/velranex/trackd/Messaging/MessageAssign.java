/*
 * Runs a three-step recipient picker for a new message: sites, then departments, then users, each
 * shown as a fragment swapped into content_frame. The current step lives in selectedFragment and
 * decides what the next and back labels do. Site and department choices are read back from the
 * MessageData preferences as JSON arrays, while chosen user ids collect in the static
 * Global.userids set. Reaching the users step needs at least one site and one department, as
 * checked by isSitesDeptSelected. Sending gathers the three arrays and hands them to
 * storeandSyncData, which validates the message fields, writes the message and its recipient rows
 * to the local database, starts the service through Global and closes the activity.
 */
package com.velranex.trackd.Messaging;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAssign extends AppCompatActivity {

    Global global;
    /**
     * Opened on the MessageData preferences, which hold both the recipient choices (savedsites,
     * saveddept, userset) and the message fields that storeandSyncData reads (label, responsetype,
     * date, attachment, values and others).
     */
    SharedPreferences prefs;

    /**
     * Public and static so the count label can be reached without a reference to this activity;
     * onDestroy clears it when this instance's label is the one stored.
     */
    public static TextView tvusercount;
    TextView tvSite, tvDept, tvUsers, tvfinish, tvback;
    ImageView playsend, ivback;
    /**
     * Written only by UserstoList, as a copy of the map it is given.
     */
    HashMap<String, String> usermap;
    Fragment newFragment;
    /**
     * Step marker, one of "site", "dept" or "user"; the finish and back handlers branch on it, so
     * each fragment switch must set it to match.
     */
    String selectedFragment;

    Toolbar toolbar;
    FragmentTransaction transaction;
    String questiontype;

    /**
     * Filled with the display size in onCreate.
     */
    private Point mSize;
    /**
     * Refilled from the savedsites preference just before each send, because storeandSyncData
     * checks this field rather than its sites argument.
     */
    JSONArray siteselectedary;
    String messageid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_assign);

        toolbar = findViewById(R.id.toolbar_newmsgAsn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);

        global = new Global(this);
        // Starts every creation of the activity with an empty set, so user ids picked in an
        // earlier visit are not sent again.
        Global.userids = new HashSet<>();
        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);


        // "no" is the default when no type was saved, and storeandSyncData refuses to send while
        // it stays "no".
        questiontype = prefs.getString("questiontype", "no");

        /*initially preselect general department*/
        if(prefs.getString("saveddept", "").equals("")) {

            // Runs only when no department was saved yet (key absent or empty). It seeds the
            // general department id from the app preferences as a one-element array, such as
            // ["id"], and resets userset. commit writes synchronously, so the values are stored
            // before the first fragment is opened below.
            SharedPreferences.Editor editor = prefs.edit();
            JSONArray department = new JSONArray();
            department.put(Global.appPref.getString("generaldept", ""));
            editor.putString("saveddept",""+department);

            Set<String> usersetr= new HashSet<>();
            editor.putStringSet("userset", usersetr);


            editor.commit();
        }



        tvSite = findViewById(R.id.tvsite);
        tvDept = findViewById(R.id.tvdpt);
        tvUsers = findViewById(R.id.tvusers);
        tvback = findViewById(R.id.tvback);
        playsend = findViewById(R.id.playsend);
        playsend.setVisibility(View.VISIBLE);
        ivback = toolbar.findViewById(R.id.ivback);
        tvfinish = findViewById(R.id.tvfinish);
        tvusercount = findViewById(R.id.tvusercount);
        // Shares the same label through the Global instance, so code holding either reference
        // updates the same view.
        global.tvusrcount = tvusercount;
        // The denominator is the number of entries getUsersCount returns for the logged-in user;
        // with 12 entries the label starts as "0 / 12", since nothing is selected yet.
        int usercount = Global.trakdDB.getUsersCount(Global.loginPref.getString("userid", "")).size();
        tvusercount.setText(0 + " / " + usercount);
        tvback.setTypeface(global.typeface);
        tvfinish.setTypeface(global.typeface);

        ((TextView) toolbar.findViewById(R.id.menuSelected)).setText(String.format(getResources().getString(R.string.newmessage), Global.globalization("message")));


        // A FragmentTransaction can be committed only once, so this one serves the first fragment
        // and every later switch begins a fresh transaction before calling OpenFragment.
        transaction = getFragmentManager().beginTransaction();

        selectedFragment = "site";
        newFragment = new sitesFragment();
        OpenFragment();

        tvSite.setText(getResources().getString(R.string.sites).toUpperCase());
        tvUsers.setText(getResources().getString(R.string.users2).toUpperCase());
        tvDept.setText(String.format("%1$s", Global.globalization("departments")).toUpperCase());

        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the sites tab needs no check, since sites come first.
                transaction = getFragmentManager().beginTransaction();
                tvSite.setTypeface(global.typefacebold);
                tvDept.setTypeface(global.typefacenormal);
                tvUsers.setTypeface(global.typefacenormal);
                newFragment = new sitesFragment();
                OpenFragment();
                tvfinish.setText(getResources().getString(R.string.next));
                playsend.setVisibility(View.VISIBLE);
                selectedFragment = "site";
            }
        });

        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The departments tab is also unchecked; only the users step demands earlier
                // choices.
                transaction = getFragmentManager().beginTransaction();

                tvSite.setTypeface(global.typefacenormal);
                tvUsers.setTypeface(global.typefacenormal);
                tvDept.setTypeface(global.typefacebold);

                newFragment = new deptFragment();
                OpenFragment();
                selectedFragment = "dept";
                playsend.setVisibility(View.VISIBLE);
                tvfinish.setText(getResources().getString(R.string.next));

            }
        });

        tvUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isSitesDeptSelected returns an empty string when both a site and a department
                // are saved, otherwise the message to show; on failure it is called again to build
                // the toast text.
                if(isSitesDeptSelected().isEmpty()) {

                    transaction = getFragmentManager().beginTransaction();
                    tvDept.setTypeface(global.typefacenormal);
                    tvSite.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacebold);
                    newFragment = new usersFragment();
                    OpenFragment();
                    selectedFragment = "user";
                    playsend.setVisibility(View.VISIBLE);
                    tvfinish.setText(getResources().getString(R.string.send));
                }
                else
                    Toast.makeText(MessageAssign.this, isSitesDeptSelected(), Toast.LENGTH_SHORT).show();


            }
        });

        tvfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next label advances one step: site to dept always, dept to user only when
                // the selections pass, and at user it sends.
                if (selectedFragment.equals("site")) {
                    transaction = getFragmentManager().beginTransaction();
                    tvSite.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacenormal);
                    tvDept.setTypeface(global.typefacebold);
                    newFragment = new deptFragment();
                    OpenFragment();
                    tvfinish.setText(getResources().getString(R.string.next));
                    playsend.setVisibility(View.VISIBLE);
                    selectedFragment = "dept";
                } else if (selectedFragment.equals("dept")) {
                    if(isSitesDeptSelected().isEmpty()) {
                        transaction = getFragmentManager().beginTransaction();
                        tvDept.setTypeface(global.typefacenormal);
                        tvSite.setTypeface(global.typefacenormal);
                        tvUsers.setTypeface(global.typefacebold);
                        newFragment = new usersFragment();
                        OpenFragment();
                        selectedFragment = "user";
                        playsend.setVisibility(View.VISIBLE);
                        tvfinish.setText(getResources().getString(R.string.send));
                    }
                    else
                        Toast.makeText(MessageAssign.this, isSitesDeptSelected(), Toast.LENGTH_SHORT).show();

                } else if (selectedFragment.equals("user")) {

                    // Sites, then users, then departments are checked here, and each failure shows
                    // its own toast; if the department preference does not parse, departmentary
                    // stays null and its check here is skipped.
                    JSONArray departmentary = null;
                    JSONArray userary = null;

                    try {
                        siteselectedary = new JSONArray(prefs.getString("savedsites", new JSONArray() + ""));
                        userary = new JSONArray();
                        for (String s : Global.userids) {
                            userary.put(s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        departmentary = new JSONArray(prefs.getString("saveddept", new JSONArray() + ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (siteselectedary.length() == 0)
                        Toast.makeText(MessageAssign.this, getResources().getString(R.string.pleaseselectsite), Toast.LENGTH_SHORT).show();
                    else if (userary.length() == 0)
                        Toast.makeText(MessageAssign.this, getResources().getString(R.string.nousersselected), Toast.LENGTH_SHORT).show();
                    else if (departmentary != null && departmentary.length() == 0)
                        Toast.makeText(MessageAssign.this, getResources().getString(R.string.pleaseselectdepartment), Toast.LENGTH_SHORT).show();
                    else {

                        // storeandSyncData repeats these checks together with title, creator,
                        // question type and response type checks, so it can still refuse to send.
                        storeandSyncData(siteselectedary, departmentary, userary);

                    }

                }
            }
        });

        tvback.setOnClickListener(new View.OnClickListener() {//prev

            @Override
            public void onClick(View view) {
                // The three checks are sequential ifs rather than else-ifs, and their order makes
                // each tap go back exactly one step: from "dept" the first branch sets "site",
                // which the later "user" test does not match, and the "user" branch is last, so
                // its change to "dept" is not acted on again in the same tap.
                if (selectedFragment.equals("site")) {
                    finish();
                }
                if (selectedFragment.equals("dept")) {

                    transaction = getFragmentManager().beginTransaction();
                    tvSite.setTypeface(global.typefacebold);
                    tvDept.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacenormal);
                    newFragment = new sitesFragment();
                    OpenFragment();
                    tvfinish.setText(getResources().getString(R.string.next));
                    selectedFragment = "site";

                }
                if (selectedFragment.equals("user")) {

                    transaction = getFragmentManager().beginTransaction();
                    tvSite.setTypeface(global.typefacenormal);
                    tvUsers.setTypeface(global.typefacenormal);
                    tvDept.setTypeface(global.typefacebold);
                    newFragment = new deptFragment();
                    OpenFragment();
                    tvfinish.setText(getResources().getString(R.string.next));
                    selectedFragment = "dept";

                }
            }
        });

        playsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The send icon skips the per-step checks and sends from whichever step is shown,
                // leaving all validation to storeandSyncData.
                try {
                    siteselectedary = new JSONArray(prefs.getString("savedsites", new JSONArray() + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray departmentary = null;
                try {
                    departmentary = new JSONArray(prefs.getString("saveddept", new JSONArray() + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray userary = new JSONArray();
                for (String s : Global.userids) {
                    userary.put(s);
                }

                storeandSyncData(siteselectedary, departmentary, userary);
            }
        });

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Adds the map's values, not its keys, to Global.userids, so the values must be user ids.
     * Nothing is removed, and the set drops duplicates; for example, a second call with the same
     * ids leaves the set unchanged.
     */
    void UserstoList(HashMap<String, String> userMap) {
        usermap = new HashMap<>();
        usermap.putAll(userMap);
        for (String s : userMap.keySet()) {
            Global.userids.add(usermap.get(s));
        }
    }

    /**
     * Returns an empty string when both arrays have entries; otherwise it returns one message, for
     * sites when sites are empty, and only then for departments. Both arrays are parsed in one try
     * block, so if either preference fails to parse, an array left null is not checked.
     */
    String isSitesDeptSelected(){
        JSONArray departmentArray=null,siteArray=null;
        String msg="";
        try {
            departmentArray=new JSONArray(prefs.getString("saveddept",new JSONArray()+""));
            siteArray=new JSONArray(prefs.getString("savedsites",new JSONArray()+""));
            }
        catch (JSONException e) {
            e.printStackTrace();
        }
        if(siteArray!=null && siteArray.length()==0)
            msg+=String.format(getResources().getString(R.string.Pleaseselectsite),getResources().getString(R.string.site));
        else if(departmentArray!=null && departmentArray.length()==0)
            msg+= String.format(getResources().getString(R.string.Pleaseselectdepartment),Global.globalization("department"));


        return msg;
    }
    /**
     * Needs transaction to be freshly begun and newFragment set before the call; replace swaps out
     * whatever step fragment is in content_frame.
     */
    private void OpenFragment() {
        transaction.replace(R.id.content_frame, newFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Validates, then builds and stores the message record. The first failing check shows a toast
     * and returns, in this order: title, creator, question type, sites, users, departments,
     * response type. The site check reads the siteselectedary field, which both callers fill from the same
     * preference passed in as sites.
     */
    void storeandSyncData(JSONArray sites, JSONArray department, JSONArray users) {

        // CC recipients come from the static Global.ccUsrSet; a null or empty set gives an empty
        // array, which is still stored as "[]".
        JSONArray ccusersary=new JSONArray();
        if (Global.ccUsrSet != null && Global.ccUsrSet.size() > 0) {
            for (String s : Global.ccUsrSet) {
                ccusersary.put(s);
            }
        }
        String title = prefs.getString("label", "");

        String createdBy = Global.loginPref.getString("userid", "");
        String responseType = prefs.getString("responsetype", "");

        if (title.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.titlenotfound), Toast.LENGTH_SHORT).show();
            return;
        }
        if (createdBy.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.messagecreatornotfound), Toast.LENGTH_SHORT).show();
            return;
        }
        if (questiontype.matches("no")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalidquestiontype), Toast.LENGTH_SHORT).show();
            return;
        }
        if (siteselectedary.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.pleaseselectsite), Toast.LENGTH_SHORT).show();
            return;
        }
        if (users.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.nousersselected), Toast.LENGTH_SHORT).show();
            return;
        }
        if (department.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.pleaseselectdepartment), Toast.LENGTH_SHORT).show();
            return;
        }
        if (responseType.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.responsetypenotfound), Toast.LENGTH_SHORT).show();
            return;
        }

        String expiryDate = prefs.getString("date", "");

        // The random uid links the message row to its recipient rows, which are inserted below
        // with the same value; message_id stays empty in this record.
        String uniqueid=UUID.randomUUID().toString();

        HashMap<String, String> contentMap = new HashMap<>();
        contentMap.put("message_id", "");
        contentMap.put("uid",uniqueid);
        if (expiryDate.isEmpty())
            contentMap.put("expiry", "");
        else {

            // Converts the saved expiry from the mobile format to the server format, parsing in
            // the device time zone; if parsing fails, the raw saved string is stored unchanged.
            String currdate = expiryDate;
            SimpleDateFormat dateFormat1 = new SimpleDateFormat(Global.mobtimeFormat77);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat(Global.svtimeFormat2);
            dateFormat1.setTimeZone(TimeZone.getDefault());

            try {
                Date dateObject = dateFormat1.parse(expiryDate);
                currdate = dateFormat2.format(dateObject);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            contentMap.put("expiry", currdate);
        }
        contentMap.put("createdby", createdBy);
        contentMap.put("archived", "false");

        // The arrays are stored in the content map as their JSON text, for example sites as
        // ["s1","s2"].
        contentMap.put("department", "" + department);
        contentMap.put("sites", "" + sites);
        contentMap.put("users", "" + users);
        contentMap.put("ccusers", "" + ccusersary);


        // createdtime and time come from two separate calls, so they can differ if the clock moves
        // past a unit of the format between them.
        contentMap.put("createdtime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        contentMap.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        contentMap.put("offline", "offline");
        contentMap.put("label", title);
        contentMap.put("type", questiontype);
        contentMap.put("attachment", "" + prefs.getString("attachment", ""));
        contentMap.put("attachmentreq", "" + prefs.getString("imagereq", ""));
        contentMap.put("attachmentfiletype", "" + prefs.getString("attachmentTypes", ""));
        contentMap.put("values", "" + prefs.getString("values", ""));
        // Formats the current time and parses it back with the same format, so the millisecond
        // value keeps only the precision that svtimeFormat2 holds.
        contentMap.put("timeinms",""+getTimeinMilisecs(Global.getCurrTimeFormat(Global.svtimeFormat2)));

        contentMap.put("answertype", responseType);
        contentMap.put("percentage", "0%");
        // Starts with no responses: for 3 users the fraction is "0/3" alongside "0%".
        contentMap.put("fraction", "0/" + users.length());
        contentMap.put("responsePrivate",prefs.getString("responsePrivate",""));


        /*Question object*/
        JSONObject innerdata = new JSONObject();
        // Builds the single question object; values is parsed into a JSON array when saved,
        // otherwise stored as an empty string. Any exception is swallowed, leaving the object
        // holding only the fields put before it.
        try {
            innerdata.put("type", responseType);
            innerdata.put("label", title);
            innerdata.put("refAttachment", prefs.getString("attachment", ""));
            innerdata.put("attachmentTypes", prefs.getString("attachmentTypes", ""));
            innerdata.put("attachmentReq", prefs.getString("imagereq", ""));
            if (prefs.getString("values", "").isEmpty())
                innerdata.put("values", "");
            else
                innerdata.put("values", new JSONArray(prefs.getString("values", "")));

        } catch (Exception e) {

        }
        /*Question array*/
        JSONArray questionarray = new JSONArray().put(innerdata);

        // The question is stored as the text of a one-element array, such as [{"type":...}].
        contentMap.put("question", "" + questionarray);
        // Handed on as NewMessage does: the message row and its recipients' rows, uploaded by the
        // sync service.
        Global.trakdDB.insertmyMessages(contentMap);
        // Recipient rows use the same users array and the uid generated above.
        Global.trakdDB.insertMessageUsersSingleMessageOffline(users, uniqueid);
        Global.StartServiceAccordingly(this);
        finish();
    }

    /**
     * Parses a time string in svtimeFormat2 using the default time zone and returns its epoch
     * milliseconds as decimal text.
     */
    String getTimeinMilisecs(String time){

        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date.getTime();
        return millis+"";
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the app as foreground to Global on resume and as background on pause, keeping
        // its state in step with this screen.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On rotation the restored fragments still read the old label before onCreate replaces it.
        if (!isChangingConfigurations() && tvusercount != null && tvusercount == findViewById(R.id.tvusercount)) {
            // The Global reference is cleared only if it still holds this label, and the static
            // field after it, so neither keeps the destroyed activity's view while leaving a label
            // set by another instance untouched.
            if (global.tvusrcount == tvusercount)
                global.tvusrcount = null;
            tvusercount = null;
        }
    }



}
