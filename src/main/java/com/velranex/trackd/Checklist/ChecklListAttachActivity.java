/*
 * Shows one checklist field on its own screen, together with a free-text comment and up to three
 * photos attached to it, and lets the user raise an issue from it. onCreate reads the field's
 * description from the intent extras and resolves the location. Each onResume clears the
 * container, and populateFields rebuilds the field row through a Global builder, then adds the
 * comment and photo rows built here. Comment text and photo paths are written to SharedPreferences
 * from global.savepref under the name reporttypeid + locCode + slotId, with keys prefixed by
 * fieldid, so every rebuild reloads what was saved. A photo tap records the tapped slot in the
 * static request code and in Global statics, and onActivityResult reads them back to fill that
 * slot, reveal the next one and store the path.
 */
package com.velranex.trackd.Checklist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TrakdCamera.CameraActivity;
import com.iceteck.silicompressorr.Util;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LoggingExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklListAttachActivity extends AppCompatActivity {
    TextView title;
    /**
     * locCode and slotId are two of the three parts of the preferences name used by every read and
     * write here. locCode is replaced by the database's value when a matching location is found.
     */
    String locCode,slotId;
    TextView nwissuelabel,ifyoufeellabel;
    private LinearLayout ll_parent;
    /**
     * These two identify the field. fieldid prefixes every preference key, and reporttypeid is the
     * first part of the preferences name.
     */
    String fieldid, reporttypeid;
    String type, label;
    String defaultvalue;
    Toolbar toolbar;
    private TextView tvSave,tvraise;
    JSONArray optionsArr;
    String customValue;
    /**
     * position holds the "position" extra minus one. Both it and totalcount are only passed on to
     * the Global field builders.
     */
    int position, totalcount;
    Global global;
    /**
     * Set only when the location lookup in onCreate finds a row. A null locId sends "raise issue"
     * to location selection instead of the new-issue screen.
     */
    String locId,locName;
    /**
     * This is static and mutable, unlike a fixed request code. A photo tap overwrites it with the
     * id of the tapped image's parent container, so the request code itself tells onActivityResult
     * which slot to fill. It holds 1245 only until the first tap and is shared by every instance
     * of this class.
     */
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1245;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkl_list_attach);
        global = new Global(getApplicationContext());
        // The handler is created for its side effects, so its return value is not kept.
        new LoggingExceptionHandler(this, null);
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        title = (TextView) findViewById(R.id.menuSelected);
        // The resource string is a format pattern. Its placeholder gets the localised term that
        // Global.globalization returns for "Checklist". The two labels below are built the same
        // way for "Issue".
        title.setText(String.format(getResources().getString(R.string.checklistattachment), Global.globalization("Checklist")));
        title.setTypeface(global.typefacebold);
        nwissuelabel=(TextView)findViewById(R.id.newissuelabel);
        ifyoufeellabel=(TextView)findViewById(R.id.subheader);
        nwissuelabel.setText(String.format(getResources().getString(R.string.newissue), Global.globalization("Issue")));
        ifyoufeellabel.setText(String.format(getResources().getString(R.string.ifyoufeelaissue), Global.globalization("Issue")));
        // The custom back area in the toolbar goes through onBackPressed, so it returns RESULT_OK
        // just like the hardware back key.
        RelativeLayout backbtn = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ll_parent = (LinearLayout) findViewById(R.id.rowcontainer);
        tvSave=(TextView)findViewById(R.id.btnsave);
        tvraise=(TextView)findViewById(R.id.raiseaissue);

        // getExtras is dereferenced without a check, so the launching intent must carry extras.
        // Every value read below comes from them.
        Bundle bundle = getIntent().getExtras();
        fieldid = bundle.getString("fieldid");
        reporttypeid = bundle.getString("reporttypeid");
        position = bundle.getInt("position");
        // The incoming position is lowered by one here, once. An extra of 3 becomes 2, and that
        // value reaches every builder call in populateFields.
        position--;
        totalcount = bundle.getInt("totalcount");
        defaultvalue = bundle.getString("defaultvalue");
        type = bundle.getString("type");
        label = bundle.getString("label");
        locCode = bundle.getString("loccode");
        slotId =  bundle.getString("slotId");
        tvraise.setText(String.format(getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue")).toUpperCase());
        tvSave.setText(getResources().getString(R.string.savedetails));

        // Each row returned for this code and the current site overwrites the three location
        // fields, so the last row wins. If no row comes back, locId stays null while locCode keeps
        // the value from the extras.
        if(locCode != null) {
            for (HashMap<String, String> map : Global.trakdDB.getLocationbyCode(locCode, global.getSiteId())) {
                locId = map.get("locid");
                locName = map.get("locname");
                locCode = map.get("loccode");
            }
        }

        // Save only returns RESULT_OK and finishes. The comment and photos are already committed
        // to preferences as they change, so nothing is gathered here.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Clicking raise-issue passes the report type, slot and field through Global statics, not
        // intent extras. Only the location goes into the intent. Without a resolved location it
        // opens SelectLocation with reportloccode cleared, and otherwise it opens NewIssue for
        // that location.
        tvraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(locId != null){
                        Global.RaiseIssueFromAttachment=true;
                        Global.reporttypeissueid=reporttypeid;
                        Global.reportslotid = slotId;
                        Global.reportfieldid=fieldid;
                        Global.reportloccode=locCode;
                        Intent i = new Intent(ChecklListAttachActivity.this, NewIssue.class);
                        i.putExtra("locId", locId);
                        i.putExtra("locName", locName);
                        i.putExtra("locCode", locCode);
                        startActivity(i);
                        ChecklListAttachActivity.this.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }else{
                        // Change location
                        Global.RaiseIssueFromAttachment=true;
                        Global.reporttypeissueid=reporttypeid;
                        Global.reportfieldid=fieldid;
                        Global.reportslotid = slotId;
                        Global.reportloccode=null;
                        Intent i = new Intent(ChecklListAttachActivity.this, SelectLocation.class);
                        i.putExtra("navigate","front");
                        i.putExtra("displayLocDetails","false");
                        startActivity(i);
                        ChecklListAttachActivity.this.overridePendingTransition(R.anim.closefrom, R.anim.closeto);

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // optionsArr stays null when the extra is missing or is not valid JSON. The radio, select
        // and checkbox builders in populateFields then receive null.
        if (bundle.getString("options") != null) {
            try {
                optionsArr = new JSONArray(bundle.getString("options"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with setAppStateForeground in onResume, so Global sees every move of this
        // screen to or from the foreground.
        Global.setAppStateBackground(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        // The whole form is rebuilt on each resume. That includes the return from the camera or
        // from NewIssue, so rows show the latest saved state. removeAllViews must come first or
        // the rows would be added twice.
        try{
            ll_parent.removeAllViews();
            populateFields();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Builds the attachment photo row with up to three slots. count is the maximum as a decimal
     * string ("3" from populateFields), and Integer.parseInt rejects anything else. Saved paths
     * are read from the same preferences that onActivityResult writes to, under fieldid +
     * "attpath1" to "attpath3".
     */
    public RelativeLayout AddPhotoGroup(String title, String count, Activity activity, String fieldid, String reportTypeId) {
        RelativeLayout mainRl;
        final ImageView photo1;
        final ImageView photo2;
        final ImageView photo3;
        final TextView path1, path2, path3, url1, url2, url3;
        final LinearLayout attlay;
        final LinearLayout photoView1;
        final LinearLayout photoView2;
        final LinearLayout photoView3;
        final TextView fieldno;
        final TextView fieldLabel;
        RelativeLayout attachlayout;
        RelativeLayout infolayout;
        TextView tvgroupname;

        SharedPreferences prefs = global.savepref(reportTypeId + locCode + slotId);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mainRl = (RelativeLayout) inflater.inflate(R.layout.layout_trakd_takephoto, null, false);
        fieldLabel = (TextView) mainRl.findViewById(R.id.fieldLabel);
        attlay= (LinearLayout) mainRl.findViewById(R.id.attlay);
        fieldno = (TextView) mainRl.findViewById(R.id.fieldNo);

        fieldLabel.setTypeface(global.typefacebold);
        fieldLabel.setText(title + " ( " + getResources().getString(R.string.max) + " " + count + ")");
        fieldno.setVisibility(View.GONE);
        attachlayout = (RelativeLayout) mainRl.findViewById(R.id.attachlayout);
        attachlayout.setVisibility(View.GONE);
        infolayout = (RelativeLayout) mainRl.findViewById(R.id.infolayout);
        infolayout.setVisibility(View.GONE);
        tvgroupname = (TextView) mainRl.findViewById(R.id.tvgroupname);
        tvgroupname.setVisibility(View.GONE);
        final LinearLayout myll = (LinearLayout) mainRl.findViewById(R.id.imLayoutHorizontal);
        // Fixed ids let onActivityResult find these views again with findViewById after the camera
        // returns. 500 is the row of slots, and 100, 200 and 300 are the three slot containers.
        myll.setId(500);

        photoView1 = (LinearLayout) mainRl.findViewById(R.id.photoView1);
        photoView1.setId(100);
        photoView2 = (LinearLayout) mainRl.findViewById(R.id.photoView2);
        photoView2.setId(200);
        photoView3 = (LinearLayout) mainRl.findViewById(R.id.photoView3);
        photoView3.setId(300);

        photo1 = (ImageView) mainRl.findViewById(R.id.photo1);
        path1 = (TextView) mainRl.findViewById(R.id.tvpath1);
        url1 = (TextView) mainRl.findViewById(R.id.tvurl1);
        photo2 = (ImageView) mainRl.findViewById(R.id.photo2);
        path2 = (TextView) mainRl.findViewById(R.id.tvpath2);
        url2 = (TextView) mainRl.findViewById(R.id.tvurl2);
        photo3 = (ImageView) mainRl.findViewById(R.id.photo3);
        path3 = (TextView) mainRl.findViewById(R.id.tvpath3);
        url3 = (TextView) mainRl.findViewById(R.id.tvurl3);

        //Setting the viisibility
        photoView1.setVisibility(View.VISIBLE);
        photoView2.setVisibility(View.GONE);
        photoView3.setVisibility(View.GONE);
        attlay.setVisibility(View.GONE);

        photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewGroup vg = (ViewGroup) v.getParent();
                    int parent = vg.getId();
                    // When photo1 sits directly inside photoView1, this gives 100, and likewise
                    // 200 and 300 for the other slots. onActivityResult compares the result's
                    // request code with this field and then finds the slot with
                    // findViewById(requestCode).
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                    int clickableIndex = Integer.parseInt(count);
                    // Decides whether a next slot exists. With count "3", tapping photo1 stores
                    // "1", which becomes the index of the slot to reveal in row 500 after capture.
                    // With count "1", it stores "noview" and the result shows the maximum-images
                    // toast instead.
                    if (clickableIndex == 1) {
                        Global.nextFocusedImage = "noview";
                    } else {


                        Global.nextFocusedImage = "1";
                    }

                    // This is the preference key under which onActivityResult saves the captured
                    // path for this slot.
                    Global.imagepathview = fieldid + "attpath1";

                        /*** Open Camera Here ***/
                    Intent intent = new Intent(activity, CameraActivity.class);
                    // The camera starts from the activity that was passed in. With this class as
                    // the caller, the result comes back to onActivityResult here.
                    activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewGroup vg = (ViewGroup) v.getParent();
                    int parent = vg.getId();
                    // The parent id is logged at error level under the tag "imv2".
                    Log.e("imv2",""+parent);
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                    int clickableIndex = Integer.parseInt(count);
                    if (clickableIndex == 2) {
                        Global.nextFocusedImage = "noview";
                    } else {

                        Global.nextFocusedImage = "2";
                    }

                    Global.imagepathview = fieldid + "attpath2";

                        /*** Open Camera Here ***/
                    Intent intent = new Intent(activity, CameraActivity.class);
                    activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewGroup vg = (ViewGroup) v.getParent();
                    int parent = vg.getId();
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();

                    // The third slot is the last, so no further slot is ever revealed after it.
                    Global.nextFocusedImage = "noview";


                    /*** Open Camera Here ***/
                    Intent intent = new Intent(activity, CameraActivity.class);
                    activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    // This is assigned after the launch, but it still runs before the result can
                    // reach onActivityResult, which reads it.
                    Global.imagepathview = fieldid + "attpath3";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // "NotSaved" is the default for a missing key, so a stored path loads its file into the
        // slot. The next slot is revealed only while count allows: with count "3" and attpath1
        // saved, slots 1 and 2 show.
        if (!prefs.getString(fieldid + "attpath1", "NotSaved").matches("NotSaved")) {
            File imgFile = new File(prefs.getString(fieldid + "attpath1", "NotSaved"));
            Picasso.with(activity)
                    .load(imgFile)
                    .fit()
                    .into(photo1);

            path1.setText(prefs.getString(fieldid + "attpath1", "NotSaved"));
            // The upload URL comes from global.getImageUploadUrl using only the file name. The
            // full local path sits in the hidden path text next to it.
            url1.setText(global.getImageUploadUrl(imgFile.getName()));
            photoView1.setVisibility(View.VISIBLE);

            if (Integer.parseInt(count) > 1) {
                photoView2.setVisibility(View.VISIBLE);
            }

        }
        if (!prefs.getString(fieldid + "attpath2", "NotSaved").matches("NotSaved")) {
            File imgFile = new File(prefs.getString(fieldid + "attpath2", "NotSaved"));
            Picasso.with(activity)
                    .load(imgFile)
                    .fit()
                    .into(photo2);


            path2.setText(prefs.getString(fieldid + "attpath2", "NotSaved"));
            url2.setText(global.getImageUploadUrl(imgFile.getName()));
            photoView2.setVisibility(View.VISIBLE);
            if (Integer.parseInt(count) > 2) {
                photoView3.setVisibility(View.VISIBLE);
            }
        }
        if (!prefs.getString(fieldid + "attpath3", "NotSaved").matches("NotSaved")) {
            File imgFile = new File(prefs.getString(fieldid + "attpath3", "NotSaved"));
            Picasso.with(activity)
                    .load(imgFile)
                    .fit()
                    .into(photo3);

            path3.setText(prefs.getString(fieldid + "attpath3", "NotSaved"));
            url3.setText(global.getImageUploadUrl(imgFile.getName()));
            photoView3.setVisibility(View.VISIBLE);
        }

        //Log heap in logcat
        logHeap();
        return mainRl;
    }

    /**
     * Logs native heap and Java runtime memory in megabytes, dividing byte counts by 1048576 and
     * formatting with exactly two decimals. It only logs and returns nothing.
     */
    public static void logHeap() {
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("tag", "debug. =================================");
        Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        Log.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Also handles the action bar's home item, even though the home display options are
            // turned off in onCreate.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Every exit returns RESULT_OK with an empty intent. The result carries no data,
            // because the values are already in preferences.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //For Comments group
    public RelativeLayout AddCommentField(String fieldName, final String fieldid, String reportTypeId) {
        RelativeLayout mainRl;
        final EditText textValue;
        LinearLayout attlay;
        TextView fieldLabel;
        TextView fieldno;
        RelativeLayout infolayout, attachlayout;
        TextView tvgroupname;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mainRl = (RelativeLayout) inflater.inflate(R.layout.layout_trakd_text, null, false);
        final SharedPreferences prefs = global.savepref(reportTypeId + locCode + slotId);

        fieldLabel = (TextView) mainRl.findViewById(R.id.fieldLabel);
        fieldno = (TextView) mainRl.findViewById(R.id.fieldNo);
        attlay = (LinearLayout) mainRl.findViewById(R.id.attlay);
        attlay.setVisibility(View.GONE);
        fieldLabel.setTypeface(global.typefacebold);
        fieldno.setTypeface(global.typefacebold);
        fieldLabel.setText(fieldName);
        fieldno.setVisibility(View.GONE);
        attachlayout = (RelativeLayout) mainRl.findViewById(R.id.attachlayout);
        attachlayout.setVisibility(View.GONE);
        infolayout = (RelativeLayout) mainRl.findViewById(R.id.infolayout);
        infolayout.setVisibility(View.GONE);
        tvgroupname = (TextView) mainRl.findViewById(R.id.tvgroupname);
        tvgroupname.setVisibility(View.GONE);

        textValue = (EditText) mainRl.findViewById(R.id.fieldValue);
        textValue.setTextColor(Color.parseColor("#4a4a4a"));

        textValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    prefs.edit().putString(fieldid + "attComment", charSequence.toString()).commit();
                } else {
                    // An empty box is stored as the marker "noValue", not as an empty string. The
                    // load check below treats the marker as no comment.
                    prefs.edit().putString(fieldid + "attComment", "noValue").commit();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (!prefs.getString(fieldid + "attComment", "noValue").matches("noValue")) {
            // Setting the saved text fires the watcher above, which commits the same value again.
            textValue.setText(prefs.getString(fieldid + "attComment", ""));
        }
        // Puts the cursor after any restored text.
        textValue.setSelection(textValue.getText().length());
        return mainRl;
    }

    /**
     * Handles three kinds of result. The first is a photo from this screen's own row, matched by
     * the mutable static request code. The second is a video, and the third is an image matched by
     * Global's request codes, which are used by the Global-built rows. In each case the child
     * views at indexes 0, 1 and 2 of the slot container are the image, the path text and the URL
     * text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                try {
                    String imgPath = data.getData().getPath();

                    // The request code doubles as the view id. A tap on photo2 gives 200, so this
                    // finds photoView2.
                    LinearLayout lin = (LinearLayout) findViewById(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    final ImageView imv = (ImageView) lin.getChildAt(0);
                    final TextView tv = (TextView) lin.getChildAt(1);
                    TextView tvurl = (TextView) lin.getChildAt(2);


                    File imgFile = new File(imgPath);
                    String url = global.getImageUploadUrl(imgFile.getName());
                    tv.setText(imgPath);
                    tvurl.setText(url);
                    Picasso.with(getApplicationContext())
                            .load(imgFile)
                            .fit()
                            .into(imv);
                    //update Global group
                    LinearLayout cont = (LinearLayout) findViewById(500);
                    if (!Global.nextFocusedImage.matches("noview")) {

                        LinearLayout ll = (LinearLayout) cont.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                        global.loadNextImllView(ll);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }
                    // The path is saved under the key recorded at tap time. Both Global statics
                    // are then cleared so a later result cannot reuse them.
                    global.savepref(reporttypeid + locCode + slotId).edit().putString(Global.imagepathview, imgPath).commit();

                    Global.nextFocusedImage = null;
                    Global.imagepathview = null;

                } catch (Exception e) {
                    // When anything above fails, the returned file is deleted and a toast tells
                    // the user the photo was not saved.
                    if (data != null) {
                        String imgPath = data.getData().getPath();
                        if (imgPath != null) {
                            File file = new File(imgPath);
                            file.delete();
                        }

                    }

                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));

                }


            }

            // This is a separate if, not an else-if, so it is tested even after the branch above
            // has run.
            if (requestCode == Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                try {

                    data.getData().toString();
                    LinearLayout lin = (LinearLayout) findViewById(Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                    final ImageView imv = (ImageView) lin.getChildAt(0);
                    final TextView tv = (TextView) lin.getChildAt(1);
                    TextView tvurl = (TextView) lin.getChildAt(2);

                    // imgPath names a file under media/videos, which is what the slot shows and
                    // stores in preferences. The copy itself is written to media/ucvideos under
                    // the same name, <current time in ms>.mp4.
                    File imgFileMain = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/videos");
                    String uniquetimestamp= String.valueOf(Global.getCurrentTimeinMS());

                    String url = uniquetimestamp + ".mp4";
                    String imgPath = imgFileMain.getPath() + "/" + url;

                    String url2 = global.getImageUploadUrl(url);
                    // The content URI is turned into a file path and copied under the new name.
                    // CopyVideotoTrakdfolder deletes the source on success and returns quietly on
                    // failure. The existence check below therefore turns any failed copy into an
                    // exception.
                    CopyVideotoTrakdfolder(Util.getFilePath(this,Uri.parse(data.getData().toString())),url);
                    File imgFileMain2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/ucvideos");
                    String path = imgFileMain2.getPath() + "/" + url;
                    if (!new File(path).exists()) {
                        throw new IOException("Video copy not completed");
                    }

                    // The database records the ucvideos copy's path, not imgPath.
                    storeVideoData(path);

                    tv.setText(imgPath);
                    tvurl.setText(url2);

                    imv.setImageDrawable(getResources().getDrawable(R.drawable.issue_vid));
                    // Here the row holding the slots is found through the slot's parent, not
                    // through the fixed id 500.
                    int parent = ((ViewGroup) lin.getParent()).getId();

                    LinearLayout cont = (LinearLayout) findViewById(parent);
                    if (!Global.nextFocusedImage.matches("noview")) {
                        LinearLayout ll = (LinearLayout) cont.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                        global.loadNextImllView(ll);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }
                    // The preferences name uses Global.SlotIDforPrefsInVideo where the image
                    // branches use slotId.
                    global.savepref(reporttypeid + locCode + Global.SlotIDforPrefsInVideo).edit().putString(Global.imagepathview, imgPath).commit();

                    Global.nextFocusedImage = null;
                    Global.imagepathview = null;


                } catch (Exception e) {
                    e.printStackTrace();
                    if (data != null) {
                        String imgPath = data.getData().getPath();
                        if (imgPath != null) {
                            File file = new File(imgPath);
                            file.delete();
                        }

                    }

                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }

            } else if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                try {
                    String imgPath = data.getData().getPath();

                    LinearLayout lin = (LinearLayout) findViewById(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    final ImageView imv = (ImageView) lin.getChildAt(0);
                    final TextView tv = (TextView) lin.getChildAt(1);
                    TextView tvurl = (TextView) lin.getChildAt(2);

                    File imgFile = new File(imgPath);
                    String url = global.getImageUploadUrl(imgFile.getName());
                    tv.setText(imgPath);
                    tvurl.setText(url);
                    Picasso.with(getApplicationContext())
                            .load(imgFile)
                            .fit()
                            .into(imv);
                    // Works like the own-row image branch, except the row that holds the next slot
                    // is the slot's parent, not the view with id 500.
                    int parent = ((ViewGroup) lin.getParent()).getId();

                    LinearLayout cont = (LinearLayout) findViewById(parent);
                    if (!Global.nextFocusedImage.matches("noview")) {
                        LinearLayout ll = (LinearLayout) cont.getChildAt(Integer.parseInt(Global.nextFocusedImage));
                        global.loadNextImllView(ll);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                    }
                    global.savepref(reporttypeid + locCode + slotId).edit().putString(Global.imagepathview, imgPath).commit();

                    Global.nextFocusedImage = null;
                    Global.imagepathview = null;

                } catch (Exception e) {
                    if (data != null) {
                        String imgPath = data.getData().getPath();
                        if (imgPath != null) {
                            File file = new File(imgPath);
                            file.delete();
                        }

                    }

                    displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }

    }

    public void storeVideoData(String path) {
        // The path is handed to the database helper's insertlargeMediaChecklist. No other state is
        // touched here.
        Global.trakdDB.insertlargeMediaChecklist(path);
    }




    /*Copy video to local */
    @SuppressWarnings("resource")
    private void CopyVideotoTrakdfolder(String path,String destnfilename) {
        // The destination is media/ucvideos under the app's external Pictures directory. If it is
        // missing and cannot be created, the method returns without copying anything.
        File direct = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/ucvideos");
        if (!direct.exists()) {
            if (!direct.mkdirs()) {
                return;
            }
        }
        File src=new File(path);

        File currentFile = new File(direct, destnfilename);

        // try-with-resources closes both streams even when the copy fails, which covers the error
        // path. The explicit closes in the body release the source before it is deleted.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(currentFile)) {
            // The file is copied in 1 KB chunks. The source is deleted only after every chunk is
            // written. On an I/O error, the source stays and the partial copy is removed.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            src.delete();
        } catch (FileNotFoundException e) {
           // A missing source or an unopenable destination is only logged. Neither file is deleted
           // on this path.
           e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
           currentFile.delete();
        }

    }

    /**
     * Shows a short toast that uses this activity as its context.
     */
    public void displayExceptionMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    //Populating data
    public void populateFields() {
        RelativeLayout mainRl;
        try{
            // This is set before any builder runs, so the slot is available through Global while
            // the row is built.
            Global.slotIdforprefs=slotId;
            if (type.matches("text")) {
                mainRl = global.AddTextField(position, label, defaultvalue, totalcount, fieldid, reporttypeid, "hideinfo", this, locCode, false, "1", null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("longText")) {
                mainRl = global.AddLongTextField(position, label, defaultvalue, totalcount, fieldid, reporttypeid, "hideinfo", this, locCode, false, "1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("number")) {
                // Unlike the other builders, the number builder gets null as its last argument
                // instead of an empty JSONObject.
                mainRl = global.AddNumberField(position, label, defaultvalue, totalcount, fieldid, reporttypeid, "hideinfo", this, locCode, false, "1",null,null,"2",null);
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("date")) {
                mainRl = global.AddDate(position, label, defaultvalue, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("datetime")) {
                mainRl = global.AddDateTime(position, label, defaultvalue, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("radio")) {
                mainRl = global.AddRadioGroup(position, label, defaultvalue, optionsArr, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("picture")) {
                mainRl = global.AddPhotoGroup(position, label, defaultvalue, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2","checklist",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            }else if (type.matches("video")) {
                mainRl = global.AddVideoGroup(position, label, defaultvalue, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2","checklist",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("select")) {
                mainRl = global.AddDropDown(position, label, defaultvalue, optionsArr, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("checkbox")) {
                // For checkboxes, the default value is parsed as a JSON array of selections. A
                // value that is not valid JSON passes null to the builder.
                JSONArray chkarr = null;
                try {
                    chkarr = new JSONArray(defaultvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mainRl = global.AddCheckBox(position, label, chkarr, optionsArr, this, totalcount, fieldid, reporttypeid, "hideinfo", locCode, false,"1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("rating")) {
                mainRl = global.AddStarRating(position, label, defaultvalue, totalcount, fieldid, reporttypeid, "hideinfo", this, locCode, false,"1",null,null,"2",new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            } else if (type.matches("scanCode")) {
                mainRl = global.AddScanedDetails(position, label, defaultvalue, totalcount, fieldid, reporttypeid, "hideinfo", this, locCode, false, "1",null,null,"2",false,new JSONObject());
                if (mainRl != null) {
                    ll_parent.addView(mainRl);
                }
            }

        //Adding options  comments and photos

            //Adding Comments
            mainRl = AddCommentField(getResources().getString(R.string.commentdesc),fieldid,reporttypeid);
            // The comment row goes in below the field row and above the photos, following the
            // order of the addView calls.
            ll_parent.addView(mainRl);
        //Adding Photos
            mainRl = AddPhotoGroup(getResources().getString(R.string.photos),"3",this,fieldid,reporttypeid);
            ll_parent.addView(mainRl);

        }catch (Exception e){
            // Any failure is only logged. Rows added before the failure stay on screen, so the
            // form can appear partly built.
            e.printStackTrace();
        }
    }
}
