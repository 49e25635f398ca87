package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TrakdCamera.CameraActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONObject;

/**
 * Builds the view for one photo field of a draft form: three image slots restored from saved
 * preferences, plus the attach, info and raise-issue controls.
 */
public class DraftsFieldPopulator {

    Global global;
    public LinearLayout ll_imLayoutHorizontal;
    public static int imageGrandparentLayout;
    public static String reportfieldid, fromSelect = "true";
    Context context;
    public static String nextFocusedImage, imagepathview;
    String slotIdforprefs;

    public Set<String> filledDraftfields;

    /**
     * Returns an inflated row whose id is count. Up to three images are kept under the keys
     * fieldid + "path1" to "path3", and "NotSaved" stands for an empty slot. noOfImage must be an
     * integer string, because the photo dialogs parse it.
     */
    public RelativeLayout AddPhotoGroup(final int count, final String fieldLabel, final String noOfImage, final Activity activity, final int totalFields, final String fieldid, final String typeid, String infoCode, String locationcode, boolean isMandatory, String groupName, final String directions, final String reason, String handlerId, String groupId, String slotId, int pageNo, JSONObject att) {
        // The preferences file name joins typeid, locationcode, slotIdforprefs and slotId. A
        // capture for this field has to write to the same combination, or its path will not be
        // found here.
        SharedPreferences photoFileList = savepref(typeid + locationcode + slotIdforprefs + slotId);

        Log.i("draftpath1", photoFileList.getString(fieldid + "path1", "NotSaved"));
        Log.i("draftpath2", photoFileList.getString(fieldid + "path2", "NotSaved"));


        photoFileList.getString(fieldid + "path1", "NotSaved");
        photoFileList.getString(fieldid + "path2", "NotSaved");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.layout_trakd_takephoto, null);
        relativeLayout.setId(count);

        TextView tvLabel = (TextView) relativeLayout.findViewById(R.id.fieldLabel);
        TextView tvCount = (TextView) relativeLayout.findViewById(R.id.fieldNo);
        TextView tvraisevissue = (TextView) relativeLayout.findViewById(R.id.tvraiseissuetxt);
        TextView tvaddimg = (TextView) relativeLayout.findViewById(R.id.tvaddimg);
        RelativeLayout raiseissuelay = (RelativeLayout) relativeLayout.findViewById(R.id.textraiseissue);
        String raiseissue = context.getResources().getString(R.string.RaiseanIssue);
        tvraisevissue.setText(String.format(raiseissue, Global.globalization("Issue")));

        tvraisevissue.setTypeface(global.typefacenormal);
        tvaddimg.setTypeface(global.typefacenormal);

        tvLabel.setTypeface(global.typefacebold);
        tvCount.setTypeface(global.typefacebold);

        // A mandatory field shows its minimum image count and a red asterisk. An optional field
        // shows only the plain label.
        if (isMandatory)
            tvLabel.setText(Html.fromHtml("<font color=#9b9b9b>" + fieldLabel + " (MIN " + noOfImage + ")</font>" + " <font color=#ff0000> * </font>"));
        else
            tvLabel.setText(fieldLabel);

        // The display counter is 1-based, so count 0 of 5 fields shows "1/5". tempCount is also
        // passed to the attach screen.
        final String tempCount = count + 1 + "";
        tvCount.setText(tempCount + "/" + totalFields);

        // optString gives an empty string for a missing key, so a missing or non-"true" value
        // falls back to the optional comment text.
        if(att!=null && att.optString("attImageReq")!=null && att.optString("attImageReq").equals("true"))
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        else
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));


        // give each photo group's layouts unique view ids
        ll_imLayoutHorizontal = (LinearLayout) relativeLayout.findViewById(R.id.imLayoutHorizontal);
        // Each group gets ids from separate ranges so rows built by repeated calls are unlikely to
        // clash. All ranges stay below 65536. The id of a tapped image's parent is later used as
        // an activity request code, and some activity classes accept only 16-bit request codes.
        ll_imLayoutHorizontal.setId(global.randInt(1000, 11000));

        final LinearLayout photoView1 = (LinearLayout) relativeLayout.findViewById(R.id.photoView1);
        photoView1.setId(global.randInt(12000, 30000));
        final LinearLayout photoView2 = (LinearLayout) relativeLayout.findViewById(R.id.photoView2);
        photoView2.setId(global.randInt(30000, 45000));
        final LinearLayout photoView3 = (LinearLayout) relativeLayout.findViewById(R.id.photoView3);
        photoView3.setId(global.randInt(45000, 65000));


        ImageView photo1 = (ImageView) relativeLayout.findViewById(R.id.photo1);
        TextView urlPath1 = (TextView) relativeLayout.findViewById(R.id.tvpath1);
        TextView tvurl1 = (TextView) relativeLayout.findViewById(R.id.tvurl1);
        ImageView photo2 = (ImageView) relativeLayout.findViewById(R.id.photo2);
        TextView urlPath2 = (TextView) relativeLayout.findViewById(R.id.tvpath2);
        TextView tvurl2 = (TextView) relativeLayout.findViewById(R.id.tvurl2);
        ImageView photo3 = (ImageView) relativeLayout.findViewById(R.id.photo3);
        TextView urlPath3 = (TextView) relativeLayout.findViewById(R.id.tvpath3);

        TextView tvurl3 = (TextView) relativeLayout.findViewById(R.id.tvurl3);


        // Only the first slot starts visible. Each later slot is revealed when the slot before it
        // holds a saved image.
        photoView1.setVisibility(View.VISIBLE);
        photoView2.setVisibility(View.GONE);
        photoView3.setVisibility(View.GONE);


        final View line = relativeLayout.findViewById(R.id.viewLine);


        final RelativeLayout attachlayout = (RelativeLayout) relativeLayout.findViewById(R.id.attachlayout);
        final RelativeLayout infolayoutImage = (RelativeLayout) relativeLayout.findViewById(R.id.infolayout);
        TextView tvgroupname = (TextView) relativeLayout.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);


        // The directions/reason check below runs after this call, so it decides the final
        // visibility of infolayoutImage.
        global.checkInfoVisibility(attachlayout, infoCode, typeid, infolayoutImage, tvgroupname, raiseissuelay);

        try {

                // The info button appears when either directions or reason has text.
                if ((directions != null && directions.length() > 0) || (reason != null && reason.length() > 0)) {
                    infolayoutImage.setVisibility(View.VISIBLE);
                }
                else {
                    infolayoutImage.setVisibility(View.GONE);
                }

            // matches() tests the whole string as a regex, so only a group name of exactly "1"
            // takes the else branch. The label stays hidden in both branches.
            if (groupName != null && !groupName.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupName);
            } else {
                tvgroupname.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        infolayoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                global.loadInfoDialog(directions, reason, activity);

            }
        });

        // typeid is compared as a whole-string regex match. Issue-type forms hide the divider and
        // the counter, and their photo taps offer a gallery/camera choice.
        if (typeid.matches(getIssueTypeId())) {
            line.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
        }

        // setOnClickListener makes a view clickable, so the setClickable(false) calls below must
        // stay after it, or they would be undone.
        attachlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.NavigateToAttachActityDraft1(activity, fieldid, tempCount, noOfImage, typeid, fieldLabel, totalFields, "picture", locationcode, slotId);

            }
        });

        // Attaching is turned off for fields already filled in the draft, for users outside the
        // checklist department, and for siteadmin and viewer users.
        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            attachlayout.setClickable(false);
        }

        if (!Global.isFieldUserInChecklistDept)
            attachlayout.setClickable(false);

        if (global.loginPref.getString("usertype", "").equals("siteadmin"))
            attachlayout.setClickable(false);
        else if (global.loginPref.getString("usertype", "").equals("viewer"))
            attachlayout.setClickable(false);


        // The images stay clickable, so each tap repeats the filled, department and user-type
        // checks. Before the camera or gallery starts, a tap stores in shared state the slot view
        // id, the next slot to reveal and the preference key for the result. The result handler
        // reads these back, so another tap before the result arrives overwrites them.
        photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                    return;
                }

                if (global.loginPref.getString("usertype", "").equals("siteadmin"))
                    return;
                else if (global.loginPref.getString("usertype", "").equals("viewer"))
                    return;

                if (!Global.isFieldUserInChecklistDept)
                    return;

                try {
                    // Only issue types get the gallery/camera dialog. Other types open the camera
                    // directly.
                    if (typeid.matches(getIssueTypeId())) {
                        final AlertDialog PicDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        View view = activity.getLayoutInflater().inflate(R.layout.dialog_take_pic, null);
                        builder.setView(view);
                        builder.setCancelable(true);
                        PicDialog = builder.create();
                        TextView dialogHeader_TV = (TextView) view.findViewById(R.id.dialogHeader);
                        TextView btngallery_TV = (TextView) view.findViewById(R.id.btngallery);
                        TextView btnCamera_TV = (TextView) view.findViewById(R.id.btncamera);

                        dialogHeader_TV.setTypeface(global.typefacebold);

                        btngallery_TV.setTypeface(global.typeface);
                        btnCamera_TV.setTypeface(global.typeface);


                        PicDialog.show();
                        btngallery_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                PicDialog.dismiss();
                                global.fromSelect = "false";
                                // The request code is the id of the tapped image's parent, which
                                // tells the result handler which slot to fill.
                                global.CAPTURE_GALLERYPIC = ((ViewGroup) v.getParent()).getId();
                                imageGrandparentLayout = ll_imLayoutHorizontal.getId();
                                // "noview" means no further slot opens after this image. A field
                                // limited to one image ends at slot 1.
                                if (Integer.parseInt(noOfImage) == 1)
                                    nextFocusedImage = "noview";
                                else
                                    nextFocusedImage = "1";
                                // This key must match the path1 key read when the group is
                                // rebuilt.
                                imagepathview = fieldid + "path1";

                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(i, Global.CAPTURE_GALLERYPIC);
                            }
                        });
                        btnCamera_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                PicDialog.dismiss();
                                global.fromSelect = "false";
                                global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                                imageGrandparentLayout = ll_imLayoutHorizontal.getId();
                                if (Integer.parseInt(noOfImage) == 1)
                                    nextFocusedImage = "noview";
                                else
                                    nextFocusedImage = "1";
                                imagepathview = fieldid + "path1";
                                Intent intent = new Intent(activity, CameraActivity.class);
                                global.SlotIDforPrefsInImage = slotIdforprefs;
                                activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                            }
                        });

                    } else {
                        // Without the dialog the next slot is always "1", whatever noOfImage says.
                        global.fromSelect = "false";
                        global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                        imageGrandparentLayout = ll_imLayoutHorizontal.getId();
                        nextFocusedImage = "1";
                        imagepathview = fieldid + "path1";
                        Intent intent = new Intent(activity, CameraActivity.class);
                        activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                    return;
                }
                if (!Global.isFieldUserInChecklistDept)
                    return;

                if (global.loginPref.getString("usertype", "").equals("siteadmin"))
                    return;
                else if (global.loginPref.getString("usertype", "").equals("viewer"))
                    return;


                try {
                    if (typeid.matches(getIssueTypeId())) {
                        final AlertDialog PicDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        View view = activity.getLayoutInflater().inflate(R.layout.dialog_take_pic, null);
                        builder.setView(view);
                        builder.setCancelable(true);
                        PicDialog = builder.create();
                        TextView btngallery_TV = (TextView) view.findViewById(R.id.btngallery);
                        TextView btnCamera_TV = (TextView) view.findViewById(R.id.btncamera);

                        PicDialog.show();
                        btngallery_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                PicDialog.dismiss();
                                global.fromSelect = "false";
                                global.CAPTURE_GALLERYPIC = ((ViewGroup) v.getParent()).getId();
                                // Slot 2 is the last one when the field allows two images.
                                if (Integer.parseInt(noOfImage) == 2)
                                    nextFocusedImage = "noview";
                                else
                                    nextFocusedImage = "2";
                                imagepathview = fieldid + "path2";

                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(i, Global.CAPTURE_GALLERYPIC);
                            }
                        });
                        btnCamera_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                PicDialog.dismiss();
                                global.fromSelect = "false";
                                global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                                if (Integer.parseInt(noOfImage) == 2)
                                    nextFocusedImage = "noview";
                                else
                                    nextFocusedImage = "2";
                                imagepathview = fieldid + "path2";
                                Intent intent = new Intent(activity, CameraActivity.class);
                                activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                            }
                        });

                    } else {
                        global.fromSelect = "false";
                        global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                        nextFocusedImage = "2";
                        imagepathview = fieldid + "path2";
                        Intent intent = new Intent(activity, CameraActivity.class);
                        activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                    return;
                }
                if (!Global.isFieldUserInChecklistDept)
                    return;

                if (global.loginPref.getString("usertype", "").equals("siteadmin"))
                    return;
                else if (global.loginPref.getString("usertype", "").equals("viewer"))
                    return;

                try {
                    if (typeid.matches(getIssueTypeId())) {
                        final AlertDialog PicDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        View view = activity.getLayoutInflater().inflate(R.layout.dialog_take_pic, null);
                        builder.setView(view);
                        builder.setCancelable(true);
                        PicDialog = builder.create();
                        TextView btngallery_TV = (TextView) view.findViewById(R.id.btngallery);
                        TextView btnCamera_TV = (TextView) view.findViewById(R.id.btncamera);

                        PicDialog.show();
                        btngallery_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                PicDialog.dismiss();
                                global.fromSelect = "false";
                                global.CAPTURE_GALLERYPIC = ((ViewGroup) v.getParent()).getId();
                                // Slot 3 is the final slot, so nothing opens after it.
                                nextFocusedImage = "noview";
                                imagepathview = fieldid + "path3";

                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(i, Global.CAPTURE_GALLERYPIC);
                            }
                        });
                        btnCamera_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                PicDialog.dismiss();
                                global.fromSelect = "false";
                                global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                                nextFocusedImage = "noview";
                                Intent intent = new Intent(activity, CameraActivity.class);
                                activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                // The result arrives later on the main thread, so setting the key
                                // after starting the activity still takes effect before it is
                                // read.
                                imagepathview = fieldid + "path3";
                            }
                        });

                    } else {
                        global.fromSelect = "false";
                        global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ((ViewGroup) v.getParent()).getId();
                        nextFocusedImage = "noview";


                        Intent intent = new Intent(activity, CameraActivity.class);
                        activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                        imagepathview = fieldid + "path3";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        try {

            if (photoFileList.getString(fieldid + "path1", "NotSaved").contains("https://")) {
                Picasso.with(context).load(photoFileList.getString(fieldid + "path1", "NotSaved")).fit().into(photo1, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                urlPath1.setText(photoFileList.getString(fieldid + "path1", "NotSaved"));
                tvurl1.setText(photoFileList.getString(fieldid + "path1", "NotSaved"));

                photoView1.setVisibility(View.VISIBLE);
                // On the Draftpopulatorpage, a field already filled does not open an empty next
                // slot. On other pages the next slot is always revealed. Here filledDraftfields is
                // used without a null check, and any exception ends loading of the remaining
                // slots.
                if (pageNo == global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid)) {
                        photoView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    photoView2.setVisibility(View.VISIBLE);
                }


            } else if (photoFileList.getString(fieldid + "path1", "NotSaved") != null && !photoFileList.getString(fieldid + "path1", "NotSaved").equals("NotSaved") && !photoFileList.getString(fieldid + "path1", "NotSaved").isEmpty()) {
                File f = new File(photoFileList.getString(fieldid + "path1", "NotSaved"));
                Picasso.with(activity).load(f).fit().into(photo1);
                urlPath1.setText(photoFileList.getString(fieldid + "path1", "NotSaved"));
                // For a local file, the url text is built from the file name alone, for example
                // ".../a.jpg" gives getImageUploadUrl("a.jpg").
                tvurl1.setText(global.getImageUploadUrl(f.getName()));
                photoView1.setVisibility(View.VISIBLE);
                if (pageNo == global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid)) {
                        photoView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    photoView2.setVisibility(View.VISIBLE);
                }

            }
            // Slot 2 is checked on its own, so a saved path2 shows even when path1 is empty.
            if (photoFileList.getString(fieldid + "path2", "NotSaved").contains("https://")) {
                Picasso.with(context).load(photoFileList.getString(fieldid + "path2", "NotSaved")).fit().into(photo2, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                urlPath2.setText(photoFileList.getString(fieldid + "path2", "NotSaved"));
                tvurl2.setText(photoFileList.getString(fieldid + "path2", "NotSaved"));
                photoView2.setVisibility(View.VISIBLE);
                if (pageNo == global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid)) {
                        photoView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    photoView3.setVisibility(View.VISIBLE);
                }

            } else if (photoFileList.getString(fieldid + "path2", "NotSaved") != null && !photoFileList.getString(fieldid + "path2", "NotSaved").equals("NotSaved") && !photoFileList.getString(fieldid + "path2", "NotSaved").isEmpty()) {
                File f = new File(photoFileList.getString(fieldid + "path2", "NotSaved"));
                Picasso.with(activity).load(f).fit().into(photo2);
                urlPath2.setText(photoFileList.getString(fieldid + "path2", "NotSaved"));
                tvurl2.setText(global.getImageUploadUrl(f.getName()));
                photoView2.setVisibility(View.VISIBLE);
                if (pageNo == global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid)) {
                        photoView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    photoView3.setVisibility(View.VISIBLE);
                }

            }
            // The third slot has no following slot to reveal.
            if (photoFileList.getString(fieldid + "path3", "NotSaved").contains("https://")) {
                urlPath3.setText(photoFileList.getString(fieldid + "path3", "NotSaved"));
                Picasso.with(context).load(photoFileList.getString(fieldid + "path3", "NotSaved")).fit().into(photo3, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                tvurl3.setText(photoFileList.getString(fieldid + "path3", "NotSaved"));
                photoView3.setVisibility(View.VISIBLE);
            } else if (photoFileList.getString(fieldid + "path3", "NotSaved") != null && !photoFileList.getString(fieldid + "path3", "NotSaved").equals("NotSaved") && !photoFileList.getString(fieldid + "path3", "NotSaved").isEmpty()) {
                File f = new File(photoFileList.getString(fieldid + "path3", "NotSaved"));
                Picasso.with(activity).load(f).fit().into(photo3);
                urlPath3.setText(photoFileList.getString(fieldid + "path3", "NotSaved"));
                tvurl3.setText(global.getImageUploadUrl(f.getName()));
                photoView3.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Raising an issue uses the same user-type and filled-field checks as the photo taps, but
        // not the department check.
        raiseissuelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (global.loginPref.getString("usertype", "").equals("siteadmin"))
                        return;
                    else if (global.loginPref.getString("usertype", "").equals("viewer"))
                        return;

                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                        return;
                    }

                    // without a location code the user picks a location first
                    if (locationcode == null || locationcode.isEmpty() || locationcode.length() <= 0) {

                        // These shared fields carry the field context to the issue screens, so
                        // they are set before navigating.
                        global.RaiseIssueFromAttachment = true;
                        global.reporttypeissueid = typeid;
                        global.reportfieldid = fieldid;
                        global.reportslotid = slotIdforprefs;
                        global.reportloccode = null;

                        Intent intent = new Intent(context, SelectLocation.class);
                        intent.putExtra("navigate", "front");
                        intent.putExtra("displayLocDetails", "false");
                        context.startActivity(intent);

                        return;
                    }


                    // If several rows match, the last row's values end up in the extras. If none
                    // match, NewIssue opens without location extras.
                    ArrayList<HashMap<String, String>> locationDetails = global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                    Intent intent = new Intent(context, NewIssue.class);
                    for (HashMap<String, String> map : locationDetails) {
                        intent.putExtra("locId", map.get("locid"));
                        intent.putExtra("locName", map.get("locname"));
                        intent.putExtra("locCode", map.get("loccode"));
                    }

                    // These are set in the same way as on the no-location path, but with the known
                    // location code.
                    global.RaiseIssueFromAttachment = true;
                    global.reporttypeissueid = typeid;
                    global.reportslotid = slotIdforprefs;
                    global.reportfieldid = fieldid;
                    global.reportloccode = locationcode;

                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return relativeLayout;
    }
}
