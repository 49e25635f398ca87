/*
 * Lists issues for the departments picked in a stored filter, as a fragment. onCreateView
 * registers on the event bus, wires the add button, swipe refresh and row clicks, and loads data
 * unless usertype is "true". loadIssues checks the issue settings and the network before
 * loadIssueApi posts the request. A status "1" reply caches the issues array in appPref under
 * "deptissues" and hands it to loadMyIssues. A "refresh" bus message rebuilds the list from that
 * cache without a network call. onDestroyView unregisters from the bus, pairing with the
 * registration in onCreateView.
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

public class DeptIssues extends Fragment {




    Global global;
    private SwipeRefreshLayout srl;
    ListView lvIssues;
    ArrayList<Issues> finalList;
    private ArrayList<Issues> issuesList = new ArrayList<>();
    private ProgressBar mLoadingView;
    private RelativeLayout rl_container;
    private TextView tverror;

    private FloatingActionButton fabAddForm;


    /**
     * Per-timeline buckets that each loadMyIssues call refills and then merges into finalList.
     */
    private ArrayList<Issues> overdueList = new ArrayList<>();
    private ArrayList<Issues> todayList = new ArrayList<>();
    private ArrayList<Issues> tomList = new ArrayList<>();
    private ArrayList<Issues> noduedateList = new ArrayList<>();
    private ArrayList<Issues> dateList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.issuelistlayout, container, false);
        // Registered here and unregistered in onDestroyView, so bus events reach the fragment only
        // while its view exists.
        Global.getBus().register(this);
        global = new Global(getActivity());
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        lvIssues = (ListView) rootView.findViewById(R.id.issuelistview);
        tverror = (TextView) rootView.findViewById(R.id.error);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        rl_container=(RelativeLayout)rootView.findViewById(R.id.container);
        fabAddForm=(FloatingActionButton) rootView.findViewById(R.id.fabaddform);



        fabAddForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears the static attachment flag before opening location selection, so the
                    // new issue starts as a plain one.
                    Global.RaiseIssueFromAttachment=false;
                    Intent issueintent = new Intent(getActivity(), SelectLocation.class);
                    issueintent.putExtra("navigate", "front");
                    issueintent.putExtra("displayLocDetails", "false");

                    startActivity(issueintent);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The request reports back through a listener, so the swipe indicator stops at once while
        // mLoadingView shows progress.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tverror.setVisibility(View.GONE);
                loadIssues();
                srl.setRefreshing(false);
            }
        });

        SharedPreferences appPref = getActivity().getSharedPreferences("LoginPrefs", 0);
        String usertype = appPref.getString("usertype", "nil");
        // When usertype is "true" no initial load happens, and the list stays empty until a swipe
        // refresh or a bus "refresh".
        if (!usertype.equals("true")) {
            loadIssues();
        }




        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String isRead=null;
                // A visible "new" marker on the tapped row sends isRead as "0", otherwise as "1".
                if(((TextView)view.findViewById(R.id.tvmynew)).getVisibility()==View.VISIBLE)
                {
                    isRead="0";
                }else{
                    isRead="1";
                }
                Intent intent = new Intent(getActivity(), IssueConversation.class);
                // The position indexes finalList, which is the exact list the adapter was built
                // from.
                intent.putExtra("issueId", finalList.get(position).getissueId());
                intent.putExtra("isRead", "" + isRead);
                intent.putExtra("lastScreen", "1");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        return rootView;
    }

    /**
     * Download Issues
     */
    public void loadIssues() {
        tverror.setVisibility(View.GONE);
        lvIssues.setVisibility(View.GONE);
        // The spinner is toggled through alpha, so hiding it keeps its layout space.
        mLoadingView.setAlpha(0.0f);
        // Issue settings are checked before connectivity, and each failing check shows its own
        // message in tverror.
        if (global.checkIssueConfig()) {
            if(global.isNetworkAvailable()) {
                loadIssueApi();
            }
            else
            {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(this.getResources().getString(R.string.nointernet));
            }
        }
        else
        {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(this.getResources().getString(R.string.issuesettingsFailed),Global.globalization("Issue")));
        }

    }
    public void loadIssueApi()
    {
        mLoadingView.setAlpha(1.0f);

        JSONObject params = new JSONObject();

        try {
            // If siteidforissues is null or "", global.getSiteId() is sent instead. Any other
            // value is sent as it is.
            params.put("siteId", Global.siteidforissues!=null && !(Global.siteidforissues.isEmpty()) ?Global.siteidforissues:global.getSiteId());
            params.put("apiKey", global.getApikey());
            params.put("issueTypeId", global.getIssueTypeId());
            Log.i("paramsissues",""+params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getDepartmentIssues), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject ObjResponse) {

                mLoadingView.setAlpha(0.0f);

                String reason = ObjResponse.optString("status");
                if (reason != null) {
                    if (reason.matches("1")) {
                        lvIssues.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        // The raw array is cached before parsing, so a later "refresh" event
                        // redraws from the same data.
                        global.appPref.edit().putString("deptissues", ObjResponse.optJSONArray("issues").toString()).commit();

                        loadMyIssues(ObjResponse.optJSONArray("issues"));

                    }else if (reason.matches("0")) {
                        lvIssues.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        // Here the error text is read from the "msg" key.
                        tverror.setText(ObjResponse.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject ObjResponse) {
                mLoadingView.setAlpha(0.0f);
                // A 401 goes to global.deleteAllRecords and no retry bar is shown.
                if (statusCode == 401) {
                    global.deleteAllRecords(getActivity());
                } else {
                    try {
                        // Retry reruns loadIssues, which repeats the settings and network checks.
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadIssues();
                            }
                        });
                        View snackbarView = snackbar.getView();
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        // The 10000 ms duration overrides the LENGTH_LONG given to make.
                        snackbar.setDuration(10000);
                        snackbar.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();


    }
    /**
     * Only the text "refresh" acts. It reparses the cached "deptissues" JSON, and when nothing is
     * cached it falls back to the text of an empty JSONArray, so loadMyIssues shows the no-issues
     * message.
     */
    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage message) {

        if(message.getMessage().equals("refresh"))
        {
            JSONArray deptissuesary=new JSONArray();
            try {
                String issuesdata=global.appPref.getString("deptissues",""+deptissuesary);
                JSONArray data=new JSONArray(issuesdata);
                loadMyIssues(data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("eventbustriggered","yes");

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Global.getBus().unregister(this);
    }


    /**
     * Populate Issues List, filtered by the selected departments
     * @param data JSON data fetched from Server
     */
    public void loadMyIssues(JSONArray data) {
        // A reply that arrives after the screen was left has nowhere to show.
        if (getActivity() == null) return;
        String siteid=Global.siteidforissues!=null && !(Global.siteidforissues.isEmpty())?Global.siteidforissues:Global.getSiteIdnew();
        Set<String> depsetf= new HashSet<String>();
        try {
            // The department filter comes from its own preferences file. A missing or unreadable
            // set becomes empty, which lets no issue through.
            depsetf = getActivity().getSharedPreferences("ISSUESDEPTFILTER", 0).getStringSet("departments", new HashSet<String>());
        } catch (Exception e) {
            depsetf = new HashSet<String>();
        }
        // All buckets are replaced on each call, so repeated refreshes never stack up entries.
        issuesList = new ArrayList<Issues>();
        overdueList = new ArrayList<Issues>();
        tomList = new ArrayList<Issues>();
        todayList = new ArrayList<Issues>();
        noduedateList = new ArrayList<Issues>();
        dateList = new ArrayList<Issues>();

        try{
            for (int i = 0; i < data.length(); i++) {
                JSONObject issuesObj = new JSONObject();
                // getJSONObject throws on an entry that is not an object. That reaches the outer
                // catch and abandons the whole rebuild, leaving the previous adapter in place.
                issuesObj = data.getJSONObject(i);

                try {
                    // Only issues whose departmentId is in the filter set go on to the timeline
                    // checks.
                    if ((depsetf.contains(issuesObj.optString("departmentId")))) {
                        // The timeline is matched as a whole-string regex against five fixed
                        // labels, and an entry with any other label is dropped. For every label,
                        // when IssuesListActivity.openissues is true only status "0" entries are
                        // kept, otherwise all of them are.
                        if (issuesObj.optString("timeline").matches("Due Tomo")) {
                            if(IssuesListActivity.openissues==true) {
                                if(issuesObj.optString("status").equals("0"))
                                {
                                    tomList.add(global.addIssue(issuesObj, "tom", "assign"));
                                }
                            }
                            else
                                {
                                tomList.add(global.addIssue(issuesObj, "tom", "assign"));
                            }

                        } else if (issuesObj.optString("timeline").matches("Due Today")) {
                            if(IssuesListActivity.openissues==true) {
                                if(issuesObj.optString("status").equals("0"))
                                {
                                    todayList.add(global.addIssue(issuesObj, "today", "assign"));
                                }

                            }else{
                                todayList.add(global.addIssue(issuesObj, "today", "assign"));
                            }
                        } else if (issuesObj.optString("timeline").matches("Overdue")) {
                            if(IssuesListActivity.openissues==true) {
                                if(issuesObj.optString("status").equals("0"))
                                {
                                    overdueList.add(global.addIssue(issuesObj, "overdue", "assign"));
                                }

                            }else{
                                overdueList.add(global.addIssue(issuesObj, "overdue", "assign"));
                            }
                        } else if (issuesObj.optString("timeline").matches("No Due Date")) {
                            if(IssuesListActivity.openissues==true) {
                                if(issuesObj.optString("status").equals("0"))
                                {
                                    noduedateList.add(global.addIssue(issuesObj, "nodate", "assign"));
                                }

                            }else{
                                noduedateList.add(global.addIssue(issuesObj, "nodate", "assign"));
                            }
                        } else if (issuesObj.optString("timeline").matches("Due Later Date")) {
                            if(IssuesListActivity.openissues==true) {
                                if(issuesObj.optString("status").equals("0"))
                                {
                                    dateList.add(global.addIssue(issuesObj, "laterdate", "assign"));
                                }

                            }else{
                                dateList.add(global.addIssue(issuesObj, "laterdate", "assign"));
                            }
                        }
                    }

                }catch (Exception e)
                {
                }

            }
            // The buckets are joined in a fixed order: tomorrow, today, overdue, no due date,
            // later date.
            finalList = new ArrayList<Issues>();
            finalList.addAll(tomList);
            finalList.addAll(todayList);
            finalList.addAll(overdueList);
            finalList.addAll(noduedateList);
            finalList.addAll(dateList);

            // Collections.sort is stable, so the bucket order above decides only ties. Otherwise,
            // for activity values A < B, the B entry comes first.
            Collections.sort(finalList,new Comparator<Issues>() {
                @Override
                public int compare(final Issues object1, final Issues object2) {
                    return object2.getLastrecentactivity().compareTo(object1.getLastrecentactivity());
                }
            });

            // These two logs bracket adapter creation and installation to time it.
            Log.e("Start timeinmillis", "" + System.currentTimeMillis());
            IssuesAdapter issuesAdapter = new IssuesAdapter(finalList, getActivity(), global, "Dept");
            lvIssues.setAdapter(issuesAdapter);
            Log.e("Stop timeinmillis", "" + System.currentTimeMillis());
            // An empty result, including one where the filter removed everything, hides the list
            // and shows the no-issues text.
            if (finalList.size() > 0) {
                lvIssues.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }
            else
            {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.noissueshere), Global.globalization("Issues")));

            }

        }catch (JSONException e)
        {
            // Only the failure is logged here, and the list and error views stay as they were.
            e.printStackTrace();
        }
    }






}
