/*
 * Shows the signed-in user's messages, approvals, tasks and questions from the local database and
 * refreshes that store from the server. On each resume the list is read from the database, and the
 * server is called only when that read comes back empty or the user pulls to refresh. A successful
 * server list replaces the stored messages on a background thread, then posts a reload to the main
 * thread. Tapping a row opens MessageChat with the row's fields as extras. Long-pressing offers
 * "Repeat", which writes the old message's settings into the "MessageData" preferences and
 * Global.userids before starting NewMessage. The shared field msglist always holds the list the
 * adapter is showing, so click positions map onto it.
 */
package com.velranex.trackd.Messaging;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.velranex.trackd.Support.Global.formatLink;
import static com.velranex.trackd.Support.Global.getCurrTimeFormat;
import static com.velranex.trackd.Support.Global.getCurrTimeinMillisecs;
import static com.velranex.trackd.Support.Global.getMessages;
import static com.velranex.trackd.Support.Global.globalization;
import static com.velranex.trackd.Support.Global.loginPref;
import static com.velranex.trackd.Support.Global.setAppStateBackground;
import static com.velranex.trackd.Support.Global.setAppStateForeground;

/**
 * Fields are shared between the lifecycle callbacks, the click listeners and the inner adapter, so
 * replacing one (msglist, messageids, mprefs) changes what all of them see.
 */
public class Messages extends AppCompatActivity {

    /**
     * msglist is swapped for a new list on every loadAdapter call, and the tap and long-press
     * handlers read it by adapter position, so it must stay the same instance the current
     * MessageAdapter was given.
     */
    private List<messagemodel> msglist, msgbuffer;
    private RecyclerView recyclerView;
    private MessageAdapter mAdapter;
    private Toolbar toolbar;
    /**
     * Holds the database access (trakdDB) and the typefaces used for every label on this screen.
     */
    Global global;
    /**
     * Points at the "MessageData" preferences, which are cleared before every compose or repeat so
     * NewMessage sees only the keys written here.
     */
    SharedPreferences mprefs;
    TextView tvnomsgs;
    Dialog messagedialog;
    FloatingActionButton fab;
    /**
     * Message ids kept under "messageids" in the "ChatPage" preferences; the adapter draws a row's
     * text in bold when its message id is in this set.
     */
    Set<String> messageids;
    SwipeRefreshLayout srl_layout;
    /**
     * "ChatPage" preferences; onResume marks "messagepage" as active here.
     */
    SharedPreferences dynamicprefs;
    ImageView ivfilter;
    /**
     * Size of the list from the last loadAdapter call; prepareMsgData fetches from the server only
     * while it is 0, and pull-to-refresh resets it to 0.
     */
    int datalen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        tvnomsgs = (TextView) findViewById(R.id.tvnomsgs);
        tvnomsgs.setVisibility(View.GONE);
        global = new Global(this);

        fab = (FloatingActionButton)findViewById(R.id.fab);
        srl_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresher);
        // Builds the drawer and toolbar, which also sets up the filter button; it must run after
        // setContentView because it looks up views in the layout.
        LoadSIdebar();
        msglist = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Assigned here because onResume writes to it, and onCreate always runs before the first
        // onResume.
        dynamicprefs = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        // The touch listener sits on the RecyclerView itself, so it reads msglist by position
        // rather than through the adapter.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                try {
                    Intent intent=new Intent(Messages.this, MessageChat.class);
                    intent.putExtra("from","messages");
                    // synceduid stays null when the row has no local uid; a uid means the row has
                    // a local sync record to check.
                    String synceduid = null;
                    if (msglist.get(position).getUid() != null && !msglist.get(position).getUid().isEmpty()) {
                        HashMap<String, String> synceddata = global.trakdDB.CheckMsgSynced(msglist.get(position).getUid());
                        synceduid = synceddata.get("offline");
                    }
                    // A row marked "offline" whose sync record also says "offline" has not reached
                    // the server yet, so it cannot be opened and a toast explains why.
                    if (msglist.get(position).getOffline().equals("offline") && synceduid.equals("offline")) {
                        Toast.makeText(Messages.this, String.format(getResources().getString(R.string.messageisnotsynched), globalization("message")), Toast.LENGTH_SHORT).show();
                    } else {
                        // Rows with a local uid take their message id from the sync record
                        // returned by CheckMsgSynced; rows without one use the id stored on the
                        // row.
                        if (msglist.get(position).getUid() != null && !msglist.get(position).getUid().isEmpty()) {
                            HashMap<String, String> synceddata = global.trakdDB.CheckMsgSynced(msglist.get(position).getUid());
                            intent.putExtra("messageid", synceddata.get("messageid"));
                        } else {
                            intent.putExtra("messageid", msglist.get(position).getMessage_id());
                        }
                        // The row's display and reply settings travel as extras, so MessageChat is
                        // started from the data already loaded for this list.
                        intent.putExtra("label", msglist.get(position).getLabel());
                        intent.putExtra("fraction", msglist.get(position).getUserfraction());
                        intent.putExtra("attachment", msglist.get(position).getAttachment());
                        intent.putExtra("createdby", msglist.get(position).getCreatedby());
                        intent.putExtra("question", msglist.get(position).getQuestion());
                        intent.putExtra("type", msglist.get(position).getType());
                        intent.putExtra("responsePrivate", msglist.get(position).getResponsePrivate());
                        intent.putExtra("createdtime", msglist.get(position).getCreatedtime());
                        intent.putExtra("ccusers", msglist.get(position).getCcusers());
                        intent.putExtra("answertype", msglist.get(position).getAnswertype());
                        intent.putExtra("attachmenttype",msglist.get(position).getAttachmenttype());
                        String qstn = msglist.get(position).getQuestion();
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onLongClick(View view, final int pos) {
                // MessageData is cleared on every long press, even if the dialog is then
                // dismissed, so a repeat never inherits keys from an earlier compose.
                mprefs = getSharedPreferences("MessageData", Context.MODE_PRIVATE);
                mprefs.edit().clear().commit();
                final Dialog dialog = new Dialog(Messages.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Reuses the delete-chat dialog layout: the delete entry is hidden and the copy
                // entry is relabelled "Repeat".
                dialog.setContentView(R.layout.deletechat);
                TextView tvretry = (TextView) dialog.findViewById(R.id.tvdeletechat);
                final TextView tvrepeat=(TextView)dialog.findViewById(R.id.tvcopychat);
                tvrepeat.setTypeface(global.typeface);
                tvrepeat.setText(getResources().getString(R.string.Repeat));
                tvretry.setVisibility(View.GONE);

                tvrepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "repeat" as isgroup, together with the MessageData keys below, tells
                        // NewMessage to prefill from the selected message.
                        Intent mintent = new Intent(Messages.this, NewMessage.class);
                        mintent.putExtra("isgroup", "repeat");
                        mintent.putExtra("questiontype", msglist.get(pos).getType());
                        // Each setting of the original message is committed on its own, so all of
                        // them are on disk before NewMessage starts.
                        mprefs.edit().putString("questiontype", msglist.get(pos).getType()).commit();
                        mprefs.edit().putString("responsePrivate", msglist.get(pos).getResponsePrivate()).commit();
                        mprefs.edit().putString("responsetype", msglist.get(pos).getAnswertype()).commit();
                        mprefs.edit().putString("values",msglist.get(pos).getValues()).commit();
                        mprefs.edit().putString("imagereq",msglist.get(pos).getAttachmentreq()).commit();
                        mprefs.edit().putString("attachmentTypes",msglist.get(pos).getAttachmenttype()).commit();
                        mprefs.edit().putString("label", msglist.get(pos).getLabel()).commit();
                        mprefs.edit().putString("attachment", msglist.get(pos).getAttachment()).commit();
                        String expiry = msglist.get(pos).getExpiry();
                        // Keeps the original time allowed to answer instead of the old deadline.
                        // Example: created 10:00 and due 12:00 gives a 2-hour window, so repeating
                        // at 15:30 gives a new due time of 17:30, formatted with mobtimeFormat77.
                        if (expiry != null && !expiry.isEmpty()) {
                            String time = msglist.get(pos).getCreatedtime();
                            // Server times may come in either of two formats; svtimeFormat1 is
                            // tried first, and svtimeFormat2 only after it fails.
                            SimpleDateFormat sdf= new SimpleDateFormat(Global.svtimeFormat1);
                            SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);

                            long expiryinmillis = 0, timeinmillisecs = 0;
                            try {
                                Date d=sdf.parse(expiry);
                                expiryinmillis = d.getTime();
                                d=sdf.parse(time);
                                timeinmillisecs = d.getTime();
                            } catch (ParseException e1) {
                                try {
                                    Date d=sdf2.parse(expiry);

                                    expiryinmillis = d.getTime();
                                    d=sdf2.parse(time);
                                    timeinmillisecs = d.getTime();
                                } catch (ParseException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // If neither format parses, both values stay 0, the window is 0 and
                            // the new due time is the current time.
                            long timemins = expiryinmillis - timeinmillisecs;
                            long newexpirymins = getCurrTimeinMillisecs() + timemins;
                            SimpleDateFormat sdf1 = new SimpleDateFormat(Global.mobtimeFormat77);
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(newexpirymins);
                            mprefs.edit().putString("date",sdf1.format(cal.getTime())).commit();
                        }else{
                            // An empty "date" means the repeated message has no expiry.
                            mprefs.edit().putString("date","").commit();
                        }

                        JSONArray array=new JSONArray();
                        JSONArray usersary = null;
                        JSONArray siteslist,deptlist;
                        Set<String> userids=null;
                        try {
                             siteslist = new JSONArray(msglist.get(pos).getSites());
                             deptlist = new JSONArray(msglist.get(pos).getDepartment());
                            // The repeat audience is rebuilt from local data for the saved sites
                            // and departments. If the stored JSON fails to parse, userids is
                            // left empty.
                            userids = global.trakdDB.getUsersForRepeat(siteslist, deptlist, loginPref.getString("userid", ""));
                        } catch (Exception e) {
                            siteslist = new JSONArray();
                            userids = new HashSet<>();
                            e.printStackTrace();
                        }
                        try {
                            // The departments are saved as re-serialized JSON; a parse failure
                            // drops into the JSONException branch below and skips the recipient
                            // list too.
                            mprefs.edit().putString("saveddept",""+new JSONArray(msglist.get(pos).getDepartment())).commit();

                            // Recipients are the original responders minus the current user, kept
                            // only if they are still in the audience found for the saved sites and
                            // departments. Example: responders {A, B, me} with audience {A, C}
                            // gives ["A"].
                            usersary = new JSONArray(msglist.get(pos).getUserResponse());
                            for(int i=0; i<usersary.length(); i++){
                                if(!loginPref.getString("userid", "").equals(usersary.optJSONObject(i).optString("_id")))
                                {
                                    if(userids.contains(usersary.optJSONObject(i).optString("_id")))
                                        array.put((usersary.optJSONObject(i).optString("_id")));
                                }
                            }
                        }catch(NullPointerException e){
                            // User responses given as plain id strings instead of objects
                            for(int i=0; i<usersary.length(); i++){
                                try {
                                    if(!loginPref.getString("userid", "").equals(usersary.getString(i)))
                                    {
                                        if(userids.contains(usersary.getString(i)))
                                            array.put(usersary.getString(i));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // Sites are saved as the raw stored string, not re-serialized like the
                        // departments.
                        mprefs.edit().putString("savedsites",msglist.get(pos).getSites()).commit();
                            // The chosen recipient ids go to preferences as JSON text and into the
                            // static sets below.
                            mprefs.edit().putString("usersid",""+array).commit();
                            // NewMessage sends to Global.userids (and copies Global.ccUsrSet), so
                            // the repeat goes to these recipients only.
                            Global.userids = new HashSet<>();
                            Global.ccUsrSet = new HashSet<>();
                            for (int i = 0; i < array.length(); i++) {
                                Global.userids.add(array.optString(i));
                            }
                            Log.i("usersarylen",msglist.get(pos).getUsersanswered());
                        // Started only after every MessageData key and Global.userids are set,
                        // because NewMessage reads them.
                        startActivity(mintent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadmessagetypeDialog();
            }
        });
        // Read once here; after that only getServerMsgs replaces this set, with an empty one.
        SharedPreferences readmsgspref = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        messageids = readmsgspref.getStringSet("messageids", new HashSet<String>());
        // Pull-to-refresh hides the list and zeroes datalen until the server reply triggers a
        // reload, or a failure shows the list again.
        srl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                datalen=0;
                recyclerView.setVisibility(View.GONE);
                getServerMsgs();

            }
        });

    }



    /**
     * Shows the four compose choices. Each clears MessageData first, then starts NewMessage with
     * isgroup "independent" and the chosen type written both to the intent and to MessageData.
     */
    void loadmessagetypeDialog(){

        mprefs=getSharedPreferences("MessageData",Context.MODE_PRIVATE);
        mprefs.edit().clear().commit();

        messagedialog=new Dialog(Messages.this);
        messagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messagedialog.setContentView(R.layout.message_types);

        ImageView ivclose=(ImageView)messagedialog.findViewById(R.id.ivclosemsgdialog);
        TextView tvsndmsg=(TextView)messagedialog.findViewById(R.id.tvsendmsg);
        TextView tvapproval=(TextView)messagedialog.findViewById(R.id.tvapproval);
        TextView tvtask=(TextView)messagedialog.findViewById(R.id.tvtask);
        TextView tvqstn=(TextView)messagedialog.findViewById(R.id.tvquestion);


        // Each label fills a string resource with the app's configured word for that kind of item,
        // from globalization.
        tvsndmsg.setText(String.format(getResources().getString(R.string.sndmsg),globalization("message")));
        tvapproval.setText(String.format(getResources().getString(R.string.requestapproval),globalization("approval")));
        tvtask.setText(String.format(getResources().getString(R.string.createtask),globalization("task")));
        tvqstn.setText(String.format(getResources().getString(R.string.askqstn),globalization("question")));

        tvsndmsg.setTypeface(global.typeface);
        tvapproval.setTypeface(global.typeface);
        tvtask.setTypeface(global.typeface);
        tvqstn.setTypeface(global.typeface);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagedialog.dismiss();
            }
        });
        tvsndmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent intent=new Intent(Messages.this,NewMessage.class);
                intent.putExtra("isgroup", "independent");
                intent.putExtra("questiontype", "message");
                mprefs.edit().putString("questiontype", "message").commit();
                startActivity(intent);
            }
        });

        tvapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent intent=new Intent(Messages.this,NewMessage.class);
                intent.putExtra("isgroup", "independent");
                intent.putExtra("questiontype", "approval");
                mprefs.edit().putString("questiontype", "approval").commit();
                startActivity(intent);
            }
        });
        tvtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent intent=new Intent(Messages.this,NewMessage.class);
                intent.putExtra("isgroup", "independent");
                intent.putExtra("questiontype", "task");
                mprefs.edit().putString("questiontype", "task").commit();
                startActivity(intent);
            }
        });
        tvqstn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messagedialog.dismiss();
                Intent intent=new Intent(Messages.this,NewMessage.class);
                intent.putExtra("isgroup", "independent");
                intent.putExtra("questiontype", "question");
                mprefs.edit().putString("questiontype", "question").commit();
                startActivity(intent);
            }
        });

        messagedialog.show();
    }

    /**
     * Runs on every resume: the local list is shown at once, and the server is asked only when the
     * filter "all" found nothing. Example: with 5 stored messages no request is made, and new data
     * needs a pull-to-refresh.
     */
    private void prepareMsgData() {

        loadAdapter("all");
        if (datalen==0) {

            srl_layout.setRefreshing(true);
            getServerMsgs();
        }
    }

    /**
     * Posts only the API key to the getMessages endpoint; the reply decides whether the local
     * store is replaced, cleared or left as it is.
     */
    void getServerMsgs() {
        JSONObject mjsonobj = new JSONObject();
        try {
            mjsonobj.put("apiKey", global.getApikey());
            Log.i("reportsparams",""+mjsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
            AsyncRequestHandler.getInstance().makeRequest(mjsonobj, formatLink(getMessages), this, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {

                    // optString returns "" for a missing key, so a reply without a status takes
                    // the non-"1" branch below.
                    String status = result.optString("status");
                    if (status == null) return;
                    if (status.matches("1")) {
                        // A non-empty list replaces everything: stored messages are deleted, the
                        // bold-marking id set is emptied in preferences and in memory, and
                        // savemsgs inserts the new list and then posts the reload.
                        if (result.optJSONArray("list") != null && result.optJSONArray("list").length() > 0) {
                            global.trakdDB.deleteAllmessages();
                            SharedPreferences readmsgspref = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
                            readmsgspref.edit().putStringSet("messageids", new HashSet<String>()).commit();
                            messageids = new HashSet<String>();
                            savemsgs(result.optJSONArray("list"));
                        }else{

                            // An empty list also wipes the stored messages, so the reload below
                            // shows the "no messages" text instead of stale rows.
                            if(result.optJSONArray("list").length()==0){
                                SharedPreferences readmsgspref = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
                                readmsgspref.edit().putStringSet("messageids", new HashSet<String>()).commit();
                                global.trakdDB.deleteAllmessages();
                            }
                            // Stops the spinner and reloads on the main thread from whatever is
                            // stored.
                            srl_layout.setRefreshing(false);
                            mHandler.post(mUpdateResults);
                        }

                    } else {
                        // A status other than "1" keeps the stored messages and just reloads them.
                        srl_layout.setRefreshing(false);
                        mHandler.post(mUpdateResults);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                    // An unauthorized reply logs the event and deletes all local records through
                    // Global.
                    if (statusCode==401){
                        global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials list", "Message page");
                        global.deleteAllRecords(getApplicationContext());
                    }else{
                        // Other failures stop the spinner and show the list again, since
                        // pull-to-refresh had hidden it.
                        srl_layout.setRefreshing(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                }
            });


    }

    //Save server list data to local database
    void savemsgs(final JSONArray list) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (list.length()>0) {
                    global.trakdDB.insertAllMessages(list);
                }
                mHandler.post(mUpdateResults);
            }
        });

        thread.start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the creating thread; this field is
     * set while the activity object is constructed, so posts land on the main thread.
     */
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            Log.i("msglist",""+(datalen));
            loadAdapter("all");
            srl_layout.setRefreshing(false);
            Log.i("msglist",""+msglist.size());
        }
    };

    
    /**
     * Keeps the drawer layout in the static Global.mLeftDrawerLayout so the toolbar and the menu
     * fragment can toggle it. An existing menu fragment is reused and a new one is added only when
     * none is found, so the menu is not added twice.
     */
    public void LoadSIdebar(){
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mContent;
        mContent = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FragmentTransaction fragmentTransaction;
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();
        if (mContent == null) {
            fragmentTransaction = fm.beginTransaction();
            mContent = new NewMenuFragment();
            fragmentTransaction.add(R.id.id_container_menu, mContent).commit();
        }
        // customize the FlowingView
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mContent);

    }

    /**
     * Sets up the custom toolbar: the hamburger icon toggles the drawer, the title uses the
     * configured word for messages, and the filter icon opens a popup of type filters.
     */
    protected void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);

        TextView menuSelected=(TextView)findViewById(R.id.menuSelected);
        menuSelected.setText(String.format("%1$s",globalization("Messages")));
        ivfilter=(ImageView)findViewById(R.id.ivfilter);
        ivfilter.setVisibility(View.VISIBLE);
        ivfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each filter entry reloads from the database with one key: "all", a type name
                // ("message", "approval", "task", "question") or "me" for items sent by the
                // current user.
                PopupMenu popupMenu = new PopupMenu(Messages.this, ivfilter);
                popupMenu.getMenuInflater().inflate(R.menu.filtermenu, popupMenu.getMenu());
                MenuItem m_message=(MenuItem)popupMenu.getMenu().findItem(R.id.menu_message);
                MenuItem m_approval=(MenuItem)popupMenu.getMenu().findItem(R.id.menu_approval);
                MenuItem m_task =(MenuItem)popupMenu.getMenu().findItem(R.id.menu_task);
                MenuItem m_qstn=(MenuItem)popupMenu.getMenu().findItem(R.id.menu_qstn);
                MenuItem m_sndbyme=(MenuItem)popupMenu.getMenu().findItem(R.id.menu_sent_by_me);

                m_message.setTitle(String.format("%1$s",globalization("message")));
                m_approval.setTitle(String.format("%1$s",globalization("approval")));
                m_task.setTitle(String.format("%1$s",globalization("task")));
                m_qstn.setTitle(String.format("%1$s",globalization("question")));
                m_sndbyme.setTitle(getResources().getString(R.string.sentbyme));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if(menuItem.getItemId() == R.id.menu_all) {
                            loadAdapter("all");
                        }else if (menuItem.getItemId() == R.id.menu_message) {
                            loadAdapter("message");
                        }else if (menuItem.getItemId() == R.id.menu_approval) {
                            loadAdapter("approval");
                        }else if (menuItem.getItemId() == R.id.menu_task) {
                            loadAdapter("task");
                        }else if (menuItem.getItemId() == R.id.menu_qstn) {
                            loadAdapter("question");
                        }else if (menuItem.getItemId() == R.id.menu_sent_by_me) {
                            loadAdapter("me");
                        }else if (menuItem.getItemId() == R.id.menu_sent_by_me) {
                            loadAdapter("me");
                        }
                        return true;
                    }
                });

                // Force the popup to show item icons
                try{
                    Field f = PopupMenu.class.getDeclaredField("mPopup");
                    f.setAccessible(true);
                    Object menuPopupHelper = f.get(popupMenu);
                    Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                }catch (Exception e){
                    popupMenu.show();
                    return;
                }
                popupMenu.show();
            }
        });


        // The navigation icon opens or closes the drawer held in Global.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.mLeftDrawerLayout.toggle();
            }
        });



        menuSelected.setTypeface(global.typefacebold);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.menu_messages, menu);

        // The archived entry's title is filled with the configured word for messages.
        MenuItem arcihived = menu.findItem(R.id.action_View_archived_msgs);
        arcihived.setTitle(String.format(getResources().getString(R.string.showarchivedmesages), globalization("Messages")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_View_archived_msgs) {
            startActivity(new Intent(Messages.this, ArchivedChats.class));

        }
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    //Get due label for message
    String getduelabel(String intimestamp) {
        Log.i("msgstimigs", intimestamp);

        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
        SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat finalsdf = new SimpleDateFormat(Global.mobtimeFormat5);
        String dateinString = "";
        dateinString = getCurrTimeFormat(Global.mobtimeFormat5);


        long finaltimestamp = 0;
        long currenttimestamp = 0;

        try {
            // currenttimestamp is the current time formatted with mobtimeFormat5 and parsed back,
            // so it keeps only the detail that format prints.
            Date d = finalsdf.parse(dateinString);
            currenttimestamp = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long currenttimemilli = getCurrTimeinMillisecs();
        Date d = null;
        // The exact expiry keeps full precision for the minute and hour counts; svtimeFormat2 is
        // tried only when svtimeFormat1 fails.
        try {
            d = sdf.parse(intimestamp);
            finaltimestamp = d.getTime();
        } catch (ParseException e1) {
            try {
                d = sdf2.parse(intimestamp);
                finaltimestamp = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        try {

            Date finald = finalsdf.parse(finalsdf.format(d));
            long finalmillisec = finald.getTime();
            if (finalmillisec == currenttimestamp) {

                // Example: due 14:45 and now 14:00 gives 2,700,000 ms, which is under an hour, so
                // 2,700,000 / 60000 = 45 minutes.
                long differencetimestamp = finaltimestamp - currenttimemilli;
                long timestamp = 0;


                if (differencetimestamp >= 0) {

                    if (differencetimestamp < 3600000) {
                        timestamp = differencetimestamp / 60000;
                        dateinString = (getResources().getString(R.string.duein) + timestamp + getResources().getString(R.string.minutes));

                    } else {

                        // Integer division rounds down: a gap of 2h50m gives 10,200,000 /
                        // 3,600,000 = 2 hours.
                        timestamp = differencetimestamp / 3600000;

                        if (timestamp == 1) {
                            dateinString = (getResources().getString(R.string.duein) + timestamp + getResources().getString(R.string.hour));

                        } else {
                            dateinString = (getResources().getString(R.string.duein) + timestamp + getResources().getString(R.string.hours));

                        }

                    }
                } else {

                    String label = "";
                    // Takes the absolute value by dropping the minus sign from the number's text.
                    // Example: -7,800,000 becomes 7,800,000, which is 2 hours overdue.
                    long timestamped = Long.parseLong(("" + differencetimestamp).replace("-",""));
                    if (timestamped < 3600000) {

                        timestamp = timestamped / 60000;
                        // The adapter colours a label as overdue when it contains "Overdue", and
                        // this minute label always has that word.
                        label = ("Overdue "+ timestamp + " " + getResources().getString(R.string.minutes));

                    } else {
                        timestamp = timestamped / 3600000;
                        if (timestamp == 1) {
                            label = (getResources().getString(R.string.Overdue)+ " " + timestamp +" "+ getResources().getString(R.string.hour));
                        } else {
                            label = (getResources().getString(R.string.Overdue)+ " " + timestamp + getResources().getString(R.string.hours));
                        }

                    }
                    dateinString = label.replace("-","");

                }
            } else if (finalmillisec > currenttimestamp) {


                // The day count divides the gap between the two reduced values by 86,400,000 ms.
                // Example: a gap of 3 days gives 3, while a gap of 0 or 1 is shown as "1 day".
                long differencetimestamp = finalmillisec - currenttimestamp;
                long timestamp = 0;


                if (differencetimestamp < 0) {


                    if ((differencetimestamp / (1000 * 60 * 60 * 24))==0||(differencetimestamp / (1000 * 60 * 60 * 24))==1)
                        dateinString = (getResources().getString(R.string.Overdue) + " " + "1" + getResources().getString(R.string.day));
                    else
                        dateinString = (getResources().getString(R.string.Overdue) + " " + (differencetimestamp / (1000 * 60 * 60 * 24)) + getResources().getString(R.string.days));

                } else {
                    if ((differencetimestamp / (1000 * 60 * 60 * 24)) == 0 || (differencetimestamp / (1000 * 60 * 60 * 24)) == 1)
                        dateinString = (getResources().getString(R.string.duein) + "1" + getResources().getString(R.string.day));
                    else
                        dateinString = (getResources().getString(R.string.duein) + (differencetimestamp / (1000 * 60 * 60 * 24)) + getResources().getString(R.string.days));

                }
            } else {
                // A null label makes the adapter use the normal due colour and set empty text.
                dateinString = null;
            }
        } catch (ParseException e) {
            // If the reduced expiry cannot be parsed back, the label is null as well.
            dateinString = null;
        }
        return dateinString;
    }

    /**
     * Formats a row's time: the timestamp is parsed with svtimeFormat1, or with svtimeFormat2 if
     * that fails, and its mobtimeFormat5 text is compared with today's to choose between
     * mobtimeFormat2 and mobtimeFormat12.
     */
    String gettime(String intimestamp){
        Log.i("msgstimigs",intimestamp);
        SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
        Date d = null;
        String date=null;
        String todaydate=getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat finalsdf2 = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat finalsdf1 = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat finalsdf = new SimpleDateFormat(Global.mobtimeFormat12);
        try {
            d = sdf.parse(intimestamp);
            date = finalsdf2.format(d);
        } catch (ParseException e1) {
            try {
                d = sdf2.parse(intimestamp);
                date = finalsdf2.format(d);
            } catch (ParseException e) {
            }
        }
        // Today's messages show only the time, older ones the full date
        if (date.equals(todaydate))
            return finalsdf1.format(d);
        else
            return finalsdf.format(d);
    }

    /**
     * Parses svtimeFormat1 only and returns the epoch milliseconds as decimal text.
     */
    String getTimeinMilisecs(String intimestamp){
         SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
         Date d=null;
        try {
         d=sdf.parse(intimestamp);
        }catch (ParseException e){
            e.printStackTrace();
        }
        Log.i("timeinms",""+d.getTime());
        return d.getTime()+"";
    }


    //Load recyclerview
    void loadAdapter (String type){
        recyclerView.setVisibility(View.VISIBLE);
        // Empties the list the current adapter holds before msglist points at the new query
        // result.
        msglist.clear();
        msglist = global.trakdDB.getMessages(type,loginPref.getString("userid", ""));
        datalen=msglist.size();
        if (datalen > 0) {
            tvnomsgs.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mAdapter = new MessageAdapter(msglist);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }
        else{
            // An empty result shows the "no messages" text with the configured word and hides the
            // list.
            tvnomsgs.setText(String.format(getResources().getString(R.string.nomessagestodisplay), globalization("Messages")));
            tvnomsgs.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        dynamicprefs.edit().putString("messagepage","active").commit();
        setAppStateForeground(this);
        super.onResume();
        prepareMsgData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setAppStateBackground(this);
    }

    /**
     * An inner (non-static) class, so rows can read the activity's messageids, global, gettime and
     * getduelabel directly.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

        /**
         * The same list instance loadAdapter passed in, and the one the click handlers index into.
         */
        private List<messagemodel> msglist;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvprefix,tvmsg, tvname,tvtime,tvduetime;
            public ImageView ivtype;

            public MyViewHolder(View view) {
                super(view);
                tvprefix = (TextView) view.findViewById(R.id.tvprefix);
                tvmsg = (TextView) view.findViewById(R.id.tvmsg);
                tvname = (TextView) view.findViewById(R.id.tvsdept);
                tvtime= (TextView) view.findViewById(R.id.tvtime);
                tvduetime= (TextView) view.findViewById(R.id.tvduetime);
                ivtype=(ImageView)view.findViewById(R.id.ivtype);
            }
        }


        public MessageAdapter(List<messagemodel> msglist) {
            this.msglist = msglist;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.messagerow, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Rows are recycled, so every text, typeface and colour is set on each bind so nothing
            // carries over from the last message.
            messagemodel message = msglist.get(position);
            holder.tvmsg.setText(message.getLabel());
           if(messageids.contains(message.getMessage_id())){
                holder.tvmsg.setTypeface(global.typefacebold);
            }else{
                holder.tvmsg.setTypeface(global.typefacenormal);
            }

            // The sender's name is looked up in the database on every bind, from the creator id.
            holder.tvname.setText((global.trakdDB.getUsersname(message.getCreatedby())));
            holder.tvtime.setText(gettime(message.getTime()));
            // The prefix shows the row's answered-by value as stored.
            holder.tvprefix.setText(message.getUsersanswered());
            // Only rows with an expiry get a due label. It is hidden once the current user has
            // answered ("true"), and it is coloured as an alert when the label contains "Overdue".
            if (message.getExpiry()!=null&&!message.getExpiry().isEmpty()) {
                String timestamp = getduelabel(message.getExpiry());
                    if(timestamp!= null&&timestamp.contains("Overdue")){
                        holder.tvduetime.setTextColor(getResources().getColor(R.color.Alert));
                    }else{
                        holder.tvduetime.setTextColor(getResources().getColor(R.color.due));
                    }
                if(message.getCurrentUserAnswered().equals("true")){
                    holder.tvduetime.setVisibility(View.GONE);
                }else{
                    holder.tvduetime.setVisibility(View.VISIBLE);
                }

                    holder.tvduetime.setText(timestamp);
                    holder.tvduetime.setTypeface(global.typefaceitalic);

            }else {
                // Clears the label so a recycled row that had a due time doesn't keep it.
                holder.tvduetime.setText("");
            }
            holder.tvname.setTypeface(global.typefacenormal);
            holder.tvtime.setTypeface(global.typefacenormal);
            // The icon is chosen from the four known types.
            if(msglist.get(position).getType().equals("message")){
                holder.ivtype.setImageDrawable(getResources().getDrawable(R.drawable.message));
            }else if(msglist.get(position).getType().equals("task")){
                holder.ivtype.setImageDrawable(getResources().getDrawable(R.drawable.task));
            }else if(msglist.get(position).getType().equals("question")){
                holder.ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question));
            }else if(msglist.get(position).getType().equals("approval")){
                holder.ivtype.setImageDrawable(getResources().getDrawable(R.drawable.approval));
            }
            Log.i("expiry",""+message.getExpiry());
        }

        @Override
        public int getItemCount() {
            return msglist.size();
        }
    }
}
