/*
 * Shows the issues the user raised for the current site as a list, built from the server's
 * timeline buckets and sorted by latest activity. onCreateView wires the views, registers for bus
 * messages and calls loadIssues, which checks the issue settings and network before loadIssueApi
 * posts the request. A successful reply is saved in the app preferences under "raisedbymeissues"
 * and passed to loadMyIssues, which filters, orders and binds the rows, while a "refresh" bus
 * message rebuilds the list from that saved copy without a request. The bus registration made in
 * onCreateView is undone in onDestroyView.
 */
package com.velranex.trackd.Issues;

import android.content.Context;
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

public class RaisedByMe extends Fragment {

    private RelativeLayout rl_container;
    Global global;
    ListView lvIssues;
    /**
     * The rows shown in lvIssues, in adapter order; item clicks index into it, so it must be the
     * list the adapter was built from.
     */
    ArrayList<Issues> finalList;
    private FloatingActionButton fabAddForm;
    private TextView tverror;
    private ProgressBar mLoadingView;
    private SwipeRefreshLayout srl;

    /**
     * Per-timeline buckets, recreated on each loadMyIssues call and then joined into finalList.
     */
    private ArrayList<Issues> issuesList = new ArrayList<Issues>();
    private ArrayList<Issues> overdueList = new ArrayList<Issues>();
    private ArrayList<Issues> todayList = new ArrayList<Issues>();
    private ArrayList<Issues> tomList = new ArrayList<Issues>();
    private ArrayList<Issues> noduedateList = new ArrayList<Issues>();
    private ArrayList<Issues> dateList = new ArrayList<Issues>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.issuelistlayout,container,false);
        // Pairs with the unregister call in onDestroyView, so registration follows the view's
        // lifetime.
        Global.getBus().register(this);
        global = new Global(getActivity());
        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        lvIssues = (ListView)view.findViewById(R.id.issuelistview);
        tverror = (TextView)view.findViewById(R.id.error) ;
        rl_container = (RelativeLayout)view.findViewById(R.id.container);
        tverror.setVisibility(View.GONE);
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        fabAddForm = (FloatingActionButton) view.findViewById(R.id.fabaddform) ;
        fabAddForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Global.RaiseIssueFromAttachment = false;
                    Intent intent = new Intent(getActivity(),SelectLocation.class);
                    intent.putExtra("navigate","front");
                    intent.putExtra("displayLocDetails","false");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIssues();
                // The swipe indicator is cleared right away; load progress is shown through
                // mLoadingView's alpha instead.
                srl.setRefreshing(false);
            }
        });


        // The first load starts as soon as the view is built.
        loadIssues();

        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String checkNotification = "";
                // When the row's tvmynew view is visible isRead is sent as "0", otherwise as "1".
                if(((TextView) view.findViewById(R.id.tvmynew)).getVisibility() == View.VISIBLE){
                  checkNotification = "0";
                }else{
                   checkNotification = "1";
                }
                Intent intent = new Intent(getActivity(),IssueConversation.class);
                // position indexes finalList directly, which holds because the adapter was built
                // from that same list.
                intent.putExtra("issueId", finalList.get(position).getissueId());
                intent.putExtra("isRead", checkNotification);
                intent.putExtra("lastScreen","1");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadIssues(){
        // The list and the error text are both hidden first, so only the branch taken below
        // decides what is shown.
        tverror.setVisibility(View.GONE);
        lvIssues.setVisibility(View.GONE);
        // The spinner is hidden by alpha, so it keeps its place in the layout.
        mLoadingView.setAlpha(0);

        // Without a valid issue configuration no request is made and a formatted settings error is
        // shown; without network the no-internet text is shown.
        if(global.checkIssueConfig()) {
            if (global.isNetworkAvailable()) {
                loadIssueApi();
            } else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.nointernet));
            }
        }else {
            lvIssues.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(String.format(getResources().getString(R.string.issuesettingsFailed),
                    Global.globalization("Issue")));
        }
    }


    public void loadIssueApi(){
        mLoadingView.setAlpha(1);
        JSONObject j = new JSONObject();
        try {
            // A non-empty Global.siteidforissues overrides the saved site id.
            j.put("siteId", (Global.siteidforissues != null && !Global.siteidforissues.isEmpty()) ? Global.siteidforissues : global.getSiteId());
            j.put("apiKey", global.getApikey());
            j.put("issueTypeId", global.getIssueTypeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mLoadingView is hidden again in both the success and failure handlers below.
        AsyncRequestHandler.getInstance().makeRequest(j, Global.formatLink(Global.getRaisedIssues),getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoadingView.setAlpha(0);
                String status = response.optString("status");
                if(status != null) {
                    // Status "1" shows the list and caches the raw issues array before building
                    // rows; "0" shows the server's msg; any other status leaves both the list and
                    // the error text hidden.
                    if (status.matches("1")) {
                        lvIssues.setVisibility(View.VISIBLE);
                        tverror.setVisibility(View.GONE);
                        // commit writes synchronously, so the cache is in place before
                        // loadMyIssues runs and before a later refresh message reads it.
                        global.appPref.edit().putString("raisedbymeissues", response.optJSONArray("issues").toString()).commit();
                        loadMyIssues(response.optJSONArray("issues"));
                    } else if (status.matches("0")) {
                        lvIssues.setVisibility(View.GONE);
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(response.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0);
                // A 401 clears all local records through deleteAllRecords instead of offering a
                // retry.
                if (statusCode == 401)
                {
                    global.deleteAllRecords(getActivity());
                } else
                {
                    // Resource lookups throw if the fragment has detached by the time the reply
                    // arrives; the try block keeps that from crashing the callback.
                    try {
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadIssues();
                            }
                        });

                        TextView txtvw = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        txtvw.setTextColor(getResources().getColor(R.color.white));

                        // The explicit 10000 ms duration replaces LENGTH_LONG, so the retry action
                        // stays up for ten seconds.
                        snackbar.setDuration(10000);
                        snackbar.show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage event)
    {
        String msg = event.getMessage();
        if (msg.equals("refresh")){
            try {
                // With nothing cached the default is the text "[]", which parses to an empty array
                // and leads to the no-issues message.
                JSONArray tempArr= new JSONArray(global.appPref.getString("raisedbymeissues","" + new JSONArray()));
                loadMyIssues(tempArr);
            }catch (JSONException e){
                e.printStackTrace();
            }
            Log.i("eventbustriggered", "yes");

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops bus messages to this fragment once its view is gone.
        Global.getBus().unregister(this);
    }

    public void loadMyIssues(JSONArray response){
        // A reply that arrives after the screen was left has nowhere to show.
        if (getActivity() == null) return;
        String tempsiteId = (Global.siteidforissues != null && !Global.siteidforissues.isEmpty())? Global.siteidforissues:Global.getSiteIdnew();

        SharedPreferences pref = getActivity().getSharedPreferences("ISSUESDEPTFILTER", Context.MODE_PRIVATE);
        // Only issues whose departmentId is in this saved set are shown; with no saved set the
        // default is empty and every issue is skipped.
        Set<String> department = pref.getStringSet("departments",new HashSet<String>());

        issuesList = new ArrayList<Issues>();
        overdueList = new ArrayList<Issues>();
        tomList = new ArrayList<Issues>();
        todayList = new ArrayList<Issues>();
        noduedateList = new ArrayList<Issues>();
        dateList = new ArrayList<Issues>();
        try {
            int count = response.length();
            for (int i = 0; i < count; i++) {
                JSONObject jobj = new JSONObject();
                jobj = response.getJSONObject(i);
                if (department.contains(jobj.optString("departmentId"))) {
                    // matches treats the text as a regex over the whole string; these literals
                    // have no special characters, so each works as an exact comparison. Issues
                    // with any other timeline are dropped.
                    if (jobj.optString("timeline").matches("Due Tomo")) {
                        // When IssuesListActivity.openissues is set only issues with status "0"
                        // are kept in each bucket; otherwise every status is kept.
                        if (IssuesListActivity.openissues) {
                            if (jobj.optString("status").equals("0")) {
                                tomList.add(global.addIssue(jobj, "tom","assign"));
                            }
                        } else {
                            tomList.add(global.addIssue(jobj, "tom","assign"));
                        }

                    } else if (jobj.optString("timeline").matches("Due Today")) {
                        if (IssuesListActivity.openissues) {
                            if (jobj.optString("status").equals("0")) {
                                todayList.add(global.addIssue(jobj, "today", "assign"));
                            }
                        } else {
                            todayList.add(global.addIssue(jobj, "today", "assign"));
                        }

                    } else if (jobj.optString("timeline").matches("Overdue")) {
                        if (IssuesListActivity.openissues) {
                            if (jobj.optString("status").equals("0")) {
                                overdueList.add(global.addIssue(jobj, "overdue","assign"));
                            }
                        } else {
                            overdueList.add(global.addIssue(jobj, "overdue","assign"));
                        }

                    } else if (jobj.optString("timeline").matches("No Due Date")) {
                        if (IssuesListActivity.openissues) {
                            if (jobj.optString("status").equals("0")) {
                                noduedateList.add(global.addIssue(jobj, "nodate","assign"));
                            }
                        } else {
                            noduedateList.add(global.addIssue(jobj, "nodate","assign"));
                        }

                    } else if (jobj.optString("timeline").matches("Due Later Date")) {
                        if (IssuesListActivity.openissues) {
                            if (jobj.optString("status").equals("0")) {
                                dateList.add(global.addIssue(jobj, "laterdate","assign"));
                            }
                        } else {
                            dateList.add(global.addIssue(jobj, "laterdate","assign"));
                        }
                    }
                }
           }
            // Buckets are joined in the order tomorrow, today, overdue, no due date, later date.
            finalList = new ArrayList<Issues>();
            finalList.addAll(tomList);
            finalList.addAll(todayList);
            finalList.addAll(overdueList);
            finalList.addAll(noduedateList);
            finalList.addAll(dateList);
            // Sorts by last recent activity, newest first; Collections.sort is stable, so the
            // bucket order above only decides ties, e.g. a Due Today issue and an Overdue issue
            // with equal activity keep today before overdue.
            Collections.sort(finalList, new Comparator<Issues>() {
                @Override
                public int compare(Issues lhs, Issues rhs) {
                    return rhs.getLastrecentactivity().compareTo(lhs.getLastrecentactivity());
                }
            });

            // A new adapter per call binds finalList in the "Raisedbyme" mode.
            IssuesAdapter adapter = new IssuesAdapter(finalList, getActivity(), global,"Raisedbyme");
            lvIssues.setAdapter(adapter);
            // An empty result, including one emptied by the filters, shows the no-issues text
            // formatted with the localized Issues label.
            if (finalList.size() > 0) {
                lvIssues.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            } else {
                lvIssues.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.noissueshere),
                        Global.globalization("Issues")));
            }

        }catch (JSONException e){
            // A malformed array entry stops the build before the adapter is set, so the previously
            // bound list stays on screen.
            e.printStackTrace();
        }

    }
}
