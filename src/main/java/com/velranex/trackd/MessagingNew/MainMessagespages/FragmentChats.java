/*
 * Shows the signed-in user's direct and group chats from Global.trakdDB in a ListView, and fetches
 * them again from the server when few groups are stored or when the user swipes to refresh.
 * getChatGroups posts the API key; on success it clears the stored groups and refills them on a
 * background thread in savegroupchats, and every path that finishes posts mUpdateResults to
 * mHandler. That runnable runs initData, which reads the rows back from the database and builds a
 * new ValueAdapter. The adapter's filter narrows the rows by group name as text is typed into the
 * static search field Global.etfiltermessagetab, and each rebuild swaps this fragment's
 * TextWatcher on that field. Tapping a row opens ChatsConversationPage, with different extras for
 * group and direct chats.
 */
package com.velranex.trackd.MessagingNew.MainMessagespages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.DataModels.Groupmodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.StartChatPages.StartChat;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChats extends Fragment {
    ListView lvchats;
    private ValueAdapter valueAdapter;
    /**
     * Rows the list shows right now. The adapter constructor, refreshEvents and the filter's
     * publishResults all reassign it, so it holds either the full list or a filtered copy, and
     * click positions index into it.
     */
    private List<Groupmodel> mStringList;
    private TextWatcher mSearchTw;
    /**
     * Full list read from the database by initData. populateData shows whatever this field already
     * holds.
     */
    private List<Groupmodel> chatlist;
    Global global;
    ProgressBar loading_spinner;
    TextView tverror, tvstartchat;
    ImageView newchat;
    SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Posting mUpdateResults here moves the list rebuild from the background thread in
     * savegroupchats onto this Handler's thread, which is the thread that constructed the
     * fragment.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            // Stops when the fragment is detached, because initData needs getActivity for the
            // adapter's inflater and for resources.
            if (getActivity() == null) {
                return;
            }
            initData();
            swipe_refresh_layout.setRefreshing(false);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.layout_fragment_chats, container, false);
        lvchats = (ListView) rootview.findViewById(R.id.lvchats);
        swipe_refresh_layout=(SwipeRefreshLayout)rootview.findViewById(R.id.swipe_refresh_layout);
        tverror = (TextView) rootview.findViewById(R.id.error);
        newchat = (ImageView) rootview.findViewById(R.id.newchatgroups);
        // Supplies the network check, the API key and the typefaces that the rest of the fragment
        // reads.
        global = new Global(getActivity());
        tvstartchat = (TextView) rootview.findViewById(R.id.tvstartchat);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offline refresh cancels the spinner at once and leaves the current list
                // untouched.
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                    swipe_refresh_layout.setRefreshing(false);
                } else {
                    // Hides the list while the request runs. initData makes it visible again
                    // through mUpdateResults, and onFailure does so for failures other than 401.
                    lvchats.setVisibility(View.GONE);
                    getChatGroups();
                    // Swallows exceptions from the resource lookups, such as getResources throwing
                    // IllegalStateException when the fragment is no longer attached.
                    try {
                        tverror.setVisibility(View.VISIBLE);
                        tverror.setTypeface(global.typefacenormal);
                        tverror.setText(String.format(getResources().getString(R.string.loadingtasks), Global.globalization("chats")) + "...");
                        tvstartchat.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                }

            }
        });

       // Fills the string resource's placeholder with the literal word "chat".
       tvstartchat.setText(String.format(getResources().getString(R.string.startchat), "chat"));
        // This label and the newchat icon both open StartChat.
        tvstartchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startchat=new Intent(getActivity(), StartChat.class);
                getActivity().startActivity(startchat);
            }
        });
        tvstartchat.setTypeface(global.typefacenormal);

        // Position i indexes mStringList, the rows on screen, so it matches the tapped row even
        // while a search filter is active. A getIsgroup value of exactly "false" opens a direct
        // chat, and any other value takes the group path.
        lvchats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                //check if its group or normal chat
                if (mStringList.get(i).getIsgroup().equals("false")) {
                    Intent intent = new Intent(getActivity(), ChatsConversationPage.class);
                    // A direct chat passes the receiver id and sends the row's groupname under
                    // both "name" and "groupname".
                    intent.putExtra("receiverId", mStringList.get(i).getReceiverid());
                    intent.putExtra("name",mStringList.get(i).getGroupname());
                    intent.putExtra("groupname",mStringList.get(i).getGroupname());
                    intent.putExtra("isgroup","false");
                    // Current user id from login preferences, or an empty string when none is
                    // stored.
                    intent.putExtra("currentuserid", Global.loginPref.getString("userid",""));
                    startActivity(intent);

                } else {
                    //group chat
                    Intent intent = new Intent(getActivity(), ChatsConversationPage.class);
                    // A row with a non-empty uid must be synced in the database first; if it is
                    // not, a toast asks for a refresh and nothing opens. Otherwise the group id
                    // comes from the database by uid, and rows without a uid use their own
                    // groupid.
                    if(mStringList.get(i).getUid()!=null && !mStringList.get(i).getUid().isEmpty()){
                        if(!Global.trakdDB.checkGroupSynced(mStringList.get(i).getUid())){
                            Toast.makeText(getActivity(),"Group is not synced, Please refresh",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent.putExtra("groupid", Global.trakdDB.getGroupid(mStringList.get(i).getUid()));
                    }else{
                        intent.putExtra("groupid", mStringList.get(i).getGroupid());
                    }

                    intent.putExtra("name", mStringList.get(i).getGroupname());

                    intent.putExtra("isgroup","true");

                    intent.putExtra("groupcreator",mStringList.get(i).getCreatedby());
                    intent.putExtra("currentuserid", Global.loginPref.getString("userid",""));
                    intent.putExtra("groupname",mStringList.get(i).getGroupname());

                    // Parses usersarray as a JSON array, appends the creator and passes the result
                    // as a string. For example, ["a","b"] with creator "c" becomes ["a","b","c"].
                    // If parsing fails the extra is left out, but the activity still starts.
                    try {
                        String users = mStringList.get(i).getUsersarray();
                        JSONArray usersary = new JSONArray(users);
                        usersary.put(mStringList.get(i).getCreatedby());
                        intent.putExtra("userary",""+usersary);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);

                }

            }
        });

        newchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startchat=new Intent(getActivity(), StartChat.class);
                getActivity().startActivity(startchat);
            }
        });


        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, because prepareMsgData touches tverror and the refresh layout.
        prepareMsgData();
    }

    void prepareMsgData() {
        // Five or fewer stored chat groups trigger a server fetch; more than five are shown
        // straight from the database with no request. For example, 3 stored groups start
        // getChatGroups, while 6 go straight to initData.
        if (Global.trakdDB.getChatgroupsCount() <= 5) {
            // Offline with few groups, no adapter is built and no search watcher is attached, so
            // onResume skips its refresh until a later initData.
            if (!global.isNetworkAvailable()) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                tverror.setText("No internet connection");
            } else {
                try {
                    tverror.setVisibility(View.VISIBLE);
                    tverror.setTypeface(global.typefacenormal);
                    tverror.setText(String.format(getResources().getString(R.string.loadingtasks), Global.globalization("chats")) + "...");
                    tvstartchat.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                // Starts the spinner by hand, because this path is not started by a swipe.
                swipe_refresh_layout.setRefreshing(true);
                getChatGroups();

            }
        } else {
            initData();


        }
    }


    void initData() {
        // Starts from an empty list, so if the database read throws, the empty-state text shows
        // instead of a null list.
        chatlist = new ArrayList<>();
        Global.loginPref.getString("userid", "");
        try {
            chatlist = Global.trakdDB.getgroupsinChatpage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lvchats.setVisibility(View.VISIBLE);

        // An empty list shows the "no messages" text and the start-chat link; any rows hide both.
        try {
            if (chatlist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Chats")));
                tvstartchat.setVisibility(View.VISIBLE);
            } else {
                tverror.setVisibility(View.GONE);
                tvstartchat.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        // Removes the previous watcher so that only one watcher from this fragment stays on the
        // static field. Without this, each rebuild would add another watcher that filters on every
        // keystroke.
        if (mSearchTw != null) {
            Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
        }
        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the text length: it shows while any text remains and
                // hides when the field is empty.
                if (s.length() > 0) {
                    MessagesTabs.clearsearch.setVisibility(View.VISIBLE);
                } else {
                    MessagesTabs.clearsearch.setVisibility(View.GONE);
                }
                // This reads the valueAdapter field at call time, so it always filters the adapter
                // set most recently. Every call of initData or populateData replaces the
                // watcher on the shared search field.
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // The constructor also points the outer mStringList at chatlist, so clicks index the fresh
        // rows.
        valueAdapter = new ValueAdapter(chatlist, getActivity());
        lvchats.setAdapter(valueAdapter);
        Global.etfiltermessagetab.addTextChangedListener(mSearchTw);
    }

    /**
     * Same empty-state, adapter and watcher steps as initData, but it uses the chatlist already in
     * the field instead of reading the database. Here the adapter is set before the watcher is
     * swapped.
     */
    void populateData(){
        lvchats.setVisibility(View.VISIBLE);

        try {
            if (chatlist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay), Global.globalization("Chats")));
                tvstartchat.setVisibility(View.VISIBLE);
            } else {
                tverror.setVisibility(View.GONE);
                tvstartchat.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        valueAdapter = new ValueAdapter(chatlist, getActivity());
        lvchats.setAdapter(valueAdapter);
        if (mSearchTw != null) {
            Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
        }
        mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    MessagesTabs.clearsearch.setVisibility(View.VISIBLE);
                } else {
                    MessagesTabs.clearsearch.setVisibility(View.GONE);
                }
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        Global.etfiltermessagetab.addTextChangedListener(mSearchTw);

    }
    /**
     * Sends a JSON body holding only the API key to the group chat list URL through the shared
     * AsyncRequestHandler. The listener decides whether the stored groups are replaced, cleared or
     * kept.
     */
    void getChatGroups(){
        JSONObject obj=new JSONObject();
        try {
            obj.put("apiKey",global.getApikey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(obj,Global.formatLink(Global.groupchatlist), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,  JSONObject response) {
                // optString gives an empty string for a missing status. That value fails the "1"
                // match and takes the branch that rebuilds from the stored data.
                String stauscode=response.optString("status");
                if(stauscode!=null){
                    // matches uses the whole string as a regex, so only a status of exactly "1"
                    // counts as success.
                    if(stauscode.matches("1")){
                        // A non-empty list replaces every stored group. The delete runs here on
                        // the calling thread before savegroupchats starts its insert thread, so
                        // the rebuild sees only the new rows.
                        if (response.optJSONArray("list") != null && response.optJSONArray("list").length() > 0) {
                            Global.trakdDB.DeleteGroups();
                            savegroupchats(response.optJSONArray("list"));

                        } else {
                            // An empty list array clears the stored groups so the page shows its
                            // empty state. A missing list leaves the stored groups as they were,
                            // and both cases rebuild from the database.
                            if (response.optJSONArray("list") != null && response.optJSONArray("list").length() == 0) {
                                Global.trakdDB.DeleteGroups();
                            }
                            swipe_refresh_layout.setRefreshing(false);
                            mHandler.post(mUpdateResults);

                        }

                    }else{
                        // Any other status keeps the stored rows and rebuilds from them.
                        swipe_refresh_layout.setRefreshing(false);
                        mHandler.post(mUpdateResults);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject error) {
                // On 401 the event is logged and global.deleteAllRecords runs; the spinner and the
                // list visibility are left as they are.
                if (statusCode == 401) {
                    global.addAnalytics("Logout ", getActivity(), "Message 401 Unauthorized Credentials get chat groups", "Fragment Chats page");
                    global.deleteAllRecords(getActivity());
                } else {
                    // Other failures stop the spinner and show the list again with whatever
                    // adapter it already had.
                    swipe_refresh_layout.setRefreshing(false);
                    lvchats.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Inserts on a new thread so the database writes stay off the calling thread. mUpdateResults
     * is posted only after insertAllGroup returns, so initData reads the newly stored rows.
     */
    void savegroupchats(final JSONArray grouparray){
        new Thread(new Runnable() {
            public void run() {
                // getChatGroups passes only non-empty arrays, but the rebuild is posted either
                // way.
                if (grouparray.length() > 0) {
                    Global.trakdDB.insertAllGroup(grouparray, Global.loginPref.getString("userid", ""));

                }
                mHandler.post(mUpdateResults);
            }
        }).start();
    }

    /**
     * Reloads the rows from the database into the existing adapter each time the fragment resumes
     * and reapplies the current search text. This is skipped before the first initData has built
     * an adapter.
     */
    @Override
    public void onResume() {
        if(valueAdapter!=null) {
            valueAdapter.refreshEvents(Global.trakdDB.getgroupsinChatpage());
            valueAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Binds chat rows and filters them by name. mStringFilterList holds the unfiltered source, and
     * the outer mStringList holds what getCount, getItem and getView read.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        Dialog dialog;
        private LayoutInflater mInflater;
        private List<Groupmodel> mStringFilterList;

        private ValueFilter valueFilter;


        /**
         * Calls getFilter so the single ValueFilter exists before any text is typed.
         */
        public ValueAdapter(List<Groupmodel> apps, Context context) {
            // The outer mStringList, the filter source and the caller's list are one object here.
            // refreshEvents replaces the filter source and reapplies the current search text.
            mStringList = apps;
            mStringFilterList = apps;
            mInflater = LayoutInflater.from(context);
            getFilter();
        }

        /**
         * Swaps in a new source list, then filters it by the current search text.
         */
        public void refreshEvents(ArrayList<Groupmodel> events) {
            mStringFilterList = events;
            mStringList = events;
            // Filter.filter works asynchronously, so the notify on the next line first shows the
            // unfiltered list until publishResults swaps in the matches.
            getFilter().filter(Global.etfiltermessagetab.getText());
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }

            return valueFilter;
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
            // Uses the position as the id, so ids follow the current filtered order rather than
            // the chat.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when no recycled view is given, and keeps its child views in a
            // Holder tag so later binds skip findViewById.
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.row_messagestab, null);
                holder.tvgroupname = (TextView) view.findViewById(R.id.tvone);
                holder.tvlastmessage = (TextView) view.findViewById(R.id.tvtwo);
                holder.tvtime = (TextView) view.findViewById(R.id.tvthree);
                holder.relativeLayoutInfo = (RelativeLayout) view.findViewById(R.id.userinfo);
                holder.ivPrio=(ImageView)view.findViewById(R.id.ivPrio);
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }

            holder.tvgroupname.setText(mStringList.get(position).getGroupname());
            // gettime turns the stored epoch-millisecond string into display text. This call is
            // not inside a try, so a non-numeric value throws from getView.
            holder.tvtime.setText(gettime(mStringList.get(position).getUpdatedtime()));
            holder.tvgroupname.setTypeface(global.typefacenormal);
            holder.tvlastmessage.setTypeface(global.typefacenormal);
            holder.tvtime.setTypeface(global.typeface);

            // Group rows pick an icon colour from the position modulo 4, for example position 5
            // gives 1 and so purple. Because the colour depends on the position, a row's colour
            // can change when filtering moves it.
            if (mStringList.get(position).getIsgroup().equals("true")) {
              //for colour does change code
                int mod = position % 4;
                if (mod == 0) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_orange));
                } else if (mod == 1) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_purple));

                } else if (mod == 2) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_green));
                } else if (mod == 3) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.group_blue));
                }

                // Last-message text comes from lastresponsenew first (a JSON object with a
                // "response" object), then from the older lastresponse (whose "response" is an
                // array, of which only the first element is read), and otherwise from who created
                // the group.
                if (mStringList.get(position).getLastresponsenew() != null && mStringList.get(position).getLastresponsenew().length() > 0) {
                    try {
                        JSONObject obj = new JSONObject(mStringList.get(position).getLastresponsenew());
                        // System log entries show the response values as they are, with no sender
                        // prefix.
                        if(obj.optString("type")!=null && obj.optString("type").equals("systemlogs")){
                            JSONObject responseobj = obj.optJSONObject("response");
                            holder.tvlastmessage.setText(responseobj.optString("values"));

                        }else {
                            // For the current user's own text, a message containing "<own name>
                            // created group" shows "You created group ", and any other text shows
                            // "You - " plus the text. For example, name "Sam" with values "Sam
                            // created group" gives "You created group ". Non-text messages show
                            // "image".
                            if (obj.optString("senderid").equals(Global.loginPref.getString("userid", ""))) {
                                JSONObject responseobj = obj.optJSONObject("response");
                                if (responseobj.optString("type").equals("text")) {
                                    if(responseobj.optString("values").contains(""+Global.getUsernameFromUsermap(obj.optString("senderid")).trim()+" created group")){
                                        holder.tvlastmessage.setText("You created group ");
                                    }else {
                                        holder.tvlastmessage.setText("You - " + responseobj.optString("values"));
                                    }
                                } else {
                                    holder.tvlastmessage.setText("image");
                                }

                            } else {
                                // Messages from others get the sender's name as a prefix. If
                                // building that text throws, for example when
                                // getUsernameFromUsermap returns null and trim fails, the catch
                                // shows the text without a name.
                                JSONObject responseobj = obj.optJSONObject("response");
                                try {
                                    if (responseobj.optString("type").equals("text")) {
                                        if(responseobj.optString("values").contains(""+Global.getUsernameFromUsermap(obj.optString("senderid")).trim()+" created group")){
                                            holder.tvlastmessage.setText("Group created by " + Global.getUsernameFromUsermap(obj.optString("senderid")));
                                        }else {
                                            holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("senderid")) + " - " + responseobj.optString("values"));
                                        }
                                    } else {
                                        holder.tvlastmessage.setText("image");
                                    }
                                } catch (Exception e) {
                                    if (responseobj.optString("type").equals("text")) {
                                        holder.tvlastmessage.setText(responseobj.optString("values"));
                                    } else {
                                        holder.tvlastmessage.setText("image");
                                    }
                                }

                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (mStringList.get(position).getLastresponse() != null && mStringList.get(position).getLastresponse().length() > 0) {

                    //if it is an old msg and last msg text has to be shown
                    try {
                        JSONObject obj = new JSONObject(mStringList.get(position).getLastresponse());
                        // In the older format a non-empty logType marks a system entry, which
                        // shows the first response element's values.
                        if(obj.optString("logType")!=null && !obj.optString("logType").isEmpty()){
                            JSONArray responseobj = obj.optJSONArray("response");
                            holder.tvlastmessage.setText(responseobj.optJSONObject(0).optString("values"));

                        }else {
                            // The older format names the sender in userId rather than senderid.
                            // The own-message path ends as "You created group", "you - " plus the
                            // text, or "you - image".
                            if (obj.optString("userId").equals(Global.loginPref.getString("userid", ""))) {
                                JSONArray responseobj = obj.optJSONArray("response");
                                if (responseobj.optJSONObject(0).optString("type").equals("text")) {
                                    holder.tvlastmessage.setText("you - " + responseobj.optJSONObject(0).optString("values"));
                                    if(responseobj.optJSONObject(0).optString("values").contains(""+Global.getUsernameFromUsermap(obj.optString("userId")).trim()+" created group")){
                                        holder.tvlastmessage.setText("You created group");
                                    }else {
                                        holder.tvlastmessage.setText("you - " + responseobj.optJSONObject(0).optString("values"));
                                    }
                                } else {
                                    holder.tvlastmessage.setText("you - image");
                                }
                            } else {
                                // For other senders, the second check below sets the final text,
                                // either "<name> created group", "<name> - " plus the text, or
                                // "<name> - image". Exceptions here are ignored.
                                try {
                                    JSONArray responseobj = obj.optJSONArray("response");
                                    if (responseobj.optJSONObject(0).optString("type").equals("text")) {
                                        holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("userId")) + " - " + responseobj.optJSONObject(0).optString("values"));
                                    } else {
                                        holder.tvlastmessage.setText("image");
                                    }

                                    if(responseobj.optJSONObject(0).optString("type").equals("text")){
                                        if(responseobj.optJSONObject(0).optString("values").contains(""+Global.getUsernameFromUsermap(obj.optString("userId")).trim()+" created group")){
                                            holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("userId")) + " created group");
                                        }else {
                                            holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("userId")) + " - " + responseobj.optJSONObject(0).optString("values"));
                                        }
                                    }else {
                                        holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("userId")) + " - image");

                                    }
                                } catch (Exception e) {

                                }
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no last message, the creator is shown. A creator whose name cannot be
                    // found shows "userdeleted".
                    if(mStringList.get(position).getCreatedby().equals(Global.loginPref.getString("userid", ""))){
                        holder.tvlastmessage.setText("You created group");
                    }else {
                        if(Global.getUsernameFromUsermap(mStringList.get(position).getCreatedby())!=null){
                            holder.tvlastmessage.setText("Group created by "+Global.getUsernameFromUsermap(mStringList.get(position).getCreatedby()));
                        }else {
                            holder.tvlastmessage.setText("Group created by userdeleted");

                        }
                    }
                }

            } else {
                //for colour does change code
                int mod = position % 4;
                // Direct rows cycle through a different set of four icons, again chosen by the
                // position modulo 4.
                if (mod == 0) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                } else if (mod == 1) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));

                } else if (mod == 2) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
                } else if (mod == 3) {
                    holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
                }
                try {
                    // In the new format, the current user as sender gives "you - " plus the text,
                    // and anyone else gives "<name> - " plus the text. Non-text messages show
                    // "image".
                    if (mStringList.get(position).getLastresponsenew() != null && mStringList.get(position).getLastresponsenew().length() > 0) {

                        JSONObject obj = new JSONObject(mStringList.get(position).getLastresponsenew());

                        if (obj.optString("senderid").equals(Global.loginPref.getString("userid", ""))) {
                            JSONObject responseobj = obj.optJSONObject("response");
                            if (responseobj.optString("type").equals("text")) {
                                holder.tvlastmessage.setText("you - " + responseobj.optString("values"));
                            } else {
                                holder.tvlastmessage.setText("image");
                            }

                        } else {
                            JSONObject responseobj = obj.optJSONObject("response");

                            if (responseobj.optString("type").equals("text")) {
                                holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("senderid")) + " - " + responseobj.optString("values"));
                            } else {
                                holder.tvlastmessage.setText("image");
                            }

                        }
                    } else if (mStringList.get(position).getLastresponse() != null && mStringList.get(position).getLastresponse().length() > 0) {
                        //if it is an old msg and last msg text has to be shown
                        try {
                            JSONObject obj = new JSONObject(mStringList.get(position).getLastresponse());
                            // The older direct format decides by receiverId. When the current user
                            // is the receiver, the sender's name from userId is the prefix;
                            // otherwise the message is labelled as the user's own with "you - ".
                            if (obj.optString("receiverId").equals(Global.loginPref.getString("userid", ""))) {
                                JSONArray responseobj = obj.optJSONArray("response");
                                if (responseobj.optJSONObject(0).optString("type").equals("text")) {
                                    holder.tvlastmessage.setText(Global.getUsernameFromUsermap(obj.optString("userId")) + " - " + responseobj.optJSONObject(0).optString("values"));
                                } else {
                                    holder.tvlastmessage.setText("image");
                                }
                            } else {
                                JSONArray responseobj = obj.optJSONArray("response");
                                if (responseobj.optJSONObject(0).optString("type").equals("text")) {
                                    holder.tvlastmessage.setText("you - " + responseobj.optJSONObject(0).optString("values"));
                                } else {
                                    holder.tvlastmessage.setText("image");
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Clears text that a recycled row may still hold when there is no last
                        // message.
                        holder.tvlastmessage.setText("");
                    }
                } catch (Exception e) {
                    // Any failure while reading a direct row's message leaves the line blank.
                    holder.tvlastmessage.setText("");

                    e.printStackTrace();
                }


            }

            // The members icon is shown only on group rows.
            if (mStringList.get(position).getIsgroup().equals("false")) {
                holder.relativeLayoutInfo.setVisibility(View.GONE);
            } else {
                holder.relativeLayoutInfo.setVisibility(View.VISIBLE);
            }

            // The listener is set again on each bind so it captures this position and opens the
            // member dialog for the item now at that position in mStringList.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String users = mStringList.get(position).getUsersarray();
                        JSONArray usersary = new JSONArray(users);
                        String names = returnUsernamesnames(usersary);
                        LoadDeptfilter(names, mStringList.get(position).getGroupname(), mStringList.get(position).getCreatedby());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return view;
        }

        /**
         * Joins member names with " , " and adds no separator after the last one. An id with no
         * name, or with the name "null", becomes "No name". For example, ids [a, b] where a is
         * "Ann" and b is unknown give "Ann , No name".
         */
        String returnUsernamesnames(JSONArray ary) {
            StringBuilder finalst = new StringBuilder();

            for (int i = 0; i < ary.length(); i++) {

                // An exception for one entry skips that member and the loop continues.
                try {
                    if (i + 1 == ary.length()) {
                        if (Global.getUsernameFromUsermap(ary.optString(i)) != null && !Global.getUsernameFromUsermap(ary.optString(i)).equals("null")) {
                            finalst.append(Global.getUsernameFromUsermap(ary.optString(i)));
                        } else {
                            finalst.append("No name");

                        }

                    } else {
                        if (Global.getUsernameFromUsermap(ary.optString(i)) != null && !Global.getUsernameFromUsermap(ary.optString(i)).equals("null")) {
                            finalst.append(Global.getUsernameFromUsermap(ary.optString(i)) + " , ");
                        } else {
                            finalst.append("No name" + " , ");

                        }
                    }
                } catch (Exception e) {

                }
            }
            return finalst.toString();
        }

        /**
         * Builds a dialog that lists the creator first, then one row for each name in chkary. The
         * dialog is stored in the field so the close button's listener dismisses this instance.
         */
        void LoadDeptfilter(String chkary, String groupname, String creator) {
            //dialog starts
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvhead = (TextView) dialog.findViewById(R.id.tvheader);
            // The header gets the localized "sites" text here, and groupname replaces it further
            // down.
            tvhead.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());

            TextView tvok = (TextView) dialog.findViewById(R.id.btnsubmit);
            TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
            tvsites.setVisibility(View.GONE);
            tvok.setTypeface(global.typefacenormal);
            // The close label is localized and upper-cased.
            tvok.setText(Global.globalization(FragmentChats.this.getResources().getString(R.string.close)).toUpperCase());
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout;
            TextView tvdept;

            //// for showing creator
            layout = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
            tvdept = (TextView) layout.findViewById(R.id.tvname);
            tvdept.setTypeface(global.typefacenormal);
            // The creator row is added before the members, with " - Creator" appended to the name.
            tvdept.setText(Global.getUsernameFromUsermap(creator) + " - Creator");
            parent.addView(layout);

            // Splits the joined names on commas and trims each part. For example, "Ann , No name"
            // gives "Ann" and "No name". A name that contains a comma becomes two rows, and an
            // empty chkary gives one blank row, because "".split(",") returns a single empty
            // string.
            String names[] = chkary.split(",");
            tvhead.setText(groupname);
            tvsites.setTypeface(global.typefacebold);
            tvhead.setTypeface(global.typefacenormal);
            for (int i = 0; i < names.length; i++) {

                try {
                    layout = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
                    tvdept = (TextView) layout.findViewById(R.id.tvname);
                    tvdept.setTypeface(global.typefacenormal);
                    tvdept.setText(names[i].trim());

                    parent.addView(layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tvok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // A later call replaces the dialog field, and each close button dismisses the dialog
            // that was current when the button was clicked.
            dialog.show();
        }

        /**
         * ts must be a decimal count of milliseconds since the epoch; Long.parseLong throws
         * otherwise.
         */
        String gettime(String ts)

        {
            String datestr = "";
            String actualdatestr = "";

            // Formats the timestamp with svtimeFormat1 and parses it back with the same pattern,
            // falling back to svtimeFormat2. The round trip keeps only the fields that pattern
            // holds.
            SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(ts));
            String strnewD = sdf.format(cal.getTime());


            SimpleDateFormat datetimesdf = new SimpleDateFormat(Global.svtimeFormat2);
            SimpleDateFormat date = new SimpleDateFormat(Global.svtimeFormat1);
            Date dtnew = null;

            // Current time in mobtimeFormat5, compared below with the timestamp in the same
            // format.
            String cdatestr = Global.getCurrTimeFormat(Global.mobtimeFormat5);
            SimpleDateFormat datetimeone = new SimpleDateFormat(Global.mobtimeFormat5);
            SimpleDateFormat onlytime = new SimpleDateFormat(Global.mobtimeFormat2);
            SimpleDateFormat datetimefour = new SimpleDateFormat(Global.mobtimeFormat12);

            try

            {
                // When both parses fail, actualdatestr stays empty and dtnew stays null.
                dtnew = date.parse(strnewD);


                actualdatestr = datetimeone.format(dtnew);
            } catch (ParseException e) {
                try {
                    dtnew = datetimesdf.parse(strnewD);

                    actualdatestr = datetimeone.format(dtnew);
                } catch (ParseException e1) {

                }

            }


            // A timestamp whose mobtimeFormat5 text equals the current time's shows in
            // mobtimeFormat2; any other shows in mobtimeFormat12.
            if (actualdatestr.equals(cdatestr)) {
                datestr = onlytime.format(dtnew);
            } else {
                datestr = datetimefour.format(dtnew);
            }
            return datestr;
        }


        /**
         * Caches one row's child views in the row's tag.
         */
        private class Holder {
            TextView tvgroupname, tvlastmessage, tvtime;
            RelativeLayout relativeLayoutInfo;
            ImageView ivPrio;

        }

        /**
         * Matches rows whose group name contains the typed text, ignoring case. For example, "tea"
         * matches "Team Alpha".
         */
        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint returns the source list object itself rather than a
                // copy, so clearing the search restores every row.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Groupmodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        //filter the data

                        if ((mStringFilterList.get(i).getGroupname().toString().toLowerCase())
                                .contains(constraint.toString().toLowerCase())) {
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
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Replaces the rows on screen. getView, getItem and the click handlers all index
                // this list afterwards.
                mStringList = (ArrayList<Groupmodel>) filterResults.values;
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Hides Global.filtermessagetabs whenever this page becomes visible to the user, before
     * handing the flag on to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Global.filtermessagetabs.setVisibility(View.GONE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


}
