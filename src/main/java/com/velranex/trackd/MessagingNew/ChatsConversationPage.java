/*
 * Shows one conversation, either a group or a one-to-one chat, and keeps its messages in the local
 * database behind global.trakdDB. loadchat reads rows for the conversation key groupId into
 * chatlist and hands them to the inner MessageChatAdapter. New text and image messages are written
 * locally first with status "offline", appended to the list, then posted by SendChat; the server
 * reply stores the server id against the row's uid. getServerChats pulls the server copy and
 * rewrites the local rows on a background thread. MessageReceiver, registered only between
 * onResume and onPause, inserts or deletes rows pushed by broadcast and reloads the list.
 */
package com.velranex.trackd.MessagingNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TrakdCamera.CameraActivity;
import com.TrakdCamera.ImageUtility;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * groupId, isgroup, receiverId and currentuserid are set once in onCreate and then used by every
 * send, load and delete, so onCreate must fill them before any of those run.
 */
public class ChatsConversationPage extends AppCompatActivity {
    ImageView refresh,ivtakepic,ivthreedota,ivaddtask;
    RelativeLayout chatlayout,imagelayout,rellaylistener,dotsmenu,refreshlay;
    String isgroup,groupcreator,groupname;
    PhotoView imagerviewer;
    LinearLayout layoutBottomSheet,createtaskbg,addtasklay,laymessagebox;
    BottomSheetBehavior sheetBehavior;
    ImageView sendcomment;
    ListView chatlv;
    ArrayList<ChatModel> chatlist;
    RelativeLayout layback;
    private Point mSize;
    JSONObject jsonparams;
    EditText etchat;
    /**
     * Request codes let onActivityResult tell a gallery pick from a camera capture; they must stay
     * distinct from each other.
     */
    public static int CAPTURE_GALLERYPIC = 5675;
    public static int CAPTURE_GALLERYPIC_response = 808;
    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805;
    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_other = 806;
    MessageReceiver receiver;
    Global global;
    TextView menuSelected,tvremoved,tvaddtask;
    ProgressBar mLoadingViewzoom;
    MessageChatAdapter commentListAdapter;
    ProgressBar loading_spinnermss;
    /**
     * Set by the long-click handler just before it shows the row dialog, and read by that dialog's
     * copy and delete handlers. They are activity fields, so the most recent long-click decides
     * what the buttons do.
     */
    boolean delete = false,copy = false;
    /**
     * groupId is the key for all local reads and writes: the group id for groups, and
     * currentuserid followed by receiverId for one-to-one chats.
     */
    String dialogattachmentpath = "",groupId;
    String dialogblobUrl = "";
    /**
     * The "ChatPage" preferences hold the groupid of the open conversation and an "isActive" flag,
     * which onResume sets to "true" and onPause sets to "false".
     */
    SharedPreferences ReadStatus;
    SharedPreferences ExcelLinkPref;
    String from;
    SharedPreferences attachmentPref;
    /**
     * Reset to an empty array at the start of every getServerChats call.
     */
    JSONArray responsearray;
    /**
     * Written by checkifuserRemoved: true when a non-creator no longer appears in the group's
     * member list.
     */
    boolean userRemoved = false;
    /**
     * True while the create-task overlay is open. The add-task button and onBackPressed both check
     * it first.
     */
    boolean isTaskpageopen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_conversation_page);
        sendcomment = (ImageView) findViewById(R.id.sendcomment);
        global = new Global(this);
        imagerviewer = (PhotoView) findViewById(R.id.imagezoomer);
        menuSelected = (TextView) findViewById(R.id.menuSelected);
        etchat = (EditText) findViewById(R.id.etchat);
        chatlv = (ListView) findViewById(R.id.chatlv);
        dotsmenu = (RelativeLayout) findViewById(R.id.dotsmenu);
        refreshlay = (RelativeLayout) findViewById(R.id.refreshlay);
        refresh = (ImageView) findViewById(R.id.refresh);
        loading_spinnermss = (ProgressBar) findViewById(R.id.loading_spinnermss);
        ivtakepic = (ImageView) findViewById(R.id.takepic);
        ReadStatus = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        imagelayout = (RelativeLayout) findViewById(R.id.imagelayout);
        chatlayout = (RelativeLayout) findViewById(R.id.chatlayout);
        layback = (RelativeLayout) findViewById(R.id.relback);
        rellaylistener = (RelativeLayout) findViewById(R.id.rellaylistener);
        ivthreedota = (ImageView) findViewById(R.id.ivthreedota);
        ivaddtask = (ImageView) findViewById(R.id.ivaddtask);
        laymessagebox = (LinearLayout) findViewById(R.id.laymessagebox);
        tvremoved = (TextView) findViewById(R.id.tvremoved);
        createtaskbg = (LinearLayout) findViewById(R.id.createtaskbg);
        addtasklay = (LinearLayout) findViewById(R.id.addtasklay);
        tvaddtask = (TextView) findViewById(R.id.tvaddtask);
        // The screen size is captured once; its width is later used as the decode target for
        // gallery images.
        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);
        currentuserid = getIntent().getExtras().getString("currentuserid");
        // MULTIPLY with opaque white keeps the spinner drawable's own colours.
        loading_spinnermss.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        menuSelected.setTypeface(global.typefacenormal);
        groupname = getIntent().getExtras().getString("name");
        // Global.userids and Global.ccUsrSet are static sets shared with other screens, so they
        // are emptied for each conversation. One-to-one chats add only the receiver here; onResume
        // rebuilds the set for groups.
        Global.userids = new HashSet<String>();
        Global.ccUsrSet = new HashSet<String>();
        // Any value other than "true" takes the one-to-one branch.
        if (getIntent().getExtras().getString("isgroup").equals("true")) {
            isgroup = "true";
            dotsmenu.setVisibility(View.VISIBLE);
            groupId = getIntent().getExtras().getString("groupid");
            groupcreator = getIntent().getExtras().getString("groupcreator");
            menuSelected.setText(getIntent().getExtras().getString("groupname"));
            try {
                // If the "userary" extra does not parse, userAry stays null.
                userAry = new JSONArray(getIntent().getExtras().getString("userary"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Must run after groupId and groupcreator are assigned above, because the membership
            // check reads both.
            checkifuserRemoved();
        } else {
            isgroup = "false";
            receiverId = getIntent().getExtras().getString("receiverId");
            dotsmenu.setVisibility(View.GONE);
            menuSelected.setText(getIntent().getExtras().getString("name"));
            // The key depends on order. For example, currentuserid "u1" and receiverId "u2" give
            // "u1u2". The same string is used by loadchat, deleteChat and the sent rows.
            groupId = currentuserid+receiverId;
            Global.userids.add(receiverId);
        }
        from = getIntent().getExtras().getString("from");
        // commit writes synchronously, so the stored groupid is in place before any message
        // traffic starts.
        ReadStatus.edit().putString("groupid", groupId).commit();

        sendcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected; the text sent is the trimmed form.
                if (etchat.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.EnteraComment), Toast.LENGTH_SHORT).show();
                } else {
                    // For groups the receiverId field is null; addcomment then leaves receiverId
                    // out of the request and keys the row by groupId.
                    addcomment(groupId, receiverId, etchat.getText().toString().trim(), "comments", global, isgroup);
                    etchat.setText("");
                }
            }
        });
        // Cached rows are shown from the database first, and the server fetch below then replaces
        // them. chatlist is non-null only after this call.
        loadchat(null);
        if (chatlist.size() > 0) {
             getServerChats();
        } else {
             getServerChats();
        }
        // The refresh icon hides and the spinner shows; both getServerChats callbacks swap them
        // back, whatever the outcome.
        refreshlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServerChats();
                loading_spinnermss.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
            }
        });

        // Offers gallery or camera. Each choice dismisses the dialog and starts an activity whose
        // result comes back to onActivityResult under its own request code.
        ivtakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChatsConversationPage.this);
                View photodialog = getLayoutInflater().inflate(R.layout.dialog_take_pic, null);
                builder.setView(photodialog);
                builder.setCancelable(true);
                final android.app.AlertDialog dialog = builder.create();
                TextView dialogHeader = (TextView) photodialog.findViewById(R.id.dialogHeader);
                TextView btngallery = (TextView) photodialog.findViewById(R.id.btngallery);
                TextView btncamera = (TextView) photodialog.findViewById(R.id.btncamera);
                dialogHeader.setTypeface(global.typefacebold);
                btngallery.setTypeface(global.typeface);
                btncamera.setTypeface(global.typeface);
                dialog.show();
                btngallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // ACTION_PICK on the external images collection returns a content Uri,
                        // which onActivityResult turns into a file path.
                        Intent imageGalleryIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(imageGalleryIntent, CAPTURE_GALLERYPIC);
                    }
                });
                btncamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The camera activity's result Uri is passed straight to loadPic, without
                        // the decode and save step used for gallery picks.
                        Intent intent1 = new Intent(getApplicationContext(), CameraActivity.class);
                        startActivityForResult(intent1, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                });

            }
        });

        // Builds a copy/delete dialog for one row, but shows it only when a case in the chain
        // below matches. Otherwise nothing appears and the long-click is still consumed.
        chatlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at position 0 never gets the menu.
                if (position != 0) {
                    final ChatModel chatModel = (ChatModel) chatlv.getItemAtPosition(position);
                    // System-log rows, which carry a logType, are consumed here so they get no
                    // menu.
                    if (  chatModel.getLogType()!=null && !chatModel.getLogType().isEmpty()) {
                        return  true;
                    }
                    final Dialog dialog = new Dialog(ChatsConversationPage.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.deletechat);
                    TextView tvdeletechat = (TextView) dialog.findViewById(R.id.tvdeletechat);
                    TextView tvcopychat = (TextView) dialog.findViewById(R.id.tvcopychat);
                    LinearLayout seperator = (LinearLayout) dialog.findViewById(R.id.seperator);
                    tvcopychat.setTypeface(global.typeface);
                    tvdeletechat.setTypeface(global.typeface);
                    // getResponse holds a JSON array string; its first object carries "type",
                    // "values" and, for images, "refAttachment".
                    JSONArray responserow = null;
                    try {
                        responserow = new JSONArray(chatModel.getResponse());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final JSONObject finalObj = responserow.optJSONObject(0);
                    tvcopychat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button may still be tapped while its flag is false; the handler
                            // then does nothing.
                            if (!copy) {
                                return;
                            } else {
                                // Copies the "values" text of the first response object as plain
                                // text under the clip label "label".
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = null;
                                if (chatModel.getTYPE().equals("feedback")) {
                                    try {
                                        clip = android.content.ClipData.newPlainText("label", finalObj.optString("values"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        clip = android.content.ClipData.newPlainText("label", finalObj.optString("values"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                clipboard.setPrimaryClip(clip);
                                dialog.dismiss();
                                Toast.makeText(ChatsConversationPage.this, getResources().getString(R.string.Copied), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Deletes the row by one of three paths. A row with a server id is marked
                    // deleted with a timestamp, and the sync service is started to push the
                    // change. An unsent row with no network is removed locally by uid. An online
                    // row looks up its server id again first.
                    tvdeletechat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!delete) {
                                return;
                            } else {
                                // A non-empty chatid means SendChat already stored the server id,
                                // so the delete must go through the server as a timestamped update
                                // rather than a local removal.
                                if (chatModel.getChatid() != null && !chatModel.getChatid().isEmpty()) {
                                    String deletedtime = Global.getCurrTimeFormat(Global.svtimeFormat2);
                                    global.trakdDB.updatedeletechat(chatModel.getChatid(), deletedtime);
                                    loadchat(null);
                                    Global.StartServiceAccordingly(ChatsConversationPage.this);
                                    dialog.dismiss();
                                } else {
                                    // With no network, a row that has no chatid on the model is
                                    // dropped by uid without contacting the server.
                                    if (!global.isNetworkAvailable()) {
                                        global.trakdDB.deleteRchatwithuid(chatModel.getUid());
                                        loadchat(null);
                                        dialog.dismiss();
                                    } else {
                                        // The model may be older than the database: SendChat's
                                        // success callback can have written the server id by uid
                                        // after this list was loaded, so the id is fetched again
                                        // before choosing.
                                        String chatId = global.trakdDB.getchatid(chatModel.getUid());
                                        if (chatId != null && !chatId.isEmpty()) {
                                            String deletedtime = Global.getCurrTimeFormat(Global.svtimeFormat2);
                                            global.trakdDB.updatedeletechat(chatId, deletedtime);
                                            loadchat(null);
                                            Global.StartServiceAccordingly(ChatsConversationPage.this);
                                            dialog.dismiss();
                                        } else {
                                            global.trakdDB.deleteRchatwithuid(chatModel.getUid());
                                            loadchat(null);
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // The cases are checked in order. Own undeleted feedback gets both actions. An
                    // own undeleted text comment gets both. Any other undeleted non-image gets
                    // copy only. An own image gets delete only. For example, another user's
                    // undeleted image fails every case, so no dialog is shown.
                    if (chatModel.getTYPE().equals("feedback") && chatModel.getSenderuserid().equals(currentuserid) && chatModel.getIsDeleted().equals("false")) {
                        tvdeletechat.setVisibility(View.VISIBLE);
                        tvcopychat.setVisibility(View.VISIBLE);
                        delete = true;
                        copy = true;
                        dialog.show();
                    } else if (chatModel.getSenderuserid().equals(currentuserid) && chatModel.getTYPE().equals("comments") && chatModel.getIsDeleted().equals("false")
                            && !finalObj.optString("type").isEmpty() && finalObj.optString("type").equals("text")) {
                        delete = true;
                        copy = true;
                        tvdeletechat.setVisibility(View.VISIBLE);
                        tvcopychat.setVisibility(View.VISIBLE);
                        dialog.show();
                    } else if (chatModel.getIsDeleted().equals("false") && !finalObj.optString("type").equals("img")) {
                        tvdeletechat.setVisibility(View.GONE);
                        tvcopychat.setVisibility(View.VISIBLE);
                        delete = false;
                        copy = true;
                        dialog.show();
                    } else if (finalObj.optString("type").equals("img") && chatModel.getSenderuserid().equals(currentuserid)) {
                        delete = true;
                        copy = false;
                        tvdeletechat.setVisibility(View.VISIBLE);
                        tvcopychat.setVisibility(View.GONE);
                        dialog.show();
                    }
                }
                // Returning true consumes the long-click, so the item-click handler below does not
                // also fire.
                return true;
            }
        });

        // Tapping a row hides the keyboard and, when the row holds an image, opens the full-screen
        // viewer.
        chatlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                ChatModel chatModel = (ChatModel) chatlv.getItemAtPosition(position);
                try {
                    JSONArray responsearray = new JSONArray(chatModel.getResponse());
                    JSONObject finalObj = responsearray.optJSONObject(0);
                    // Rows tagged by "commentType" are shown from "values". Images sent from this
                    // page carry "type" "img" and a "refAttachment" URL instead, so they reach the
                    // viewer through the refAttachment branch below.
                    if (finalObj.optString("commentType").equals("img")) {
                        // A stored local file is preferred; the remote address is passed as the
                        // fallback that displayImage uses when that file is gone.
                        if (chatModel.getOfflineuri() != null && !chatModel.getOfflineuri().toString().isEmpty()) {
                            displayImage(chatModel.getOfflineuri().getPath(),"offline",finalObj.optString("values"));
                        } else {
                            displayImage(finalObj.optString("values"),"online",finalObj.optString("values"));
                        }
                    } else {
                        // Rows whose refAttachment is empty, such as plain text, open nothing.
                        if (finalObj.optString("refAttachment").length() > 0) {
                            if (chatModel.getOfflineuri() != null && !chatModel.getOfflineuri().toString().isEmpty()) {
                                displayImage(chatModel.getOfflineuri().getPath(),"offline",finalObj.optString("refAttachment"));
                                return;
                            } else {
                                displayImage(finalObj.optString("refAttachment"),"online",finalObj.optString("refAttachment"));
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Closes the viewer the same way a back press does while it is open, clearing
        // backPressedFlag so the next back press leaves the page.
        layback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagelayout.setVisibility(View.GONE);
                chatlayout.setVisibility(View.VISIBLE);
                backPressedFlag = false;
            }
        });

        // Sends the header tap through onBackPressed so that it follows the same layered order:
        // overlay, then viewer, then exit.
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        // The group menu reuses the archive menu resource and relabels its single item as group
        // info. That item opens Editgroup with the member list loaded in onResume.
        dotsmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ChatsConversationPage.this,ivthreedota);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.archivemenu, popup.getMenu());
                MenuItem menuItem = popup.getMenu().findItem(R.id.menu_archive);
                menuItem.setTitle( getResources().getString(R.string.groupinfo));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId()==R.id.menu_archive) {
                            // Creator status is judged against the logged-in userid in loginPref,
                            // not the currentuserid extra. Only the boolean "groupcreator" extra
                            // differs between the two intents.
                            if (groupcreator.equals(Global.loginPref.getString("userid", ""))) {
                                Intent intent = new Intent(ChatsConversationPage.this, Editgroup.class);
                                intent.putExtra("groupname", menuSelected.getText().toString());
                                intent.putExtra("groupusers",""+userAryforGroupEditinfo);
                                intent.putExtra("groupid",groupId);
                                intent.putExtra("groupcreator",true);
                                startActivity(intent);
                            }  else {
                                Intent intent = new Intent(ChatsConversationPage.this, Editgroup.class);
                                intent.putExtra("groupname", menuSelected.getText().toString());
                                intent.putExtra("groupusers",""+userAryforGroupEditinfo);
                                intent.putExtra("groupid",groupId);
                                intent.putExtra("groupcreator",false);
                                startActivity(intent);
                            }
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        tvaddtask.setTypeface(global.typefacebold);
        // Closes the overlay before leaving, so that returning to this page shows the normal input
        // bar.
        tvaddtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCreateTask();
                SharedPreferences MessagePref = getSharedPreferences("MessageData", Context.MODE_PRIVATE);
                Intent intent = new Intent(ChatsConversationPage.this, NewMessage.class);
                intent.putExtra("isgroup", isgroup);
                intent.putExtra("groupid", groupId);
                intent.putExtra("receiverid", receiverId);
                // commit writes synchronously, so "questiontype" is stored before NewMessage
                // starts and reads the MessageData preferences.
                MessagePref.edit().putString("questiontype","question").commit();
                startActivity(intent);
            }
        });

        // One button toggles the overlay; isTaskpageopen records which state it is in.
        ivaddtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTaskpageopen) {
                    hideCreateTask();
                } else {
                    showCreatetask();
                }
            }
        });
    }

    /**
     * Stays null for group conversations, because only the one-to-one branch of onCreate assigns
     * it.
     */
    String receiverId;
    /**
     * True only while the image viewer covers the chat, so the next back press closes the viewer
     * instead of the page.
     */
    boolean backPressedFlag = false;
    /**
     * Only non-creators are checked; the creator always keeps the input box. Membership compares
     * each element of the member list with the current user id. The
     * result sets userRemoved and swaps the input box for the removed notice.
     */
    void checkifuserRemoved() {
        if (!groupcreator.equals(Global.loginPref.getString("userid", ""))) {
            try {
                // Membership is read from the local database rather than the intent's userary. The
                // same check therefore picks up changes stored by MessageReceiver, which calls it
                // after each incoming message.
                String grpuser = global.trakdDB.getGroupUsers(groupId);
                JSONArray userAry = new JSONArray(grpuser);
                String usersary = ""+userAry;
                boolean isMember = false;
                // The loop scans all entries without stopping, so duplicate ids in the list do no
                // harm.
                for (int i = 0; i < userAry.length(); i++) {
                    if (userAry.optString(i).equals(Global.loginPref.getString("userid", ""))) {
                        isMember = true;
                    }
                }
                if (isMember) {
                    userRemoved = false;
                    laymessagebox.setVisibility(View.VISIBLE);
                    tvremoved.setVisibility(View.GONE);
                } else {
                    userRemoved = true;
                    laymessagebox.setVisibility(View.GONE);
                    tvremoved.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // If the stored member list does not parse, userRemoved and the input bar keep
                // their previous state.
                e.printStackTrace();
            }
        }
    }

    /**
     * userAry comes from the intent at creation. userAryforGroupEditinfo is reloaded from the
     * database on every onResume and passed as text to Editgroup.
     */
    JSONArray userAry,userAryforGroupEditinfo;
    String currentuserid;

    /**
     * Builds one line of member names with the creator first. For example, ids [a,b,c] with
     * createdby b, resolving to A, B and C, give "B - Created by , A , C". The creator gets " -
     * Creator ," instead when listed last. Names equal to the text "null" are skipped, an empty
     * array yields "", and any exception drops only that one entry.
     */
    String returnUsernamesnames(JSONArray jsonArray,String createdby) {
        StringBuilder sb = new StringBuilder();
        String creatorName = "";
        for (int index = 0; index < jsonArray.length(); index++) {
            // Only the last entry is appended without the " , " separator.
            if (index+1 == jsonArray.length()) {
                try {
                    if (jsonArray.optString(index).equals(createdby)) {

                        if (!Global.getUsernameFromUsermap(jsonArray.optString(index)).equals(null) && !Global.getUsernameFromUsermap(jsonArray.optString(index)).equals("null")) {
                            creatorName = Global.getUsernameFromUsermap(jsonArray.optString(index)) + " - Creator ,";
                        }
                    } else {
                        if ( !Global.getUsernameFromUsermap(jsonArray.optString(index)).equals(null) && !Global.getUsernameFromUsermap(jsonArray.optString(index)).equals("null")) {
                            sb.append(Global.getUsernameFromUsermap(jsonArray.optString(index)));
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                try {
                    if (jsonArray.optString(index).equals(createdby)) {
                        if (!Global.getUsernameFromUsermap(jsonArray.optString(index)).equals(null) && !Global.getUsernameFromUsermap(jsonArray.optString(index)).equals("null")) {
                            creatorName = Global.getUsernameFromUsermap(jsonArray.optString(index)) + " - Created by , ";
                        }

                    } else {
                        if (!Global.getUsernameFromUsermap(jsonArray.optString(index)).equals(null) && !Global.getUsernameFromUsermap(jsonArray.optString(index)).equals("null")) {
                            sb.append(Global.getUsernameFromUsermap(jsonArray.optString(index)) +" , ");
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        creatorName = creatorName+sb;
        return creatorName;
    }

    Dialog dialog;
    /**
     * Shows a modal list with one row per comma-separated item in data; for example, "North,
     * South" gives rows "North" and "South". The dialog is kept in the dialog field so the close
     * button can dismiss it.
     */
    void LoadDeptfilter(String data,String descName) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.newdialog);
        LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
        TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
        // This header text is replaced by descName a few lines below, so descName is what is
        // shown.
        tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
        TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
        TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
        tvsites.setVisibility(View.GONE);
        btnsubmit.setTypeface(global.typefacenormal);
        btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
        // split(",") drops trailing empty items, and each remaining item is trimmed before
        // display.
        String[] lines = data.split(",");
        tvheader.setText(descName);
        tvsites.setTypeface(global.typefacebold);
        tvheader.setTypeface(global.typefacenormal);
        // Each row is inflated on its own; a failure on one row is printed and the loop goes on to
        // the next.
        for (int i = 0; i < lines.length; i++) {
            try {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout childview = (LinearLayout) mInflater.inflate(R.layout.row_textview, null);
                TextView tvname = (TextView) childview.findViewById(R.id.tvname);
                tvname.setTypeface(global.typefacenormal);
                tvname.setText(lines[i].trim());
                parent.addView(childview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Swaps the chat layout for the zoomable viewer and loads the image. "online" loads filepath
     * as a URL. Any other source loads filepath as a local file when it exists, and otherwise
     * falls back to onlineImageUrl.
     */
    void displayImage(String filepath,String imgsource,String onlineImageUrl) {
        // Set first so a back press during loading closes the viewer.
        backPressedFlag = true;
        mLoadingViewzoom = (ProgressBar) findViewById(R.id.mLoadingViewzoom);
        mLoadingViewzoom.setVisibility(View.VISIBLE);
        imagelayout.setVisibility(View.VISIBLE);
        chatlayout.setVisibility(View.GONE);
        // Both Picasso callbacks hide the spinner, so it clears on failure as well as success.
        if (imgsource.equals("online")) {
            Picasso.with(ChatsConversationPage.this)
                    .load(filepath)
                    .centerInside()
                    .fit()
                    .into(imagerviewer, new com.squareup.picasso.Callback(){
                        @Override
                        public void onSuccess() {
                            mLoadingViewzoom.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            mLoadingViewzoom.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Rows sent from this device keep the local file path, which can be deleted after
            // sending; the remote URL then stands in for it.
            File imgFile = new File(filepath);
            if (imgFile.exists()) {
                Picasso.with(ChatsConversationPage.this)
                        .load(imgFile)
                        .centerInside()
                        .fit()
                        .into(imagerviewer);
            } else {
                Picasso.with(ChatsConversationPage.this)
                        .load(onlineImageUrl)
                        .centerInside()
                        .fit()
                        .into(imagerviewer, new com.squareup.picasso.Callback(){
                            @Override
                            public void onSuccess() {
                                mLoadingViewzoom.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                mLoadingViewzoom.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Opens the create-task overlay and disables typing, picture and send, so no message can be
     * sent while the overlay covers the input bar. hideCreateTask reverses every one of these
     * steps.
     */
    void showCreatetask() {
        etchat.setEnabled(false);
        ivtakepic.setEnabled(false);
        sendcomment.setEnabled(false);
        createtaskbg.setVisibility(View.VISIBLE);
        addtasklay.setVisibility(View.VISIBLE);
        ivaddtask.setImageDrawable(getResources().getDrawable(R.drawable.create_question_back));
        isTaskpageopen = true;
    }

    /**
     * Re-enables the input controls and restores the add-task icon. It must mirror showCreatetask
     * exactly, because isTaskpageopen alone decides which one runs next.
     */
    void hideCreateTask() {
        etchat.setEnabled(true);
        ivtakepic.setEnabled(true);
        sendcomment.setEnabled(true);
        createtaskbg.setVisibility(View.GONE);
        addtasklay.setVisibility(View.GONE);
        ivaddtask.setImageDrawable(getResources().getDrawable(R.drawable.create_question_chat));
        isTaskpageopen = false;
    }

    /**
     * Back closes the create-task overlay first, then the image viewer, and only then the page.
     * Opened from a notification, the page finishes and starts MessagesTabs so that back leads to
     * the message list.
     */
    @Override
    public void onBackPressed() {
        if (isTaskpageopen) {
            hideCreateTask();
        } else {
            if (backPressedFlag) {
                imagelayout.setVisibility(View.GONE);
                chatlayout.setVisibility(View.VISIBLE);
                backPressedFlag = false;
            } else {
                if (from != null && from.equals("notification")) {
                    finish();
                    Intent intent = new Intent(this, MessagesTabs.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Camera results go straight to loadPic. Gallery picks are decoded, rotated upright from their
     * EXIF tag, saved as a new JPEG in the app's pictures folder, and that copy is sent. Results
     * with other codes, or not RESULT_OK, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            loadPic(data.getData(),groupId,receiverId,"comments");
        }
        else if (requestCode == CAPTURE_GALLERYPIC && resultCode == Activity.RESULT_OK) {
            // The content Uri from the picker is resolved to a file path by global.getPath; if
            // that file does not exist, nothing is sent.
            Uri selectedImage = data.getData();
            String filePath = global.getPath(getApplicationContext(), selectedImage);
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                // The screen width is passed as both requested dimensions. For example, a
                // 1080-pixel-wide screen asks for 1080 by 1080.
                Bitmap myBitmap = ImageUtility.decodeSampledBitmapFromPath(filePath, mSize.x, mSize.x);
                Matrix matrix = new Matrix();
                // postRotate takes the degrees reported by getExifOrientation. createBitmap with
                // filtering then produces an upright copy, so the saved JPEG no longer depends on
                // its EXIF tag.
                matrix.postRotate(global.getExifOrientation(filePath));
                Bitmap rotated = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
                        myBitmap.getHeight(), matrix, true);
                // Saved copies go under the app's external pictures directory, in the folder named
                // by the storedpics_folder string.
                File file = new File(getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
                boolean dirExists = true;
                if (!file.exists()) {
                    // If the folder cannot be created, the pick is dropped without sending
                    // anything.
                    dirExists = file.mkdirs();
                }
                if (dirExists) {
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date now = new Date();
                    String randomNumber = timeStampFormat.format(now);
                    // The name is "img_" plus a yyyyMMddHHmmss stamp, an underscore, the current
                    // epoch milliseconds and ".jpg", so two picks in the same second still get
                    // different names.
                    File myPath = new File(file.getPath() + File.separator + "img_" +  randomNumber + "_" + System.currentTimeMillis() + ".jpg");
                    boolean saved = false;
                    OutputStream out = null;
                    try {
                        myPath.createNewFile();
                        out = new FileOutputStream(myPath);
                        // Quality 100 keeps the decoded pixels at full JPEG quality. Only a true
                        // result from compress marks the file as saved; an exception leaves saved
                        // false.
                        boolean compressed = rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        saved = compressed;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // Nothing is queued or shown unless the file was written successfully.
                    if (!saved) {
                        return;
                    }

                    // The Uri is built from a plain file path, so loadPic's getPath returns that
                    // same path for the file and media records.
                    loadPic(Uri.parse(myPath.toString()),groupId,receiverId,"comments");
                }
            }
        }

    }

    /**
     * Sends an image using the same local-first pattern as addcomment. One uuid links the request,
     * the database row and the list model, so SendChat's reply can attach the server id by uid.
     * The row keeps offlineUri so the local file is shown until it is synced.
     */
    public void loadPic(Uri offlineUri,String groupId,String userId,String qtype) {
        // offlineUri must be non-null with a path; the file name taken from it decides the upload
        // address.
        File file = new File(offlineUri.getPath());
        // The attachment URL is computed from the file name alone, before any upload, and it goes
        // both into the request and into the row's refAttachment.
        String imageUrl = global.getImageUploadUrl(file.getName());
        jsonparams = new JSONObject();
        String uuid = UUID.randomUUID().toString();
        JSONObject jsonresponse = new JSONObject();
        try {
            jsonparams.put("apiKey", global.getApikey());
            jsonparams.put("type", "comments");
            // Uses the isgroup field rather than a parameter. One-to-one requests send an empty
            // groupId, and every request carries receiverId.
            if (isgroup.equals("true")) {
                jsonparams.put("groupId",groupId);
            } else {
                jsonparams.put("groupId","");
            }
            jsonparams.put("receiverId",userId);
            jsonparams.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
            jsonresponse.put("values", "");
            jsonresponse.put("type", "img");
            jsonresponse.put("refAttachment", imageUrl);
            jsonparams.put("response", jsonresponse);
            jsonparams.put("uid", uuid+"");
        } catch (JSONException e) {
        }
        // The variable holds the creation timestamp. It becomes "time" and is converted into
        // commentTime, timeinms and synctime, so all four fields describe the same moment.
        String deletedtime = Global.getCurrTimeFormat(Global.svtimeFormat2);
        HashMap<String, String> chatparse = new HashMap<String, String>();
        chatparse.put("uid", uuid);
        chatparse.put("response", new JSONArray().put(jsonresponse)+"");
        chatparse.put("receiverid", userId);
        chatparse.put("senderuserid", currentuserid);
        chatparse.put("TYPE", qtype);
        chatparse.put("time", deletedtime);
        chatparse.put("status","offline");
        chatparse.put("commentTime", Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat2));
        // Epoch milliseconds parsed from svtimeFormat2 in the device time zone.
        chatparse.put("timeinms",getSchCreatedDateformat2(deletedtime)+"");
        chatparse.put("responsePrivate", "");
        chatparse.put("deleteSync", "");
        chatparse.put("deletedTime","");
        chatparse.put("isDeleted","false");
        chatparse.put("isgroup",isgroup+"");
        chatparse.put("groupid",groupId);
        chatparse.put("synctime", Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat5));
        chatparse.put("offlineUri",offlineUri+"");
        // The row is stored with status "offline", empty chatid and isDeleted "false" before any
        // network call. The message therefore survives if the request fails.
        global.trakdDB.insertchat(chatparse);
        ChatModel chatModel = new ChatModel();
        chatModel.setUid(uuid);
        chatModel.setChatid("");
        chatModel.setResponse("" + new JSONArray().put(jsonresponse));
        chatModel.setReceiverid(userId);
        chatModel.setSenderuserid(currentuserid);
        chatModel.setTYPE(qtype);
        chatModel.setStatus("offline");
        chatModel.setCommentTime(Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat2));
        chatModel.setTimeinms(getSchCreatedDateformat2(deletedtime) + "");
        if (offlineUri != null)  {
            chatModel.setOfflineuri(offlineUri);
        } else
            chatModel.setOfflineuri(null);
        chatModel.setSynctime(Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat5));
        chatModel.setResponsePrivate("");
        chatModel.setDeleteSync("");
        chatModel.setDeletedTime("");
        chatModel.setIsDeleted("false");
        chatModel.setIsgroup(isgroup+"");
        chatModel.setGroupid(groupId);
        // The model is appended to the current list, and loadchat then copies that list into a new
        // one and rebuilds the adapter.
        chatlist.add(chatModel);
        loadchat(chatlist);
        // Records the local file in the media table, which is where the adapter's isMediaSynced
        // check looks the file up by name.
        HashMap<String, String> blobmediaupdate = new HashMap<String, String>();
        blobmediaupdate.put("mediafile", offlineUri.getPath());
        global.trakdDB.insertMedia(blobmediaupdate);
        // Sent whether or not the network is available. Without a network the local row remains
        // with status "offline" and no chatid.
        SendChat(jsonparams,global);
        // The sync service is started only when a network is available.
        if (global.isNetworkAvailable()) {
            Global.StartServiceAccordingly(ChatsConversationPage.this);
        }
    }

    /**
     * Sends a text message. It writes the row locally with status "offline", appends it to the
     * list, updates the conversation's latest-activity record, then posts the request. The server
     * id is attached later by uid in SendChat's success callback.
     */
    public void addcomment(String groupId, String receiverId, String comment,String qtype,Global global,String isgroup) {
        jsonparams = new JSONObject();
        String uuid = UUID.randomUUID().toString();
        JSONObject jsonresponse = new JSONObject();
        try {
            jsonparams.put("apiKey", global.getApikey());
            jsonparams.put("type", "comments");
            // Group requests carry only groupId; one-to-one requests carry an empty groupId plus
            // receiverId.
            if (isgroup.equals("true")) {
                jsonparams.put("groupId",groupId);
            } else {
                jsonparams.put("groupId","");
                jsonparams.put("receiverId",receiverId);
            }

            jsonparams.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
            jsonresponse.put("values", comment);
            jsonresponse.put("type", "text");
            jsonparams.put("response", jsonresponse);
            jsonparams.put("uid", uuid+"");
        } catch (JSONException e) {
        }
        // One timestamp feeds time, commentTime, timeinms and synctime, so the date header and the
        // time label of the new row agree.
        String deletedtime = Global.getCurrTimeFormat(Global.svtimeFormat2);
        HashMap<String, String> chatparse = new HashMap<String, String>();
        chatparse.put("uid", uuid);
        chatparse.put("response", new JSONArray().put(jsonresponse)+"");
        chatparse.put("receiverid", receiverId);
        chatparse.put("senderuserid", currentuserid);
        chatparse.put("TYPE", qtype);
        chatparse.put("time", deletedtime);
        chatparse.put("status","offline");
        chatparse.put("commentTime", Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat2));
        chatparse.put("timeinms",getSchCreatedDateformat2(deletedtime)+"");
        chatparse.put("responsePrivate", "");
        chatparse.put("deleteSync", "");
        chatparse.put("deletedTime","");
        chatparse.put("isDeleted","false");
        chatparse.put("isgroup",isgroup+"");
        chatparse.put("groupid",groupId);
        chatparse.put("synctime", Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat5));
        global.trakdDB.insertchat(chatparse);
        ChatModel chatModel = new ChatModel();
        chatModel.setUid(uuid);
        chatModel.setChatid("");
        chatModel.setResponse("" + new JSONArray().put(jsonresponse));
        chatModel.setReceiverid(receiverId);
        chatModel.setSenderuserid(currentuserid);
        chatModel.setTYPE(qtype);
        chatModel.setStatus("offline");
        chatModel.setIsDeleted("false");
        chatModel.setCommentTime(Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat2));
        chatModel.setTimeinms(getSchCreatedDateformat2(deletedtime) + "");
        chatModel.setSynctime(Global.convertTimeFormat(deletedtime, Global.svtimeFormat2, Global.mobtimeFormat5));
        chatModel.setResponsePrivate("");
        chatModel.setDeleteSync("");
        chatModel.setDeletedTime("");
        chatModel.setIsgroup(isgroup+"");
        chatModel.setGroupid(groupId);
        // The list update is wrapped so that a failure here still lets the database update and the
        // request below go ahead.
        try {
            chatlist.add(chatModel);
            loadchat(chatlist);
        } catch (Exception ignored) {
        }
        // A summary of the message (receiverId, userId and a one-element response array) is stored
        // with the current epoch milliseconds as the conversation's latest activity.
        JSONObject finalObj = new JSONObject();
        JSONObject jsonobjct = new JSONObject();
        try {
            jsonobjct.put("type","text");
            jsonobjct.put("values",comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonobjct);
        try {
            finalObj.put("receiverId",receiverId);
            finalObj.put("userId",currentuserid);
            finalObj.put("response", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        global.trakdDB.updateGroupLatestTime(groupId,Global.getCurrTimeinMillisecs() + "",finalObj+"");
        SendChat(jsonparams,global);
    }

    /**
     * Posts a prepared message. On status "1" it copies the server's "_id" and "time" into the
     * local row whose uid the reply echoes. On 401 it logs the event and clears all local records.
     * Other failures change nothing, so the row keeps an empty chatid.
     */
    void SendChat(JSONObject jsonparams, final Global globallocal) {
        AsyncRequestHandler.getInstance().makeRequest(jsonparams, Global.formatLink(Global.groupchatrespond), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // matches("1") requires the whole status to be "1"; for example "1" passes, while
                // "10" or "ok" do not.
                String status = response.optString("status");
                if (status!=null && status.matches("1")) {
                    // The server time replaces the locally created time, and both values are
                    // written against the uid from the reply.
                    String deletedtime = response.optJSONObject("result").optString("time");
                    global.trakdDB.updatechatid(response.optJSONObject("result").optString("_id"), response.optString("uid"),deletedtime);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // Any status other than 401 is ignored here.
                if (statusCode == 401) {
                    globallocal.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials","Message Chat page");
                    globallocal.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    /**
     * Fetches the conversation from the server, by groupId for groups or receiverId for
     * one-to-one. On status "1" it runs deleteChat(groupId) and then savechat with the "responses"
     * array, which reloads the list when the insert finishes.
     */
    void getServerChats() {
        JSONObject jsonparams = new JSONObject();
        responsearray = new JSONArray();
        try {
            jsonparams.put("apiKey", global.getApikey());
            // The request key follows the same rule as the local key: the group id for groups, and
            // the other user for one-to-one chats.
            if (isgroup.equals("true")) {
                jsonparams.put("groupId",groupId);
            } else {
                jsonparams.put("receiverId",receiverId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonparams, Global.formatLink(Global.chatslist), this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The refresh icon and spinner are restored on both outcomes; exceptions while
                    // touching the views are swallowed.
                    refresh.setVisibility(View.VISIBLE);
                    loading_spinnermss.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
                String status = response.optString("status");
                // Any status other than exactly "1" leaves the local rows untouched.
                if ( status != null && status.matches("1")) {
                    // deleteChat runs on the UI thread before savechat starts its thread, so the
                    // clear for this groupId always comes before the insert of the server list.
                    global.trakdDB.deleteChat(groupId);
                    savechat(response.optJSONArray("responses"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                try {
                    refresh.setVisibility(View.VISIBLE);
                    loading_spinnermss.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
                if (statusCode == 401) {
                    global.addAnalytics("Logout",getApplicationContext(),"401 Unauthorized Credentials getserverchats","Chat Conversation Page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    /**
     * Runs the bulk insert on a new thread, keeping database work off the UI thread, then reloads
     * the list on the UI thread once the insert returns.
     */
    void savechat (final JSONArray response) {
        // Every call starts a separate thread; two refreshes close together can run their inserts
        // at the same time.
        Thread t = new Thread( new Runnable() {

            @Override
            public void run() {
                global.trakdDB.insertAllChats(response,currentuserid, isgroup);
                // runOnUiThread only calls the run method of the object it is given, so no second
                // thread starts here.
                runOnUiThread (new Thread(new Runnable() {
                    public void run() {
                        loadchat(null);
                    }
                }));
            }} );
        t.start();
    }

    /**
     * Replaces chatlist with a new list and binds a new adapter to it. A non-null argument is
     * copied as is; null reloads all rows stored under groupId.
     */
    void loadchat(ArrayList<ChatModel> listBlobmsgs) {
        chatlist = new ArrayList<>();
        // When the caller passes chatlist itself, the parameter still points to the old list, so
        // its rows are copied into the new one.
        if (listBlobmsgs != null) {
            chatlist.addAll(listBlobmsgs);
        } else {
            chatlist.addAll(global.trakdDB.getchats(groupId));
        }
        try {
            chatlv.removeAllViews();
        } catch (Exception ignored) {
        }
        // A new adapter is built on every load, so the adapter and chatlist always share the same
        // list object.
        commentListAdapter = new MessageChatAdapter(ChatsConversationPage.this,chatlist);
        chatlv.setAdapter(commentListAdapter);
        // Selecting the position just past the last row scrolls the list to its end, where the
        // newest message is.
        chatlv.setSelection(chatlist.size());
    }

    /**
     * Turns a server time string in svtimeFormat1 into epoch milliseconds in the device time zone.
     * MessageReceiver uses it for pushed messages; the input must match that format.
     */
    public long getSchCreatedDate (String time) {
        Date s = null;
        SimpleDateFormat parseFormat;
        parseFormat = new SimpleDateFormat(Global.svtimeFormat1);
        parseFormat.setTimeZone(TimeZone.getDefault());
        try {
            s = parseFormat.parse(time);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return s.getTime();
    }

    /**
     * Same as getSchCreatedDate, but for svtimeFormat2, the format of times created locally by
     * Global.getCurrTimeFormat in addcomment and loadPic.
     */
    public long getSchCreatedDateformat2 (String time) {
        Date s = null;
        SimpleDateFormat parseFormat;
        parseFormat = new SimpleDateFormat(Global.svtimeFormat2);
        parseFormat.setTimeZone(TimeZone.getDefault());
        try {
            s = parseFormat.parse(time);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return s.getTime();
    }

    /**
     * Marks the page active, reloads rows that may have changed while paused, and registers the
     * receiver. For groups it refreshes the title and members from the database. super.onResume is
     * called only after all of this.
     */
    @Override
    protected void onResume() {
        ReadStatus = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        // The "isActive" flag stays "true" from here until onPause writes "false".
        ReadStatus.edit().putString("isActive","true").commit();
        // Reloading here also picks up rows written by the sync service or by savechat while the
        // page was not in front.
        loadchat(null);
        IntentFilter filter = new IntentFilter(MessageReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MessageReceiver();
        // Registered here and unregistered in onPause, so broadcasts reach the page only while it
        // is in the foreground. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the
        // flag exists from Android 13 on.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
        global.setAppStateForeground(this);
        // Group title and members come from the database, not the intent, so edits made in
        // Editgroup appear on return.
        if (isgroup.equals("true")) {
            HashMap<String,String> groupMap = new HashMap<>();
            groupMap = global.trakdDB.getgroup(groupId);
            menuSelected.setText(groupMap.get("groupname"));
            // Global.userids is rebuilt from the members minus the current user, plus the creator
            // when that is someone else. For example, members [u1,u2,u3], current user u2 and
            // creator u9 give {u1,u3,u9}.
            Global.userids.clear();
            try {
                String grpuser = global.trakdDB.getGroupUsers(groupId);
                userAryforGroupEditinfo = new JSONArray(grpuser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i1 = 0;i1<userAryforGroupEditinfo.length(); i1++) {
                try {
                    Global.userids.add(userAryforGroupEditinfo.getString(i1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The current user is removed after the loop, so the set never contains the user
            // themself.
            Global.userids.remove(currentuserid);
            if (!groupcreator.equals(currentuserid)) {
                Global.userids.add(groupcreator);
            }
        }
        super.onResume();
    }

    /**
     * Reverses onResume: background state, "isActive" set to "false", and the receiver
     * unregistered. An unregister exception is ignored.
     */
    @Override
    protected void onPause() {
        global.setAppStateBackground(this);
        ReadStatus = getSharedPreferences("ChatPage", Context.MODE_PRIVATE);
        ReadStatus.edit().putString("isActive","false").commit();
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    /**
     * Handles two broadcast kinds, told apart by the "messageNotification" extra. "response"
     * stores an incoming message and reloads the list. "delete" marks a message deleted by its
     * server id and reloads. Any other value is ignored, and parse errors are printed.
     */
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * The IntentFilter in onResume uses this exact action, so only broadcasts sent with it
         * reach the receiver.
         */
        public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_MESSAGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            try {
                // matches("response") requires the whole extra to equal "response".
                if (b != null && b.getString("messageNotification") != null && b.getString("messageNotification").matches("response")) {
                    JSONObject jsonObject = new JSONObject(b.getString("data"));

                    HashMap<String, String> chatparse = new HashMap<String, String>();
                    chatparse.put("response", ""+jsonObject.optJSONArray("response"));
                    chatparse.put("receiverid", jsonObject.optString("receiverId"));
                    chatparse.put("senderuserid", jsonObject.optString("userId"));
                    chatparse.put("TYPE", jsonObject.optString("type"));
                    chatparse.put("time", jsonObject.optString("time"));
                    // Pushed rows arrive already stored on the server, so they are saved as
                    // "online" with their server "_id" as chatid.
                    chatparse.put("status", "online");
                    // Pushed times are in svtimeFormat1, unlike rows created locally, which use
                    // svtimeFormat2; both are turned into the same display and epoch fields.
                    chatparse.put("commentTime", Global.convertTimeFormat(jsonObject.optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
                    chatparse.put("timeinms", getSchCreatedDate(jsonObject.optString("time")) + "");
                    chatparse.put("responsePrivate", "");
                    chatparse.put("deleteSync", "");
                    chatparse.put("deletedTime", "");
                    chatparse.put("isDeleted", jsonObject.optString("isDeleted"));
                    chatparse.put("isgroup", jsonObject.optString("isGroup"));
                    // The conversation key comes from the broadcast extras, not the JSON payload.
                    chatparse.put("groupid", b.getString("groupid"));
                    chatparse.put("synctime", Global.convertTimeFormat(jsonObject.optString("time"), Global.svtimeFormat1,Global.mobtimeFormat5));
                    chatparse.put("offlineUri", null);
                    chatparse.put("chatid",jsonObject.optString("_id"));
                    chatparse.put("logType",jsonObject.optString("logType"));
                    // The pushed row keeps its logType, so group system logs render through the
                    // adapter's log branch and get no long-click menu.
                    global.trakdDB.insertchat(chatparse);
                    loadchat(null);
                    // The membership check runs again after each insert, because a pushed log can
                    // record that the current user was removed.
                    checkifuserRemoved();
                } else if (b != null && b.getString("messageNotification") != null && b.getString("messageNotification").matches("delete")) {
                    // A delete notice names the server "_id" and carries replacement text as the
                    // first response object's "values".
                    JSONObject jsonObject = new JSONObject(b.getString("data"));
                    global.trakdDB.updatedeleteChatFrmNotify(jsonObject.optString("_id"),jsonObject.optJSONArray("response").optJSONObject(0).optString("values"));
                    loadchat(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders each message with one shared row layout and shows only the section that fits. System
     * logs in a group are checked first, then deleted messages, then feedback, then comments or
     * text. Rows are recycled, so each branch sets the visibility of the sections it hides or
     * shows.
     */
    public class MessageChatAdapter extends BaseAdapter {
        private Activity activity;
        private JSONObject issueObj;
        private ArrayList<ChatModel> comments;
        private LayoutInflater inflater;
        private int myissueCount = 0;
        HashMap<String, String> questionMap;
        Global global;
        String imagelocUri;

        /**
         * Keeps the list reference it is given, which loadchat also holds as chatlist, and builds
         * its own Global for fonts and database access.
         */
        public MessageChatAdapter(Activity a, ArrayList<ChatModel> d) {

            activity = a;
            this.comments = d;
            global = new Global(activity);

        }

        @Override
        public int getCount() {
           return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the rows in place and notifies the list view, keeping the same list object that
         * loadchat holds.
         */
        public void updateReceiptsList(ArrayList<ChatModel> newlist) {
            comments.clear();
            comments.addAll(newlist);
            this.notifyDataSetChanged();
        }

        /**
         * Rows are laid out in order: date header, alignment and bubble style by sender, then the
         * section chosen by message type. Clicks on the quote buttons open openQuote for the row
         * stored in the button's tag.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched once, on the first call.
            if (inflater == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            final ViewHolder holder;
            // The view holder pattern: child views are looked up once per inflated row and reused
            // through the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.rowmessagechat, null);
                holder.tvusername = (TextView) convertView.findViewById(R.id.user);
                holder.tvcomment = (TextView) convertView.findViewById(R.id.comment);
                holder.ll_comment = (LinearLayout) convertView
                        .findViewById(R.id.commentLayout);
                holder.ll_image = (RelativeLayout) convertView
                        .findViewById(R.id.imageLayout);
                holder.imagechildlayout = (LinearLayout) convertView
                        .findViewById(R.id.imagechildlayout);
                holder.answerheader = (TextView) convertView
                        .findViewById(R.id.answerheader);

                holder.ll_layoutdirection = (LinearLayout) convertView
                        .findViewById(R.id.layoutDirection);
                holder.ll_response = (LinearLayout) convertView
                        .findViewById(R.id.layoutcom);
                holder.layresponseimg = (RelativeLayout) convertView
                        .findViewById(R.id.layresponseimg);
                holder.mLoadingViewres = (ProgressBar) convertView.findViewById(R.id.mLoadingViewres);
                holder.resimg = (ImageView) convertView.findViewById(R.id.resimg);
                holder.rescomment = (TextView) convertView.findViewById(R.id.rescomment);
                holder.restime = (TextView) convertView.findViewById(R.id.restime);
                holder.imgquote = (TextView) convertView.findViewById(R.id.imgquoteright);
                holder.imgquoteleft = (TextView) convertView.findViewById(R.id.imgquoteleft);
                holder.resquote = (TextView) convertView.findViewById(R.id.resquote);
                holder.imcomment = (ImageView) convertView.findViewById(R.id.photo1);
                holder.tvcomtime = (TextView) convertView.findViewById(R.id.commenttime);
                holder.tvpictime = (TextView) convertView.findViewById(R.id.imagetime);
                holder.piccomment = (TextView) convertView.findViewById(R.id.piccomment);
                holder.tvcommentresp = (TextView) convertView.findViewById(R.id.commentresp);
                holder.tvcomtimeresp = (TextView) convertView.findViewById(R.id.commentresptime);
                holder.sectionDate = (TextView) convertView.findViewById(R.id.sectiondate);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.mLoadingView);

                //question
                holder.layoutquestion = (LinearLayout) convertView.findViewById(R.id.layoutquestion);
                holder.cclayout = (LinearLayout) convertView.findViewById(R.id.cclayout);
                holder.tvccusers = (TextView) convertView.findViewById(R.id.tvccusers);
                holder.tvheader = (TextView) convertView.findViewById(R.id.header);
                holder.tvheadertime = (TextView) convertView.findViewById(R.id.headtime);
                holder.tvquest = (TextView) convertView.findViewById(R.id.tvquest);
                holder.layoutattachment = (LinearLayout) convertView.findViewById(R.id.layoutattachment);
                holder.layrespond = (RelativeLayout) convertView.findViewById(R.id.layrespond);
                holder.optionslayout = (LinearLayout) convertView.findViewById(R.id.optionslayout);
                holder.parentoptions = (LinearLayout) convertView.findViewById(R.id.parentoptions);

                //feedback
                holder.layfeedback = (RelativeLayout) convertView.findViewById(R.id.layfeedback);
                holder.feedname = (TextView) convertView.findViewById(R.id.feedname);

                holder.feedimg = (ImageView) convertView.findViewById(R.id.feedimg);
                holder.mLoadingfeedViewres = (ProgressBar) convertView.findViewById(R.id.mLoadingfeedViewres);

                holder.resfeedtime = (TextView) convertView.findViewById(R.id.resfeedtime);
                holder.layfeedbackchild = (LinearLayout) convertView.findViewById(R.id.layfeedbackchild);
                holder.resfeedcomment = (TextView) convertView.findViewById(R.id.resfeedcomment);
                holder.feedquote = (TextView) convertView.findViewById(R.id.feedquote);
                holder.feedquoteleft = (TextView) convertView.findViewById(R.id.feedquoteleft);
                holder.resquoteleft = (TextView) convertView.findViewById(R.id.resquoteleft);

                holder.ivdownload = (ImageView) convertView.findViewById(R.id.ivdownload);
                holder.anyfilelayout = (RelativeLayout) convertView.findViewById(R.id.anyfilelayout);
                holder.tvfiletype = (TextView) convertView.findViewById(R.id.tvfiletype);

                // The holder is stored on the row so a recycled convertView can be reused without
                // new lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setId(position);
            Log.e("pos",""+position);
            holder.tvcommentresp.setTypeface(global.typeface);
            holder.tvcomtimeresp.setTypeface(global.typeface);
            holder.tvusername.setTypeface(global.typeface);
            holder.tvcomment.setTypeface(global.typeface);
            holder.tvcomtime.setTypeface(global.typeface);
            holder.tvpictime.setTypeface(global.typeface);
            holder.sectionDate.setTypeface(global.typeface);
            final ChatModel chatobj = comments.get(position);
            holder.sectionDate.setVisibility(View.GONE);

            // Each quote button carries its row position. The shared click handlers read it back
            // with Integer.parseInt and fetch the model from comments.
            holder.imgquote.setTag(position);
            holder.resquote.setTag(position);
            holder.resquoteleft.setTag(position);
            holder.imgquoteleft.setTag(position);
            holder.feedquote.setTag(position);
            holder.feedquoteleft.setTag(position);
            if (comments.size() == 0) {
                holder.sectionDate.setVisibility(View.VISIBLE);
                holder.sectionDate.setText(getResources().getString(R.string.Today));
            } else {
                // A date header appears on the first row and on every row whose synctime differs
                // from the previous row's. For example, synctimes X, X, Y show headers at
                // positions 0 and 2.
                int currentindex = position - 1;
                if (currentindex == -1) {
                    holder.sectionDate.setVisibility(View.VISIBLE);
                    // A synctime equal to today's date in mobtimeFormat5 shows the "Today" label
                    // instead of the date.
                    if (chatobj.getSynctime().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                        holder.sectionDate.setText(getResources().getString(R.string.Today));
                    } else {
                        holder.sectionDate.setText(chatobj.getSynctime());
                    }

                } else {
                    ChatModel prevchatobj = comments.get(currentindex);
                    if (chatobj.getSynctime().matches(prevchatobj.getSynctime())) {
                        holder.sectionDate.setVisibility(View.GONE);
                    } else {
                        holder.sectionDate.setVisibility(View.VISIBLE);
                        if (chatobj.getSynctime().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                            holder.sectionDate.setText(getResources().getString(R.string.Today));
                        } else {
                            holder.sectionDate.setText(chatobj.getSynctime());
                        }
                    }
                }
            }
            // The existing layout params are changed in place, so the gravity set below takes
            // effect when the row is laid out.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_layoutdirection.getLayoutParams();
            holder.tvcomtime.setText(chatobj.getCommentTime());
            holder.resfeedtime.setText(chatobj.getCommentTime());
            holder.tvpictime.setText(chatobj.getCommentTime());
            holder.tvcomtimeresp.setText(chatobj.getCommentTime());
            holder.restime.setText(chatobj.getCommentTime());
            holder.restime.setTypeface(global.typeface);
            // The user's own messages are right-aligned, have the name hidden and use the
            // own-message bubble.
            if (chatobj.getSenderuserid() != null && chatobj.getSenderuserid().equals(currentuserid)) {
                params.gravity = Gravity.RIGHT;
                holder.tvusername.setText(getResources().getString(R.string.me));
                holder.tvusername.setVisibility(View.GONE);
                JSONArray responserow = null;
                try {
                    responserow = new JSONArray(chatobj.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The file name is checked against the media table. For text, "values" stands in
                // for the path; for example "hello" has no slash, lastIndexOf gives -1, and the
                // whole string is used.
                String filepath = "";
                final JSONObject finalObj = responserow.optJSONObject(0);
                if (finalObj.optString("type").equals("text")) {
                    filepath = finalObj.optString("values");
                } else {
                    filepath = finalObj.optString("refAttachment");
                }
                // For example, ".../a/b.jpg" gives "b.jpg".
                String filename = filepath.substring(filepath.lastIndexOf("/") + 1);

                // The user's own messages show quote buttons, on the left side, only when the row
                // has a server id and isMediaSynced returns 0 for the file name. Otherwise all six
                // quote buttons are hidden.
                if (chatobj.getChatid() != null && !chatobj.getChatid().trim().isEmpty() && global.trakdDB.isMediaSynced(filename) == 0) {
                    holder.imgquote.setVisibility(View.GONE);
                    holder.imgquoteleft.setVisibility(View.VISIBLE);

                    holder.feedquote.setVisibility(View.GONE);
                    holder.feedquoteleft.setVisibility(View.VISIBLE);

                    holder.resquote.setVisibility(View.GONE);
                    holder.resquoteleft.setVisibility(View.VISIBLE);
                } else {
                    holder.imgquote.setVisibility(View.GONE);
                    holder.imgquoteleft.setVisibility(View.GONE);

                    holder.feedquote.setVisibility(View.GONE);
                    holder.feedquoteleft.setVisibility(View.GONE);

                    holder.resquote.setVisibility(View.GONE);
                    holder.resquoteleft.setVisibility(View.GONE);
                }

                // setBackground exists only from API 16; older devices use setBackgroundDrawable
                // with the same drawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.ll_comment.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
                    holder.imagechildlayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));

                    holder.layfeedbackchild.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
                } else {
                    holder.ll_comment.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
                    holder.imagechildlayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));

                    holder.layfeedbackchild.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
                }
            } else if (chatobj.getReceiverid() != null) {
                // Other users' messages are left-aligned; the sender's name is shown only when the
                // row's isgroup is not "false".
                params.gravity = Gravity.LEFT;
                holder.tvusername.setText(Global.getUsernameFromUsermap(chatobj.getSenderuserid()));
                if (chatobj.getIsgroup().equals("false")) {
                    holder.tvusername.setVisibility(View.GONE);
                } else {
                    holder.tvusername.setVisibility(View.VISIBLE);
                }
                // Other users' messages always show the quote buttons on the right side and hide
                // the left ones.
                holder.imgquote.setVisibility(View.VISIBLE);
                holder.imgquoteleft.setVisibility(View.GONE);

                holder.feedquote.setVisibility(View.VISIBLE);
                holder.feedquoteleft.setVisibility(View.GONE);

                holder.resquote.setVisibility(View.VISIBLE);
                holder.resquoteleft.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= 16) {
                    holder.ll_comment.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
                    holder.imagechildlayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
                    holder.layfeedbackchild.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
                } else {
                    holder.ll_comment.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
                    holder.imagechildlayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
                    holder.layfeedbackchild.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
                }
            }
            // Group system logs replace every message section with the centred header line.
            if (chatobj.getTYPE().equals("systemlogs") && chatobj.getIsgroup().equals("true")) {
                holder.ll_response.setVisibility(View.GONE);
                holder.layresponseimg.setVisibility(View.GONE);
                holder.ll_comment.setVisibility(View.GONE);
                holder.ll_layoutdirection.setVisibility(View.GONE);
                holder.layfeedback.setVisibility(View.GONE);
                holder.ll_image.setVisibility(View.GONE);
                holder.layoutquestion.setVisibility(View.VISIBLE);
                // For logs, the header shows the first response "values". If the current user
                // created the group and the text contains "changed", "removed" or "added" in any
                // case, " You " is put in front; otherwise the creator's name is. Rows without a
                // logType show the group-created line.
                if (chatobj.getLogType()!=null && !chatobj.getLogType().isEmpty()) {
                    try {
                        holder.tvheader.setText(""+ new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values"));
                        if (chatobj.getLogType()!=null && !chatobj.getLogType().isEmpty()) {
                            // For example, with the current user as creator, "added Sam" becomes "
                            // You added Sam".
                            if (groupcreator.equals(currentuserid)) {
                                try {
                                    if (new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values").toLowerCase().contains("changed")) {
                                        holder.tvheader.setText(" You "+new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values"));
                                    }
                                    if (new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values").toLowerCase().contains("removed")) {
                                        holder.tvheader.setText(" You "+new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values"));
                                    }
                                    if (new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values").toLowerCase().contains("added")) {
                                        holder.tvheader.setText(" You "+new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values"));
                                    }
                                } catch (Exception e) {

                                }
                            }
                            else {
                                // For other members, each log line is credited to the group
                                // creator's display name.
                                try {
                                    holder.tvheader.setText(Global.getUsernameFromUsermap(groupcreator)+ " " + new JSONArray(chatobj.getResponse()).optJSONObject(0).optString("values"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (groupcreator.equals(currentuserid)) {
                                holder.tvheader.setText(" You created group");

                            } else {
                                holder.tvheader.setText(Global.getUsernameFromUsermap(groupcreator)+" created this group");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Rows with no logType stand for the group-creation entry.
                    if (groupcreator.equals(currentuserid)) {
                        holder.tvheader.setText(" You created group");

                    } else {
                        holder.tvheader.setText(Global.getUsernameFromUsermap(groupcreator)+" created this group");
                    }
                }
                holder.tvheader.setTypeface(global.typefacenormal);
            } else if (chatobj.getIsDeleted().equals("true")) {
                // Deleted messages show one italic line in the comment bubble, with every other
                // section hidden.
                holder.ll_response.setVisibility(View.GONE);
                holder.layresponseimg.setVisibility(View.GONE);
                holder.layfeedback.setVisibility(View.GONE);
                holder.layoutquestion.setVisibility(View.GONE);
                holder.ll_image.setVisibility(View.GONE);
                holder.ll_layoutdirection.setVisibility(View.VISIBLE);
                JSONArray responserow = null;
                try {
                    responserow = new JSONArray(chatobj.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject finalObj = responserow.optJSONObject(0);
                // Text that already contains "deleted the message" is shown as is; otherwise the
                // logged-in user's name is put in front of that phrase.
                if (finalObj.optString("values").contains("deleted the message")) {
                    holder.tvcomment.setText(finalObj.optString("values"));
                } else {
                    holder.tvcomment.setText(Global.loginPref.getString("name", "") + " deleted the message");
                }
                holder.tvcomment.setTypeface(global.typefaceitalic);
                holder.ll_comment.setVisibility(View.VISIBLE);
            } else if (chatobj.getTYPE().equals("feedback")) {
                // Feedback shows the author, optional text and an image. The author is "you" when
                // the response's userId equals the current user; otherwise the name comes from the
                // database.
                holder.ll_response.setVisibility(View.GONE);
                holder.layresponseimg.setVisibility(View.GONE);
                holder.ll_comment.setVisibility(View.GONE);
                holder.ll_layoutdirection.setVisibility(View.VISIBLE);
                holder.layfeedback.setVisibility(View.VISIBLE);
                holder.ll_image.setVisibility(View.GONE);
                holder.layoutquestion.setVisibility(View.GONE);
                JSONArray responserow = null;
                try {
                    responserow = new JSONArray(chatobj.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject finalObj = responserow.optJSONObject(0);
                // The author is read from the response object's "userId", not from the row's
                // senderuserid.
                if (currentuserid.equals(finalObj.optString("userId"))) {
                    holder.feedname.setText("you");
                } else {
                    holder.feedname.setText(global.trakdDB.getUsersname(finalObj.optString("userId")));
                }
                Log.i("getView ",position+" "+finalObj.optString("values"));
                // Blank or whitespace-only text hides the text line, so only the image remains.
                if (finalObj.optString("values").trim().isEmpty()) {
                    holder.resfeedcomment.setVisibility(View.GONE);

                } else {
                    holder.resfeedcomment.setVisibility(View.VISIBLE);
                    holder.resfeedcomment.setText(finalObj.optString("values"));
                }

                // A stored local file is shown when the row has one; otherwise the image loads
                // from refAttachment. Both callbacks hide the feedback spinner.
                if (chatobj.getOfflineuri() != null && !chatobj.getOfflineuri().toString().isEmpty()) {
                    holder.ll_comment.setVisibility(View.GONE);
                    holder.ll_image.setVisibility(View.GONE);
                    imagelocUri = chatobj.getOfflineuri().getPath();
                    File imgFile = new File(imagelocUri);
                    Picasso.with(activity)
                            .load(imgFile)
                            .fit()
                            .into(holder.feedimg, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.mLoadingfeedViewres.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.mLoadingfeedViewres.setVisibility(View.GONE);
                                }
                            });
                } else {
                    Picasso.with(activity)
                            .load(finalObj.optString("refAttachment"))
                            .fit()
                            .into(holder.feedimg, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.mLoadingfeedViewres.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.mLoadingfeedViewres.setVisibility(View.GONE);
                                }
                            });
                }
                // Both feedback quote buttons open the same quote screen; which one is visible
                // depends only on the sender branch above.
                holder.feedquoteleft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatModel chatModel = comments.get(Integer.parseInt(view.getTag() + ""));

                        openQuote(chatModel.getResponse(),chatModel.getChatid(), chatModel.getSenderuserid());
                    }
                });
                holder.feedquote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatModel chatModel = comments.get(Integer.parseInt(view.getTag() + ""));

                        openQuote(chatModel.getResponse(),chatModel.getChatid(), chatModel.getSenderuserid());
                    }
                });

            } else if (chatobj.getTYPE().matches("comments") || chatobj.getTYPE().matches("text")) {
                // Comments with type "text" show the text bubble. Those with type "img" show the
                // image section, loaded from the local file when the row has one, else from
                // refAttachment. Quote listeners are attached only for images.
                holder.ll_response.setVisibility(View.GONE);
                holder.layresponseimg.setVisibility(View.GONE);
                holder.layfeedback.setVisibility(View.GONE);
                holder.layoutquestion.setVisibility(View.GONE);
                holder.ll_layoutdirection.setVisibility(View.VISIBLE);
                JSONArray responserow = null;
                try {
                    responserow = new JSONArray(chatobj.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject finalObj = responserow.optJSONObject(0);
                // The type is read from the first response object, not the row's TYPE, which only
                // decides that this branch is taken.
                if (!finalObj.optString("type").isEmpty() && finalObj.optString("type").equals("text")) {
                    holder.tvcomment.setText(finalObj.optString("values"));
                    holder.ll_comment.setVisibility(View.VISIBLE);
                    holder.ll_image.setVisibility(View.GONE);
                } else if (!finalObj.optString("type").isEmpty() && finalObj.optString("type").equals("img")) {
                    holder.ll_comment.setVisibility(View.GONE);
                    holder.ll_image.setVisibility(View.VISIBLE);

                    // A row sent from this device keeps its local file, so its image shows before
                    // the upload completes.
                    if (chatobj.getOfflineuri() != null && !chatobj.getOfflineuri().toString().isEmpty()) {
                        imagelocUri = chatobj.getOfflineuri().getPath();
                        File imgFile = new File(imagelocUri);
                        Picasso.with(activity)
                                .load(imgFile)
                                .fit()
                                .into(holder.imcomment, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.pb.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.pb.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        Picasso.with(activity)
                                .load(finalObj.optString("refAttachment"))
                                .fit()
                                .into(holder.imcomment, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.pb.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.pb.setVisibility(View.GONE);
                                    }
                                });
                    }


                    // Listeners are attached on every bind, so a recycled row always acts on the
                    // position in its current tag.
                    holder.imgquoteleft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatModel chatModel = comments.get(Integer.parseInt(view.getTag() + ""));

                            openQuote(chatModel.getResponse(),chatModel.getChatid(), chatModel.getSenderuserid());
                        }
                    });
                    holder.imgquote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatModel chatModel = comments.get(Integer.parseInt(view.getTag() + ""));
                            openQuote(chatModel.getResponse(),chatModel.getChatid(), chatModel.getSenderuserid());
                        }
                    });
                }
            }
            return convertView;
        }
        /**
         * Holds references to every child view of the row layout, so one holder serves all message
         * types.
         */
        public class ViewHolder {
            TextView tvusername,tvcomment,tvcomtime,tvpictime,piccomment,tvcommentresp
                    ,tvcomtimeresp,sectionDate,answerheader,rescomment,restime,imgquote,
            resquote,imgquoteleft,resquoteleft,feedquote,feedquoteleft,feedname,resfeedtime,resfeedcomment,tvfiletype,tvheadertime,tvquest,tvccusers,tvheader;
            ImageView imcomment,resimg,feedimg,ivdownload;
            ProgressBar pb,mLoadingViewres,mLoadingfeedViewres;
            LinearLayout optionslayout,parentoptions,layfeedbackchild,ll_layoutdirection,ll_response,ll_comment,layoutquestion,cclayout,layoutattachment;
            RelativeLayout ll_image,layresponseimg,layfeedback,anyfilelayout,layrespond;
            LinearLayout imagechildlayout;
        }
    }
    /**
     * Opens the quote screen for one message. It passes the first response object as text, the
     * conversation keys, the message's server id and its sender. Own messages reach here only
     * through quote buttons that the adapter shows when chatid is non-empty.
     */
    void openQuote(String descobj,String message_id,String user_id) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(descobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the first element of the response array is forwarded.
        JSONObject descobjs = jsonArray.optJSONObject(0);

        // "type" is always "feedback" and "quotetype" always "chats" from this page, whatever the
        // message's own type.
        Intent intent = new Intent(ChatsConversationPage.this, quote.class);
        intent.putExtra("response",  "" +  descobjs);
        intent.putExtra("receiverId",receiverId);
        intent.putExtra("groupId",groupId);
        intent.putExtra("type","feedback");
        intent.putExtra("quotetype","chats");
        intent.putExtra("isgroup",isgroup);
        intent.putExtra("originalmessageid",message_id);
        intent.putExtra("userofthatchat",user_id);
        startActivity(intent);
    }
}
