package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.ImageViewUrlActivity;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation of one message or task: the question with its attachment, then every response
 * (answers, comments, feedback, logs) from the local "responses" table, refreshed from the server
 * with Global.getresponses. The user can answer (a recipient of a task, approval or question) and
 * comment. Answers are stored offline for the sync service; comments are stored offline and
 * posted at once with Global.sendresponse, and marked online when the server confirms them. The
 * menu opens the response statistics (MessageStats), the recipients (GroupInfo) and the responses
 * behind one option (MessageDetails).
 *
 * Intent extras, all strings: "messageid" (required), "label", "question" (the message's questions
 * as a JSON array, or one question object), "type" (message|task|approval|question), "createdby",
 * "createdtime", "fraction" (answered / total), "attachment" (the question's refAttachment: a URL
 * or JSON text [{type, values}]), "answertype", "ccusers" (JSON array of ids), "responsePrivate",
 * "from" (newdash, messages, fragtask, notification) and "fromarchived" ("true"). What a caller
 * leaves out is read from the stored message. The callers' "attachmenttype"/"attachmentTypes"
 * (the file types a response may attach) are not needed, as responses here attach no files.
 *
 * NotificationReplyReceiver also calls addcomment on an instance made with new MessageChat(), which
 * never runs onCreate: that method uses only its arguments and the static Global state.
 */
public class MessageChat extends AppCompatActivity {

    private static final int MENU_RESPONSES = 1;
    private static final int MENU_INFO = 2;
    private static final int MENU_DETAILS = 3;

    Global global;
    /**
     * The context requests and dialogs use: this screen once onCreate ran, and null on an instance
     * that only sends a notification reply.
     */
    Context context;
    Toolbar toolbar;
    TextView menuSelected, tvquestion, tvmsginfo, tvattachment, tvanswer, tvnoresponses;
    ListView chatlv;
    EditText etchat;
    ImageView sendcomment;
    LinearLayout laymessagebox;
    ProgressBar loading_spinner;
    String messageid, label, question, type, createdby, createdtime, fraction, attachment,
            answertype, ccusers, responsePrivate, from, myId;
    boolean fromarchived = false;
    ArrayList<responsemodel> responselist = new ArrayList<>();
    ResponseAdapter adapter;
    MessageReceiver receiver;
    /** "ChatPage": MyFirebaseMessagingService broadcasts a reply to this screen while isActive is "true" for its messageid. */
    SharedPreferences ReadStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        global = new Global(MessageChat.this);
        context = this;
        setupToolbar();

        tvquestion = (TextView) findViewById(R.id.tvquestion);
        tvmsginfo = (TextView) findViewById(R.id.tvmsginfo);
        tvattachment = (TextView) findViewById(R.id.tvattachment);
        tvanswer = (TextView) findViewById(R.id.tvanswer);
        tvnoresponses = (TextView) findViewById(R.id.tvnoresponses);
        chatlv = (ListView) findViewById(R.id.chatlv);
        etchat = (EditText) findViewById(R.id.etchat);
        sendcomment = (ImageView) findViewById(R.id.sendcomment);
        laymessagebox = (LinearLayout) findViewById(R.id.laymessagebox);
        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            messageid = extras.getString("messageid");
        }
        if (messageid == null || messageid.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.msgchat_notfound), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        label = extras.getString("label");
        question = extras.getString("question");
        type = extras.getString("type");
        createdby = extras.getString("createdby");
        createdtime = extras.getString("createdtime");
        fraction = extras.getString("fraction");
        attachment = extras.getString("attachment");
        answertype = extras.getString("answertype");
        ccusers = extras.getString("ccusers");
        responsePrivate = extras.getString("responsePrivate");
        from = extras.getString("from");
        fromarchived = "true".equals(extras.getString("fromarchived"));
        fillFromDatabase();
        myId = Global.loginPref.getString("userid", "");
        ReadStatus = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);

        showHeader();

        // An archived message is read only.
        if (fromarchived) {
            laymessagebox.setVisibility(View.GONE);
        }
        sendcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etchat.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(MessageChat.this, getResources().getString(R.string.EnteraComment), Toast.LENGTH_SHORT).show();
                    return;
                }
                addcomment(false, messageid, text, label, global);
                etchat.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etchat.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Opening the message reads it; the sync service reports rows marked sync "true".
        if (!myId.equals(createdby)) {
            Global.trakdDB.updateRead(messageid, myId, "true", "true", Global.getCurrTimeFormat(Global.svtimeFormat2));
        }

        loadResponses();
        getServerResponses();
    }

    /**
     * Callers such as the message notifications pass only some extras; the rest comes from the
     * stored message (getMessageById, getMessageDetails).
     */
    void fillFromDatabase() {
        HashMap<String, String> data = Global.trakdDB.getMessageById(messageid);
        if (label == null) label = data.get("label");
        if (question == null) question = data.get("question");
        if (type == null) type = data.get("type");
        if (createdby == null) createdby = data.get("createdby");
        if (createdtime == null) createdtime = data.get("time");
        if (fraction == null) fraction = data.get("fraction");
        if (attachment == null) attachment = data.get("attachment");
        if (responsePrivate == null) responsePrivate = data.get("responsePrivate");
        ArrayList<HashMap<String, String>> details = Global.trakdDB.getMessageDetails(messageid);
        if (details.size() > 0) {
            if (answertype == null) answertype = details.get(0).get("answertype");
            if ("true".equals(details.get(0).get("archived"))) fromarchived = true;
        }
        JSONObject firstQuestion = firstQuestion();
        if ((label == null || label.isEmpty()) && firstQuestion != null) label = firstQuestion.optString("label");
        if ((answertype == null || answertype.isEmpty()) && firstQuestion != null) answertype = firstQuestion.optString("type");
        if (type == null) type = "";
        if (createdby == null) createdby = "";
    }

    /**
     * The toolbar's left area acts as the back button; the overflow menu is tinted for the dark bar.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        menuSelected = (TextView) findViewById(R.id.menuSelected);
        menuSelected.setTypeface(global.typefacebold);
        RelativeLayout leftListener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        leftListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Title, question, a line of details (kind, author, time, answered fraction), the attachment
     * link and, for a recipient who may answer, the answer button.
     */
    void showHeader() {
        String kind = type.isEmpty() ? "Message" : type.substring(0, 1).toUpperCase() + type.substring(1);
        menuSelected.setText(Global.globalization(kind));
        tvquestion.setText(label);
        tvquestion.setTypeface(global.typefacebold);
        tvmsginfo.setTypeface(global.typeface);

        StringBuilder info = new StringBuilder();
        String author = userName(createdby);
        if (!author.isEmpty()) {
            info.append(String.format(getResources().getString(R.string.msgchat_createdby), author));
        }
        if (createdtime != null && !createdtime.isEmpty()) {
            if (info.length() > 0) info.append("  ·  ");
            info.append(displayTime(createdtime));
        }
        if (fraction != null && !fraction.isEmpty() && !"null".equals(fraction)) {
            if (info.length() > 0) info.append("  ·  ");
            info.append(String.format(getResources().getString(R.string.msgchat_responded), fraction));
        }
        tvmsginfo.setText(info.toString());

        final String url = attachmentUrl();
        if (!url.isEmpty()) {
            tvattachment.setText(getResources().getString(R.string.msgchat_attachment));
            tvattachment.setVisibility(View.VISIBLE);
            tvattachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAttachment(url);
                }
            });
        }

        if (canAnswer()) {
            tvanswer.setText(getResources().getString(R.string.msgchat_answer));
            tvanswer.setTypeface(global.typefacebold);
            tvanswer.setVisibility(View.VISIBLE);
            tvanswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerDialog();
                }
            });
        }
    }

    /**
     * Only a recipient answers: not the author, not a cc user, not on a plain message (which has
     * no answer) and not once archived.
     */
    boolean canAnswer() {
        if (fromarchived || myId.equals(createdby) || "message".equals(type)) {
            return false;
        }
        if (answertype == null || answertype.isEmpty()) {
            return false;
        }
        try {
            JSONArray cc = new JSONArray(ccusers);
            for (int i = 0; i < cc.length(); i++) {
                if (myId.equals(cc.optString(i))) {
                    return false;
                }
            }
        } catch (Exception ignored) {
            // No cc list.
        }
        return true;
    }

    /** The first question: the "question" extra holds a JSON array of questions or one question. */
    JSONObject firstQuestion() {
        if (question == null || question.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(question).optJSONObject(0);
        } catch (JSONException e) {
            try {
                return new JSONObject(question);
            } catch (JSONException ignored) {
                return null;
            }
        }
    }

    /** The attachment's URL: the extra, else the first question's refAttachment; "" when none. */
    String attachmentUrl() {
        String text = attachment == null || "null".equals(attachment) ? "" : attachment.trim();
        if (text.isEmpty()) {
            JSONObject firstQuestion = firstQuestion();
            if (firstQuestion != null) {
                text = firstQuestion.optString("refAttachment").trim();
            }
        }
        return firstUrl(text);
    }

    /** A URL, or the first "values" of a JSON array [{type, values}] of them; "" when none. */
    static String firstUrl(String text) {
        if (text == null) {
            return "";
        }
        text = text.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                JSONObject first = array.optJSONObject(0);
                text = first != null ? first.optString("values") : array.optString(0);
            } catch (JSONException e) {
                return "";
            }
        }
        return (text.startsWith("http") || text.startsWith("/")) ? text : "";
    }

    static boolean isImage(String url) {
        String lower = url.toLowerCase(Locale.US);
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp");
    }

    /**
     * Images open in ImageViewUrlActivity; other files go to FileOpener, which downloads them into
     * Downloads/<app name> once and opens the download in whatever app views them.
     */
    void openAttachment(String url) {
        if (isImage(url)) {
            Intent intent = new Intent(this, ImageViewUrlActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            return;
        }
        new FileOpener(this, getResources().getString(R.string.app_name)).processUrl(url);
    }

    /** Whether the message's answer type is the given Global.answerType… constant. */
    boolean isAnswerType(String globalType) {
        return answertype != null && answertype.equals(globalType);
    }

    boolean isIndexedType() {
        return "task".equals(type) || "approval".equals(type);
    }

    /**
     * The answer options as [stored values, labels]. Tasks and approvals take theirs from the
     * settings ("tasks"/"approval" in appPref, keys "1" to "4", the stored value being the key, as
     * RespondedFragment and MessageDetails read them); questions from the question's "values".
     */
    ArrayList<ArrayList<String>> answerOptions() {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (isIndexedType()) {
            String settings = Global.appPref.getString("task".equals(type) ? "tasks" : "approval", "1");
            try {
                JSONObject options = new JSONObject(settings).optJSONObject("values");
                for (int i = 1; options != null && i <= 4; i++) {
                    String option = options.optString("" + i);
                    if (!option.isEmpty()) {
                        values.add("" + i);
                        labels.add(option);
                    }
                }
            } catch (JSONException ignored) {
                // No settings stored ("1").
            }
        } else {
            JSONArray options = null;
            JSONObject firstQuestion = firstQuestion();
            if (firstQuestion != null) {
                options = firstQuestion.optJSONArray("values");
            }
            if (options == null) {
                ArrayList<HashMap<String, String>> details = Global.trakdDB.getMessageDetails(messageid);
                try {
                    options = details.size() > 0 ? new JSONArray(details.get(0).get("qvalues")) : null;
                } catch (Exception ignored) {
                    options = null;
                }
            }
            for (int i = 0; options != null && i < options.length(); i++) {
                values.add(options.optString(i));
                labels.add(options.optString(i));
            }
        }
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        result.add(values);
        result.add(labels);
        return result;
    }

    /** The text an answer value stands for: a task/approval key becomes its label, a list is joined. */
    String answerText(String value) {
        if (value == null) {
            return "";
        }
        if (isIndexedType()) {
            ArrayList<ArrayList<String>> options = answerOptions();
            int index = options.get(0).indexOf(value);
            if (index >= 0) {
                return options.get(1).get(index);
            }
        }
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    if (joined.length() > 0) joined.append(", ");
                    joined.append(array.optString(i));
                }
                return joined.toString();
            } catch (JSONException ignored) {
                // Plain text that starts with a bracket.
            }
        }
        return value;
    }

    /**
     * Asks for the answer in the form its answer type needs: one option, several options, a date,
     * or typed text (a number keyboard for numbers).
     */
    void showAnswerDialog() {
        final ArrayList<ArrayList<String>> options = answerOptions();
        final String[] labels = options.get(1).toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(label);

        if (labels.length > 0 && (isIndexedType() || isAnswerType(Global.answerTypeSingleselect))) {
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAnswer(options.get(0).get(which));
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();
        } else if (labels.length > 0 && isAnswerType(Global.answerTypeMultiSelect)) {
            final boolean[] checked = new boolean[labels.length];
            builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONArray chosen = new JSONArray();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) chosen.put(options.get(0).get(i));
                    }
                    if (chosen.length() > 0) {
                        saveAnswer(chosen.toString());
                    } else {
                        Toast.makeText(MessageChat.this, getResources().getString(R.string.msgchat_selectoption), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();
        } else if (isAnswerType(Global.answerTypeDate)) {
            Calendar now = Calendar.getInstance();
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar picked = Calendar.getInstance();
                    picked.set(year, month, dayOfMonth);
                    saveAnswer(new SimpleDateFormat(Global.mobtimeFormat5, Locale.US).format(picked.getTime()));
                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            final EditText input = new EditText(this);
            input.setHint(getResources().getString(R.string.msgchat_enteranswer));
            if (isAnswerType(Global.answerTypeNumber)) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty()) {
                        saveAnswer(text);
                    } else {
                        Toast.makeText(MessageChat.this, getResources().getString(R.string.msgchat_enteranswer), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();
        }
    }

    /**
     * Stores the user's answer as an offline "answer" row, replacing an earlier answer of theirs,
     * and marks them answered. The sync service uploads it (getofflineresponses) and the server
     * tells the other users.
     */
    void saveAnswer(String value) {
        JSONObject response = new JSONObject();
        try {
            response.put("values", value);
            response.put("label", label);
            response.put("type", answertype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Global.trakdDB.deleteExistingResponse(messageid, myId);
        Global.trakdDB.insertresponses(responseRow(messageid, response, "answer",
                Global.getCurrTimeFormat(Global.svtimeFormat2), UUID.randomUUID().toString(), global));
        Global.trakdDB.updateUsersStats(messageid, myId, "true", "true", "true");
        Toast.makeText(this, getResources().getString(R.string.msgchat_answersaved), Toast.LENGTH_SHORT).show();
        loadResponses();
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(this);
        }
    }

    /**
     * One local "responses" row written by this device: status "offline" until the server gives it
     * an id; "synctime" holds the send time (svtimeFormat2), which getofflineresponses uploads as
     * the response's time.
     */
    static HashMap<String, String> responseRow(String messageId, JSONObject response, String rowType, String now, String uid, Global global) {
        HashMap<String, String> row = new HashMap<>();
        row.put("messageid", messageId);
        row.put("response_id", "");
        row.put("response", response + "");
        row.put("userid", Global.loginPref.getString("userid", ""));
        row.put("siteId", global.getSiteId());
        row.put("TYPE", rowType);
        row.put("time", convert(now, Global.svtimeFormat2, Global.mobtimeFormat5));
        row.put("status", "offline");
        row.put("commentTime", convert(now, Global.svtimeFormat2, Global.mobtimeFormat2));
        row.put("actualtime", "" + System.currentTimeMillis());
        row.put("uid", uid);
        row.put("responseLog", "false");
        row.put("synctime", now);
        return row;
    }

    /**
     * Stores a comment on the message and posts it with Global.sendresponse. Called from the send
     * button and by NotificationReplyReceiver (fromNotification true) on an instance that never
     * ran onCreate, so it uses only its arguments and static state: global must be a constructed
     * Global (it sets Global.trakdDB and the preferences). The row stays "offline" until the server
     * confirms it; the open screen then shows it as sent.
     */
    public void addcomment(boolean fromNotification, String messageId, String comment, String label, Global global) {
        if (messageId == null || comment == null || comment.trim().isEmpty()) {
            return;
        }
        String now = Global.getCurrTimeFormat(Global.svtimeFormat2);
        String uid = UUID.randomUUID().toString();
        JSONObject response = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            response.put("values", comment.trim());
            response.put("type", "text");
            if (label != null) {
                response.put("label", label);
            }
            params.put("apiKey", global.getApikey());
            params.put("messageId", messageId);
            params.put("siteId", global.getSiteId());
            params.put("type", "comments");
            params.put("time", now);
            params.put("uid", uid);
            params.put("response", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Global.trakdDB.insertresponses(responseRow(messageId, response, "comments", now, uid, global));
        // The message moves to the top of the lists, as a reply from someone else does.
        Global.trakdDB.updateMsgLatestTime(messageId, Global.getCurrTimeFormat(Global.svtimeFormat1), "" + System.currentTimeMillis());
        if (!fromNotification && context != null) {
            loadResponses();
        }
        sendResponse(params, global);
    }

    /**
     * Posts a comment. On status "1" the local row with the request's uid takes the server's id
     * and time (updatechat) and turns online. Without a screen (context null) a 401 cannot clear
     * the records; the row simply stays offline.
     */
    void sendResponse(final JSONObject params, final Global globallocal) {
        final Context requestContext = context;
        final String uid = params.optString("uid");
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.sendresponse), requestContext, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response == null || !response.optString("status").matches("1")) {
                    return;
                }
                JSONObject result = response.optJSONObject("result");
                if (result == null) {
                    return;
                }
                String time = result.optString("time");
                JSONObject sent = result.optJSONObject("response") != null ? result.optJSONObject("response") : params.optJSONObject("response");
                Global.trakdDB.updatechat(uid, result.optString("_id"), sent + "",
                        convert(time, Global.svtimeFormat1, Global.mobtimeFormat5),
                        convert(time, Global.svtimeFormat1, Global.mobtimeFormat2),
                        "" + toMillis(time, Global.svtimeFormat1));
                if (requestContext != null && !isFinishing()) {
                    loadResponses();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 401 && requestContext != null) {
                    globallocal.addAnalytics("Logout", requestContext, "401 Unauthorized Credentials sendresponse", "Message Chat page");
                    globallocal.deleteAllRecords(requestContext);
                }
            }
        });
    }

    /**
     * Fetches the message with its responses and replaces the stored online responses of this
     * message with them (rows still offline stay). Offline, the stored rows are all there is.
     */
    void getServerResponses() {
        if (!global.isNetworkAvailable()) {
            return;
        }
        loading_spinner.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("apiKey", global.getApikey());
            params.put("messageId", messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getresponses), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                loading_spinner.setVisibility(View.GONE);
                if (response == null || !response.optString("status").matches("1")) {
                    return;
                }
                JSONObject message = response.optJSONObject("message");
                JSONArray responses = message != null ? message.optJSONArray("responses") : null;
                if (responses != null) {
                    Global.trakdDB.deleteResponsesByMessageId(messageid);
                    Global.trakdDB.insertAllResponsesSingleMessage(responses);
                    loadResponses();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                loading_spinner.setVisibility(View.GONE);
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials getresponses", "Message Chat page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    /**
     * Rebuilds the list from the stored responses, oldest first. With private responses a
     * recipient sees only their own rows and the author's.
     */
    void loadResponses() {
        ArrayList<responsemodel> stored = Global.trakdDB.getresponses(messageid);
        boolean privateView = "true".equals(responsePrivate) && !myId.equals(createdby);
        responselist = new ArrayList<>();
        for (responsemodel row : stored) {
            if (privateView && !myId.equals(row.getUserid()) && !createdby.equals(row.getUserid())) {
                continue;
            }
            responselist.add(row);
        }
        adapter = new ResponseAdapter(this, responselist);
        chatlv.setAdapter(adapter);
        if (responselist.isEmpty()) {
            tvnoresponses.setText(getResources().getString(R.string.msgchat_noresponses));
            tvnoresponses.setVisibility(View.VISIBLE);
        } else {
            tvnoresponses.setVisibility(View.GONE);
            chatlv.setSelection(responselist.size() - 1);
        }
    }

    /** "Me" for the user, else the stored name, else the name in the users map, else "". */
    String userName(String userid) {
        if (userid == null || userid.isEmpty()) {
            return "";
        }
        if (userid.equals(myId)) {
            return getResources().getString(R.string.msgchat_me);
        }
        String name = Global.trakdDB.getUsersname(userid);
        if (name == null || name.isEmpty()) {
            name = Global.getUsernameFromUsermap(userid);
        }
        return name == null ? "" : name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // AppCompat may build the menu even when onCreate finished the screen early.
        if (myId == null) {
            return false;
        }
        // Private responses are for the author's eyes only.
        boolean mayReadResponses = !"true".equals(responsePrivate) || myId.equals(createdby);
        if (mayReadResponses) {
            menu.add(Menu.NONE, MENU_RESPONSES, 0, getResources().getString(R.string.responses));
        }
        menu.add(Menu.NONE, MENU_INFO, 1, String.format(getResources().getString(R.string.taskinfo), Global.globalization("Task")));
        if (mayReadResponses && (isAnswerType(Global.answerTypeNumber)
                || isAnswerType(Global.answerTypeSingleselect) || isAnswerType(Global.answerTypeMultiSelect))) {
            menu.add(Menu.NONE, MENU_DETAILS, 2, getResources().getString(R.string.msgchat_menu_details));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_RESPONSES:
                Intent stats = new Intent(this, MessageStats.class);
                stats.putExtra("messageid", messageid);
                stats.putExtra("attachment", attachmentUrl());
                startActivity(stats);
                return true;
            case MENU_INFO:
                Intent info = new Intent(this, GroupInfo.class);
                info.putExtra("messageid", messageid);
                info.putExtra("ccusers", ccNames());
                startActivity(info);
                return true;
            case MENU_DETAILS:
                openDetails();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** The cc users' names joined with ",", the form GroupInfo lists them in; "" when none. */
    String ccNames() {
        StringBuilder names = new StringBuilder();
        try {
            JSONArray cc = new JSONArray(ccusers);
            for (int i = 0; i < cc.length(); i++) {
                String name = userName(cc.optString(i));
                if (!name.isEmpty()) {
                    names.append(names.length() > 0 ? "," : "").append(name);
                }
            }
        } catch (Exception ignored) {
            // No cc list.
        }
        return names.toString();
    }

    /**
     * MessageDetails reads the message id and attachment from LoginPrefs (as MessageStats leaves
     * them) and "data1" from the intent: the site for number answers, else the chosen option.
     */
    void openDetails() {
        Global.loginPref.edit().putString("messageid", messageid).commit();
        Global.loginPref.edit().putString(messageid + "_attachment", attachmentUrl()).commit();
        if (isAnswerType(Global.answerTypeNumber)) {
            startDetails(global.getSiteId());
            return;
        }
        final String[] labels = answerOptions().get(1).toArray(new String[0]);
        if (labels.length == 0) {
            Toast.makeText(this, getResources().getString(R.string.msgchat_noresponses), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.msgchat_selectoption))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDetails(labels[which]);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    void startDetails(String data1) {
        Intent intent = new Intent(this, MessageDetails.class);
        intent.putExtra("answertype", answertype);
        intent.putExtra("data1", data1);
        startActivity(intent);
    }

    /**
     * While open, replies to this message are broadcast here instead of being notified
     * (MyFirebaseMessagingService checks "ChatPage"). The chat thread key is cleared so that a
     * group reply is not sent to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReadStatus.edit().putString("isActive", "true").putString("messageid", messageid).putString("groupid", "").commit();
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter(ChatsConversationPage.MessageReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcasts name this package, so the receiver need not be exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        loadResponses();
        Global.setAppStateForeground(MessageChat.this);
    }

    @Override
    protected void onPause() {
        ReadStatus.edit().putString("isActive", "false").putString("messageid", "").commit();
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        Global.setAppStateBackground(MessageChat.this);
        super.onPause();
    }

    /**
     * From a notification (its intent cleared the task) back leads to the messages tabs.
     */
    @Override
    public void onBackPressed() {
        finish();
        if ("notification".equals(from) || isTaskRoot()) {
            startActivity(new Intent(this, MessagesTabs.class));
        }
    }

    /**
     * Replies pushed while the screen is open. "response" stores the reply (and its log row) the
     * way MyFirebaseMessagingService stores it when the screen is closed; "delete" marks a comment
     * deleted. Replies to other messages are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Bundle b = intent.getExtras();
            if (b == null || b.getString("data") == null) {
                return;
            }
            try {
                JSONObject reply = new JSONObject(b.getString("data"));
                if (!messageid.equals(reply.optString("messageId"))) {
                    return;
                }
                if ("response".equals(b.getString("messageNotification"))) {
                    if (Global.trakdDB.checkResponseinDB(reply.optString("_id")) == 0) {
                        if ("answer".equals(reply.optString("type"))) {
                            Global.trakdDB.deleteExistingResponse(messageid, reply.optString("userId"));
                        }
                        String time = reply.optString("time");
                        HashMap<String, String> row = new HashMap<>();
                        row.put("messageid", messageid);
                        row.put("response_id", reply.optString("_id"));
                        row.put("response", reply.optJSONObject("response") + "");
                        row.put("userid", reply.optString("userId"));
                        row.put("siteId", reply.optString("siteId"));
                        row.put("TYPE", reply.optString("type"));
                        row.put("time", convert(time, Global.svtimeFormat1, Global.mobtimeFormat5));
                        row.put("status", "online");
                        row.put("commentTime", convert(time, Global.svtimeFormat1, Global.mobtimeFormat2));
                        row.put("actualtime", "" + toMillis(time, Global.svtimeFormat1));
                        row.put("isDeleted", "false");
                        Global.trakdDB.insertresponses(row);
                        if (b.getBoolean("haslog") && b.getString("log") != null) {
                            JSONObject log = new JSONObject(b.getString("log"));
                            row.put("response_id", log.optString("_id"));
                            row.put("response", log.optJSONObject("response") + "");
                            row.put("TYPE", "logs");
                            Global.trakdDB.insertresponses(row);
                        }
                    }
                } else if ("delete".equals(b.getString("messageNotification"))) {
                    JSONObject response = reply.optJSONObject("response");
                    Global.trakdDB.updatedeleteFrmNotify(reply.optString("_id"), response != null ? response.optString("values") : "");
                }
                loadResponses();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One response: who, what and when. Answers read "Answered: …", logs are shown in italics
     * without a name, deleted comments say so, and a picture (sent from this device or uploaded)
     * is shown and opens full screen.
     */
    class ResponseAdapter extends BaseAdapter {
        private final Activity activity;
        private final ArrayList<responsemodel> rows;
        private LayoutInflater inflater;

        ResponseAdapter(Activity activity, ArrayList<responsemodel> rows) {
            this.activity = activity;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = LayoutInflater.from(activity);
            }
            View view = convertView != null ? convertView : inflater.inflate(R.layout.row_message_response, parent, false);
            TextView tvname = (TextView) view.findViewById(R.id.tvname);
            TextView tvresponse = (TextView) view.findViewById(R.id.tvresponse);
            TextView tvtime = (TextView) view.findViewById(R.id.tvtime);
            ImageView ivattachment = (ImageView) view.findViewById(R.id.ivattachment);
            tvname.setTypeface(global.typefacebold);
            tvtime.setTypeface(global.typeface);

            responsemodel row = rows.get(position);
            String rowType = row.getType() == null ? "" : row.getType();
            JSONObject response;
            try {
                response = new JSONObject(row.getResponse());
            } catch (Exception e) {
                response = new JSONObject();
            }
            String values = response.optString("values");

            tvname.setText(userName(row.getUserid()));
            tvname.setVisibility(View.VISIBLE);
            tvresponse.setOnClickListener(null);
            tvresponse.setTypeface(global.typefacenormal);
            if (rowType.equals("logs") || rowType.equals("systemlogs")) {
                tvname.setVisibility(View.GONE);
                tvresponse.setTypeface(global.typefaceitalic, Typeface.ITALIC);
                tvresponse.setText(values);
            } else if (rowType.equals("delete")) {
                tvresponse.setTypeface(global.typefaceitalic, Typeface.ITALIC);
                tvresponse.setText(getResources().getString(R.string.msgchat_deleted));
            } else if (rowType.equals("answer")) {
                tvresponse.setText(String.format(getResources().getString(R.string.msgchat_answered), answerText(values)));
            } else {
                tvresponse.setText(values);
            }
            tvresponse.setVisibility(tvresponse.getText().length() > 0 ? View.VISIBLE : View.GONE);

            String time = (row.getTime() == null ? "" : row.getTime()) + " " + (row.getCommenttime() == null ? "" : row.getCommenttime());
            tvtime.setText(time.trim());

            // A picture sent from this device shows from its file until it is uploaded.
            final String url = firstUrl(response.optString("refAttachment"));
            Uri offlineUri = row.getOfflineUri();
            final String localPath = offlineUri != null && offlineUri.getPath() != null && new File(offlineUri.getPath()).exists() ? offlineUri.getPath() : null;
            ivattachment.setOnClickListener(null);
            if (localPath != null) {
                ivattachment.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(new File(localPath)).fit().centerCrop().into(ivattachment);
            } else if (!url.isEmpty() && isImage(url)) {
                ivattachment.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(url).fit().centerCrop().into(ivattachment);
            } else {
                ivattachment.setVisibility(View.GONE);
                if (!url.isEmpty()) {
                    tvresponse.setVisibility(View.VISIBLE);
                    tvresponse.append((tvresponse.getText().length() > 0 ? "\n" : "") + url.substring(url.lastIndexOf('/') + 1));
                    tvresponse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAttachment(url);
                        }
                    });
                }
            }
            if (ivattachment.getVisibility() == View.VISIBLE) {
                ivattachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageViewUrlActivity.class);
                        intent.putExtra("url", localPath != null ? localPath : url);
                        activity.startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    /** Server or device time in another format; text that does not convert is kept as it is. */
    static String convert(String time, String fromFormat, String toFormat) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        try {
            String converted = Global.convertTimeFormat(time, fromFormat, toFormat);
            return converted == null ? time : converted;
        } catch (Exception e) {
            return time;
        }
    }

    /** Milliseconds of a time in the given format (device time zone); now when it does not parse. */
    static long toMillis(String time, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException | IllegalArgumentException e) {
            return System.currentTimeMillis();
        }
    }

    /** Creation time as day and clock, like the other message screens. */
    String displayTime(String time) {
        String day = convert(time, Global.svtimeFormat1, Global.mobtimeFormat5);
        String clock = convert(time, Global.svtimeFormat1, Global.mobtimeFormat2);
        return day.equals(time) ? time : (day + " " + clock).trim();
    }
}
