/*
 * Runs the chat-group edit screen: renaming the group and, for the group creator, removing members
 * or opening the add-participants screen. Group data arrives as intent extras in onCreate, and
 * every onResume reloads member ids from the local database and builds Peoplemodel rows with
 * readable site names. Those rows feed a filterable ListView adapter. Rename and removal requests
 * go through AsyncRequestHandler; on status "1" the local database is updated and updatechatsDB
 * writes a system-log chat entry. A long press sets selecteduserid, selectedposition and
 * removedialog, which the click listener and the removal callback read later, so a removal always
 * follows a long press.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editgroup extends AppCompatActivity {
    Global global;

    ListView lvpeople;
    LinearLayout whitespace;
    LinearLayout layaddparticipants;
    ImageView ivTick, ivcloseremovedialog;
    EditText etgroupname, etsearcheditgroup;
    /**
     * Rows shown in the list, rebuilt by UserstoList on each resume; long-press positions and
     * selectedposition index into this list.
     */
    ArrayList<Peoplemodel> userlist;

    ValueAdapter valueAdapter;
    /**
     * List the adapter currently draws. It starts as the same object as userlist and is replaced
     * by the filtered list in publishResults.
     */
    private ArrayList<Peoplemodel> mStringList;
    private TextWatcher mSearchTw;
    /**
     * userary holds the member user ids as JSON strings. newuserary is the same set minus the
     * member being removed; it is built before the removal request and stored in the database only
     * when that request succeeds.
     */
    JSONArray userary, newuserary;
    ProgressBar loading_edit;

    RelativeLayout laygroupname;
    String groupid;
    /**
     * Read from the intent. It decides which views are shown, whether a long press offers removal,
     * and whether the current user's own row is appended to the list.
     */
    boolean groupcreator;
    RelativeLayout burgerlayout;
    /**
     * Last saved group name. ivTick compares the edited text against it to decide whether a rename
     * request is needed, and it is updated only after the server confirms.
     */
    String groupname;

    /**
     * Set on a long press and read later by removeUserFromGroup and by the removal success
     * callback.
     */
    String selecteduserid;
    Dialog removedialog;
    TextView tvremove, tvchange;
    int selectedposition;
    int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editgroup);
        layaddparticipants = findViewById(R.id.layaddparticipants);
        etgroupname = findViewById(R.id.etgroupname);
        etsearcheditgroup = findViewById(R.id.etsearcheditgroup);
        ivTick = findViewById(R.id.ivTick);
        // The launching intent must carry extras with groupname, groupusers, groupid and
        // groupcreator, because getExtras() is dereferenced directly.
        groupname = getIntent().getExtras().getString("groupname");
        etgroupname.setText(getIntent().getExtras().getString("groupname"));
        lvpeople = findViewById(R.id.lvusers_editgroup);
        loading_edit = findViewById(R.id.loading_edit);
        burgerlayout = findViewById(R.id.burgerlayout);
        laygroupname = findViewById(R.id.laygroupname);
        whitespace = findViewById(R.id.whitespace);

        global = new Global(this);
        try {
            // groupid is assigned inside the same try, so it is only set when the groupusers extra
            // parses as a JSON array.
            userary = new JSONArray(getIntent().getExtras().getString("groupusers"));
            groupid = getIntent().getExtras().getString("groupid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        groupcreator = getIntent().getExtras().getBoolean("groupcreator");

        TextView hint = findViewById(R.id.hint);
        TextView hintgroupname = findViewById(R.id.hintgroupname);
        // The creator gets the add-participants row and an editable name. Everyone else sees the
        // name as plain text, with no tick and no name field.
        if (groupcreator) {
            layaddparticipants.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
        } else {
            layaddparticipants.setVisibility(View.GONE);
            hintgroupname.setText(getIntent().getExtras().getString("groupname"));
            etgroupname.setVisibility(View.GONE);
            ivTick.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
            hintgroupname.setVisibility(View.VISIBLE);
            laygroupname.setVisibility(View.GONE);
        }

        layaddparticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Editgroup.this, AddParticipants.class);
                intent.putExtra("groupid", groupid);
                // An unchanged name is passed on as an empty string; otherwise the pending,
                // unsaved edit goes along to AddParticipants.
                if (groupname.equals(etgroupname.getText().toString())) {
                    intent.putExtra("groupname", "");
                } else {
                    intent.putExtra("groupname", etgroupname.getText().toString());
                }

                // Concatenating with "" turns the JSONArray into its JSON text, for example
                // ["u1","u2"].
                intent.putExtra("userary", userary + "");
                startActivity(intent);
            }
        });

        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivTick.setOnClickListener(ClickListener);

        // Only the creator can remove members. Returning true consumes the long press, so no plain
        // item click follows it.
        lvpeople.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (groupcreator) {

                    selecteduserid = userlist.get(position).getUserid();
                    // The creator's own row is matched against the logged-in user id from
                    // loginPref and cannot be removed.
                    if (selecteduserid.equals(global.loginPref.getString("userid", ""))) {
                        Toast.makeText(Editgroup.this, "You are the group creator", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedposition = position;
                        // A new dialog is built on every long press from the removeattachment
                        // layout. Its second button is relabelled Cancel and its close icon is
                        // hidden, and both buttons route to ClickListener.
                        removedialog = new Dialog(Editgroup.this);
                        removedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        removedialog.setContentView(R.layout.removeattachment);
                        removedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        tvchange = removedialog.findViewById(R.id.tvchange);
                        tvchange.setText("Cancel");
                        tvremove = removedialog.findViewById(R.id.tvremove);
                        ivcloseremovedialog = removedialog.findViewById(R.id.ivcloseremovedialog);
                        ivcloseremovedialog.setVisibility(View.GONE);
                        tvremove.setOnClickListener(ClickListener);
                        tvchange.setOnClickListener(ClickListener);

                        removedialog.show();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Shared by the tick icon and both buttons of the remove dialog, and dispatched by view id.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivTick:

                    // The raw text is compared while editgroupapi sends the trimmed text. A group
                    // named "Team" edited to "Team " still counts as a change and is saved as
                    // "Team".
                    if (groupname.equals(etgroupname.getText().toString())) {
                        finish();
                    } else {
                        if (global.isNetworkAvailable()) {
                            // The blocking dialog opened here is dismissed by editgroupapi on an
                            // empty name, or in its callbacks on status "1", status "0" or
                            // failure.
                            global.loadDialog(Editgroup.this, false);
                            global.changeDialog("Updating group name...Please wait");
                            editgroupapi();
                        } else {
                            if (removedialog != null) {
                                removedialog.dismiss();
                            }
                            Toast.makeText(Editgroup.this, "No network available", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case R.id.tvremove:

                    if (global.isNetworkAvailable()) {
                        // Same pattern as the rename: show the blocking dialog, then start the
                        // request.
                        global.loadDialog(Editgroup.this, false);
                        global.changeDialog("Removing User...Please wait");
                        removeUserFromGroup();
                    } else {
                        removedialog.dismiss();
                        Toast.makeText(Editgroup.this, "No network available", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.tvchange:
                    removedialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Copies every member id except the selected one, so ["a","b","c"] with "b" selected becomes
     * ["a","c"], and any repeat of "b" is dropped too.
     */
    void removeUserFromGroup() {
        newuserary = new JSONArray();
        for (int i = 0; i < userary.length(); i++) {
            if (selecteduserid.equals(userary.optString(i))) {

            } else {
                newuserary.put(userary.optString(i));
            }
        }

        removegroupuserapi(selecteduserid);
    }

    /**
     * A blank or whitespace-only name is rejected before any request, and the loading dialog
     * opened by the caller is closed.
     */
    void editgroupapi() {
        if (etgroupname.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Enter valid group name", Toast.LENGTH_SHORT).show();
            global.dismissAlertDialog();
            return;
        }
        final JSONObject groupparams = new JSONObject();
        try {

            groupparams.put("apiKey", global.getApikey());
            groupparams.put("siteId", global.getSiteId());
            groupparams.put("groupId", groupid);
            groupparams.put("name", etgroupname.getText().toString().trim());
            groupparams.put("users", new JSONArray());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(groupparams,
                Global.formatLink(Global.Editgroup), this, new RequestListener() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // optString returns "" for a missing key, not null. matches() with these
                        // literals only accepts the exact strings "1" or "0"; any other value
                        // takes neither branch.
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                // The log text needs the old groupname, so updatechatsDB must run
                                // before groupname is overwritten with the new value.
                                String newname = etgroupname.getText().toString().trim();
                                global.trakdDB.updateGroupname(groupid, newname);
                                global.dismissAlertDialog();
                                updatechatsDB("groupNameChanged", "Changed the group name from \"" + groupname + "\" to \"" + newname + "\"");
                                groupname = newname;
                                etgroupname.setText(newname);
                                Toast.makeText(Editgroup.this, "Group updated successfully", Toast.LENGTH_SHORT).show();
                            } else if (status.matches("0")) {
                                global.dismissAlertDialog();
                                Toast.makeText(Editgroup.this, "Could not update group name", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        global.dismissAlertDialog();
                        // Only a 401 is recorded, as a "Logout" analytics event; other failures
                        // just close the loading dialog.
                        if (statusCode == 401)
                        {
                            global.addAnalytics("Logout", Editgroup.this.getApplicationContext(), "401 Unauthorized Credentials edit group api","Edit group page");

                        }
                    }
                });

    }

    void removegroupuserapi(final String userId) {
        // The confirm dialog is closed before the request starts. This relies on removedialog
        // having been created by the long press.
        removedialog.dismiss();
        final JSONObject groupparams = new JSONObject();
        try {

            groupparams.put("apiKey", global.getApikey());
            groupparams.put("siteId", global.getSiteId());
            groupparams.put("groupId", groupid);
            groupparams.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(groupparams,
                Global.formatLink(Global.Removeusergroup), Editgroup.this, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Dismissal is wrapped so that an exception from it cannot stop the status
                        // handling below.
                        try {
                            global.dismissAlertDialog();
                        } catch (Exception e) {

                        }
                        String status = response.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {
                                // Stores the JSON text of newuserary as the group's member list.
                                // userary is then reloaded from the database so later actions see
                                // the reduced set.
                                global.trakdDB.updateGroupUser(groupid, newuserary + "");
                                Toast.makeText(Editgroup.this, "User removed successfully", Toast.LENGTH_SHORT).show();
                                updatechatsDB("userRemoved", Global.getUsernameFromUsermap(selecteduserid)+ "  has left the chat.");

                                try {
                                    userary = new JSONArray(global.trakdDB.getGroupUsers(groupid));
                                    // Drops the long-pressed row from userlist and redraws the
                                    // adapter, so the screen matches without a full reload.
                                    userlist.remove(selectedposition);
                                    valueAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (status.matches("0")) {
                                Toast.makeText(Editgroup.this, "Could not remove user", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        try {
                            global.dismissAlertDialog();
                        } catch (Exception e) {

                        }
                        if (statusCode == 401)
                        {
                            global.addAnalytics("Logout", Editgroup.this.getApplicationContext(), "401 Unauthorized Credentials remove user api","Edit group page");

                        }
                    }
                });

    }

    /**
     * Writes a local record of a group event in two places. The group's latest-activity time and
     * payload are set through updateGroupLatestTime, and a chat row of TYPE "systemlogs" is
     * inserted so the event shows in the conversation.
     */
    void updatechatsDB(String logtype, String log) {
        JSONObject resparr = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            resparr.put("type", "text");
            resparr.put("values", log);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray responsearray = new JSONArray();
        responsearray.put(resparr);
        try {

            // The receiver is empty because the entry belongs to the group, not to one recipient;
            // the sender is the logged-in user.
            response.put("receiverId", "");
            response.put("userId", global.loginPref.getString("userid", ""));
            response.put("response", responsearray);
            response.put("logType", logtype);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        global.trakdDB.updateGroupLatestTime(groupid, global.getCurrTimeinMillisecs() + "", response + "");

        JSONObject respobj = new JSONObject();
        try {
            respobj.put("values", log);
            respobj.put("type", "text");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One timestamp string feeds time, commentTime, timeinms and synctime, so all four
        // describe the same moment.
        String currtimestamp = Global.getCurrTimeFormat(Global.svtimeFormat2);

        HashMap<String, String> chats = new HashMap<String, String>();
        chats.put("uid", "");
        chats.put("response", "" + new JSONArray().put(respobj));
        chats.put("receiverid", "");
        chats.put("senderuserid", Global.loginPref.getString("userid", ""));
        chats.put("TYPE", "systemlogs");
        chats.put("time", currtimestamp);
        chats.put("status", "online");
        chats.put("commentTime", Global.convertTimeFormat(currtimestamp, Global.svtimeFormat2, Global.mobtimeFormat2));
        // Milliseconds are derived by parsing the same string back with svtimeFormat2 in the
        // device's default time zone.
        chats.put("timeinms", getSchCreatedDateformat2(currtimestamp) + "");
        chats.put("responsePrivate", "");
        chats.put("deleteSync", "");
        chats.put("deletedTime", "");
        chats.put("isDeleted", "false");
        chats.put("isgroup", "true");
        chats.put("groupid", groupid);
        chats.put("synctime", Global.convertTimeFormat(currtimestamp, Global.svtimeFormat2, Global.mobtimeFormat5));
        chats.put("logType", logtype);

        global.trakdDB.insertchat(chats);
    }

    /**
     * Parses a string in Global.svtimeFormat2, read in the default time zone, into epoch
     * milliseconds.
     */
    public long getSchCreatedDateformat2(String str) {

        SimpleDateFormat formatter = new SimpleDateFormat(Global.svtimeFormat2);
        formatter.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    void initData() {
        try {
            // Member ids are reloaded from the database instead of the intent extra, so members
            // added in AddParticipants show up when this screen resumes.
            userary = new JSONArray(global.trakdDB.getGroupUsers(groupid));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserstoList(global.trakdDB.getAllUserSites(userary));
        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Replaces each model's comma-separated site ids with their names, then copies the models into
     * a fresh userlist. For the creator, their own row is fetched separately and appended last.
     */
    void UserstoList(ArrayList<Peoplemodel> list) {
        userlist = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {

            String[] parts1 = list.get(i).getSiteids().split(",");
            list.get(i).setSitenames(returnSItenames(parts1));
        }
        userlist.addAll(list);

        if (groupcreator) {
            Peoplemodel peoplemodel = global.trakdDB.getUserSites(global.loginPref.getString("userid", ""));
            String[] partss = peoplemodel.getSiteids().split(",");
            peoplemodel.setSitenames(returnSItenames(partss));
            userlist.add(peoplemodel);
        }
    }



    /**
     * Joins the looked-up site names with " , ", with no separator after the last one; ids "3","7"
     * give name(3) + " , " + name(7). A missing map entry appends the text "null". LoadDeptfilter
     * later splits on "," and trims each part, so this separator gives clean names.
     */
    String returnSItenames(String[] siteids) {
        StringBuilder sb = new StringBuilder();

        for (int p = 0; p < siteids.length; p++) {

            if (p + 1 == siteids.length) {
                sb.append(global.sitesmap.get(siteids[p]));
            } else {
                sb.append(global.sitesmap.get(siteids[p]) + " , ");
            }
        }

        return sb.toString();
    }


    @Override
    protected void onResume() {
        // The list data and a new adapter are rebuilt on every resume, which also resets any
        // search filter to the full list.
        initData();
        valueAdapter = new ValueAdapter(userlist, this);
        lvpeople.setAdapter(valueAdapter);
        etsearcheditgroup.addTextChangedListener(mSearchTw);
        super.onResume();
    }

    /**
     * Adapter over the outer mStringList. mStringFilterList keeps the unfiltered list the filter
     * searches; both start as the same object passed in.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ValueFilter valueFilter;
        private ArrayList<Peoplemodel> mStringFilterList;
        private LayoutInflater mInflater;

        public ValueAdapter(ArrayList<Peoplemodel> stringList, Context context) {
            mStringList = stringList;
            mStringFilterList = stringList;
            mInflater = LayoutInflater.from(context);
            // Creates the filter now so it exists before the first search.
            getFilter();
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Swaps the displayed list's contents in place and redraws.
         */
        public void refreshEvents(ArrayList<Peoplemodel> events) {
            mStringList.clear();
            mStringList.addAll(events);
            notifyDataSetChanged();
        }

        private class Holder {
            RelativeLayout relativeLayoutInfo;
            TextView tvusername, tvsites;
            ImageView ivchecked, ivPrio;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // View-holder pattern: child views are looked up once per inflated row and kept in its
            // tag for reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.row_startchat, null);

                holder.tvusername = convertView.findViewById(R.id.tvone);
                holder.tvsites = convertView.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo = convertView.findViewById(R.id.userinfo);
                holder.ivPrio = convertView.findViewById(R.id.ivPrio);
                holder.ivchecked = convertView.findViewById(R.id.ivchecked);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvusername.setText(mStringList.get(position).getName());
            holder.tvsites.setText(mStringList.get(position).getSitenames());
            holder.tvusername.setTypeface(global.typefacenormal);

            // The avatar colour cycles by position through orange, blue, pink and purple; position
            // 5 gives 5 % 4 = 1, blue.
            switch (position % 4) {
                case 0:
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
                    break;
                case 1:
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
                    break;
                case 2:
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                    break;
                case 3:
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
                    break;

            }
            // Tapping a row's info area opens a dialog listing that person's sites under their
            // name.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadDeptfilter(mStringList.get(position).getSitenames(), mStringList.get(position).getName());
                }
            });
            return convertView;
        }

        Dialog dialog;

        /**
         * Builds a dialog with one inflated text row per site. The joined site string is split on
         * "," and trimmed, which removes the spaces around the " , " separator.
         */
        void LoadDeptfilter(final String sites, String name) {
            dialog = new Dialog(Editgroup.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.newdialog);
            LinearLayout parent = dialog.findViewById(R.id.parent);

            TextView tvHeader = dialog.findViewById(R.id.tvheader);
            tvHeader.setText(String.format("%1$s", global.globalization("sites")).toUpperCase());
            final TextView close = dialog.findViewById(R.id.btnsubmit);
            TextView tvdeptname = dialog.findViewById(R.id.tvsites);
            close.setTypeface(global.typefacebold);
            close.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            String[] parts = sites.split(",");

            tvHeader.setText(name);
            tvdeptname.setTypeface(global.typefacebold);
            tvHeader.setTypeface(global.typefacenormal);

            // Each row is inflated and added on its own, so a failure on one site is logged and
            // the other sites are still listed.
            for (int i = 0; i < parts.length; i++) {
                try {

                    LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context
                            .LAYOUT_INFLATER_SERVICE);

                    LinearLayout dynamicLayout = (LinearLayout) inflater2.inflate(R.layout
                            .row_textview, null);

                    TextView tvsite = dynamicLayout.findViewById(R.id.tvname);
                    tvsite.setTypeface(global.typefacenormal);
                    tvsite.setText((parts[i]).trim());

                    parent.addView(dynamicLayout);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();


        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        /**
         * Case-insensitive substring match on the person's name: constraint "AB" becomes "ab" and
         * keeps names such as "Cab". A null or empty constraint returns the full list.
         */
        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {

                    ArrayList<Peoplemodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {

                        if ((mStringFilterList.get(i).getName().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {

                            filterList.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's displayed list with the results, so getCount and getView
                // use the filtered list while mStringFilterList stays whole.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
