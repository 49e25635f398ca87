/*
 * Shows the signed-in user's chat groups and direct-chat entries from the local database in a
 * searchable list, and can refresh that list from the server. Pull-to-refresh calls getChatGroups,
 * which posts the API key to the group-list endpoint. On success it clears the stored groups and
 * saves the new list on a background thread, then posts mUpdateResults to reload from the
 * database. ValueAdapter and its filter share the fragment's mStringList with the row click
 * handler, so clicks always index the list currently on screen, filtered or not. The fragment
 * attaches a text watcher to the search field held by Global and removes it again in
 * onDestroyView.
 */
package com.velranex.trackd.MessagingNew.StartChatPages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.NewGroup;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGroups extends Fragment {
    ListView lvchats;
    SwipeRefreshLayout swipe_refresh_layout;
    Global global;
    ProgressBar loading_spinner;
    TextView tverror;
    ImageView fabcreatenewgroup;
    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper;
     * savegroupchats relies on it to get back from its worker thread before touching views.
     */
    final Handler mHandler = new Handler();
    /**
     * List the user currently sees. The ValueAdapter constructor sets it to the full list, and
     * publishResults sets it to each filter result. Row clicks and getView both index into it, so
     * positions stay consistent after a search.
     */
    private List<Groupmodel> mStringList;
    // Members storage
    private List<Groupmodel> chatlist;
    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // Runs after any server response that reaches onSuccess: it re-reads groups from the
        // database, rebuilds the adapter and stops the refresh spinner.
        public void run() {
            initData();
            swipe_refresh_layout.setRefreshing(false);
        }
    };
    private ValueAdapter valueAdapter;

    /**
     * Rebuilt on every initData call; only the instance present when onCreateView runs is attached
     * to the search field.
     */
    private TextWatcher mSearchTw;
    // The watcher currently attached to the shared search field by this fragment's view.
    private TextWatcher mAttachedSearchTw;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_group, container, false);
        lvchats = (ListView) v.findViewById(R.id.lvchats);
        swipe_refresh_layout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        loading_spinner = v.findViewById(R.id.loading_spinner);
        tverror = (TextView) v.findViewById(R.id.error);
        global = new Global(getActivity());
        // Fills the list from the database first and fetches from the server only when nothing is
        // stored.
        prepareMsgData();

        valueAdapter = new ValueAdapter(chatlist, getActivity());
        lvchats.setAdapter(valueAdapter);

        // The attached instance is kept separately so onDestroyView removes exactly this watcher,
        // even after later initData calls replace mSearchTw. The watcher reads the valueAdapter
        // field, so it filters whichever adapter is current.
        mAttachedSearchTw = mSearchTw;
        global.etfilter.addTextChangedListener(mAttachedSearchTw);

        fabcreatenewgroup = (ImageView) v.findViewById(R.id.fabcreatenewgroup);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list stays hidden until mUpdateResults or a non-401 failure makes it visible
                // again.
                lvchats.setVisibility(View.GONE);
                getChatGroups();
                // getResources throws when the fragment is no longer attached; the catch keeps a
                // late refresh from crashing, and the loading text is then simply not shown.
                try {
                    tverror.setVisibility(View.VISIBLE);
                    tverror.setTypeface(global.typefacenormal);
                    tverror.setText(String.format(getResources().getString(R.string.loadingtasks), Global.globalization("groups")) + "...");
                } catch (Exception e) {

                }
            }
        });
        fabcreatenewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent creatediff = new Intent(getActivity(), NewGroup.class);
                startActivity(creatediff);
            }
        });
        lvchats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries with isgroup "false" open a one-to-one conversation keyed by receiverId.
                // Any other value takes the group path below.
                if (mStringList.get(position).getIsgroup().equals("false")) {
                    Intent intent = new Intent(getActivity(), ChatsConversationPage.class);
                    intent.putExtra("receiverId", mStringList.get(position).getReceiverid());
                    intent.putExtra("name", mStringList.get(position).getGroupname());
                    intent.putExtra("isgroup", "false");
                    intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                    intent.putExtra("groupname", mStringList.get(position).getGroupname());
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getActivity(), ChatsConversationPage.class);
                    // A group with a non-empty uid must already be marked synced in the database,
                    // which supplies its server group id. Otherwise the user is told to refresh
                    // and nothing opens. Groups without a uid use the groupid stored on the model.
                    if (mStringList.get(position).getUid() != null && !mStringList.get(position).getUid().isEmpty()) {
                        if (global.trakdDB.checkGroupSynced(mStringList.get(position).getUid())) {
                            intent.putExtra("groupid", global.trakdDB.getGroupid(mStringList.get(position).getUid()));
                        } else {
                            Toast.makeText(getActivity(), "Group is not synced, Please refresh", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        intent.putExtra("groupid", mStringList.get(position).getGroupid());
                    }
                    intent.putExtra("name", mStringList.get(position).getGroupname());
                    intent.putExtra("isgroup", "true");
                    intent.putExtra("groupcreator", mStringList.get(position).getCreatedby());
                    intent.putExtra("currentuserid", global.loginPref.getString("userid", ""));
                    intent.putExtra("groupname", mStringList.get(position).getGroupname());
                    try {
                        // The member list passed on is the stored users array with the creator
                        // appended, e.g. ["u1","u2"] created by "u9" becomes ["u1","u2","u9"]. If
                        // the array can't be parsed, the conversation still opens without
                        // "userary".
                        JSONArray jarry = new JSONArray(mStringList.get(position).getUsersarray());
                        jarry.put(mStringList.get(position).getCreatedby());
                        intent.putExtra("userary", jarry + "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }

            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // The search field outlives this view, so the watcher is removed to stop it filtering an
        // adapter whose list view is gone; nulling it makes a second call a no-op.
        if (mAttachedSearchTw != null) {
            global.etfilter.removeTextChangedListener(mAttachedSearchTw);
            mAttachedSearchTw = null;
        }
        super.onDestroyView();
    }

    /**
     * An empty database turns on the refresh spinner and starts the server request; its reply
     * later reloads through mUpdateResults.
     */
    void prepareMsgData() {
        initData();
        if (chatlist == null || chatlist.size() == 0) {
            swipe_refresh_layout.setRefreshing(true);
            getChatGroups();

        }
    }

    void initData() {
        // Starting from an empty list means a failing database read still leaves a list, and the
        // empty-state message is shown below.
        chatlist = new ArrayList<Groupmodel>();
        global.loginPref.getString("userid", "");
        try {
            chatlist = global.trakdDB.getgroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The try swallows failures here, such as getResources on a detached fragment, so the
            // adapter is still rebuilt.
            if (chatlist.size() == 0) {
                lvchats.setVisibility(View.GONE);
                loading_spinner.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("groups")));

            } else {
                loading_spinner.setVisibility(View.GONE);
                lvchats.setVisibility(View.VISIBLE);
                tverror.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
        // Replacing the adapter also resets mStringList to the unfiltered database list, so any
        // active search text stops applying until it is edited again.
        valueAdapter = new ValueAdapter(chatlist, getActivity());
        lvchats.setAdapter(valueAdapter);
        // Search text listener
        mSearchTw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-search button is visible only while the query is non-empty; every
                // change, including clearing, refilters the current adapter.
                if (s.length() > 0) {
                    StartChat.clearsearch.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    StartChat.clearsearch.setVisibility(View.GONE);
                }
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * The database insert runs off the calling thread. mUpdateResults is then posted through
     * mHandler so the reload and view updates happen on the handler's thread. An empty array skips
     * the insert but still triggers the reload.
     */
    void savegroupchats(final JSONArray grouparray) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (grouparray.length() > 0) {
                    global.trakdDB.insertAllGroup(grouparray, global.loginPref.getString("userid", ""));
                }
                mHandler.post(mUpdateResults);
            }
        });
        thread.start();
    }

    /**
     * A status of "1" with a non-empty list replaces all stored groups. "1" with an empty list
     * clears them. "1" with no list, or any other status, keeps the stored groups and just
     * reloads. A missing status comes back from optString as an empty string, so it also takes the
     * reload path.
     */
    void getChatGroups() {
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            Log.i("ChatGroupsparams", params + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.groupchatlist), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String status = response.optString("status");
                if (status != null) {
                    if (status.matches("1")) {
                        if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                            // The old groups are deleted before savegroupchats starts its thread,
                            // so until the insert finishes the database holds no groups.
                            global.trakdDB.DeleteGroups();
                            savegroupchats(response.optJSONArray("list"));
                        } else {
                            // A missing "list" (null) leaves stored groups untouched. Only an
                            // explicit empty array clears them.
                            if (response.optJSONArray("list") != null && response.optJSONArray("list").length() == 0) {
                                global.trakdDB.DeleteGroups();
                            }
                            swipe_refresh_layout.setRefreshing(false);
                            mHandler.post(mUpdateResults);
                        }
                    } else {
                        swipe_refresh_layout.setRefreshing(false);
                        mHandler.post(mUpdateResults);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // A 401 logs a logout event and deletes all local records. Other failures stop the
                // spinner and show the list again without reloading.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getActivity(), "401 Unauthorized Credentials getchatgroups", "Fragments group page");
                    global.deleteAllRecords(getActivity());
                } else {
                    swipe_refresh_layout.setRefreshing(false);
                    lvchats.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds group rows to views and filters by group name; the full unfiltered list is kept in
     * mStringFilterList, and the visible list is the fragment's mStringList.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private List<Groupmodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;
        Dialog dialog;

        public ValueAdapter(List<Groupmodel> input, Context context) {
            // Both lists start as the same object; the filter later points mStringList at new
            // lists but never changes mStringFilterList.
            mStringList = input;
            mStringFilterList = input;
            mInflater = LayoutInflater.from(context);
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            if (convertView == null) {
                viewHolder = new Holder();
                convertView = mInflater.inflate(R.layout.row_startchat, null);
                viewHolder.tvgroupname = (TextView) convertView.findViewById(R.id.tvone);
                viewHolder.tvlastmessage = (TextView) convertView.findViewById(R.id.tvtwo);
                viewHolder.tvtime = (TextView) convertView.findViewById(R.id.tvthree);
                viewHolder.relativeLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.userinfo);
                viewHolder.ivPrio = (ImageView) convertView.findViewById(R.id.ivPrio);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            // The subtitle names the creator through the global users map, or says "Created by
            // you" when the creator id equals the logged-in user id.
            if (global.loginPref.getString("userid", "").equals(mStringList.get(position).getCreatedby())) {
                viewHolder.tvlastmessage.setText("Created by you");
            } else {
                viewHolder.tvlastmessage.setText("Created by " + Global.usersmap.get(mStringList.get(position).getCreatedby()));
            }
            viewHolder.tvgroupname.setText(mStringList.get(position).getGroupname());
            viewHolder.tvtime.setText(gettime(mStringList.get(position).getCreatedon()));
            viewHolder.tvgroupname.setTypeface(global.typefacenormal);
            viewHolder.tvlastmessage.setTypeface(global.typefacenormal);
            viewHolder.tvtime.setTypeface(global.typeface);
            // The icon color cycles every four rows by position, e.g. position 6 gives 6 % 4 = 2,
            // so group_green for a group or user_ico_blue for a direct chat.
            int intpostion = position % 4;
            if (intpostion == 0) {
                if (mStringList.get(position).getIsgroup().equals("true")) {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_orange));
                } else {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                }
            } else if (intpostion == 1) {
                if (mStringList.get(position).getIsgroup().equals("true")) {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_blue));
                } else {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
                }
            } else if (intpostion == 2) {
                if (mStringList.get(position).getIsgroup().equals("true")) {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_green));
                } else {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
                }
            } else if (intpostion == 3) {
                if (mStringList.get(position).getIsgroup().equals("true")) {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_purple));
                } else {
                    viewHolder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
                }
            }
            // Tapping the info area opens a dialog listing the creator and the members from the
            // row's users array. A users array that fails to parse opens no dialog.
            viewHolder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String usernames = returnUsernamesnames(new JSONArray(mStringList.get(position).getUsersarray()));
                        LoadDeptfilter(usernames, mStringList.get(position).getGroupname(), mStringList.get(position).getCreatedby());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * Joins member names with " , ", leaving the last one without a separator. An id whose
         * lookup gives the text "null" appears as "No name", so ["a","b"] with b unknown becomes
         * "Alice , No name". An entry whose lookup throws is skipped.
         */
        String returnUsernamesnames(JSONArray contributarrr) {
            StringBuilder sbContributor = new StringBuilder();

            for (int i = 0; i < contributarrr.length(); i++) {

                try {
                    if ((i + 1) == contributarrr.length()) {
                        if (Global.getUsernameFromUsermap(contributarrr.optString(i)).equals(null) || Global.getUsernameFromUsermap(contributarrr.optString(i)).equals("null")) {
                            sbContributor.append("No name");
                        } else {
                            sbContributor.append(Global.getUsernameFromUsermap(contributarrr.optString(i)));
                        }
                    } else {
                        if (Global.getUsernameFromUsermap(contributarrr.optString(i)).equals(null) || Global.getUsernameFromUsermap(contributarrr.optString(i)).equals("null")) {
                            sbContributor.append("No name" + " , ");
                        } else {
                            sbContributor.append(Global.getUsernameFromUsermap(contributarrr.optString(i)) + " , ");
                        }
                    }
                } catch (Exception e) {

                }
            }
            return sbContributor.toString();
        }

        /**
         * The first argument is the joined member string from returnUsernamesnames; the creator
         * row is added first, followed by one row per member.
         */
        void LoadDeptfilter(String creatorname, String groupname, String creatorid) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
            // This header text is overwritten with the group name a few lines below.
            tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvtitle = (TextView) dialog.findViewById(R.id.tvsites);
            tvtitle.setVisibility(View.GONE);
            btnsubmit.setTypeface(global.typefacenormal);
            btnsubmit.setText(Global.globalization(getString(R.string.close)).toUpperCase());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout l1 = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
            final TextView tv2 = (TextView) l1.findViewById(R.id.tvname);
            tv2.setTypeface(global.typefacenormal);
            tv2.setText(Global.usersmap.get(creatorid) + " - Creator");
            parent.addView(l1);
            // Splitting on "," and trimming each piece undoes the " , " joining, e.g. "Alice , No
            // name" becomes "Alice" and "No name". A name that itself contains a comma is split
            // into two rows.
            String count[] = creatorname.split(",");
            tvheader.setText(groupname);
            tvtitle.setTypeface(global.typefacebold);
            tvheader.setTypeface(global.typefacenormal);
            for (int i = 0; i < count.length; i++) {
                try {
                    LinearLayout l2 = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
                    final TextView tv = (TextView) l2.findViewById(R.id.tvname);
                    tv.setTypeface(global.typefacenormal);
                    tv.setText(count[i].trim());
                    parent.addView(l2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Parses the server time with svtimeFormat1, falling back to svtimeFormat2. It then picks
         * mobtimeFormat2 when the time, formatted like the current time in mobtimeFormat5, equals
         * that current-time string, and mobtimeFormat12 otherwise.
         */
        String gettime(String msgstime) {
            Log.i("msgstimigs", msgstime);
            SimpleDateFormat sdfServerTime2 = new SimpleDateFormat(Global.svtimeFormat2);
            SimpleDateFormat sdfServerTime1 = new SimpleDateFormat(Global.svtimeFormat1);

            String mobdate = global.getCurrTimeFormat(Global.mobtimeFormat5);

            SimpleDateFormat sdfMobtime6 = new SimpleDateFormat(Global.mobtimeFormat5);
            SimpleDateFormat sdfMobtime3 = new SimpleDateFormat(Global.mobtimeFormat2);
            SimpleDateFormat sdfMobtime5 = new SimpleDateFormat(Global.mobtimeFormat12);
            Date dateSV = null;
            String formdatemob = "";
            // If both parses fail, dateSV stays null and formdatemob stays empty, so the format
            // calls below receive null.
            try {
                dateSV = sdfServerTime1.parse(msgstime);
                formdatemob = sdfMobtime6.format(dateSV);
            } catch (ParseException ee) {
                try {
                    dateSV = sdfServerTime2.parse(msgstime);
                    formdatemob = sdfMobtime6.format(dateSV);
                } catch (ParseException ee2) {
                }
            }
            if (formdatemob.equals(mobdate)) {
                return sdfMobtime3.format(dateSV);
            } else {
                return sdfMobtime5.format(dateSV);
            }
        }

        @Override
        public Filter getFilter() {
            // Created once and reused so every keystroke goes through the same Filter instance.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Groupmodel> filterList = new ArrayList<Groupmodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getGroupname().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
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
                // Replacing the shared mStringList here also changes what row clicks resolve to,
                // keeping them aligned with the filtered rows.
                mStringList = (ArrayList<Groupmodel>) results.values;
                notifyDataSetChanged();
            }

        }

        /**
         * View holder stored as each recycled row's tag, so getView looks up child views only when
         * a row is first inflated.
         */
        private class Holder {

            TextView tvgroupname, tvlastmessage, tvtime;
            ImageView ivPrio;
            RelativeLayout relativeLayoutInfo;
        }
    }
}
