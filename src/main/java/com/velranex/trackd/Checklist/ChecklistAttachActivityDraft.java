/*
 * Shows one checklist field from a draft, followed by a free-text comment and up to three photos.
 * The comment and photos are kept in a SharedPreferences file named from the report type, location
 * code, slot id and draft id. The typed field is built by DraftsFieldPopulator. onCreate reads the
 * launching extras and wires the buttons, and onResume rebuilds every row from storage. Tapping a
 * photo slot starts CameraActivity, and onActivityResult stores the returned path and shows the
 * image. Save and back both finish with RESULT_OK. Raise-issue puts the field context into Global
 * statics, then opens either NewIssue or SelectLocation, depending on whether a location was
 * resolved.
 */
package com.velranex.trackd.Checklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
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
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Drafts.DraftsFieldPopulator;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.LoggingExceptionHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value this screen shows or saves comes from the intent extras or from the preference file
 * built from reporttypeid, locCode, slotId and draftid. Those fields must be set in onCreate
 * before onResume calls populateFields.
 */
public class ChecklistAttachActivityDraft extends AppCompatActivity {

    TextView title,nwissuelabel,ifyoufeellabel;
    Toolbar toolbar;
    private LinearLayout ll_parent;
    /**
     * The camera request code, shared by every instance because it is static. Each photo tap
     * overwrites it with the id of the tapped slot's layout (100, 200 or 300), and
     * onActivityResult later finds that layout by this same number. The starting value 1245 is
     * only used until the first tap.
     */
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1245;
    private TextView tvraise,tvSave;
    /**
     * locId and locName stay null unless the loccode lookup in onCreate finds a row. The
     * raise-issue handler uses a null locId to send the user to SelectLocation instead of
     * NewIssue.
     */
    String reporttypeid,fieldid,locId,locName,locCode,draftid;
    String type,defaultvalue,label;
    /**
     * position is stored one lower than the "position" extra, so an extra of 3 is kept as 2 and
     * passed to every DraftsFieldPopulator builder.
     */
    int position,totalcount;
    DraftsFieldPopulator draftsFieldPopulator;
    /**
     * Stays null when the "options" extra is missing or is not a JSON array; the radio, select and
     * checkbox builders then receive null.
     */
    JSONArray optionsArr;
    String slotId,customValue;
    Global global;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkl_list_attach);
        global = new Global(getApplicationContext());
        draftsFieldPopulator = new DraftsFieldPopulator(this);
        LoggingExceptionHandler catchHandle = new LoggingExceptionHandler(this,null);

        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        title = (TextView) findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.checklistattachment),Global.globalization("Checklist")));
        title.setTypeface(global.typefacebold);
        nwissuelabel = (TextView) findViewById(R.id.newissuelabel);
        ifyoufeellabel = (TextView) findViewById(R.id.subheader);
        nwissuelabel.setText(String.format(getResources().getString(R.string.newissue),Global.globalization("Issue")));
        ifyoufeellabel.setText(String.format(getResources().getString(R.string.ifyoufeelaissue),Global.globalization("Issue")));

        RelativeLayout rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_parent = (LinearLayout) findViewById(R.id.rowcontainer);
        tvSave = (TextView) findViewById(R.id.btnsave);
        tvraise = (TextView) findViewById(R.id.raiseaissue);
        // getExtras() is used with no null check, so the launching intent must carry extras or
        // onCreate throws here.
        Bundle extra = getIntent().getExtras();
        fieldid = extra.getString("fieldid");
        reporttypeid = extra.getString("reporttypeid");
        position = extra.getInt("position")-1;
        totalcount = extra.getInt("totalcount");
        defaultvalue = extra.getString("defaultvalue");
        type = extra.getString("type");

        label = extra.getString("label");
        locCode = extra.getString("loccode");
        slotId = extra.getString("slotId");
        tvraise.setText(String.format(getResources().getString(R.string.RaiseanIssue),Global.globalization("Issue")).toUpperCase());
        tvSave.setText(getResources().getString(R.string.savedetails));
        draftid = extra.getString("draftid");
        // Resolves the location code against the current site. The loop keeps the last returned
        // row, so with several matches the last one wins. With no match, locId stays null and
        // locCode keeps the extra's value.
        if(locCode!=null) {
            ArrayList<HashMap<String, String>> locationDetailsArr = Global.trakdDB.getLocationbyCode(locCode, global.getSiteId());
            for (HashMap<String, String> map : locationDetailsArr) {
                locId = map.get("locid");
                locName = map.get("locname");
                locCode = map.get("loccode");
            }
        }

        // Save writes nothing here. The comment and photos were already committed to preferences
        // as they changed. This handler only raises Global.fromChecklistAtchDraft and returns
        // RESULT_OK.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                        // This flag is set only on the save path; onBackPressed returns the same
                        // RESULT_OK without setting it.
                        Global.fromChecklistAtchDraft = true;
                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Both branches record the report type, field and slot in Global statics before leaving,
        // so the issue screen opened next can link the new issue to this field.
        tvraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // A resolved location lets the issue be opened directly with its id, name and
                    // code.
                    if(locId!=null){

                            Global.RaiseIssueFromAttachment = true;
                            Global.reporttypeissueid = reporttypeid;
                            Global.reportslotid = slotId;
                            Global.reportfieldid = fieldid;
                            Global.reportloccode = locCode;
                            Intent intent = new Intent(ChecklistAttachActivityDraft.this, NewIssue.class);
                            intent.putExtra("locId",locId);
                            intent.putExtra("locName",locName);
                            intent.putExtra("locCode",locCode);
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);




                    }else{

                            // Without a resolved location, reportloccode is cleared so no location
                            // from an earlier attachment carries over, and the user must pick one
                            // in SelectLocation first.
                            Global.RaiseIssueFromAttachment = true;
                            Global.reporttypeissueid = reporttypeid;
                            Global.reportfieldid = fieldid;
                            Global.reportslotid = slotId;
                            Global.reportloccode = null;

                            Intent intent = new Intent(ChecklistAttachActivityDraft.this, SelectLocation.class);
                            intent.putExtra("navigate","front");
                            intent.putExtra("displayLocDetails","false");
                            startActivity(intent);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);


                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        // The options are parsed here in onCreate because populateFields, which runs from
        // onResume, reads optionsArr. A parse failure is only logged.
        if(extra.getString("options") !=null){
            try {
                optionsArr = new JSONArray(extra.getString("options"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);

        try{
            // The rows are cleared and rebuilt on every resume. Anything written to preferences
            // while this screen was hidden, such as a photo path saved in onActivityResult, then
            // shows in the freshly inflated views.
            ll_parent.removeAllViews();
            populateFields();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the three-slot photo strip. It shows slot 1, and for each slot with a saved path it
     * loads the image and reveals the next slot if maxphotocount allows. maxphotocount must parse
     * as an int; otherwise the restore steps below throw out of this method.
     */
    public RelativeLayout AddPhotoGroup(String fieldname, final String maxphotocount, final Activity thisAct, final String fieldid, final String reporttypeid) {
        // Uses the same preference name as AddCommentField and onActivityResult. Java string
        // concatenation turns a null locCode into the text "null" in the name, so the key stays
        // stable.
        SharedPreferences settings = global.savepref(reporttypeid + locCode + slotId + draftid);
        LayoutInflater ltInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout rowContainer = (RelativeLayout)ltInflater.inflate(
                R.layout.layout_trakd_takephoto, null);
        TextView labelField = (TextView)rowContainer.findViewById(R.id.fieldLabel);
        TextView labelHilighted = (TextView)rowContainer.findViewById(R.id.fieldNo);
        final LinearLayout attlay = (LinearLayout)rowContainer.findViewById(R.id.attlay);
        labelField.setTypeface(global.typefacebold);
        labelField.setText(fieldname+" ( "+getResources().getString(R.string.max)+" "+maxphotocount+")");
        labelHilighted.setVisibility(View.GONE);
        RelativeLayout attchlay = (RelativeLayout)rowContainer.findViewById(R.id.attachlayout);
        attchlay.setVisibility(View.GONE);
        RelativeLayout infolayout = (RelativeLayout)rowContainer.findViewById(R.id.infolayout);
        infolayout.setVisibility(View.GONE);
        TextView attchtitle = (TextView)rowContainer.findViewById(R.id.tvgroupname);
        attchtitle.setVisibility(View.GONE);
        attlay.setVisibility(View.GONE);

        LinearLayout imListLayout = (LinearLayout) rowContainer.findViewById(R.id.imLayoutHorizontal);
        // These fixed ids are what onActivityResult finds through findViewById. 500 is the strip;
        // 100, 200 and 300 are the three slot layouts. The tapped slot's id also serves as the
        // camera request code.
        imListLayout.setId(500);

        final LinearLayout imPhotoLayout1 = (LinearLayout)rowContainer.findViewById(R.id.photoView1);
        imPhotoLayout1.setId(100);

        final LinearLayout imPhotoLayout2 = (LinearLayout)rowContainer.findViewById(R.id.photoView2);
        imPhotoLayout2.setId(200);

        final LinearLayout imPhotoLayout3 = (LinearLayout)rowContainer.findViewById(R.id.photoView3);
        imPhotoLayout3.setId(300);

        final ImageView imPhoto1 = (ImageView)rowContainer.findViewById(R.id.photo1);
        final TextView imPathl1 = (TextView)rowContainer.findViewById(R.id.tvpath1);
        final TextView imurll1 = (TextView)rowContainer.findViewById(R.id.tvurl1);

        final ImageView imPhoto2 = (ImageView)rowContainer.findViewById(R.id.photo2);
        final TextView imPathl2 = (TextView)rowContainer.findViewById(R.id.tvpath2);
        final TextView imurll2 = (TextView)rowContainer.findViewById(R.id.tvurl2);

        final ImageView imPhoto3 = (ImageView)rowContainer.findViewById(R.id.photo3);
        final TextView imPathl3 = (TextView)rowContainer.findViewById(R.id.tvpath3);
        final TextView imurll3 = (TextView)rowContainer.findViewById(R.id.tvurl3);

        // Only the first slot starts visible. Later slots appear only once the slot before them
        // holds a photo, either here on restore or via loadNextImllView after a capture.
        imPhotoLayout1.setVisibility(View.VISIBLE);
        imPhotoLayout2.setVisibility(View.GONE);
        imPhotoLayout3.setVisibility(View.GONE);

        // For maxphotocount "3", tapping slot 1 sets nextFocusedImage to "1", the strip index of
        // slot 2. With a maximum of 1 it is set to "noview", which makes onActivityResult show the
        // max-images toast instead of opening a slot.
        imPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The ImageView's parent is the slot layout renumbered to 100, so the request
                    // code becomes 100.
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent())
                            .getId();
                    if (Integer.parseInt(maxphotocount) == 1) {
                        Global.nextFocusedImage = "noview";

                    } else {
                        Global.nextFocusedImage = "1";
                    }

                    // The preference key the captured path will be saved under, such as fieldid +
                    // "attpath1". The restore code below reads this same key.
                    Global.imagepathview = fieldid + "attpath1";
                    Intent captureImageIntent = new Intent(
                            thisAct, CameraActivity.class);
                    thisAct.startActivityForResult(captureImageIntent,
                            CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        imPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.e("imv2",""+((ViewGroup) v.getParent()).getId());
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent())
                            .getId();
                    // Slot 2 is the last allowed slot only when the maximum is 2; otherwise index
                    // "2" points onActivityResult at slot 3.
                    if (Integer.parseInt(maxphotocount) == 2) {
                        Global.nextFocusedImage = "noview";

                    } else {
                        Global.nextFocusedImage = "2";
                    }

                    Global.imagepathview = fieldid + "attpath2";
                    Intent captureImageIntent = new Intent(
                            thisAct, CameraActivity.class);
                    thisAct.startActivityForResult(captureImageIntent,
                            CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Slot 3 is the last slot in the strip, so there is never a next slot to open.
        imPhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent())
                            .getId();

                    Global.nextFocusedImage = "noview";
                    Intent captureImageIntent = new Intent(
                            thisAct, CameraActivity.class);
                    thisAct.startActivityForResult(captureImageIntent,
                            CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    // Set after startActivityForResult returns but before the camera result can be
                    // delivered, so onActivityResult still sees the "attpath3" key.
                    Global.imagepathview = fieldid + "attpath3";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // "NotSaved" is the default for a slot with no stored path. It has no regex
        // metacharacters, so matches() behaves as an exact comparison here.
        if(!settings.getString(fieldid + "attpath" + 1,"NotSaved").matches("NotSaved")){
            File imgFile = new File(settings.getString(fieldid + "attpath" + 1,"NotSaved"));

            Picasso.with(thisAct)
                    .load(imgFile)
                    .fit()
                    .into(imPhoto1);
            imPathl1.setText(settings.getString(fieldid + "attpath" + 1,"NotSaved"));
            imurll1.setText(global.getImageUploadUrl(imgFile.getName()));
            imPhotoLayout1.setVisibility(View.VISIBLE);

            // Reveals slot 2 only when more than one photo is allowed. For example, a maximum of
            // "3" with slot 1 saved makes slot 2 visible.
            if(Integer.parseInt(maxphotocount)>1){
                imPhotoLayout2.setVisibility(View.VISIBLE);
            }
        }

        if(!settings.getString(fieldid + "attpath" + 2,"NotSaved").matches("NotSaved")){
            File imgFile = new File(settings.getString(fieldid + "attpath" + 2,"NotSaved"));

            Picasso.with(thisAct)
                    .load(imgFile)
                    .fit()
                    .into(imPhoto2);
            imPathl2.setText(settings.getString(fieldid + "attpath" + 2,"NotSaved"));
            imurll2.setText(global.getImageUploadUrl(imgFile.getName()));

            imPhotoLayout2.setVisibility(View.VISIBLE);
            // With slot 2 filled, slot 3 is revealed only when the maximum is above 2.
            if(Integer.parseInt(maxphotocount)>2){
                imPhotoLayout3.setVisibility(View.VISIBLE);
            }
        }

        // Slot 3 has no successor, so only its own layout is shown.
        if(!settings.getString(fieldid + "attpath" + 3,"NotSaved").matches("NotSaved")){
            File imgFile = new File(settings.getString(fieldid + "attpath" + 3,"NotSaved"));

            Picasso.with(thisAct)
                    .load(imgFile)
                    .fit()
                    .into(imPhoto3);

            imPathl3.setText(settings.getString(fieldid + "attpath" + 3,"NotSaved"));
            imurll3.setText(global.getImageUploadUrl(imgFile.getName()));
            imPhotoLayout3.setVisibility(View.VISIBLE);
        }

        // Writes heap figures to the debug log each time the photo group is built.
        logHeap();
        return rowContainer;
    }

    /**
     * Logs the native heap and Java runtime memory in megabytes, dividing byte counts by 1048576
     * and formatting with exactly two decimals.
     */
    public static void logHeap() {
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("tag", "debug. =================================");
        Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // The Runtime figures are divided as longs before being wrapped in Double, so they show
        // whole megabytes; 268435456 bytes, for example, prints as "256.00".
        Log.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try{
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK,resultIntent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Builds the comment row and keeps its text in preferences under fieldid + "attComment". Every
     * keystroke commits the text, so nothing needs saving when leaving.
     */
    public RelativeLayout AddCommentField(String fieldname, final String fieldid, final String reporttypeid) {
        LayoutInflater ltInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rowContainer = (RelativeLayout) ltInflater.inflate(
                R.layout.layout_trakd_text, null);
        // The same preference file as the photo group, which ties the comment to this report type,
        // location, slot and draft.
        final SharedPreferences pref = global.savepref(reporttypeid + locCode + slotId + draftid);
        TextView labelField = (TextView) rowContainer.findViewById(R.id.fieldLabel);
        LinearLayout attlay = (LinearLayout) rowContainer.findViewById(R.id.attlay);
        TextView labelHilighted = (TextView) rowContainer.findViewById(R.id.fieldNo);
        labelField.setTypeface(global.typefacebold);
        labelHilighted.setTypeface(global.typefacebold);
        labelField.setText(fieldname);
        labelHilighted.setVisibility(View.GONE);
        attlay.setVisibility(View.GONE);
        RelativeLayout attchlay = (RelativeLayout) rowContainer.findViewById(R.id.attachlayout);
        attchlay.setVisibility(View.GONE);
        RelativeLayout infolayout = (RelativeLayout) rowContainer.findViewById(R.id.infolayout);
        infolayout.setVisibility(View.GONE);
        TextView attchtitle = (TextView) rowContainer.findViewById(R.id.tvgroupname);
        attchtitle.setVisibility(View.GONE);
        final EditText fieldVal = (EditText) rowContainer
                .findViewById(R.id.fieldValue);

        fieldVal.setTextColor(Color.parseColor("#4a4a4a"));

        fieldVal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // An empty box stores the sentinel "noValue" instead of an empty string. The
                // restore check below treats that sentinel as "no comment".
                if(s.length() != 0) {
                    pref.edit().putString(fieldid + "attComment",s.toString()).commit();
                }else{
                    pref.edit().putString(fieldid + "attComment","noValue").commit();
                }
            }
        });

        // Restores a saved comment. Because the watcher is already attached, this setText commits
        // the same value back to preferences once.
        if(!pref.getString(fieldid + "attComment","noValue").matches("noValue")){
            fieldVal.setText(pref.getString(fieldid + "attComment",""));
        }



        // Puts the cursor after any restored text.
        fieldVal.setSelection(fieldVal.getText().length());

        return rowContainer;
    }

    /**
     * Handles two camera sources. This screen's own photo strip is matched by the static slot id,
     * and the draft field's picture group is matched by
     * Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE. Non-OK results and other request codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The own-strip branch is checked first, so it wins if the two request codes are ever
            // equal.
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    try {

                        // data and its Uri must be present. If either is missing, the outer catch
                        // only shows the unable-to-save toast.
                        String imageUri = data.getData().getPath();

                        // The request code is the slot layout's id (100, 200 or 300). Its children
                        // 0, 1 and 2 are expected to be the ImageView, the path label and the
                        // upload-URL label.
                        LinearLayout imRowLayout = (LinearLayout) findViewById(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        ImageView imageview = (ImageView) imRowLayout
                                .getChildAt(0);
                        TextView imPath = (TextView) imRowLayout
                                .getChildAt(1);
                        TextView urlPath = (TextView) imRowLayout
                                .getChildAt(2);

                        File imgFile = new File(imageUri);
                        String finalImageName = global.getImageUploadUrl(imgFile.getName());
                        imPath.setText(imageUri);
                        urlPath.setText(finalImageName);
                        Picasso.with(getApplicationContext())
                                .load(imgFile)
                                .fit()
                                .into(imageview);

                        // 500 is the id given to the photo strip in AddPhotoGroup
                        LinearLayout hrlayout = (LinearLayout) findViewById(500);

                        // nextFocusedImage holds the strip index of the slot to open next. For
                        // example, "1" after filling slot 1 makes loadNextImllView act on child 1
                        // of the strip with id 500.
                        if (!Global.nextFocusedImage.matches("noview")) {
                            LinearLayout nextImgLayout = (LinearLayout) hrlayout
                                    .getChildAt(Integer.parseInt(Global.nextFocusedImage));

                            global.loadNextImllView(nextImgLayout);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                        }

                        // path stored in shared preference
                        global.savepref(reporttypeid + locCode + slotId + draftid).edit()
                                .putString(Global.imagepathview,
                                        imageUri).commit();

                        // The tap-time statics are cleared once the path is stored, so a later
                        // result cannot reuse this slot's key.
                        Global.nextFocusedImage = null;
                        Global.imagepathview = null;
                    } catch (Exception ex) {
                        // If anything above failed after the camera returned a file, that file is
                        // deleted and a toast is shown, so no photo is left on disk without a
                        // saved path.
                        if (data != null) {
                            String imgpath = data.getData().getPath();
                            if (imgpath != null) {
                                File ImageFile = new File(imgpath);
                                ImageFile.delete();
                            }
                        }
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                    }
                }
            }else if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // The draft field's picture group uses DraftsFieldPopulator's own statics for
                    // the next slot and the preference key. Apart from how the strip is found, the
                    // steps mirror the branch above.
                    if (resultCode == RESULT_OK) {
                        try {

                            String imageUri = data.getData().getPath();

                            LinearLayout imRowLayout = (LinearLayout) findViewById(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                            ImageView imageview = (ImageView) imRowLayout
                                    .getChildAt(0);
                            TextView imPath = (TextView) imRowLayout
                                    .getChildAt(1);
                            TextView urlPath = (TextView) imRowLayout
                                    .getChildAt(2);

                            File imgFile = new File(imageUri);
                            String finalImageName = global.getImageUploadUrl(imgFile.getName());
                            imPath.setText(imageUri);
                            urlPath.setText(finalImageName);
                            Picasso.with(getApplicationContext())
                                    .load(imgFile)
                                    .fit()
                                    .into(imageview);

                            // The strip is found as the parent of the slot layout rather than by
                            // the fixed id 500, which belongs only to this screen's own strip.
                            LinearLayout hrlayout = (LinearLayout) findViewById(((ViewGroup) imRowLayout
                                    .getParent()).getId());

                            // "noview" again means the maximum was reached; any other value is
                            // parsed as the child index of the next slot to open.
                            if (!DraftsFieldPopulator.nextFocusedImage.matches("noview")) {
                                LinearLayout nextImgLayout = (LinearLayout) hrlayout
                                        .getChildAt(Integer.parseInt(DraftsFieldPopulator.nextFocusedImage));

                                global.loadNextImllView(nextImgLayout);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximages), Toast.LENGTH_SHORT).show();
                            }

                            // path stored in shared preference
                            global.savepref(reporttypeid + locCode + slotId + draftid).edit()
                                    .putString(DraftsFieldPopulator.imagepathview,
                                            imageUri).commit();

                            // Clears DraftsFieldPopulator's statics so the next capture for that
                            // field starts fresh.
                            DraftsFieldPopulator.nextFocusedImage = null;
                            DraftsFieldPopulator.imagepathview = null;
                        } catch (Exception ex) {
                            if (data != null) {
                                String imgpath = data.getData().getPath();
                                if (imgpath != null) {
                                    File ImageFile = new File(imgpath);
                                    ImageFile.delete();
                                }
                            }
                            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                        }

                }
            }
        } catch (Exception ex) {
            // Catches failures outside the inner blocks, for example a null intent in the first
            // getData call, and reports them the same way.
            ex.printStackTrace();
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }
    }

    /**
     * Shows msg as a short toast on this screen.
     */
    public void displayExceptionMessage(String msg) {
        Toast.makeText(ChecklistAttachActivityDraft.this, msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the one typed field from the extras, then the comment row, then a three-photo group,
     * all to ll_parent. An unknown type adds no typed field but still adds the comment and photos.
     * A null type throws before anything is added, and the catch leaves the container empty.
     */
    public void populateFields(){
        try{
            RelativeLayout rowContainer;
            // Published through Global before any builder runs, which lets DraftsFieldPopulator
            // read the current slot.
            Global.slotIdforprefs = slotId;
                    // Each builder gets the same fixed flags: "hideinfo", false, "1", two nulls,
                    // "2", plus the draft id and an empty JSONObject. A null return is skipped so
                    // a failed builder does not break the rest of the layout.
                    if(type.matches("text")) {
                        rowContainer = draftsFieldPopulator.AddTextField(position, label, defaultvalue, totalcount, fieldid, reporttypeid, "hideinfo", ChecklistAttachActivityDraft.this, locCode, false, "1", null, null, "2", draftid, new JSONObject());
                        if (rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("longText")) {
                        rowContainer = draftsFieldPopulator.AddLongTextField(position, label, defaultvalue, totalcount, fieldid, reporttypeid,"hideinfo",ChecklistAttachActivityDraft.this,locCode, false,"1",null,null,"2",draftid,new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("number")){
                        rowContainer = draftsFieldPopulator.AddNumberField(position,label,defaultvalue,totalcount,fieldid,reporttypeid,"hideinfo",ChecklistAttachActivityDraft.this,locCode, false,"1",null,null,"2",new JSONObject(),draftid);
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("date")){
                        rowContainer = draftsFieldPopulator.AddDate(position,label,defaultvalue,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode, false,"1",null,null,"2",draftid,new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("datetime")){
                        rowContainer = draftsFieldPopulator.AddDateTime(position,label,defaultvalue,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode,false,"1",null,null,"2",draftid,new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("radio")){
                        rowContainer = draftsFieldPopulator.AddRadioGroup(position,label,defaultvalue,optionsArr,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode,false,"1",null,null,"2",draftid,new JSONObject());
                        if(rowContainer != null ){
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("picture")){
                        rowContainer = draftsFieldPopulator.AddPhotoGroup(position,label,defaultvalue,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode,false,"1",null,null,"2","checklist",draftid,Global.Checklistattachdraftpage,new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("video")){
                        rowContainer = draftsFieldPopulator.AddVideoGroup(position,label,defaultvalue,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode,false,"1",null,null,"2",draftid,Global.Checklistattachdraftpage,new JSONObject(),Global.Checklistattachdraftpage,new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("select")){
                        rowContainer = draftsFieldPopulator.AddDropDown(position,label,defaultvalue,optionsArr,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode,false,"1",null,null,"2",draftid, new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("checkbox")){
                        // A checkbox default is expected to be a JSON array of selected values. If
                        // parsing fails, null is passed as the selection.
                        JSONArray selVal = null;
                        try {
                            selVal = new JSONArray(defaultvalue);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Unlike the other builders, this one receives the parsed selection array
                        // in place of the raw defaultvalue string.
                        rowContainer = draftsFieldPopulator.AddCheckBox(position, label,selVal, optionsArr,ChecklistAttachActivityDraft.this,totalcount,fieldid,reporttypeid,"hideinfo",locCode,false,"1",null,null,"2",draftid, new JSONObject());
                        if(rowContainer != null ){
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("rating")){
                        rowContainer = draftsFieldPopulator.AddStarRating(position,label,defaultvalue,totalcount,fieldid,reporttypeid,"hideinfo",ChecklistAttachActivityDraft.this,locCode,false,"1",null,null,"2",draftid,new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }else if(type.matches("scanCode")){
                        rowContainer = draftsFieldPopulator.AddScanedDetails(position,label,defaultvalue,totalcount,fieldid,reporttypeid,"hideinfo",ChecklistAttachActivityDraft.this,locCode, false,"1",null,null,"2",false, draftid, new JSONObject());
                        if(rowContainer != null) {
                            ll_parent.addView(rowContainer);
                        }
                    }


            // The comment and photo rows are built by this class, not DraftsFieldPopulator, and
            // are added after the typed field on every rebuild.
            RelativeLayout comment = AddCommentField(getResources().getString(R.string.commentdesc),fieldid,reporttypeid);
            ll_parent.addView(comment);

            // The maximum is fixed at "3", matching the three slots in the inflated layout.
            RelativeLayout photoLy = AddPhotoGroup(getResources().getString(R.string.photos),"3",ChecklistAttachActivityDraft.this,fieldid,reporttypeid);
            ll_parent.addView(photoLy);

        } catch (Exception e) {
           // Any failure while building rows is only logged, so some rows may be missing with no
           // message to the user.
           e.printStackTrace();

        }
    }
}
