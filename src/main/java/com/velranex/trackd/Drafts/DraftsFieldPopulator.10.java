package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * Populates the field layouts used while editing a draft checklist.
 */
public class DraftsFieldPopulator {
    Global global;
    Context context;
    public LinearLayout ll_imLayoutHorizontal_V, ll_photoView1share_v, ll_photoView2share_v, ll_photoView3share_v;
    public ImageView imv1_video;
    public static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 7861;
    public static String fromSelect = "true", imagepathview, nextFocusedImage;
    public static int imageGrandparentLayout;
    public static String reportfieldid;
    String slotIdforprefs;
    public String defaultvalueSHare_video, fieldidforshare_video;
    public Set<String> filledDraftfields;

    public enum grouplayoutview {
        collapse, expand;
    }

    /**
     * This builds one video-attachment field row with up to three video slots. It also wires
     * capture, playback, delete, info and raise-issue actions, and restores saved slots from
     * preferences.
     */
    public RelativeLayout AddVideoGroup(final int fieldCount, final String label, final String fieldNo,
                                        final Activity activity, int count, final String fieldid, final String typeid, final String infoflag,
                                        final String location, final boolean required,
                                        final String hiddentext, final String attInfoimageRef,
                                        final String attDesctext, final String startGroup,
                                        final String primarykey, final int itemcount,
                                        final JSONObject attRow, final int btnFlag, final JSONObject AttributeJSON) {

        // The position is 1-based for display and navigation. For example, fieldCount 0 with count
        // 5 shows "1/5".
        final int value = fieldCount + 1;
        final int maxcount = count;
        // One preferences file is kept per type, location, slot and primary key. Inside it, each
        // video slot is stored under fieldid + "path1", "path2" or "path3".
        final SharedPreferences pref = savepref(typeid + location + slotIdforprefs + primarykey);
        fieldidforshare_video = fieldid;
        Global.SlotIDforPrefsInVideo = slotIdforprefs;
        final LayoutInflater myInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout parentVLayout = (RelativeLayout) myInflator.inflate(
                R.layout.layout_trakd_takephoto, null, false);
        parentVLayout.setId(fieldCount);

        TextView tvrScheduleHeader = (TextView) parentVLayout
                .findViewById(R.id.fieldLabel);
        TextView tvrScheduleFeq = (TextView) parentVLayout
                .findViewById(R.id.fieldNo);
        tvrScheduleHeader.setTypeface(global.typefacebold);
        tvrScheduleFeq.setTypeface(global.typefacebold);
        String labelVal = label;
        if (required) {
            // The MIN suffix and red asterisk appear only on required fields. For example, label
            // "Site video" with fieldNo "2" reads "Site video (MIN 2) *".
            tvrScheduleHeader.setText(Html.fromHtml("<font color=#9b9b9b>" + labelVal + " (MIN " + fieldNo + ")</font>" +
                    " <font color=#ff0000> * </font>"));

        } else {
            tvrScheduleHeader.setText(labelVal);
        }

        tvrScheduleFeq.setText(value + "/" + maxcount);

        TextView tvraisetxt = (TextView) parentVLayout.findViewById(R.id.tvraiseissuetxt);
        TextView tvaddimg = (TextView) parentVLayout.findViewById(R.id.tvaddimg);
        RelativeLayout textraiseissue = (RelativeLayout) parentVLayout.findViewById(R.id.textraiseissue);
        String str = context.getResources().getString(R.string.RaiseanIssue);
        tvraisetxt.setText(String.format(str, Global.globalization("Issue")));
        tvraisetxt.setTypeface(global.typefacenormal);
        tvaddimg.setTypeface(global.typefacenormal);
        // Only the exact string "true" selects the mandatory image-comment text. A missing key
        // gets the optional text.
        if (AttributeJSON.optString("attImageReq") != null && AttributeJSON.optString("attImageReq").equals("true")) {
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        } else {
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
        }

        ll_imLayoutHorizontal_V = (LinearLayout) parentVLayout.findViewById(R.id.imLayoutHorizontal);
        // These ids come from separate ranges, and the photo views' parent ids become capture
        // request codes. All upper bounds stay below 65536.
        ll_imLayoutHorizontal_V.setId(randInt(1000, 11000));
        final LinearLayout photoView1 = (LinearLayout) parentVLayout.findViewById(R.id.photoView1);
        photoView1.setId(randInt(12000, 30000));
        final LinearLayout photoView2 = (LinearLayout) parentVLayout.findViewById(R.id.photoView2);
        photoView2.setId(randInt(30000, 45000));
        final LinearLayout photoView3 = (LinearLayout) parentVLayout.findViewById(R.id.photoView3);
        photoView3.setId(randInt(45000, 65000));

        imv1_video = (ImageView) parentVLayout.findViewById(R.id.photo1);
        final TextView tv1path = (TextView) parentVLayout.findViewById(R.id.tvpath1);
        final TextView tv1url = (TextView) parentVLayout.findViewById(R.id.tvurl1);

        final ImageView imv2_video = (ImageView) parentVLayout.findViewById(R.id.photo2);
        final TextView tv2path = (TextView) parentVLayout.findViewById(R.id.tvpath2);
        final TextView tv2url = (TextView) parentVLayout.findViewById(R.id.tvurl2);
        final ImageView imv3_video = (ImageView) parentVLayout.findViewById(R.id.photo3);
        final TextView tv3path = (TextView) parentVLayout.findViewById(R.id.tvpath3);
        final TextView tv3url = (TextView) parentVLayout.findViewById(R.id.tvurl3);
        // Only the first slot is visible at first. The later slots appear during the restore
        // below, once the slot before them holds a video.
        photoView1.setVisibility(View.VISIBLE);
        photoView2.setVisibility(View.GONE);
        photoView3.setVisibility(View.GONE);

        final View attviewline = (View) parentVLayout.findViewById(R.id.viewLine);
        if (startGroup.matches("yes"))
            attviewline.setBackgroundColor(
                    activity.getResources().getColor(android.R.color.black));

        final RelativeLayout ratakephoto = (RelativeLayout) parentVLayout.findViewById(R.id.attachlayout);

        final RelativeLayout ratakephotoinfo = (RelativeLayout) parentVLayout.findViewById(R.id.infolayout);

        final TextView tvgroup = (TextView) parentVLayout.findViewById(R.id.tvgroupname);
        tvgroup.setTypeface(global.typeface);
        global.checkInfoVisibility(ratakephoto, infoflag, typeid, ratakephotoinfo, tvgroup, textraiseissue);

        // This runs after checkInfoVisibility, so the info icon's final visibility depends only on
        // whether an info image reference or description text is present.
        try {
            if (attInfoimageRef != null && attInfoimageRef.length() > 0
                    || attDesctext != null && attDesctext.length() > 0) {
                ratakephotoinfo.setVisibility(View.VISIBLE);
            } else {
                ratakephotoinfo.setVisibility(View.GONE);
            }

            if (hiddentext != null && !hiddentext.matches("1")) {
                tvgroup.setVisibility(View.GONE);
                tvgroup.setText(hiddentext);
            } else {
                tvgroup.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the attach button is disabled here. The thumbnails are separate views, so their
        // click listeners repeat the same filled-draft, role and department checks.
        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            ratakephoto.setEnabled(false);
        }
        // The attach button is also disabled for users outside the checklist's department and for
        // siteadmin and viewer accounts.
        if (!Global.isFieldUserInChecklistDept) {
            ratakephoto.setEnabled(false);
        }
        if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {
            ratakephoto.setEnabled(false);
        } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {
            ratakephoto.setEnabled(false);
        }
        ratakephotoinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                global.loadInfoDialog(attInfoimageRef, attDesctext, activity);
            }
        });

        // Issue-type fields hide both the divider and the count label.
        if (typeid.matches(getIssueTypeId())) {
            attviewline.setVisibility(View.GONE);
            tvrScheduleFeq.setVisibility(View.GONE);
        }

        ratakephoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The 1-based position is passed as a string, together with "picture" as the
                // attachment kind.
                global.NavigateToAttachActityDraft1(activity, fieldid, value + "", fieldNo, typeid, label, maxcount, "picture", location, primarykey);
            }
        });

        // For the issuePics field, the three slot layouts and fieldNo are exposed through public
        // fields so other code can reach this field's slots.
        if (fieldid.equals("issuePics")) {
            defaultvalueSHare_video = fieldNo;
            ll_photoView1share_v = photoView1;
            ll_photoView2share_v = photoView2;
            ll_photoView3share_v = photoView3;
        }

        // The watch and delete listeners build their preference key from v.getTag(), so each
        // thumbnail's tag must stay equal to fieldid.
        imv1_video.setTag(fieldid);
        imv2_video.setTag(fieldid);
        imv3_video.setTag(fieldid);

        imv1_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                        return;
                    }
                    if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }
                    if (!Global.isFieldUserInChecklistDept) {
                        return;
                    }
                    // A stored value of "NotSaved" marks an empty slot, so a tap starts a new
                    // capture. Any other value means the slot holds a video, and the tap offers
                    // watch or delete instead.
                    if (pref.getString(fieldid + "path1", "NotSaved").equals("NotSaved")) {
                        // These statics are the only record of which slot started the capture.
                        // Every capture tap on any slot overwrites them, so only the most recent
                        // tap's slot is kept.
                        fromSelect = "false";
                        // the parent layout's id doubles as the capture request code
                        final int vlayoutparent = ((ViewGroup) v.getParent()).getId();
                        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = vlayoutparent;
                        // Only slot 1 sets imageGrandparentLayout. Slots 2 and 3 leave whatever
                        // value the last slot-1 tap stored.
                        imageGrandparentLayout = ll_imLayoutHorizontal_V.getId();
                        // This names the slot to reveal after this capture. Slot 3 uses "noview"
                        // because no slot follows it.
                        nextFocusedImage = "1";
                        imagepathview = fieldid + "path1";

                        Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // Quality 1 is the high-quality setting, and the duration limit is in
                        // seconds, so a recording stops at one minute.
                        intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent1.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                        activity.startActivityForResult(intent1, vlayoutparent);
                    }
                    else {
                        final Dialog videodialog = new Dialog(activity);
                        videodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        videodialog.setContentView(R.layout.videooptions);
                        TextView tvwatch = (TextView) videodialog.findViewById(R.id.tvwatchvideo);
                        TextView tvdelete = (TextView) videodialog.findViewById(R.id.tvdeletevideo);

                        tvwatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the file name of the stored path is kept. It is joined to
                                // the app's local ucvideos folder, so "/x/y/clip.mp4" plays as
                                // ".../media/ucvideos/clip.mp4". A value with no "/" is used
                                // whole, because lastIndexOf returns -1.
                                File extdir = new File(activity
                                        .getExternalFilesDir(
                                                Environment.DIRECTORY_PICTURES) + "/"
                                        + activity.getPackageName() + "/media/ucvideos");

                                String str_videpath = pref.getString(v.getTag().toString() + "path1", "NotSaved");
                                String structr = str_videpath.substring(
                                        str_videpath.lastIndexOf("/") + 1);
                                String str_finalpath = extdir.getPath() + "/" + structr;

                                Log.i("videoclick", str_videpath);
                                Uri uri = null;
                                uri = Uri.parse(str_finalpath);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri, "video/*");
                                activity.startActivity(intent);
                                videodialog.dismiss();
                            }
                        });
                        tvdelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Delete only resets the preference to "NotSaved" and clears the
                                // thumbnail. The video file and the slot's visibility are left as
                                // they are.
                                pref.edit().putString(v.getTag().toString() + "path1", "NotSaved").commit();
                                imv1_video.setImageDrawable(null);
                                videodialog.dismiss();
                            }
                        });
                        // The window size is set after setContentView and before show, so the
                        // dialog opens full width.
                        videodialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videodialog.show();

                    }
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        });

        imv2_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                    return;
                }
                if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {
                    return;
                } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {
                    return;
                }
                if (!Global.isFieldUserInChecklistDept) {
                    return;
                }
                try {

                    // The slot 2 and slot 3 handlers match slot 1 except for the key suffix and
                    // the nextFocusedImage value.
                    if (pref.getString(fieldid + "path2", "NotSaved").equals("NotSaved")) {
                        fromSelect = "false";
                        final int vlayoutparent = ((ViewGroup) v.getParent()).getId();
                        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = vlayoutparent;
                        nextFocusedImage = "2";
                        imagepathview = fieldid + "path2";

                        Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent1.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                        activity.startActivityForResult(intent1, vlayoutparent);
                    }
                    else {
                        final Dialog videodialog = new Dialog(activity);
                        videodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        videodialog.setContentView(R.layout.videooptions);
                        TextView tvwatch = (TextView) videodialog.findViewById(R.id.tvwatchvideo);
                        TextView tvdelete = (TextView) videodialog.findViewById(R.id.tvdeletevideo);

                        tvwatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                File extdir = new File(activity
                                        .getExternalFilesDir(
                                                Environment.DIRECTORY_PICTURES) + "/"
                                        + activity.getPackageName() + "/media/ucvideos");

                                String str_videpath = pref.getString(v.getTag().toString() + "path2", "NotSaved");
                                String structr = str_videpath.substring(
                                        str_videpath.lastIndexOf("/") + 1);
                                String str_finalpath = extdir.getPath() + "/" + structr;


                                Log.i("videoclick", str_videpath);
                                Uri uri = null;
                                uri = Uri.parse(str_finalpath);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri, "video/*");
                                activity.startActivity(intent);
                                videodialog.dismiss();
                            }
                        });
                        tvdelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pref.edit().putString(v.getTag().toString() + "path2", "NotSaved").commit();
                                imv2_video.setImageDrawable(null);
                                videodialog.dismiss();

                            }
                        });
                        videodialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videodialog.show();

                    }
                } catch (Exception q) {
                    q.printStackTrace();
                }
            }
        });
        imv3_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                    return;
                }
                if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {
                    return;
                } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {
                    return;
                }
                if (!Global.isFieldUserInChecklistDept) {
                    return;
                }
                try {

                    if (pref.getString(fieldid + "path3", "NotSaved").equals("NotSaved")) {
                        fromSelect = "false";
                        final int vlayoutparent = ((ViewGroup) v.getParent()).getId();
                        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = vlayoutparent;
                        nextFocusedImage = "noview";
                        imagepathview = fieldid + "path3";

                        Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent1.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                        activity.startActivityForResult(intent1, vlayoutparent);
                    }
                    else {
                        final Dialog videodialog = new Dialog(activity);
                        videodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        videodialog.setContentView(R.layout.videooptions);
                        TextView tvwatch = (TextView) videodialog.findViewById(R.id.tvwatchvideo);
                        TextView tvdelete = (TextView) videodialog.findViewById(R.id.tvdeletevideo);

                        tvwatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                File extdir = new File(activity
                                        .getExternalFilesDir(
                                                Environment.DIRECTORY_PICTURES) + "/"
                                        + activity.getPackageName() + "/media/ucvideos");

                                String str_videpath = pref.getString(v.getTag().toString() + "path3", "NotSaved");
                                String structr = str_videpath.substring(
                                        str_videpath.lastIndexOf("/") + 1);
                                String str_finalpath = extdir.getPath() + "/" + structr;

                                Log.i("videoclick", str_videpath);
                                Uri uri = null;
                                uri = Uri.parse(str_finalpath);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri, "video/*");
                                activity.startActivity(intent);
                                videodialog.dismiss();
                            }
                        });
                        tvdelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pref.edit().putString(v.getTag().toString() + "path3", "NotSaved").commit();
                                imv3_video.setImageDrawable(null);
                                videodialog.dismiss();

                            }
                        });
                        videodialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videodialog.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Saved slots are restored in order 1, 2, 3, so each filled slot can reveal the next one.
        // For example, if only path1 is saved, photoView2 becomes visible and photoView3 stays
        // hidden.
        try {
            Log.i("videopref",pref.getString(fieldid+"path1", "NotSaved"));
            if (pref.getString(fieldid + "path1", "NotSaved").contains("https://")) {
                imv1_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                photoView1.setVisibility(View.VISIBLE);
                // On the draft populator page, the next slot stays hidden once the field is in
                // filledDraftfields, so a filled draft cannot take more videos. Elsewhere the next
                // slot is always revealed.
                if (btnFlag == Global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid))
                        photoView2.setVisibility(View.VISIBLE);
                } else {
                    photoView2.setVisibility(View.VISIBLE);
                }
            } else {
                // A value that is neither uploaded nor "NotSaved" is a local capture. It is shown
                // for every field except issuePics.
                if (!pref.getString(fieldid + "path1", "NotSaved").matches("NotSaved") &&
                        !fieldid.matches("issuePics")) {
                    imv1_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                    photoView1.setVisibility(View.VISIBLE);
                    if (btnFlag == Global.Draftpopulatorpage) {
                        if (!filledDraftfields.contains(fieldid))
                            photoView2.setVisibility(View.VISIBLE);
                    } else {
                        photoView2.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (pref.getString(fieldid + "path2", "NotSaved").contains("https://")) {
                imv2_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                photoView2.setVisibility(View.VISIBLE);
                if (btnFlag == Global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid))
                        photoView3.setVisibility(View.VISIBLE);
                } else {
                    photoView3.setVisibility(View.VISIBLE);
                }
            } else {
                if (!pref.getString(fieldid + "path2", "NotSaved").matches("NotSaved") &&
                        !fieldid.matches("issuePics")) {
                    imv2_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                    photoView2.setVisibility(View.VISIBLE);
                    if (btnFlag == Global.Draftpopulatorpage) {
                        if (!filledDraftfields.contains(fieldid))
                            photoView3.setVisibility(View.VISIBLE);
                    } else {
                        photoView3.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Slot 3 is the last slot, so there is no following view to reveal.
            if (pref.getString(fieldid + "path3", "NotSaved").contains("https://")) {
                imv3_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                photoView3.setVisibility(View.VISIBLE);
            } else {
                if (!pref.getString(fieldid + "path3", "NotSaved").matches("NotSaved") &&
                        !fieldid.matches("issuePics")) {
                    imv3_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                    photoView3.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception i) {
            i.printStackTrace();
        }

        textraiseissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    // Raising an issue is blocked for siteadmin and viewer accounts and for filled
                    // draft fields.
                    if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                        return;
                    }
                    // With no location code, a location must be chosen first. The report statics
                    // are set with a null location code before SelectLocation opens.
                    if (location == null || location.isEmpty() || location.length() <= 0) {
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid = typeid;
                        Global.reportfieldid = fieldid;
                        Global.reportslotid = slotIdforprefs;
                        Global.reportloccode = null;
                        Intent intent = new Intent(context,
                                SelectLocation.class);
                        intent.putExtra("navigate", "front");
                        intent.putExtra("displayLocDetails", "false");
                        context.startActivity(intent);
                    } else {
                        ArrayList<HashMap<String, String>> locationresult = Global.trakdDB
                                .getLocationbyCode(location, global.getSiteId());

                        final Intent it = new Intent(context, NewIssue.class);
                        // putExtra overwrites per key, so if several rows match, the last row's
                        // id, name and code win. With no match, NewIssue starts without location
                        // extras.
                        for (final HashMap<String, String> locrow : locationresult) {
                            it.putExtra("locId", locrow.get("locid"));
                            it.putExtra("locName", locrow.get("locname"));
                            it.putExtra("locCode", locrow.get("loccode"));
                        }
                        // The report statics are set before the activity starts, so they already
                        // hold this field's type, slot, field id and location when NewIssue opens.
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid = typeid;
                        Global.reportslotid = slotIdforprefs;
                        Global.reportfieldid = fieldid;
                        Global.reportloccode = location;
                        context.startActivity(it);
                    }
                } catch (Exception r) {
                    r.printStackTrace();
                }
            }
        });

        return parentVLayout;
    }
}
