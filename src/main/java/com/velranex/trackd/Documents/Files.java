/*
 * Lists the documents of one section and opens them in the matching viewer. Rows are read from the
 * local database through Global.trakdDB.getfiles with the "sectionid" extra. When the screen is
 * opened from the notification page, the documents are first fetched from the server, the sections
 * and files tables are replaced on a background thread, and the list is rebuilt from the database.
 * The "Docsprefs" preferences hold two sets of IDs that are still unseen: opening this screen
 * removes the section ID, and opening a main document removes its file ID, which drives each row's
 * "new" badge. Each row can expand a panel of supporting documents, and every link is sent to
 * DocsViewer or VideoStreamActivity according to getlinkExtension.
 */
package com.velranex.trackd.Documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Files extends AppCompatActivity {

    ListView lvfiles;
    Filesadapter fadapter;
    /**
     * Rows shown by Filesadapter. The adapter reads this field directly, so each replacement of
     * the list is paired with a new adapter.
     */
    ArrayList<filesmodel> fileslist;
    /**
     * Index of the row whose supporting-document panel is shown. It starts at -1, so no row is
     * expanded.
     */
    int pos = -1;
    LinearLayout dummylayout;
    TextView tvmenu;
    TextView tverrornetwork;
    ProgressDialog loaddialog;
    Global global;
    SharedPreferences loginprefs;
    /**
     * File IDs still marked new, copied from the "fileset" preference and written back whenever
     * one is removed.
     */
    Set<String> fileset;
    /**
     * Section IDs still marked new, kept in the "sectionset" preference.
     */
    Set<String> sectionset;
    SharedPreferences docsprefs;
    Toolbar toolbar;
    RelativeLayout rellaylistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        toolbar = findViewById(R.id.toolbar_files);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        tverrornetwork = (TextView) findViewById(R.id.tverrornetwork);
        global = new Global(this);
        tvmenu = (TextView) toolbar.findViewById(R.id.menuSelected);
        tvmenu.setText(getIntent().getExtras().getString("sectionname"));
        tvmenu.setTypeface(global.typefacebold);
        LoadData();

    }

    /**
     * Both preference sets are copied into new HashSets because the set returned by getStringSet
     * must not be modified in place. commit() writes synchronously, so the section is marked as
     * seen before the list is built.
     */
    void LoadData() {

        docsprefs = getSharedPreferences("Docsprefs", Context.MODE_PRIVATE);
        fileset = new HashSet<String>();
        sectionset = new HashSet<String>();
        sectionset.addAll(docsprefs.getStringSet("sectionset", new HashSet<String>()));
        // Opening a section marks it as seen by dropping its ID from the unseen set.
        sectionset.remove(getIntent().getExtras().getString("sectionid"));
        docsprefs.edit().putStringSet("sectionset", sectionset).commit();
        fileset.addAll(docsprefs.getStringSet("fileset", new HashSet<String>()));
        lvfiles = findViewById(R.id.lvfiles);

        rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
        // "from" may be missing, so it is null-checked here and in onBackPressed.
        if (getIntent().getExtras().getString("from") != null && getIntent().getExtras().getString("from").equals("notificationpage")) {
            JSONObject object = new JSONObject();
            try {
                object.put("apiKey", global.getApikey());
                object.put("siteId", global.getSiteId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list stays empty until loadApi's success path reaches savedata, which builds the
            // adapter.
            loadApi(object);
        }
        else {
            fileslist = new ArrayList<filesmodel>();
            fileslist.addAll(Global.trakdDB.getfiles(getIntent().getExtras().getString("sectionid")));
            fadapter = new Filesadapter();
            lvfiles.setAdapter(fadapter);
        }


    }

    @Override
    public void onBackPressed() {
        // For "sections" and "notificationpage" callers the activity simply closes. Any other
        // caller, including one with no "from" extra, also gets the Sections screen started after
        // this one finishes.
        super.onBackPressed();
        if("sections".equals(getIntent().getExtras().getString("from")) || "notificationpage".equals(getIntent().getExtras().getString("from"))) {
            finish();
        }else{
            finish();
            Intent intent=new Intent(Files.this,Sections.class);
            startActivity(intent);
        }
    }

    /**
     * Classifies a link by substring, not by its final extension. A null link gives "pdf"; a link
     * containing ".pdf" gives "pdf", even in "a.pdf.png" since that test comes first; ".png",
     * ".jpg" or ".jpeg" gives "image"; anything else, such as "clip.mp4", gives "video".
     */
    public String getlinkExtension(String link) {
        if (link == null) return "pdf";
        if (link.contains(".pdf")) return "pdf";
        else if (link.contains(".png") || link.contains(".jpg") || link.contains(".jpeg"))
            return "image";
        else return "video";
    }

    /**
     * Binds each filesmodel to a filescardrow view. The expanded-panel state lives in the outer
     * pos field, so it survives view recycling.
     */
    public class Filesadapter extends BaseAdapter {


        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return fileslist.size();
        }

        @Override
        public Object getItem(int i) {
            return fileslist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The inflater is fetched lazily on the first bind and then reused for row views and
            // for the supporting-document rows built in the click handler.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null)

                view = inflater.inflate(R.layout.filescardrow, null);
            TextView tvfilename = (TextView) view.findViewById(R.id.tvfilename);
            TextView tvversion = (TextView) view.findViewById(R.id.tvversion);
            TextView tvview = (TextView) view.findViewById(R.id.tvview);
            TextView tvcreated = (TextView) view.findViewById(R.id.tvcreated);
            TextView tvlastupdated = (TextView) view.findViewById(R.id.tvlastupdated);
            TextView tvsupportingdocs = (TextView) view.findViewById(R.id.tvsupportingdocs);
            TextView tvnew = (TextView) view.findViewById(R.id.tvnew);
            ImageView maindocfile = (ImageView) view.findViewById(R.id.maindocfile);
            ImageView arw = (ImageView) view.findViewById(R.id.arw);
            RelativeLayout expandlayout = (RelativeLayout) view.findViewById(R.id.expandlayout);
            LinearLayout maindoclayout = (LinearLayout) view.findViewById(R.id.maindoclayout);
            TextView tvviewfiles = (TextView) view.findViewById(R.id.tvviewfiles);
            final LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
            tvfilename.setTypeface(global.typefacenormal);
            tvversion.setTypeface(global.typefacenormal);
            tvview.setTypeface(global.typefacenormal);
            tvcreated.setTypeface(global.typefacenormal);
            tvlastupdated.setTypeface(global.typefacenormal);
            tvsupportingdocs.setTypeface(global.typefacenormal);

            tvviewfiles.setTypeface(global.typefacenormal);

            // The row index is stored as a tag so the click handlers read the position of the row
            // a recycled view currently shows, not the one it was first bound to.
            expandlayout.setTag(position);
            maindoclayout.setTag(position);
            // Only the row whose index equals pos shows its supporting-document panel. Every other
            // row is collapsed on each bind, which is how notifyDataSetChanged closes a previously
            // expanded row.
            if (pos == position) {
                parent.setVisibility(View.VISIBLE);
                arw.setImageDrawable(getResources().getDrawable(R.drawable.hide_assets_copy_2));
                arw.setRotationX(180);
            } else {
                parent.setVisibility(View.GONE);
                arw.setRotationX(180);


            }

            // The icon follows getlinkExtension, so a main document with a null link gets the pdf
            // icon.
            if (getlinkExtension(fileslist.get(position).getMaindoc()).matches("video")) {
                maindocfile.setImageDrawable(getResources().getDrawable(R.drawable.video_alt_1));
            } else if (getlinkExtension(fileslist.get(position).getMaindoc()).matches("image")) {
                maindocfile.setImageDrawable(getResources().getDrawable(R.drawable.image_alt));
            } else if (getlinkExtension(fileslist.get(position).getMaindoc()).matches("pdf")) {
                maindocfile.setImageDrawable(getResources().getDrawable(R.drawable.forma_1));
            }
            tvfilename.setText(fileslist.get(position).getFilename());
            tvversion.setText(fileslist.get(position).getVersionnumber());
            tvcreated.setText(getResources().getString(R.string.created) + fileslist.get(position).getCreateddate());
            tvlastupdated.setText(getResources().getString(R.string.LastUpdated) + fileslist.get(position).getLastupdated());
            // The label is the entry count followed by the formatted string; with three supporting
            // documents it reads "3 " plus the localized text. With none, the arrow and the "view
            // files" text are hidden.
            if(fileslist.get(position).getSuppdocs()!=null && fileslist.get(position).getSuppdocs().length()>0) {
                tvsupportingdocs.setText((fileslist.get(position).getSuppdocs().length()) +" "+ String.format(getResources().getString(R.string.SupportingDocuments), Global.globalization("Documents")));
                tvviewfiles.setVisibility(View.VISIBLE);
                arw.setVisibility(View.VISIBLE);
            }
            else{
                arw.setVisibility(View.GONE);
                tvsupportingdocs.setText(String.format(getResources().getString(R.string.NoSupportingDocuments), Global.globalization("Documents")));
                tvviewfiles.setVisibility(View.GONE);
            }

            expandlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The panel's children are rebuilt on every tap, so they always match the
                    // current supporting-document array.
                    parent.removeAllViews();
                    // pos is set to the tapped row first and reset to -1 only when that row's
                    // panel was already open. For example, with pos at -1, tapping row 2 sets pos
                    // to 2 and expands it, and tapping it again collapses it and sets pos back to
                    // -1.
                    pos = Integer.parseInt(view.getTag() + "");
                    if (parent.getVisibility() == View.VISIBLE) {
                        parent.setVisibility(View.GONE);
                        pos = -1;

                    } else {

                        parent.setVisibility(View.VISIBLE);
                        // Each array element is read as a string and parsed again as a JSONObject,
                        // and its "url" and "title" fields drive one supportdocrow.
                        final JSONArray array = fileslist.get(pos).getSuppdocs();
                        for (int i = 0; i < array.length(); i++) {
                            final LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.supportdocrow, null);
                            TextView tvsuppdoc = (TextView) lay.findViewById(R.id.tvsuppdoc);
                            ImageView ivicon = (ImageView) lay.findViewById(R.id.ivicon);
                            String url = null;
                            String title = "";
                            try {
                                url = new JSONObject(array.optString(i)).optString("url");
                                title = new JSONObject(array.optString(i)).optString("title");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (getlinkExtension(url).matches("video")) {
                                    ivicon.setImageDrawable(getResources().getDrawable(R.drawable.video_alt_1));
                                } else if (getlinkExtension(url).matches("image")) {
                                    ivicon.setImageDrawable(getResources().getDrawable(R.drawable.image_alt));
                                } else if (getlinkExtension(url).matches("pdf")) {
                                    ivicon.setImageDrawable(getResources().getDrawable(R.drawable.forma_1));
                                }
                                Uri uri = Uri.parse(url);
                                String protocol = uri.getScheme();
                                String server = uri.getAuthority();
                                String path = uri.getPath();
                                String ext;
                                String temp = path.substring(path.lastIndexOf("/") + 1);
                                ext = temp.substring(temp.lastIndexOf(".") + 1);
                                ext = "." + ext;
                                String fileName = "" + title + ext;

                                tvsuppdoc.setText(fileName);
                            }
                            catch (Exception ex){

                            }
                            tvsuppdoc.setTypeface(global.typefacenormal);

                            // The tag "row-index", for example "2-1", lets the click handler find
                            // supporting document 1 of row 2 after the panel is rebuilt.
                            lay.setTag(position + "-" + i);
                            parent.addView(lay);
                            lay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String tag[] = (view.getTag() + "").split("-");
                                    int position1 = Integer.parseInt(tag[0]);
                                    JSONArray array1 = fileslist.get(position1).getSuppdocs();
                                    String link = null;
                                    try {
                                        // optString returns an empty string for a missing "url",
                                        // so link stays null only when the element fails to parse,
                                        // and then the tap does nothing.
                                        link = new JSONObject(array1.optString(Integer.parseInt(tag[1]))).optString("url");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Video links open the streaming screen. Every other non-null
                                    // link, images and PDFs alike, opens DocsViewer, which makes
                                    // its own choice between WebView and image.
                                    if (link != null && getlinkExtension(link).matches("video")) {
                                        Intent intent = new Intent(Files.this, VideoStreamActivity.class);
                                        intent.putExtra("link", link);
                                        startActivity(intent);
                                    } else if (link != null) {
                                        Intent intent = new Intent(Files.this, DocsViewer.class);
                                        intent.putExtra("link", link);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        // Re-binding every row applies the new pos, collapsing any other row that
                        // was open.
                        notifyDataSetChanged();
                    }
                }
            });
            maindoclayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the main document clears its "new" mark and persists that at once.
                    // The badge changes on the next bind, which onResume triggers when the viewer
                    // closes.
                    fileset.remove(fileslist.get(Integer.parseInt(view.getTag() + "")).getFileid());
                    docsprefs.edit().putStringSet("fileset", fileset).commit();
                    String link = fileslist.get(Integer.parseInt(view.getTag() + "")).getMaindoc();
                    // PDFs go to DocsViewer and videos to VideoStreamActivity. Images and a null
                    // link fall to the last branch, which also opens DocsViewer.
                    if (link != null && getlinkExtension(link).matches("pdf")) {
                        Intent intent = new Intent(Files.this, DocsViewer.class);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    } else if (link != null && getlinkExtension(link).matches("video")) {
                        Intent intent = new Intent(Files.this, VideoStreamActivity.class);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Files.this, DocsViewer.class);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }
                }
            });
            // The "new" badge shows while the file ID is still in the unseen set.
            if (fileset.contains(fileslist.get(position).getFileid()))
                tvnew.setVisibility(View.VISIBLE);
            else tvnew.setVisibility(View.GONE);
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badges after returning from a viewer. The adapter is null while a
        // notification fetch is still in flight.
        if (fadapter != null) fadapter.notifyDataSetChanged();
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * After confirmation, the chosen site ID is stored as "Site" in the login preferences, a
     * non-cancelable progress dialog is shown, and the settings reload runs on a background
     * thread.
     */
    public void ChangeDialog(final String siteid) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite), Global.globalization("issues")));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loginprefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                loginprefs.edit().putString("Site", siteid).commit();
                dialogInterface.dismiss();
                loadDialog(Files.this, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        changeAppSettings(siteid);
                    }
                }).start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs off the UI thread, so the dialog is dismissed through runOnUiThread when the cached
     * "response" preference cannot be parsed as JSON. A NullPointerException here is swallowed.
     */
    void changeAppSettings(final String siteid) {
        try {
            String response = global.appPref.getString("response", "");
            LoadSettings(siteid, new JSONObject(response));

        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    if (loaddialog != null) loaddialog.dismiss();
                }
            });
        } catch (NullPointerException e) {
        }
    }

    public void LoadSettings(String siteid, JSONObject responsedata) {

        SettingsLoader loader = new SettingsLoader();
        // Hands the site ID, this activity, the cached settings and the caller name "Files" to
        // SettingsLoader.
        boolean status = loader.processAppSettings(siteid, Files.this, responsedata, true, "Files");
        if (status) {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    public void loadDialog(Activity act, Boolean cancelable) {
        // The dialog is kept in loaddialog so changeAppSettings can dismiss it from its error
        // path.
        loaddialog = new ProgressDialog(act, 3);
        loaddialog.setIndeterminate(false);
        loaddialog.setCancelable(cancelable);
        loaddialog.setMessage("Loading Site Settings...");
        loaddialog.show();
    }

    void loadApi(JSONObject object) {

        // Posts the apiKey and siteId body to the documents endpoint. Both callbacks first dismiss
        // Global's alert dialog.
        AsyncRequestHandler.getInstance().makeRequest(object, Global.formatLink(Global.getdocuments), Files.this, new RequestListener() {
            @Override
            public void onSuccess(int statuscode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                String status = response.optString("status");
                tverrornetwork.setVisibility(View.GONE);
                if (status != null) {
                    // matches takes a regular expression that must match the whole string, so only
                    // a status of exactly "1" counts as success.
                    if (status.matches("1")) {
                        int length = response.optJSONArray("sections").length();
                        // Both tables are emptied before savedata refills them from the response,
                        // so the stored rows mirror the server's latest lists.
                        Global.trakdDB.deleteSections();
                        Global.trakdDB.deletefiles();
                        savedata(response);
                    } else {
                        Toast.makeText(Files.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();
                // A 401 is treated as expired credentials: it is logged to analytics and all local
                // user records are deleted, with no network-error text shown.
                if (statusCode == 401) {
                    /*
                    If status code is 401 then clear all user data and log out
                     */
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials get documents", "Files page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    // Any other failure shows the network error text and a toast. The list keeps
                    // whatever it showed before, which is empty on this path.
                    tverrornetwork.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    void savedata(final JSONObject response) {

        // The database inserts run on a worker thread. The list is then read back for this section
        // and bound on the UI thread, because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Global.trakdDB.insertAllSections(response.optJSONArray("sections"));
                Global.trakdDB.insertAllfiles(response.optJSONArray("documents"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileslist = new ArrayList<filesmodel>();
                        fileslist.addAll(Global.trakdDB.getfiles(getIntent().getExtras().getString("sectionid")));
                        // A new adapter is attached because fileslist has just been replaced.
                        fadapter = new Filesadapter();
                        lvfiles.setAdapter(fadapter);

                    }
                });
            }
        }).start();

    }

}
