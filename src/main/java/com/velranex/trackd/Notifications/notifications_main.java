/*
 * Shows the locally stored notifications in a list and, when one is tapped, opens the screen that
 * matches its kind. onCreate fills the shared list field from Global.trakdDB, and onResume reloads
 * it and then marks the notifications as read. The inner adapter reads that same field, so
 * assigning a new list and calling notifyDataSetChanged is enough to refresh the rows. Tap
 * handling branches on the item's type string and copies values from the stored message JSON into
 * Intent extras. Each row's epoch time is formatted with svtimeFormat1 and then passed through
 * gettime to pick the format it is shown in.
 */
package com.velranex.trackd.Notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Documents.Files;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the notification list; the click listener, the adapter and onResume all read
 * or replace the list field below.
 */
public class notifications_main extends AppCompatActivity {
    Toolbar toolbar;
    TextView menuSelected, tverrornotifications;
    RelativeLayout rellaylistener;
    ListView lvnotifications;
    Global global;
    /**
     * Row positions from the ListView index straight into this list, so it must be the same list
     * the adapter counts in getCount.
     */
    List<notificationsmodel> list;
    Notificationsadapter fadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_main);
        // Supplies the typefaces used for the toolbar and the rows, and the site id passed on to
        // IssueConversation.
        global = new Global(notifications_main.this);
        toolbar = findViewById(R.id.toolbar_notifications);
        menuSelected = toolbar.findViewById(R.id.menuSelected);
        rellaylistener = toolbar.findViewById(R.id.rellaylistener);
        tverrornotifications = findViewById(R.id.tverrornotifications);

        menuSelected.setText(getResources().getString(R.string.notifications));
        menuSelected.setTypeface(global.typefacebold);

        lvnotifications = findViewById(R.id.lvnotifications);

        // The toolbar area acts as a back button and simply defers to the normal back behaviour.
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifications_main.this.onBackPressed();
            }
        });
        list = new ArrayList<>();
        // Rows are copied into a fresh ArrayList, so the list belongs to this activity and not to
        // the database helper.
        list.addAll(Global.trakdDB.getnotifications());
        // The empty message is only decided here; onResume reloads the rows but never shows or
        // hides this view again.
        if (list.size() == 0) {
            tverrornotifications.setVisibility(View.VISIBLE);
        }
        fadapter = new Notificationsadapter();
        lvnotifications.setAdapter(fadapter);

        lvnotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Dispatch is by exact type string; a type that matches none of these branches
                // does nothing on tap.
                if (list.get(i).getType().equals("document")) {
                    Intent intent = new Intent(notifications_main.this, Files.class);
                    intent.putExtra("sectionid", list.get(i).getSectionid());
                    intent.putExtra("sectionname", list.get(i).getSectionname());
                    intent.putExtra("from", "notificationpage");
                    startActivity(intent);
                } else if (list.get(i).getType().equals("issue")) {
                    // The static site id comes from the current Global site, while the item's own
                    // site id travels separately as the siteId extra.
                    Global.siteidforIssueconversation = global.getSiteId();
                    Intent intent = new Intent(notifications_main.this, IssueConversation.class);
                    intent.putExtra("issueId", list.get(i).getIssueid());
                    intent.putExtra("siteId", list.get(i).getSiteid());
                    intent.putExtra("ticket", list.get(i).getIsTicketissue());
                    intent.putExtra("fromnotificationpage", "true");
                    startActivity(intent);
                } else if (list.get(i).getType().equals("newmessage")) {

                    // The new JSONObject is replaced at once by the message object stored with the
                    // notification, which supplies every extra below.
                    JSONObject foo = new JSONObject();
                    foo = list.get(i).getMessageObject();
                    JSONArray resarr = new JSONArray();
                    JSONObject qobj = null;
                    // The question field holds JSON object text; if it does not parse, qobj stays
                    // null.
                    try {
                        qobj = new JSONObject(foo.optString("question"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(notifications_main.this, MessageChat.class);
                    intent.putExtra("messageid", foo.optString("messageid"));
                    intent.putExtra("label", foo.optString("label"));
                    intent.putExtra("fraction", foo.optString("fraction"));
                    intent.putExtra("attachment", foo.optString("attachment"));
                    intent.putExtra("createdby", foo.optString("createdby"));
                    // The parsed question is wrapped in a one-element array and sent as text, so a
                    // question of {"k":1} arrives as [{"k":1}].
                    intent.putExtra("question", "" + resarr.put(qobj));
                    intent.putExtra("type", foo.optString("type"));
                    intent.putExtra("responsePrivate", foo.optString("responsePrivate"));
                    intent.putExtra("createdtime", foo.optString("createdtime"));
                    intent.putExtra("from", "notification");
                    intent.putExtra("ccusers", foo.optString("ccusers"));
                    intent.putExtra("attachmentTypes", foo.optString("attachmentTypes"));
                    // The question is parsed a second time only to read its inner type, which is
                    // sent as answertype; if parsing fails, jobj stays empty and optString gives
                    // "".
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj = new JSONObject(foo.optString("question"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("answertype", jobj.optString("type"));
                    startActivity(intent);

                } else if (list.get(i).getType().equals("messageresponse")) {


                    JSONObject foo = new JSONObject();
                    foo = list.get(i).getMessageObject();
                    Intent intent = new Intent(notifications_main.this, MessageChat.class);
                    intent.putExtra("messageid", foo.optString("messageid"));
                    intent.putExtra("label", foo.optString("label"));
                    intent.putExtra("fraction", foo.optString("fraction"));
                    intent.putExtra("attachment", foo.optString("attachment"));
                    intent.putExtra("createdby", foo.optString("createdby"));
                    // Unlike the newmessage branch, the question extra is set only when parsing
                    // succeeds, and no ccusers extra is sent.
                    JSONObject qobj = null;
                    try {
                        qobj = new JSONObject(foo.optString("question"));
                        JSONArray qarr = new JSONArray();
                        intent.putExtra("question", "" + qarr.put(qobj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("type", foo.optString("type"));
                    intent.putExtra("responsePrivate", foo.optString("responsePrivate"));
                    intent.putExtra("createdtime", foo.optString("createdtime"));
                    intent.putExtra("from", "notification");
                    intent.putExtra("attachmentTypes", foo.optString("attachmentTypes"));
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj = new JSONObject(foo.optString("question"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("answertype", jobj.optString("type"));
                    startActivity(intent);

                } else if (list.get(i).getType().equals("chatresponse")) {
                    JSONObject foo = new JSONObject();
                    foo = list.get(i).getMessageObject();
                    // Only the exact string "false" takes the one-to-one path; any other value,
                    // including a missing key (which optString returns as ""), opens the group
                    // chat.
                    if (foo.optString("isgroup").equals("false")) {
                        Intent intent = new Intent(notifications_main.this, ChatsConversationPage.class);
                        intent.putExtra("receiverId", foo.optString("receiverId"));
                        intent.putExtra("groupname", foo.optString("label"));
                        intent.putExtra("isgroup", "false");
                        intent.putExtra("currentuserid", Global.loginPref.getString("userid", ""));
                        // The display name is looked up from the receiver id rather than taken
                        // from the stored message.
                        intent.putExtra("name", Global.getUsernameFromUsermap(foo.optString("receiverId")));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(notifications_main.this, ChatsConversationPage.class);
                        intent.putExtra("groupid", foo.optString("groupid"));
                        intent.putExtra("name", foo.optString("label"));
                        intent.putExtra("isgroup", "true");
                        intent.putExtra("groupcreator", foo.optString("createdby"));
                        intent.putExtra("currentuserid", Global.loginPref.getString("userid", ""));
                        intent.putExtra("groupname", foo.optString("label"));
                        JSONArray jarr = null;
                        try {
                            // The stored member list has the creator appended before it is sent
                            // on, so ["u1","u2"] with creator u3 becomes ["u1","u2","u3"]; if
                            // userary does not parse, the extra is left out but the chat still
                            // opens.
                            jarr = new JSONArray(foo.optString("userary"));
                            jarr.put(foo.optString("createdby"));
                            intent.putExtra("userary", "" + jarr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);

                    }

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs only once the adapter exists, and onCreate builds it before the first
        // onResume.
        if (fadapter != null) {
            list = new ArrayList<>();
            list.addAll(Global.trakdDB.getnotifications());
            fadapter.notifyDataSetChanged();
            // Notifications are marked read after the reload, so the rows shown now still keep
            // their earlier isnew state until the next reload.
            Global.trakdDB.UpdateReadForNotifications();
        }
    }

    /**
     * Reads the activity's list field directly rather than holding its own copy, so it always
     * reflects the latest list assignment.
     */
    public class Notificationsadapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once and kept for later rows.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused as they are; the typeface, text, colour, icon and time are
            // all set again below, so nothing from the previous item stays visible.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.notificationsrow, null);

            ImageView ivtype = convertView.findViewById(R.id.ivtype);
            final TextView tvNotitle = convertView.findViewById(R.id.tvNotitle);
            TextView tvNotext = convertView.findViewById(R.id.tvNotext);
            TextView tvNotime = convertView.findViewById(R.id.tvNotime);
            tvNotitle.setTypeface(global.typefacenormal);
            tvNotext.setTypeface(global.typefacenormal);
            tvNotime.setTypeface(global.typefacenormal);

            tvNotitle.setText(list.get(position).getTitle());
            tvNotext.setText(list.get(position).getText());

            // Only the exact string "true" gets the normal text colour; any other value shows the
            // title in the label colour.
            if (list.get(position).getIsnew().equals("true")) {
                tvNotitle.setTextColor(getResources().getColor(R.color.textColor));
            } else {
                tvNotitle.setTextColor(getResources().getColor(R.color.labelColor));
            }
            //Set Type icon
            ivtype.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon));
            // The default icon set just above stays whenever no branch matches. The chatresponse
            // check is reached only when messagetype is non-empty and none of the earlier values
            // matched, and with an empty messagetype only issue items get their own icon.
            if (!list.get(position).getMessagetype().isEmpty()) {
                if (list.get(position).getMessagetype().equals("message")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.message_ico));
                } else if (list.get(position).getMessagetype().equals("approval")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                } else if (list.get(position).getMessagetype().equals("task")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                } else if (list.get(position).getMessagetype().equals("approval")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                } else if (list.get(position).getMessagetype().equals("question")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.question_ico));
                } else if (list.get(position).getMessagetype().equals("document")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.documents_ico));
                } else if (list.get(position).getType().equals("chatresponse")) {
                    JSONObject jobj = list.get(position).getMessageObject();
                    if (jobj.optString("isgroup").equals("true")) {
                        ivtype.setImageDrawable(getResources().getDrawable(R.drawable.group_orange));
                    } else {
                        ivtype.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
                    }

                }
            } else {
                if (list.get(position).getType().equals("issue")) {
                    ivtype.setImageDrawable(getResources().getDrawable(R.drawable.issues_ico));
                }
            }
            // The stored time is epoch milliseconds held as text; Long.parseLong throws
            // NumberFormatException for non-numeric text. It is turned into an svtimeFormat1
            // string before gettime reformats it.
            SimpleDateFormat dateFormat = new SimpleDateFormat(Global.svtimeFormat1);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(list.get(position).getTime()));
            tvNotime.setText(gettime(dateFormat.format(cal.getTime())));
            return convertView;
        }
    }

    /**
     * Parses the text with svtimeFormat1 first and falls back to svtimeFormat2. It then compares
     * the date, written in mobtimeFormat5, with today's date in that same format and returns
     * mobtimeFormat2 on a match or mobtimeFormat12 otherwise. Because getView always passes
     * svtimeFormat1 output, the first parse is the one normally used.
     */
    String gettime(String time) {
        Log.i("msgstimigs", time);
        SimpleDateFormat serverFormat = new SimpleDateFormat(Global.svtimeFormat2);
        SimpleDateFormat serverFormat1 = new SimpleDateFormat(Global.svtimeFormat1);
        String currTimeFormat = global.getCurrTimeFormat(Global.mobtimeFormat5);
        SimpleDateFormat mobDateFormat5 = new SimpleDateFormat(Global.mobtimeFormat5);
        SimpleDateFormat mobDateFormat2 = new SimpleDateFormat(Global.mobtimeFormat2);
        SimpleDateFormat mobDateFormat12 = new SimpleDateFormat(Global.mobtimeFormat12);
        String created = "";
        Date d = null;
        try {
            d = serverFormat1.parse(time);
            created = mobDateFormat5.format(d);
        } catch (ParseException e) {
            try {
                d = serverFormat.parse(time);
                created = mobDateFormat5.format(d);
            } catch (ParseException e1) {
            }
        }

        // created is built with the same mobtimeFormat5 pattern as currTimeFormat, so the two
        // strings match exactly when the notification falls on today's date in that format.
        if (created.equals(currTimeFormat)) {
            return mobDateFormat2.format(d);
        } else {
            return mobDateFormat12.format(d);
        }
    }
}
