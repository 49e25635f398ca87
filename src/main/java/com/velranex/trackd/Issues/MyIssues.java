/*
 * A fragment that lists the issues assigned to the current user and opens an issue's conversation
 * screen when a row is tapped. loadIssues either calls the server through loadIssueApi or, when
 * offline, reads the JSON array cached under "myIssues" in global.appPref. Every path ends in
 * loadMyIssues, which keeps only issues from the departments saved in the "ISSUESDEPTFILTER"
 * preferences. When IssuesListActivity.openissues is set, it also keeps only status "0" issues,
 * then sorts by last activity and hands the result to an IssuesAdapter. A "refresh" event-bus
 * message re-renders from the cache without a network call; bus registration in onCreateView is
 * paired with unregistration in onDestroyView.
 */
package com.velranex.trackd.Issues;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments are recreated by the framework through a public no-argument constructor, so this empty
 * constructor must stay.
 */
public class MyIssues extends Fragment {
    public MyIssues() {
    }

    /**
     * Helper built from the host activity in onCreateView; it supplies preferences, the network
     * check, request parameters, analytics and the local database used below.
     */
    Global global;
    AsyncRequestHandler handler;

    /**
     * The exact list given to the adapter; row clicks index into it by position, so it must be
     * replaced together with the adapter, as loadMyIssues does.
     */
    ArrayList<Issues> finalList;

    ListView lvIssues;

    private TextView tverror;
    private ProgressBar mLoadingView;
    private RelativeLayout rl_container;
    private FloatingActionButton fabAddForm;
    private SwipeRefreshLayout srl;

    /**
     * Per-timeline buckets that loadMyIssues rebuilds on every call, so a refresh never stacks old
     * entries on new ones.
     */
    private ArrayList<Issues> issuesList = new ArrayList<Issues>();
    private ArrayList<Issues> overdueList = new ArrayList<Issues>();
    private ArrayList<Issues> todayList = new ArrayList<Issues>();
    private ArrayList<Issues> tomList = new ArrayList<Issues>();
    private ArrayList<Issues> noduedateList = new ArrayList<Issues>();
    private ArrayList<Issues> dateList = new ArrayList<Issues>();
    /**
     * Filled only by LoadOrderedList, which appends without clearing, so each call adds every
     * bucket again.
     */
    private ArrayList<Issues> OrderedList = new ArrayList<Issues>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.issuelistlayout, container, false);
        // Must be balanced by the unregister in onDestroyView, or a destroyed view would keep
        // receiving refresh events through getMessage.
        Global.getBus().register(this);

        global = new Global(getActivity());

        srl = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        lvIssues = (ListView) v.findViewById(R.id.issuelistview);
        tverror = (TextView) v.findViewById(R.id.error);
        mLoadingView = (ProgressBar) v.findViewById(R.id.loading_spinner);

        rl_container = (RelativeLayout) v.findViewById(R.id.container);

        tverror.setVisibility(View.GONE);

        fabAddForm = (FloatingActionButton) v.findViewById(R.id.fabaddform);
        fabAddForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Resets a shared static flag to false before the location picker starts,
                    // since it is global state that outlives this screen.
                    Global.RaiseIssueFromAttachment = false;
                    Intent in = new Intent(getActivity(), SelectLocation.class);
                    in.putExtra("navigate", "front");
                    in.putExtra("displayLocDetails", "false");
                    startActivity(in);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadIssues only starts the request, so the swipe spinner is stopped at once;
                // progress is shown by mLoadingView's alpha instead.
                loadIssues();
                srl.setRefreshing(false);
            }
        });

        SharedPreferences pref = getActivity().getSharedPreferences("LoginPrefs", getActivity().MODE_PRIVATE);
        // A stored "true" skips the first load, leaving the list empty until a swipe or refresh
        // event. Any other value, including the "nil" default, loads immediately.
        String UserType = pref.getString("usertype", "nil");
        if (UserType.equals("true")) {

        } else {
            loadIssues();
        }

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String isRead = "1";
                // The row's "new" badge decides the flag: a visible badge sends isRead "0",
                // anything else sends "1".
                TextView tv = (TextView) arg1.findViewById(R.id.tvmynew);
                if (tv.getVisibility() == View.VISIBLE) {
                    isRead = "0";
                }
                Intent in = new Intent(getActivity(), IssueConversation.class);
                // arg2 is the row position, valid for finalList because that same list backs the
                // adapter.
                in.putExtra("issueId", finalList.get(arg2).getissueId());
                in.putExtra("isRead", isRead);
                in.putExtra("lastScreen", "1");
                getActivity().startActivity(in);
                getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        return v;
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Runs for any ActivityFragmentMessage, but only "refresh" acts. It renders from the cache,
     * and an absent cache falls back to the text of an empty JSONArray, which gives an empty list
     * and the "none assigned" message.
     */
    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage s) {
        if (s.getMessage().equals("refresh")) {
            try {
                String myIssues = global.appPref.getString("myIssues", "" + new JSONArray());
                loadMyIssues(new JSONArray(myIssues));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.i("eventbustriggered", "yes");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Global.getBus().unregister(this);
    }

    /**
     * Picks where data comes from. If issue settings fail, an error text is shown. When online,
     * the spinner is made visible through alpha 1 and the API is called. When offline, the cached
     * array is rendered, or the "no issues" text is shown when the key is absent.
     */
    public void loadIssues() {
        lvIssues.setVisibility(View.GONE);
        tverror.setVisibility(View.GONE);
        mLoadingView.setAlpha(0);
        boolean issueConfig = global.checkIssueConfig();
        if (issueConfig) {
            boolean isnetwork = global.isNetworkAvailable();
            if (isnetwork) {
                mLoadingView.setAlpha(1f);
                loadIssueApi();
            } else {
                // "noissue" is the marker for a missing cache key; it is also what a status "2"
                // reply leads to, because that reply removes the key.
                String myIssues = global.appPref.getString("myIssues", "noissue");
                if (!myIssues.matches("noissue")) {
                    JSONArray jsonArr = null;
                    try {
                        jsonArr = new JSONArray(myIssues);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadMyIssues(jsonArr);
                } else {
                    lvIssues.setVisibility(View.GONE);
                    tverror.setVisibility(View.VISIBLE);
                    tverror.setText(String.format(getResources().getString(R.string.noissueshere), Global.globalization("Issues")));
                }

            }
        } else {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            String msg = String.format(getResources().getString(R.string.issuesettingsFailed), Global.globalization("Issue"));
            tverror.setText(msg);
        }

    }

    /**
     * Builds the request body and posts it to the my-issues endpoint. The listener hides the
     * spinner and then acts on the reply's status field.
     */
    public void loadIssueApi() {
        JSONObject param = new JSONObject();
        try {
            // A non-null, non-empty static Global.siteidforissues overrides the user's own site
            // id.
            param.put("siteId", (Global.siteidforissues != null && !Global.siteidforissues.isEmpty()) ? Global.siteidforissues : global.getSiteId());
            param.put("apiKey", global.getApikey());
            param.put("issueTypeId", global.getIssueTypeId());
            Log.i("IssueParams", param + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handler = AsyncRequestHandler.getInstance();
        handler.makeRequest(param, Global.formatLink(Global.getMyIssues), getActivity(),
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject results) {

                        mLoadingView.setAlpha(0);
                        // Status "1" caches and renders the issues array. Status "0" or "2" shows
                        // the server's msg text instead. Any other value changes nothing but the
                        // spinner, so the list stays hidden as loadIssues left it.
                        String msg = results.optString("status");
                        if (msg != null) {
                            if (msg.matches("1")) {
                                lvIssues.setVisibility(View.VISIBLE);
                                tverror.setVisibility(View.GONE);
                                // Caches the array before rendering so offline loads and refresh
                                // events can reuse it; loadMyIssues writes the same array again
                                // after filtering.
                                global.appPref.edit().putString("myIssues", results.optJSONArray("issues").toString()).commit();
                                loadMyIssues(results.optJSONArray("issues"));
                            } else if (msg.matches("0") || msg.matches("2")) {
                                lvIssues.setVisibility(View.GONE);
                                tverror.setVisibility(View.VISIBLE);
                                tverror.setText(results.optString("msg"));

                                if (msg.matches("2")) {
                                    // Putting null removes the key in SharedPreferences, so a
                                    // later offline load shows the "no issues" text and a refresh
                                    // event renders an empty list.
                                    global.appPref.edit().putString("myIssues", null).commit();
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {

                        mLoadingView.setAlpha(0);

                        // A 401 logs a logout analytics event and deletes all stored records
                        // through Global; no snackbar or retry is offered in that case.
                        if (statusCode == 401) {
                            global.addAnalytics("Logout", getActivity().getApplicationContext(), "401 Unauthorized Credentials load issues", "my issues page");
                            global.deleteAllRecords(getActivity());
                        } else {
                            // Any other failure shows a snackbar whose retry action calls
                            // loadIssues again. The try block also covers getResources, which
                            // throws when the fragment is no longer attached.
                            try {
                                String msg = getResources().getString(R.string.errorincontactingserver);
                                Snackbar msgerr = Snackbar.make(rl_container,
                                        msg, Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadIssues();
                                    }
                                });
                                View sbView = msgerr.getView();
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(getResources().getColor(R.color.white));
                                // Overrides LENGTH_LONG so the retry stays on screen for 10000 ms.
                                msgerr.setDuration(10000);
                                msgerr.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }

    /**
     * Turns a raw issues array into the visible list: filter by department and optional open
     * status, bucket by timeline, merge, sort newest first, cache and bind.
     */
    public void loadMyIssues(JSONArray results) {
        // A reply that arrives after the screen was left has nowhere to show.
        if (getActivity() == null) return;
        String siteid = (Global.siteidforissues != null && !Global.siteidforissues.isEmpty()) ? Global.siteidforissues : Global.getSiteIdnew();

        // The saved department ids act as a whitelist. If reading them fails or none are saved,
        // the set is empty, a toast asks for a selection, and every issue is skipped, so the empty
        // message appears.
        Set<String> selectedArr;
        try {
            SharedPreferences pref = getActivity().getSharedPreferences("ISSUESDEPTFILTER", getActivity().MODE_PRIVATE);
            selectedArr = pref.getStringSet("departments", new HashSet<String>());
        } catch (Exception e) {
            selectedArr = new HashSet<>();
        }
        if (selectedArr.size() == 0) {
            Toast.makeText(getActivity(), "Please Select Department", Toast.LENGTH_SHORT).show();
        }

        issuesList = new ArrayList<Issues>();
        overdueList = new ArrayList<Issues>();
        tomList = new ArrayList<Issues>();
        todayList = new ArrayList<Issues>();
        noduedateList = new ArrayList<Issues>();
        dateList = new ArrayList<Issues>();
        try {
            int len = results.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObj = new JSONObject();
                jsonObj = results.getJSONObject(i);

                // Only an exact departmentId match is kept. For example, with {"4"} selected, an
                // issue with departmentId "4" passes and one with "7" is dropped.
                if (selectedArr.contains(jsonObj.optString("departmentId"))) {
                    // matches tests the whole string as a pattern. These literals contain no
                    // pattern characters, so each acts as an exact comparison, and an issue whose
                    // timeline fits none of the five branches is dropped.
                    if (jsonObj.optString("timeline").matches("Due Tomo")) {

                        // The static flag switches between open-only, which keeps status "0", and
                        // all issues.
                        if (IssuesListActivity.openissues) {
                            if (jsonObj.optString("status").equals("0")) {
                                // Entries are built by global.addIssue, not by this class's
                                // addIssue method.
                                tomList.add(global.addIssue(jsonObj, "tom", "assign"));
                            }
                        } else {
                            tomList.add(global.addIssue(jsonObj, "tom", "assign"));
                        }

                    } else if (jsonObj.optString("timeline").matches("Due Today")) {
                        if (IssuesListActivity.openissues) {
                            if (jsonObj.optString("status").equals("0")) {
                                todayList.add(global.addIssue(jsonObj, "today", "assign"));
                            }
                        } else {
                            todayList.add(global.addIssue(jsonObj, "today", "assign"));
                        }

                    } else if (jsonObj.optString("timeline").matches("Overdue")) {
                        if (IssuesListActivity.openissues) {
                            if (jsonObj.optString("status").equals("0")) {
                                overdueList.add(global.addIssue(jsonObj, "overdue", "assign"));
                            }
                        } else {
                            overdueList.add(global.addIssue(jsonObj, "overdue", "assign"));
                        }

                    } else if (jsonObj.optString("timeline").matches("No Due Date")) {

                        if (IssuesListActivity.openissues) {
                            if (jsonObj.optString("status").equals("0")) {
                                noduedateList.add(global.addIssue(jsonObj, "nodate", "assign"));
                            }
                        } else {
                            noduedateList.add(global.addIssue(jsonObj, "nodate", "assign"));
                        }

                    } else if (jsonObj.optString("timeline").matches("Due Later Date")) {

                        if (IssuesListActivity.openissues) {
                            if (jsonObj.optString("status").equals("0")) {
                                dateList.add(global.addIssue(jsonObj, "laterdate", "assign"));
                            }
                        } else {
                            dateList.add(global.addIssue(jsonObj, "laterdate", "assign"));
                        }

                    }
                }
            }
            // The bucket order here does not affect display, because the sort below reorders the
            // whole list.
            finalList = new ArrayList<>();
            finalList.addAll(tomList);
            finalList.addAll(todayList);
            finalList.addAll(overdueList);
            finalList.addAll(noduedateList);
            finalList.addAll(dateList);

            // Descending by last activity, since o2 is compared with o1. An issue at 2000 ms
            // therefore comes before one at 1000 ms.
            Collections.sort(finalList, new Comparator<Issues>() {
                @Override
                public int compare(Issues o1, Issues o2) {
                    return o2.getLastrecentactivity().compareTo(o1.getLastrecentactivity());
                }
            });


            // Stores the full unfiltered array, so a later refresh can apply a changed department
            // or open-status filter without a network call.
            global.appPref.edit().putString("myIssues", "" + results).commit();

            // A new adapter is created on each call and must be bound together with the new
            // finalList.
            IssuesAdapter adapt = new IssuesAdapter(finalList, getActivity(), global, "myissues");
            lvIssues.setAdapter(adapt);

            if (finalList.size() > 0) {
                lvIssues.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            } else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                // Reached when the array was empty or every issue was filtered out.
                String msg = String.format(String.format(getResources().getString(R.string.noissueassignedtoyou), Global.globalization("Issue")));
                tverror.setText(msg);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the buckets in due order: overdue, today, tomorrow, later date, then no due
     * date.
     */
    public void LoadOrderedList() {

        for (int i = 0; i < overdueList.size(); i++) {
            OrderedList.add(overdueList.get(i));
        }

        for (int i = 0; i < todayList.size(); i++) {
            OrderedList.add(todayList.get(i));
        }

        for (int i = 0; i < tomList.size(); i++) {
            OrderedList.add(tomList.get(i));
        }

        for (int i = 0; i < dateList.size(); i++) {
            OrderedList.add(dateList.get(i));
        }

        for (int i = 0; i < noduedateList.size(); i++) {
            OrderedList.add(noduedateList.get(i));
        }
    }

    /**
     * Maps one issue JSON object to an Issues model. Missing fields become empty strings through
     * optString. lastActivityOn is converted by global.getTimeinMilliseconds and then parsed, and
     * Long.parseLong throws if that conversion returns non-numeric text.
     */
    public Issues addIssue(JSONObject jsonObj, String type, String tab) {
        Issues issue = new Issues();
        issue.setIssueName(jsonObj.optString("title"));
        issue.setIssueId(jsonObj.optString("id"));
        issue.setSection(jsonObj.optString("timeline"));
        issue.setDepartment(jsonObj.optString("department"));
        issue.setLocation(jsonObj.optString("location"));
        issue.setAssignedto(jsonObj.optString("assignedTo"));
        issue.setRaisedby(jsonObj.optString("raisedBy"));
        issue.setPriority(jsonObj.optString("priority"));
        issue.setTab(tab);
        issue.setActualdate(jsonObj.optString("dueDate"));
        issue.setLastrecentactivity(Long.parseLong(global.getTimeinMilliseconds(jsonObj.optString("lastActivityOn"), Global.svtimeFormat1)));
        // A server value of "0" (unread) is overridden to "1" when the local database already
        // holds a read record for this id. Any other server value is copied as it is.
        if (jsonObj.optString("read").matches("0")) {

            if(global.trakdDB.getIssueReadById(jsonObj.optString("id")).size() != 0) {
                issue.setIssueRead("1");
            } else {
                issue.setIssueRead("0");
            }

        } else {
            issue.setIssueRead(jsonObj.optString("read"));
        }
        issue.setstatus(jsonObj.optString("statusLabel"));

        // type sets the display labels. "overdue" prefixes "Due " to the raw dueDate, "today" and
        // "tom" use fixed strings, "nodate" leaves the due text empty with no separator, and
        // "laterdate" joins the localized "due" word with the raw dueDate. "tom" and the types
        // after it keep the section taken from timeline above.
        if (type == "overdue") {
            issue.setSection("Overdue");
            issue.setDuedate("Due " + jsonObj.optString("dueDate"));
            issue.setSeperatortag(getResources().getString(R.string.Overdue));
        } else if (type == "today") {
            issue.setSection("Due Today");
            issue.setDuedate(getResources().getString(R.string.Duetoday));
            issue.setSeperatortag(getResources().getString(R.string.Duetoday));
        } else if (type == "tom") {
            issue.setDuedate(getResources().getString(R.string.Duetomo));
            issue.setSeperatortag(getResources().getString(R.string.Duetomo));
        } else if (type == "nodate") {
            issue.setDuedate("");
        } else if (type == "laterdate") {
            issue.setDuedate(getResources().getString(R.string.due) + " " + jsonObj.optString("dueDate"));
            issue.setSeperatortag(getResources().getString(R.string.due) + " " + getResources().getString(R.string.laterdate));
        }


        return issue;
    }

}
