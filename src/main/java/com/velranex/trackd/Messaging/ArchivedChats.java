/*
 * Shows the signed-in user's archived messages fetched from the server and lets the user open or
 * repeat one. onCreate wires the views and both list listeners, then calls loadServerChats, which
 * posts the API key with an archived flag. On a successful reply savemsgs replaces each message's
 * local database row, builds the messagemodel list and binds it to an ArchivedAdapter. A tap opens
 * MessageChat for that message, while a long press offers Repeat, which fills the MessageData
 * preferences and the Global recipient sets before starting NewMessage.
 */
package com.velranex.trackd.Messaging;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedChats extends AppCompatActivity {

    TextView error;
    ArchivedAdapter adapter;
    ListView listView;
    final Handler mHandler = new Handler();
    /**
     * Rows in display order, rebuilt by savemsgs and indexed by position in both list listeners,
     * so it must match what the adapter shows; it stays null until the first non-empty list is
     * saved.
     */
    private List<messagemodel> msglist;
    Global global;
    RelativeLayout rl_rellaylistener;
    ProgressBar loading_spinner;
    /**
     * Bound to the MessageData preferences on each long press; the Repeat handler passes most of
     * the repeated message's settings through it rather than as intent extras.
     */
    SharedPreferences mprefs;
    Toolbar toolbar;
    String messageid, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archived_chats);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in up arrow is hidden; going back is handled by the toolbar's own
        // rellaylistener area below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        listView = (ListView) findViewById(R.id.listView);
        global = new Global(ArchivedChats.this);
        TextView menuSelected = (TextView) findViewById(R.id.menuSelected);
        String messageswithvalues=String.format(getResources().getString(R.string.archivedmessages), Global.globalization("Messages"));
        menuSelected.setText(messageswithvalues);
        error = (TextView) findViewById(R.id.error);
        error.setVisibility(View.GONE);
        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);

        rl_rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                // Clearing first means keys this repeat does not write are left empty rather than
                // holding an earlier message's values.
                mprefs = getSharedPreferences("MessageData", 0);
                mprefs.edit().clear().commit();
                final Dialog deleteDialog = new Dialog(ArchivedChats.this);
                // Reuses the delete-chat dialog layout with the delete option hidden and the copy
                // option relabelled Repeat, leaving a single action.
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteDialog.setContentView(R.layout.deletechat);
                TextView tvDelete = (TextView) deleteDialog.findViewById(R.id.tvdeletechat);
                TextView tvCopy = (TextView) deleteDialog.findViewById(R.id.tvcopychat);
                tvCopy.setTypeface(global.typeface);
                tvCopy.setText("Repeat");
                tvDelete.setVisibility(View.GONE);

                tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only isgroup and questiontype travel as extras; the other message fields
                        // are written to MessageData below.
                        Intent j = new Intent(ArchivedChats.this, NewMessage.class);
                        j.putExtra("isgroup", "repeat");
                        j.putExtra("questiontype", msglist.get(position).getType());
                        mprefs.edit().putString("questiontype", msglist.get(position).getType()).commit();
                        mprefs.edit().putString("responsePrivate", msglist.get(position).getResponsePrivate()).commit();
                        mprefs.edit().putString("responsetype", msglist.get(position).getAnswertype()).commit();
                        mprefs.edit().putString("values", msglist.get(position).getValues()).commit();
                        mprefs.edit().putString("imagereq", msglist.get(position).getAttachmentreq()).commit();
                        mprefs.edit().putString("label", msglist.get(position).getLabel()).commit();
                        mprefs.edit().putString("attachment", msglist.get(position).getAttachment()).commit();
                        String messgExpiry = msglist.get(position).getExpiry();
                        long expiryMillis = 0;
                        long createdtimeinmillis = 0;
                        // A missing or empty expiry stores an empty date; otherwise the new expiry
                        // keeps the original message's lifetime.
                        if (messgExpiry != null && !messgExpiry.isEmpty()) {
                            String crtdtime = msglist.get(position).getCreatedtime();
                            SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
                            SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);
                            // Both timestamps are tried with svtimeFormat1 first, and if it
                            // rejects either string both are parsed again with svtimeFormat2.
                            try {
                                expiryMillis = sdf.parse(messgExpiry).getTime();
                                createdtimeinmillis = sdf.parse(crtdtime).getTime();

                            } catch (ParseException e) {
                                try {
                                    expiryMillis = sdf2.parse(messgExpiry).getTime();
                                    createdtimeinmillis = sdf2.parse(crtdtime).getTime();

                                } catch (ParseException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // keep the original expiry window, starting from now
                            long diffinms = expiryMillis - createdtimeinmillis;
                            long currtimeinms = Global.getCurrTimeinMillisecs();
                            // For example, a message created at 09:00 with expiry 11:00 gives
                            // diffinms 7,200,000; repeated at 14:00 the stored date is 16:00,
                            // formatted with mobtimeFormat77.
                            long finalExpTimeinMillis = diffinms + currtimeinms;
                            SimpleDateFormat dateFormat = new SimpleDateFormat(Global.mobtimeFormat77);
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(finalExpTimeinMillis);
                            mprefs.edit().putString("date", dateFormat.format(c.getTime())).commit();
                        } else {
                            mprefs.edit().putString("date", "").commit();
                        }
                        JSONArray array = new JSONArray();
                        JSONArray filtereduserids = null;
                        // extractedUserids holds the ids the local database returns for the
                        // message's sites, departments and the current user id; it stays null if
                        // either stored list fails to parse, as when it was saved as the text
                        // null.
                        Set<String> extractedUserids = null;
                        try {
                            JSONArray sitesarray = new JSONArray(msglist.get(position).getSites());
                            JSONArray deptarray = new JSONArray(msglist.get(position).getDepartment());
                            extractedUserids = global.trakdDB.getUsersForRepeat(sitesarray, deptarray, Global.loginPref.getString("userid", ""));

                        } catch (Exception e) {
                            array = new JSONArray();
                            e.printStackTrace();
                        }

                        try {
                            // Only the first department id is saved; optString(0) gives an empty
                            // string for an empty array.
                            mprefs.edit().putString("saveddept", new JSONArray(msglist.get(position).getDepartment()).optString(0)).commit();
                            filtereduserids = new JSONArray(msglist.get(position).getUserResponse());
                            for (int i = 0; i < filtereduserids.length(); i++) {
                               // Keeps each listed user who is not the current user and also
                               // appears in extractedUserids. When the list holds plain id
                               // strings, optJSONObject returns null and optString throws
                               // NullPointerException, which switches to the loop below.
                               if (!Global.loginPref.getString("userid", "").equals(filtereduserids.optJSONObject(i).optString("_id")) && extractedUserids.contains(filtereduserids.optJSONObject(i).optString("_id"))) {
                                   array.put(filtereduserids.optJSONObject(i).optString("_id"));
                                }
                            }
                        } catch (NullPointerException ex) {
                            // users list holds plain ids instead of objects
                            for (int i = 0; i < filtereduserids.length(); i++) {
                                try {
                                    // The null check matters because a null extractedUserids also
                                    // throws NullPointerException in the first loop and lands
                                    // here, where it then adds no one.
                                    if (!Global.loginPref.getString("userid", "").equals(filtereduserids.getString(i)) && extractedUserids != null && extractedUserids.contains(filtereduserids.getString(i))) {
                                        array.put(filtereduserids.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mprefs.edit().putString("savedsites", msglist.get(position).getSites()).commit();
                        // The recipient ids are stored as JSON array text, for example
                        // ["u1","u2"].
                        mprefs.edit().putString("usersid", "" + array).commit();
                        // NewMessage sends to Global.userids (and copies Global.ccUsrSet), so the
                        // repeat goes to these recipients only.
                        Global.userids = new HashSet<>();
                        Global.ccUsrSet = new HashSet<>();
                        for (int i = 0; i < array.length(); i++) {
                            Global.userids.add(array.optString(i));
                        }
                        Log.i("usersarylen", msglist.get(position).getUsersanswered());
                        // NewMessage is started before the dialog is dismissed, and this activity
                        // stays open underneath.
                        startActivity(j);
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();
                // Returning true consumes the long press so the item click handler does not also
                // fire for the same touch.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Opens the chat for the tapped row with fromarchived set to true, then finishes
                // this screen so it is not left behind in the back stack.
                Intent i = new Intent(ArchivedChats.this, MessageChat.class);
                i.putExtra("messageid",msglist.get(position).getMessage_id());
                i.putExtra("label",msglist.get(position).getLabel());
                i.putExtra("fraction",msglist.get(position).getUserfraction());
                i.putExtra("attachment",msglist.get(position).getAttachment());
                i.putExtra("createdby",msglist.get(position).getCreatedby());
                i.putExtra("question",msglist.get(position).getQuestion());
                i.putExtra("type",msglist.get(position).getType());
                i.putExtra("createdtime",msglist.get(position).getCreatedtime());
                i.putExtra("fromarchived","true");
                i.putExtra("answertype",msglist.get(position).getAnswertype());

                startActivity(i);
                finish();
            }
        });
        // Fetching starts only once both listeners are in place.
        loadServerChats();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the spinner and requests archived messages; both callbacks hide it again before
     * updating the views.
     */
    public void loadServerChats() {

        loading_spinner.setVisibility(View.VISIBLE);
        final JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("archived", "true");
            Log.i("reportsparams", params + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(params,
                Global.formatLink(Global.getMessages), ArchivedChats.this, new RequestListener() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final JSONObject object) {
                        loading_spinner.setVisibility(View.GONE);

                        // optString returns an empty string, not null, for a missing status, so
                        // such a reply takes the else branch and shows msg, itself empty if
                        // absent.
                        String status = object.optString("status");
                        if (status != null) {
                            if (status.matches("1")) {

                                // A missing or empty list shows the error view with whatever text
                                // it already holds, since no text is set in this branch.
                                if (object.optJSONArray("list") != null && object.optJSONArray("list").length() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    error.setVisibility(View.GONE);
                                    savemsgs(object.optJSONArray("list"));
                                } else {
                                    listView.setVisibility(View.GONE);
                                    error.setVisibility(View.VISIBLE);
                                }

                            } else {
                                listView.setVisibility(View.GONE);
                                error.setVisibility(View.VISIBLE);
                                error.setText(object.optString("msg"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          JSONObject object) {
                        loading_spinner.setVisibility(View.GONE);

                        // A 401 reply calls global.deleteAllRecords and leaves the list and error
                        // views as they were.
                        if (statusCode == 401) {
                            global.deleteAllRecords(getApplicationContext());
                        } else {
                            listView.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                            error.setText(getResources().getString(R.string.errorincontactingserver));
                        }
                    }
                });
    }

    /**
     * Rebuilds msglist from the server array, writing each message to the local database and to
     * the in-memory model in one pass. Each message is deleted by id before insertion, so
     * reloading replaces rows instead of adding duplicates. Only the first question feeds label,
     * attachment, values and answertype, while question holds the whole questions array as text.
     */
    void savemsgs(JSONArray array) {
        msglist = new ArrayList<messagemodel>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = null;
            obj = array.optJSONObject(i);
            global.trakdDB.deleteMessageById(obj.optString("_id"));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("message_id", obj.optString("_id"));
            if (obj.optString("expiry").isEmpty())
                map.put("expiry", "");
            else

                map.put("expiry", obj.optString("expiry"));
            map.put("createdby", obj.optString("createdBy"));
            Log.i("crtdby", obj.optString("createdBy"));
            map.put("archived", obj.optString("archived"));
            // optJSONArray gives null for a missing key, so the stored text is then the word null.
            map.put("department", obj.optJSONArray("departments") + "");
            map.put("sites", obj.optJSONArray("sites") + "");
            map.put("createdtime", obj.optString("time"));
            map.put("time", obj.optString("updatedOn"));
            map.put("offline", "online");
            String label=obj.optJSONArray("questions").optJSONObject(0).optString("label");
            map.put("label", label);
            map.put("type", obj.optString("type"));
            String attachment=obj.optJSONArray("questions").optJSONObject(0).optString("refAttachment");
            map.put("attachment", attachment);
            map.put("attachmentreq", obj.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
            map.put("values", obj.optJSONArray("questions").optJSONObject(0).optJSONArray("values") + "");
            String answertype=obj.optJSONArray("questions").optJSONObject(0).optString("type");
            // Stored as epoch milliseconds parsed from "time" with svtimeFormat1, or
            // svtimeFormat2 if that fails.
            map.put("timeinms", getTimeinMilisecs(obj.optString("time")));
            map.put("answertype", answertype);
            map.put("users", obj.optJSONArray("users") + "");
            JSONArray ccuserarray=new JSONArray();
            // ccusers keeps only each ccTo entry's _id as JSON array text; a missing or empty ccTo
            // stores [].
            JSONArray ccArray = obj.optJSONArray("ccTo");
            if (ccArray != null && ccArray.length() > 0) {

                for (int v = 0; v < ccArray.length(); v++) {
                    ccuserarray.put(ccArray.optJSONObject(v).optString("_id"));
                }
                map.put("ccusers", ""+ccuserarray);

            }else {
                ccuserarray=new JSONArray();
                map.put("ccusers", ""+ccuserarray);
            }
            map.put("question",obj.optJSONArray("questions")+"");

            if (obj.optString("expiry").isEmpty())
                map.put("expiry", "");
            else
                map.put("expiry", obj.optString("expiry")+"");
            int totalusers = obj.optJSONArray("users").length();
            // answeredBy must be whole-number text, since .0 is appended before parsing. For
            // example, 3 answered of 5 users gives 0.6, stored as 60%; the int cast truncates, so
            // 2 of 3 gives 66%.
            double answeredusersdbl = Double.parseDouble(obj.optString("answeredBy") + ".0");

            double percent = (answeredusersdbl / Double.parseDouble(totalusers + ".0"));
            int percentage = (int) (percent * 100);
            map.put("percentage", String.format("%d", percentage) + "%");
            // The database fraction always starts at 0 / total, while the model's userfraction
            // below uses the answered count, e.g. 3.0 / 5.
            map.put("fraction", 0 + " / " + totalusers);
            map.put("responsePrivate", obj.optString("responsePrivate"));
            global.trakdDB.insertmyMessages(map);
            // The model mirrors the stored row and is what both list listeners read by position.
            messagemodel msg=new messagemodel();
            msg.setMessage_id(obj.optString("_id"));
            msg.setCreatedby(obj.optString("createdBy"));
            msg.setArchived(obj.optString("archived"));
            msg.setSites( obj.optJSONArray("sites") + "");
            msg.setCreatedtime(obj.optString("time"));
            msg.setTime(obj.optString("updatedOn"));
            msg.setLabel(obj.optJSONArray("questions").optJSONObject(0).optString("label"));
            msg.setType(obj.optString("type"));
            msg.setAttachment(obj.optJSONArray("questions").optJSONObject(0).optString("refAttachment"));
            msg.setAttachmentreq(obj.optJSONArray("questions").optJSONObject(0).optString("attachmentReq"));
            msg.setValues(obj.optJSONArray("questions").optJSONObject(0).optJSONArray("values") + "");
            msg.setAnswertype(obj.optJSONArray("questions").optJSONObject(0).optString("type"));
            msg.setQuestion(obj.optJSONArray("questions")+"");
            msg.setUsersanswered(String.format("%d", percentage) + "%");
            msg.setUserfraction(answeredusersdbl+" / "+totalusers);
            // The raw users array text is what Repeat later parses to pick recipients.
            msg.setUserResponse(obj.optJSONArray("users")+"");
            msg.setDepartment(obj.optJSONArray("departments") + "");
            if (obj.optString("expiry").isEmpty())
                msg.setExpiry("");
            else

                msg.setExpiry(obj.optString("expiry")+"");
            msglist.add(msg);
        }
        // A new adapter is created on each load, replacing any list shown before.
        adapter = new ArchivedAdapter(ArchivedChats.this, msglist);
        listView.setAdapter(adapter);
    }
    /**
     * Returns epoch milliseconds as decimal text, trying svtimeFormat1 then svtimeFormat2; the
     * parameter variable is reused to hold the result.
     */
    String getTimeinMilisecs(String timeinstring){
        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat1);
        Date d = null;
        try {
            d = sdf.parse(timeinstring);
        } catch (ParseException e) {
            try {
                d = new SimpleDateFormat(Global.svtimeFormat2).parse(timeinstring);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        Log.i("timeinms", "" + d.getTime());
        timeinstring = "" + d.getTime();
        return timeinstring;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and pause reports this screen's foreground or background state to Global.
        Global.setAppStateForeground(ArchivedChats.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ArchivedChats.this);
    }
}
