/*
 * Builds the Android form rows for a draft from a JSON array of field definitions.
 * populateCustomFields walks the array on the UI thread, wraps runs of fields that share a groupId
 * in collapsible group views, and hands each definition to an Add* builder chosen by its "type". A
 * builder inflates the row, wires its info, attach and raise-issue buttons, and keeps the answer
 * in a SharedPreferences file named type id + location code + slotIdforprefs + draft id.
 * populateCustomFields must run first, because it sets slotIdforprefs and filledDraftfields, which
 * the builders and their listeners read. Global.fromSelect "true" makes builders clear saved
 * answers, and "false" makes them restore.
 */
package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import java.util.ArrayList;
import java.util.HashMap;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.ViewGroup;
import com.TrakdCamera.CameraActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import java.io.File;
import androidx.core.content.FileProvider;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.content.DialogInterface;
import android.widget.DatePicker;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.velranex.trackd.Adapter.DropDownAdapter;
import com.velranex.trackd.DataModels.DropDown;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckedTextView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import java.util.Arrays;
import java.util.List;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.widget.RatingBar;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import java.util.LinkedHashSet;
import java.util.Random;
import android.app.Dialog;
import android.os.Environment;
import android.view.Window;

public class DraftsFieldPopulator {

    /**
     * Starts at 7861. A tap on an empty video slot overwrites it with the id of that slot's parent
     * layout, which is the same number passed as request code to the video capture intent.
     */
    public static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 7861;
    /**
     * Ids of groups the user has collapsed. It is static, so every instance shares it. The
     * constructor reloads it from the "ClosedGroups" login preference, and each group header tap
     * moves an id between this set and openGroupset and commits both.
     */
    public static Set<String> closedGroupset;
    /**
     * Ids of groups the user has expanded, kept in step with closedGroupset. A group in neither
     * set opens or closes by the "groupview" login preference when it is built.
     */
    public static Set<String> openGroupset;
    /**
     * Preference key of the photo or video slot tapped last, fieldid plus "path1", "path2" or
     * "path3". It is set before the camera, gallery or video capture activity starts, so it names
     * the slot that activity fills.
     */
    public static String imagepathview;
    /**
     * Position of the slot just tapped: "1" or "2", or "noview" for the third slot. In the
     * issue-type photo dialog it is also "noview" when the field's default value equals the tapped
     * slot's number, e.g. default "1" and slot one.
     */
    public static String nextFocusedImage;

    String usertype = "";
    Global global;

    Context context;
    /**
     * Set by each getIssueTypeId call to the "CustomSettings" preferences file.
     */
    SharedPreferences appPref;
    /**
     * Ids of fields whose answers are locked. populateCustomFields sets it before any row is
     * built. Builders disable inputs for these ids, and their click listeners return early for
     * them. A null set locks nothing, since every check tests for null first.
     */
    public Set<String> filledDraftfields;

    /**
     * The video slot handlers set this to "false" just before starting a capture intent.
     */
    public static String fromSelect = "true";

    /**
     * Id of the horizontal image strip of the photo or video group whose first slot was tapped
     * last. The strips get random ids when built, so this id picks out one strip among several on
     * the screen.
     */
    public static int imageGrandparentLayout;
    String loccode;
    LinearLayout parentlayout;
    /**
     * Prefs name segment, set from the loccode argument of populateCustomFields. It is the third
     * part of every answer prefs file name, and it is copied into Global.reportslotid whenever an
     * issue is raised from a field.
     */
    String slotIdforprefs;
    /**
     * Copies of the location code and slot of the checkbox field built most recently, read by
     * getCheckedItems to name the prefs file. Each AddCheckBox call overwrites both.
     */
    String slotIdprefsCheckbox;
    String locationcodeCheckbox;
    Set<String> locationsSet;
    String deptid;

    /**
     * Set when the user taps a scan field's scan button: the type id and field id that
     * addScannedRow needs for the prefs file name and the set key. locationForScannedprefs is set
     * when the scan row is built.
     */
    String typeidforScan;
    String scannedFieldId;
    String locationForScannedprefs;

    /**
     * Set by AddVideoGroup for the field "issuePics" only: its default value and, below, its three
     * slot layouts.
     */
    public String defaultvalueSHare_video;
    public String fieldidforshare_video;
    /**
     * First thumbnail of the video group built most recently; each AddVideoGroup call replaces it.
     */
    public ImageView imv1_video;
    /**
     * Image strip of the photo group built most recently. Each AddPhotoGroup call replaces it, and
     * the first slot's handler reads its id at tap time.
     */
    public LinearLayout ll_imLayoutHorizontal;
    /**
     * Image strip of the video group built most recently; AddVideoGroup's first slot handler reads
     * its id at tap time.
     */
    public LinearLayout ll_imLayoutHorizontal_V;
    public LinearLayout ll_photoView1share_v;
    public LinearLayout ll_photoView2share_v;
    public LinearLayout ll_photoView3share_v;

    public static String reportfieldid;

    /**
     * Copies the stored group sets into new HashSets, because the set returned by getStringSet
     * must not be changed in place. The static sets are replaced for every instance, so the newest
     * instance's load is what all of them share.
     */
    public DraftsFieldPopulator(Context context) {
        super();
        this.context = context;
        global = new Global(context);
        usertype = global.loginPref.getString("usertype", "");
        openGroupset = new HashSet<String>(global.loginPref.getStringSet("OpenGroups", new HashSet<String>()));
        closedGroupset = new HashSet<String>(global.loginPref.getStringSet("ClosedGroups", new HashSet<String>()));
    }

    /**
     * Fills llCustomFields with one row per field definition in value. slotIdforprefs and
     * filledDraftfields are stored before the work is posted to the UI thread, so they are in
     * place when rows and listeners read them. Width becomes the total in each row's "n/total"
     * label, DraftID ends every prefs name, and loccode becomes slotIdforprefs. A null or empty
     * value shows the "No Fields found to populate" error dialog instead of rows.
     */
    public void populateCustomFields(final JSONArray value, final LinearLayout llCustomFields, final Activity activity,
                                     final int Width, final String typeID, final String locationCode, final JSONArray fieldgroups, String loccode, String issueORchecklist, Set<String> filledDraftfields, String DraftID) {
        slotIdforprefs = loccode;
        this.filledDraftfields = filledDraftfields;
        // Inflating and adding views must happen on the UI thread, so the whole build runs inside
        // this Runnable, whichever thread called the method.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int length = value != null ? value.length() : 0;


                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Removes rows left by an earlier call, so calling again rebuilds the form instead
                // of appending to it.
                llCustomFields.removeAllViews();

                if (value != null && length > 0) {

                    // State carried through the loop. GroupStatus is the group name for a field
                    // that starts a group and "1" otherwise. isGrouped is "yes" when the next
                    // field belongs to another group. The Group* views hold the group layout being
                    // filled until its last field adds it to llCustomFields.
                    String GroupStatus = "1";
                    String isGrouped = "2";
                    RelativeLayout Grouphead = null;
                    LinearLayout Groupchild = null;
                    LinearLayout groupParentLayout = null;
                    ImageView GroupArrow = null;


                    // Each pass reads field i and peeks at fields i-1 and i+1 to find where groups
                    // start and end. A group is a run of adjacent fields with the same groupId, so
                    // groupIds A, none, A make two separate A groups.
                    for (int i = 0; i < length; i++) {
                        JSONObject object = new JSONObject();
                        object = value.optJSONObject(i);
                        String groupId = "";
                        String refImage = "";
                        String refDesc = "";
                        groupId = object.optString("groupId");
                        refImage = object.optString("refImage");
                        refDesc = object.optString("description");

                        // Group names and isGrouped are only worked out for types other than the
                        // issue type. String.matches treats its argument as a regular expression
                        // that must match the whole string, so ids without regex symbols compare
                        // as plain equality.
                        if (!typeID.matches(getIssueTypeId()) && groupId != null && groupId.length() > 0) {

                            // The name is looked up only for a field that starts a group: the
                            // first field, or one whose groupId differs from the previous field's.
                            // Later fields of the same group get "1", which the builders treat as
                            // no group name.
                            if (i > 0) {
                                JSONObject lgp = new JSONObject();
                                lgp = value.optJSONObject(i - 1);
                                if (!groupId.matches(lgp.optString("groupId"))) {
                                    GroupStatus = getGroupName(fieldgroups, groupId);
                                } else GroupStatus = "1";
                            } else GroupStatus = getGroupName(fieldgroups, groupId);


                            // isGrouped becomes "yes" when a next field exists, its JSON text
                            // contains "groupId", and its groupId differs. The contains test runs
                            // on the whole serialized object, so a key present with an empty value
                            // still counts.
                            if ((i + 1) < length) {
                                JSONObject ngp = new JSONObject();
                                ngp = value.optJSONObject(i + 1);
                                if (ngp.toString().contains("groupId")) {
                                    if (!groupId.matches(ngp.optString("groupId"))) {
                                        isGrouped = "yes";
                                    } else isGrouped = "2";
                                } else isGrouped = "2";


                            } else isGrouped = "2";
                        } else {
                            GroupStatus = "1";
                            isGrouped = "2";
                        }
                        // marks the last field of a group, after which the group layout is closed
                        String LL_grpEndDiv = "";
                        // The marker is set when this field has a groupId and the next field's
                        // groupId differs, the next field has no groupId key, or there is no next
                        // field. Example with groupIds A, A, B, none: fields 1 and 2 get the
                        // marker, which closes groups A and B.
                        if ((i + 1) < length) {
                            JSONObject ngp = new JSONObject();
                            ngp = value.optJSONObject(i + 1);


                            if (ngp.toString().contains("groupId")) {
                                if (groupId != null && !groupId.isEmpty()) {
                                    if (!groupId.matches(ngp.optString("groupId"))) {
                                        LL_grpEndDiv = "x_grpEndDiv";
                                    }

                                } else if (groupId == null || groupId.isEmpty()) {
                                } else LL_grpEndDiv = "x_grpEndDiv";
                            } else if (groupId == null || groupId.isEmpty()) {
                            } else LL_grpEndDiv = "x_grpEndDiv";


                        } else if (groupId == null || groupId.isEmpty()) {
                        } else LL_grpEndDiv = "x_grpEndDiv";


                        String fieldid = "";
                        fieldid = object.optString("_id");

                        // optBoolean gives false when "required" is missing. The flag is kept as
                        // text and turned back into a boolean with Boolean.parseBoolean for each
                        // builder.
                        String required = "false";
                        if (object.optBoolean("required")) required = "true";

                        {//group starts


                            // The first field opens a group whenever it has a groupId. A later
                            // field opens one whenever its groupId differs from the previous
                            // field's.
                            if (i == 0) {

                                // A new group layout is inflated here, but it is added to
                                // llCustomFields only when its last field is reached, after all
                                // its rows have gone into Groupchild. The header is tagged with
                                // the groupId so the click handler knows which id to store.
                                if (groupId != null && !groupId.isEmpty()) {
                                    groupParentLayout = (LinearLayout) inflater.inflate(R.layout.checklistgoupview, null);
                                    Groupchild = (LinearLayout) groupParentLayout.findViewById(R.id.groupchild);

                                    Grouphead = (RelativeLayout) groupParentLayout.findViewById(R.id.grouphead);
                                    GroupArrow = (ImageView) groupParentLayout.findViewById(R.id.grouparrow);
                                    Grouphead.setTag(groupId);
                                    TextView grpName = (TextView) groupParentLayout.findViewById(R.id.groupname);
                                    grpName.setText(GroupStatus);

                                    grpName.setTypeface(global.typeface);
                                }
                            } else {
                                if (groupId != null && !groupId.isEmpty()) {
                                    JSONObject lgp = new JSONObject();
                                    lgp = value.optJSONObject(i - 1);
                                    if (!groupId.matches(lgp.optString("groupId"))) {

                                        // Same setup as for the first field. The previous group's
                                        // views are dropped here, because that group was already
                                        // added to llCustomFields when its last field was handled.
                                        groupParentLayout = (LinearLayout) inflater.inflate(R.layout.checklistgoupview, null);
                                        Groupchild = (LinearLayout) groupParentLayout.findViewById(R.id.groupchild);
                                        Grouphead = (RelativeLayout) groupParentLayout.findViewById(R.id.grouphead);
                                        Grouphead.setTag(groupId);
                                        GroupArrow = (ImageView) groupParentLayout.findViewById(R.id.grouparrow);
                                        TextView grpName = (TextView) groupParentLayout.findViewById(R.id.groupname);
                                        grpName.setText(GroupStatus);

                                        grpName.setTypeface(global.typeface);


                                    }
                                }

                            }


                        }    //group ends


                        // Dispatches on the field's "type". Text fields with the ids "issueName"
                        // or "issueDesc" get no row in this populator.
                        if (object.optString("type").matches("text")) {
                            if (!object.optString("_id").matches("issueName")) {

                                if (!object.optString("_id").matches("issueDesc")) {
                                    // Position i, the label, the first default value and Width
                                    // (the total shown as "n/total") go first. "showinfo" is the
                                    // info code passed on to global.checkInfoVisibility, and
                                    // DraftID ends the prefs file name.
                                    RelativeLayout rl_TextEdit = AddTextField(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                    // A null row is skipped. Rows of grouped fields go into the
                                    // current group's child layout, the others straight into
                                    // llCustomFields.
                                    if (rl_TextEdit != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_TextEdit);
                                        else llCustomFields.addView(rl_TextEdit);
                                    }
                                }
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("longText")) {
                            if (!object.optString("_id").matches("issueName")) {

                                if (!object.optString("_id").matches("issueDesc")) {
                                    // Long text follows the same rules as plain text and leaves
                                    // out the same two ids.
                                    RelativeLayout rl_TextEdit = AddLongTextField(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                    if (rl_TextEdit != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_TextEdit);
                                        else llCustomFields.addView(rl_TextEdit);
                                    }
                                }
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("number")) {


                            // AddNumberField takes the field object before DraftID, the reverse of
                            // the order used by the text builders.
                            RelativeLayout rl_NumberEdit = AddNumberField(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, object, DraftID);

                            if (rl_NumberEdit != null) {
                                if (groupId != null && !groupId.isEmpty()) Groupchild.addView(rl_NumberEdit);
                                else llCustomFields.addView(rl_NumberEdit);
                            }

                        } else if (object.optString("type").matches("date")) {

                            // Date and date-time fields with the id "dueDate" get no row. The date
                            // row is added without a null check, since AddDate always returns its
                            // inflated layout.
                            if (!object.optString("_id").matches("dueDate")) {
                                RelativeLayout rl_dateEdit = AddDate(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_dateEdit);
                                else llCustomFields.addView(rl_dateEdit);
                            }
                        }/*end of else if*/ else if (object.optString("type").matches("datetime")) {


                            if (!object.optString("_id").matches("dueDate")) {
                                // AddDateTime returns null when anything throws while building, so
                                // its row is checked before it is added.
                                RelativeLayout rl_dateTime = AddDateTime(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                if (rl_dateTime != null) {
                                    if (groupId != null && !groupId.isEmpty())
                                        Groupchild.addView(rl_dateTime);
                                    else llCustomFields.addView(rl_dateTime);
                                }
                            }


                        }/*end of else if*/ else if (object.optString("type").matches("radio")) {

                            // Radio, select and checkbox fields are built only when "values" has
                            // at least one entry and the first entry is non-empty text; otherwise
                            // the field gets no row at all.
                            if (object.optJSONArray("values") != null && object.optJSONArray("values").length() > 0) {//empty check
                                if (object.optJSONArray("values").optString(0) != null && object.optJSONArray("values").optString(0).length() > 0) {
                                    RelativeLayout rl_radio = AddRadioGroup(i, object.optString("label"), getDefaultValue(object), object.optJSONArray("values"), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);
                                    if (rl_radio != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_radio);
                                        else llCustomFields.addView(rl_radio);
                                    }
                                }
                            }

                        } else if (object.optString("type").matches("picture")) {

                            // The photo builder gets issueORchecklist in its groupId parameter and
                            // DraftID in slotId. Passing Global.Draftpopulatorpage as pageNo means
                            // a saved image reveals the next empty slot only when the field is not
                            // locked.
                            RelativeLayout rl_photo = AddPhotoGroup(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, issueORchecklist, DraftID, Global.Draftpopulatorpage, object);
                            if (rl_photo != null) {
                                if (groupId != null && !groupId.isEmpty()) Groupchild.addView(rl_photo);
                                else llCustomFields.addView(rl_photo);
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("select")) {

                            if (object.optJSONArray("values") != null && object.optJSONArray("values").length() > 0) {//empty check
                                if (object.optJSONArray("values").optString(0) != null && object.optJSONArray("values").optString(0).length() > 0) {


                                    // The dropdown builder receives the whole values array; the
                                    // option picked later is stored as plain text under the field
                                    // id.
                                    RelativeLayout rl_dropdown = AddDropDown(i, object.optString("label"), getDefaultValue(object), object.optJSONArray("values"), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);
                                    if (rl_dropdown != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_dropdown);
                                        else llCustomFields.addView(rl_dropdown);
                                    }

                                }
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("signature")) {

                            // The signature builder takes no default value. Its saved image path
                            // is kept under fieldid + "path1" in the same prefs file scheme.
                            RelativeLayout rl_signaturepad = AddSignature(i, object.optString("label"), activity, Width, fieldid, typeID, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, locationCode, issueORchecklist, DraftID);
                            if (rl_signaturepad != null) {
                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_signaturepad);
                                else llCustomFields.addView(rl_signaturepad);
                            }

                        }
                        else if (object.optString("type").matches("checkbox")) {

                            if (object.optJSONArray("values") != null && object.optJSONArray("values").length() > 0) {//empty check
                                if (object.optJSONArray("values").optString(0) != null && object.optJSONArray("values").optString(0).length() > 0) {
                                    // Unlike the other builders, the checkbox builder gets the raw
                                    // "defaultValue" array rather than getDefaultValue's first
                                    // entry. It also gets "showinfo" in its groupName parameter,
                                    // which it forwards to checkInfoVisibility.
                                    RelativeLayout rl_checkbox = AddCheckBox(i, object.optString("label"), object.optJSONArray("defaultValue"), object.optJSONArray("values"), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);
                                    if (rl_checkbox != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_checkbox);
                                        else llCustomFields.addView(rl_checkbox);
                                    }
                                }
                            }

                        } else if (object.optString("type").matches("rating")) {

                            // Rating answers are stored under the field id as float text, such as
                            // "3.5".
                            RelativeLayout rl_StarRating = AddStarRating(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                            if (rl_StarRating != null) {
                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_StarRating);
                                else llCustomFields.addView(rl_StarRating);
                            }

                        } else if (object.optString("type").matches("scanCode")) {
                            // AddScanedDetails receives the default value in its slotId parameter
                            // and DraftID in slotid. true keeps the tap-to-scan button visible.
                            RelativeLayout rl_scanedDetails = AddScanedDetails(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, true, DraftID, object);

                            if (rl_scanedDetails != null) {
                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_scanedDetails);
                                else llCustomFields.addView(rl_scanedDetails);
                            }

                        }

                        // Video and meter reading use separate if statements rather than else-if.
                        // The type strings all differ, so at most one builder still runs for each
                        // field.
                        if (object.optString("type").matches("video")) {
                            // Global.Draftpopulatorpage is passed both as itemcount and as
                            // btnFlag. btnFlag decides whether a saved video reveals the next
                            // slot.
                            RelativeLayout rl_video = AddVideoGroup(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, Global.Draftpopulatorpage, object, Global.Draftpopulatorpage, object);
                            if (rl_video != null) {
                                if (groupId != null && !groupId.isEmpty()) Groupchild.addView(rl_video);
                                else llCustomFields.addView(rl_video);
                            }
                        }


                        //AddMeterReading dynamic field starts
                        if (object.optString("type").matches("meterReading")) {
                            // The "additional_fields" array supplies the reading's unit, which
                            // AddMeterReading takes from its first entry.
                            RelativeLayout relMeterReading = AddMeterReading(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, object.optJSONArray("additional_fields"), DraftID, object);
                            if (relMeterReading != null) {
                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(relMeterReading);
                                else llCustomFields.addView(relMeterReading);
                            }


                        }
                        //AddMeterReading dynamic field ends
                        {
                            //Groupend
                            if (LL_grpEndDiv.matches("x_grpEndDiv")) {


                                // A group the user never toggled opens or closes by the
                                // "groupview" login preference, which defaults to "expand".
                                // Otherwise its membership in openGroupset or closedGroupset
                                // decides. The arrow follows the state: up for open, down for
                                // closed.
                                if (!DraftsFieldPopulator.closedGroupset.contains(groupId) && !DraftsFieldPopulator.openGroupset.contains(groupId)) {
                                    if (global.loginPref.getString("groupview", "expand").equals("expand")) {
                                        Groupchild.setVisibility(View.VISIBLE);
                                        GroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkup));
                                    } else {
                                        Groupchild.setVisibility(View.GONE);
                                        GroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkdown));
                                    }
                                } else {
                                    if (DraftsFieldPopulator.openGroupset.contains(groupId)) {
                                        Groupchild.setVisibility(View.VISIBLE);
                                        GroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkup));
                                    } else {
                                        Groupchild.setVisibility(View.GONE);
                                        GroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkdown));
                                    }
                                }
                                // One listener is registered per group header, when the group's
                                // last field closes it.
                                Grouphead.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The child layout and the arrow are found through the
                                        // tapped header's parent at click time, because the
                                        // Groupchild and GroupArrow variables are reassigned for
                                        // every later group.
                                        LinearLayout tempgroupParentLayout = (LinearLayout) view.getParent();

                                        LinearLayout tempGroupchild = (LinearLayout) tempgroupParentLayout.findViewById(R.id.groupchild);

                                        ImageView tempGroupArrow = (ImageView) tempgroupParentLayout.findViewById(R.id.grouparrow);

                                        // Collapsing moves the header's tag, the groupId, from the
                                        // open set to the closed set; expanding does the reverse.
                                        // Both sets are committed right away, so the next build or
                                        // a new instance sees the choice.
                                        if (tempGroupchild.getVisibility() == View.VISIBLE) {
                                            tempGroupchild.setVisibility(View.GONE);
                                            tempGroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkdown));

                                            DraftsFieldPopulator.openGroupset.remove("" + view.getTag());
                                            DraftsFieldPopulator.closedGroupset.add("" + view.getTag());


                                            global.loginPref.edit().putStringSet("OpenGroups", DraftsFieldPopulator.openGroupset).commit();

                                            global.loginPref.edit().putStringSet("ClosedGroups", DraftsFieldPopulator.closedGroupset).commit();
                                        } else {
                                            tempGroupchild.setVisibility(View.VISIBLE);
                                            tempGroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkup));

                                            DraftsFieldPopulator.openGroupset.add("" + view.getTag());
                                            DraftsFieldPopulator.closedGroupset.remove("" + view.getTag());

                                            global.loginPref.edit().putStringSet("OpenGroups", DraftsFieldPopulator.openGroupset).commit();
                                            global.loginPref.edit().putStringSet("ClosedGroups", DraftsFieldPopulator.closedGroupset).commit();

                                        }
                                    }
                                });

                                // The group is added only now, after its last field. It therefore
                                // sits in llCustomFields where its run of fields appears in the
                                // array, between the ungrouped rows before and after it.
                                llCustomFields.addView(groupParentLayout);


                            }
                        }

                    }    //for loop ends

                } else global.errorDialog("No Fields found to populate", activity);


            }
        });

    }

    /**
     * Returns the "groupName" of the first entry in grouplist whose "_id" matches grpId. It
     * returns "1" when the list is null or empty, grpId is null, or nothing matches, and callers
     * treat "1" as having no group name. matches is a whole-string regex test.
     */
    public String getGroupName(JSONArray grouplist, String grpId) {
        String grpName = "1";
        JSONObject group = new JSONObject();

        if (grouplist != null && grouplist.length() > 0) {

            if (grpId != null) {
                for (int i = 0; i < grouplist.length(); i++) {
                    group = new JSONObject();
                    group = grouplist.optJSONObject(i);
                    // optJSONObject yields null for an entry that is not an object, and such
                    // entries are skipped.
                    if (group != null)

                    {
                        if (group.optString("_id").matches(grpId)) {
                            grpName = group.optString("groupName");
                            break;
                        }
                    }
                }

            }
        }

        return grpName;
    }

    /**
     * Reads "issueSettings" from the "CustomSettings" preferences, parses it as a JSON array and
     * returns the "_id" of its first object. It returns "notFound" when the setting is missing
     * (default "no") or when parsing or the lookup throws. Builders compare a type id with this to
     * hide numbering for the issue type. Each call reads the preferences again.
     */
    public String getIssueTypeId() {
        String id = "notFound";
        appPref = savepref("CustomSettings");

        String issueType = appPref.getString("issueSettings", "no");

        try {
            if (!issueType.matches("no")) {

                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(issueType);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    id = jsonObject.getString("_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                    id = "notFound";
                }


            } else id = "notFound";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the text of the first entry of the field's "defaultValue" array, or "nil" when the
     * array is missing or empty, or when that text is empty. ["3"] gives "3" and [] gives "nil". A
     * JSON null entry comes back as the text "null", which is why callers also test for "null".
     */
    public String getDefaultValue(JSONObject object) {
        String value = "nil";
        String dummy = "";
        JSONArray jsonArray = object.optJSONArray("defaultValue");

        if (jsonArray != null && jsonArray.length() > 0) {
            // opt(0) is not Java null for a non-empty array, and toString turns a number entry
            // such as 5 into "5", so numeric defaults come back as text.
            dummy = jsonArray.opt(0).toString();
            if (dummy.length() > 0) {
                value = dummy;
            }
        }

        return value;
    }

    /**
     * Opens the app-private preferences file with the given name; mode 0 is Context.MODE_PRIVATE.
     * Builders pass the type id, location code, slotIdforprefs and draft id joined together, so
     * answers live in one file per type, location, slot and draft: "T1", "L9", "S2" and "D4" give
     * the file "T1L9S2D4".
     */
    public SharedPreferences savepref(String tablename) {
        SharedPreferences pref = context.getSharedPreferences(tablename, 0);
        return pref;
    }


	/*******
	 * AddTextField - This method is for to add normal text field
	 * 
	 * @param index:
	 *            fields position index
	 * @param label:
	 *            fields label
	 * @param nr:
	 *            default value
	 * @param fcount
	 *            : total count of fields displayed, for field number
	 *            representation
	 * @param fieldid
	 *            : fields unique id
	 * @param issueId
	 *            : unique issue id
	 * @param refid
	 *            : reference value passed on to the info visibility check
	 * @param activity
	 *            : calling activity
	 * @param sublocationcode
	 *            : location code
	 * @param isRequired
	 *            : whether the field is mandatory
	 * @param groupName
	 *            : name of group
	 * @param reftitle
	 *            : reference image shown in the info dialog
	 * @param refDescription
	 *            : reference description shown in the info dialog
	 * @param filledchecklistfieldids
	 *            : not used here
	 * @param its_drafts_id
	 *            : draft id
	 * @param rulesData
	 *            : field rules
	 * @return the inflated field layout
	 */
	public RelativeLayout AddTextField(int index, final String label, String nr, int fcount,
			final String fieldid, final String issueId, String refid,
			final Activity activity,
			final String sublocationcode, boolean isRequired, String groupName,
			final String reftitle, final String refDescription,
			String filledchecklistfieldids,final String its_drafts_id, JSONObject rulesData) {

		// inflate text layout
		RelativeLayout layout = null;

		// Inflated with a null parent, so the root element's layout attributes are not applied;
		// the row takes default parameters from the container it is later added to.
		layout = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_trakd_text, null);

		// The row's view id is its position in the field array.
		layout.setId(index);

		// assign data to layout items

		// get prefs
		final SharedPreferences pref = savepref(issueId+sublocationcode+slotIdforprefs+its_drafts_id);

		// find different views withing layout
		TextView tvLabel = (TextView) layout.findViewById(R.id.fieldLabel);
		TextView tvLabelNo = (TextView) layout.findViewById(R.id.fieldNo);

		tvLabel.setTypeface(global.typefacebold);
		tvLabelNo.setTypeface(global.typefacebold);

		TextView tvraiseissuetxt = (TextView) layout
				.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimg = (TextView) layout.findViewById(R.id.tvaddimg);

		RelativeLayout rllayoutraiseissue = (RelativeLayout) layout
				.findViewById(R.id.textraiseissue);

		// The "Raise an issue" caption is a format string, filled with the localized word for
		// Issue from Global.globalization.
		tvraiseissuetxt.setText(String.format(context.getResources().getString(
				R.string.RaiseanIssue), Global.globalization("Issue")));
		tvraiseissuetxt.setTypeface(global.typefacenormal);
		tvaddimg.setTypeface(global.typefacenormal);
		// set labels

		View view = layout.findViewById(R.id.viewLine);

		// For the issue type the separator line and the "n/total" number are hidden.
		// getIssueTypeId returns "notFound" when no issue type is configured, which normal type
		// ids do not match.
		if (issueId.matches(getIssueTypeId())) {

			view.setVisibility(View.GONE);
			tvLabelNo.setVisibility(View.GONE);

		} else {
			tvLabelNo.setVisibility(View.VISIBLE);
		}

		// optString returns "" for a missing key, so only the literal text "true" picks the
		// caption that marks the attachment as mandatory.
		if ((rulesData != null)
				&& (rulesData.optString("attImageReq") != null)
				&& (rulesData.optString("attImageReq").equals("true"))) {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecommentman));

		} else {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecomment));

		}

		// Required fields get their label from global.setRequiredText, which receives both the
		// label text and the TextView to fill.
		if (isRequired) {

			global.setRequiredText(label, tvLabel);

		} else {

			tvLabel.setText(label);

		}
		// The number shown is 1-based: index 0 of 12 fields reads "1/12".
		int oi = index + 1;
		tvLabelNo.setText(oi + "/" + fcount);

		// find text field
		final EditText etField = (EditText) layout
				.findViewById(R.id.fieldValue);

		etField.setTextColor(Color.parseColor("#4a4a4a"));

		// find attach image button, info button
		final RelativeLayout attachbtn = (RelativeLayout) layout
				.findViewById(R.id.attachlayout);

		final RelativeLayout infobtn = (RelativeLayout) layout
				.findViewById(R.id.infolayout);

		// let the global helper decide which of the info, attach and raise
		// issue buttons are shown
		
		TextView tvgroupname = (TextView) layout.findViewById(R.id.tvgroupname);

		tvgroupname.setTypeface(global.typeface);
		

		// checkInfoVisibility gets refid ("showinfo" from populateCustomFields) and the type id
		// and sets up the attach, info, group name and raise-issue views. The info button's
		// visibility is set again below from the reference data, and that later setting wins.
		global.checkInfoVisibility(attachbtn, refid, issueId, infobtn, tvgroupname, rllayoutraiseissue);

		// Raising an issue does nothing for "siteadmin" and "viewer" users or a locked field.
		// Otherwise the Global report fields record the type, slot, field and location the issue
		// comes from, and then NewIssue or SelectLocation starts.
		rllayoutraiseissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {

					if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

						return;

					}

					if (Global.loginPref.getString("usertype","").equals("viewer")) {

						return;

					}

					if ((filledDraftfields != null)
							&& (filledDraftfields.contains(fieldid))) {
						return;
					}

					

					// With a location code, the rows for that code and the current site are put on
					// the NewIssue intent. The loop overwrites the extras, so with several rows
					// the last row's values are sent. With no code the user picks a location
					// first, and Global.reportloccode is set to null.
					if ((sublocationcode != null)
							&& (!sublocationcode.isEmpty())
							&& (sublocationcode.length() > 0)) {
						ArrayList<HashMap<String, String>> listdata = Global.trakdDB
								.getLocationbyCode(sublocationcode,
										global.getSiteId());

						Intent in = new Intent(context, NewIssue.class);

						for (HashMap<String, String> mapValues : listdata) {

							in.putExtra("locId", mapValues.get("locid"));
							in.putExtra("locName", mapValues.get("locname"));
							in.putExtra("locCode", mapValues.get("loccode"));

						}

						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportslotid = slotIdforprefs;
						Global.reportfieldid = fieldid;
						Global.reportloccode = sublocationcode;
						context.startActivity(in);

					} else {

						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportfieldid = fieldid;
						Global.reportslotid = slotIdforprefs;
						Global.reportloccode = null;
						Intent in = new Intent(context, SelectLocation.class);
						in.putExtra("navigate", "front");
						in.putExtra("displayLocDetails", "false");
						context.startActivity(in);

					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// The info button shows when either the reference image text or the reference description
		// is non-empty, and hides otherwise.
		try {
			if ((reftitle != null)
					&& (reftitle.length() > 0)) {

				infobtn.setVisibility(View.VISIBLE);

			}

			else if ((refDescription != null)
					&& (refDescription.length() > 0)) {

				infobtn.setVisibility(View.VISIBLE);

			}

			else {

				infobtn.setVisibility(View.GONE);

			}

			if ((groupName != null) && (!groupName.matches("1"))) {

				tvgroupname.setVisibility(View.GONE);
				tvgroupname.setText(groupName);

			}

			else {

				tvgroupname.setVisibility(View.GONE);
			}
		}

		catch (Exception e) {

			e.printStackTrace();

		}
		

		infobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				global.loadInfoDialog(reftitle, refDescription, activity);

			}
		});

		// The 1-based position as text, passed to the attach screen as the field's number.
		final String fcount_next = "" + oi;


		attachbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Opens the draft attach screen with the field id, position, default value, type
				// id, label, total, field type "text", location code and draft id. This listener
				// has no role check of its own; the clickable flags set below block it instead.
				global.NavigateToAttachActityDraft1(activity, fieldid,
						fcount_next, nr, issueId, label, fcount, "text",
						sublocationcode,its_drafts_id);


			}
		});
		
		// View.setOnClickListener makes a view clickable again, so these setClickable(false) calls
		// must come after the listeners are registered, or they would be undone.
		if(!Global.isFieldUserInChecklistDept){
			
			etField.setEnabled(false);
			attachbtn.setClickable(false);
		}

		// A locked field also blocks the raise-issue button, although that listener performs its
		// own lock check as well.
		if ((filledDraftfields != null)
				&& (filledDraftfields.contains(fieldid))) {
			etField.setEnabled(false);
			attachbtn.setClickable(false);
			rllayoutraiseissue.setClickable(false);
		}

		if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

			etField.setEnabled(false);
			attachbtn.setClickable(false);

		}
		if (Global.loginPref.getString("usertype","").equals("viewer")) {

			etField.setEnabled(false);
			attachbtn.setClickable(false);

		}

		// assign text watcher to fields to modify shared preference upon change
		// in text value
		etField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() != 0) {

					pref.edit().putString(fieldid, s.toString()).commit();

				} else {

					pref.edit().putString(fieldid, "noValue").commit();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// restore the saved text unless this is the issue name field
		try {
			// Restores saved text unless it is "noValue". This builder has no Global.fromSelect
			// branch, so saved text comes back in either mode, and the default value is never
			// written into the box.
			if ((!pref.getString(fieldid, "noValue").matches("noValue"))
					&& (!fieldid.matches("issueName"))) {

				etField.setText(pref.getString(fieldid, "noValue"));

			} else if ((nr != null) && (nr.length() > 0)
					&& (!nr.matches("nil") && (!nr.equals("null")))) {

				// the default value is not put into the field

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Puts the cursor after the restored text; with nothing restored the position is 0.
		etField.setSelection(etField.getText().length());

		return layout;
	}

	/*******
	 * AddLongTextField - Adds a Long Text View with respective attributes
	 * 
	 * @param index
	 *            : index of field
	 * @param label
	 *            : name of field
	 * @param nr
	 *            : default value
	 * @param fcount
	 *            : total number of fields
	 * @param fieldid
	 *            : fields unique id
	 * @param issueId
	 *            : unique issue id
	 * @param refid
	 *            : reference value passed on to the info visibility check
	 * @param activity
	 *            : calling activity
	 * @param sublocationcode
	 *            : location code
	 * @param isRequired
	 *            : whether the field is mandatory
	 * @param groupName
	 *            : name of group
	 * @param reftitle
	 *            : reference image shown in the info dialog
	 * @param refDescription
	 *            : reference description shown in the info dialog
	 * @param filledchecklistfieldids
	 *            : not used here
	 * @param its_drafts_id
	 *            : draft id
	 * @param rulesData
	 *            : field rules
	 * @return the inflated field layout
	 */
	public RelativeLayout AddLongTextField(int index, final String label,
			String nr, int fcount, final String fieldid, final String issueId,
			String refid, final Activity activity,
			final String sublocationcode, boolean isRequired, String groupName, final String reftitle, 
			final String refDescription, String filledchecklistfieldids,final String its_drafts_id, JSONObject rulesData) {

		// inflate long text layout
		RelativeLayout layout = null;

		// Same structure as AddTextField, but inflating the multi-line layout. The answer is kept
		// under the field id in the same prefs file scheme.
		layout = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_trakd_longtext, null);

		layout.setId(index);

		// pref is used inside the watcher below; Java allows that because the variable is never
		// reassigned.
		SharedPreferences pref = savepref(issueId+sublocationcode+slotIdforprefs+its_drafts_id);

		// find different views withing a check list text field layout
		TextView tvLabel = (TextView) layout.findViewById(R.id.fieldLabel);
		TextView tvLabelNo = (TextView) layout.findViewById(R.id.fieldNo);

		tvLabel.setTypeface(global.typefacebold);
		tvLabelNo.setTypeface(global.typefacebold);

		TextView tvraiseissuetxt = (TextView) layout
				.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimg = (TextView) layout.findViewById(R.id.tvaddimg);

		RelativeLayout rllayoutraiseissue = (RelativeLayout) layout
				.findViewById(R.id.textraiseissue);

		tvraiseissuetxt.setText(String.format(context.getResources().getString(
				R.string.RaiseanIssue), Global.globalization("Issue")));
		tvraiseissuetxt.setTypeface(global.typefacenormal);
		tvaddimg.setTypeface(global.typefacenormal);

		// set labels

		View view = layout.findViewById(R.id.viewLine);

		if (issueId.matches(getIssueTypeId())) {

			view.setVisibility(View.GONE);
			tvLabelNo.setVisibility(View.GONE);

		} else {

			tvLabelNo.setVisibility(View.VISIBLE);

		}

		if (isRequired) {

			global.setRequiredText(label, tvLabel);

		} else {

			tvLabel.setText(label);

		}

		if ((rulesData != null)
				&& (rulesData.optString("attImageReq") != null)
				&& (rulesData.optString("attImageReq").equals("true"))) {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecommentman));

		} else {

			tvaddimg.setText(context.getResources().getString(
					R.string.imagecomment));

		}

		// Same 1-based numbering as the text field: index 4 of 9 fields reads "5/9".
		int oi = index + 1;
		tvLabelNo.setText(oi + "/" + fcount);

		// find text field
		final EditText etField = (EditText) layout
				.findViewById(R.id.fieldValue);

		etField.setTextColor(Color.parseColor("#4a4a4a"));

		// find attach image button, info button
		final RelativeLayout attachbtn = (RelativeLayout) layout
				.findViewById(R.id.attachlayout);

		final RelativeLayout infobtn = (RelativeLayout) layout
				.findViewById(R.id.infolayout);

		// let the global helper decide which of the info, attach and raise
		// issue buttons are shown
		
		TextView tvgroupname = (TextView) layout.findViewById(R.id.tvgroupname);

		tvgroupname.setTypeface(global.typeface);

		// Whatever checkInfoVisibility sets for the info button is replaced by the reference check
		// that follows.
		global.checkInfoVisibility(attachbtn, refid, issueId, infobtn, tvgroupname, rllayoutraiseissue);

		try {
			if ((reftitle != null)
					&& (reftitle.length() > 0)) {

				
					infobtn.setVisibility(View.VISIBLE);
				
				
			}

			else if ((refDescription != null)
					&& (refDescription.length() > 0)) {
				
					infobtn.setVisibility(View.VISIBLE);

			}

			else {

				infobtn.setVisibility(View.GONE);

			}

			if ((groupName != null) && (!groupName.matches("1"))) {

				tvgroupname.setVisibility(View.GONE);
				tvgroupname.setText(groupName);

			}

			else {

				tvgroupname.setVisibility(View.GONE);
			}
		}

		catch (Exception e) {

			e.printStackTrace();

		}




		// Same raise-issue flow as the text field: "siteadmin", "viewer" and locked fields return;
		// with a location code NewIssue opens for it, otherwise SelectLocation opens first.
		rllayoutraiseissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {

					if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

						return;

					}

					if (Global.loginPref.getString("usertype","").equals("viewer")) {

						return;

					}

					if ((filledDraftfields != null)
							&& (filledDraftfields.contains(fieldid))) {
						return;
					}

					if ((sublocationcode != null)
							&& (!sublocationcode.isEmpty())
							&& (sublocationcode.length() > 0)) {
						ArrayList<HashMap<String, String>> listdata = Global.trakdDB
								.getLocationbyCode(sublocationcode,
										global.getSiteId());

						Intent in = new Intent(context, NewIssue.class);

						for (HashMap<String, String> mapValues : listdata) {

							in.putExtra("locId", mapValues.get("locid"));
							in.putExtra("locName", mapValues.get("locname"));
							in.putExtra("locCode", mapValues.get("loccode"));
						}

						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportslotid = slotIdforprefs;
						Global.reportfieldid = fieldid;
						Global.reportloccode = sublocationcode;
						context.startActivity(in);

					} else {

						Global.RaiseIssueFromAttachment = true;
						Global.reporttypeissueid = issueId;
						Global.reportfieldid = fieldid;
						Global.reportslotid = slotIdforprefs;
						Global.reportloccode = null;
						Intent in = new Intent(context, SelectLocation.class);
						in.putExtra("navigate", "front");
						in.putExtra("displayLocDetails", "false");
						context.startActivity(in);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});



		infobtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				global.loadInfoDialog(reftitle, refDescription, activity);
			}

		});
		final String fcount_next = "" + oi;

		// Unlike the text field, this attach listener checks the user type itself, so "siteadmin"
		// and "viewer" clicks return even though the button stays clickable for them.
		attachbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

					return;

				}

				if (Global.loginPref.getString("usertype","").equals("viewer")) {

					return;

				}

				else {

					// The attach screen is told the field type "longText".
					global.NavigateToAttachActityDraft1(activity, fieldid,
							fcount_next, nr, issueId, label, fcount,
							"longText", sublocationcode,its_drafts_id);


				}

			}
		});

		etField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() != 0) {

					pref.edit().putString(fieldid, s.toString()).commit();

				} else {

					pref.edit().putString(fieldid, "noValue").commit();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// restore the saved text unless this is the issue description field
		try {
			// Restores saved text unless it is "noValue". There is no Global.fromSelect branch
			// here either, so the saved text always returns.
			if ((!pref.getString(fieldid, "noValue").matches("noValue"))
					&& (!fieldid.matches("issueDesc"))) {

				etField.setText(pref.getString(fieldid, "noValue"));

			} else if ((nr != null) && (nr.length() > 0)
					&& (!nr.matches("nil") && (!nr.equals("null")))) {

				// the default value is not put into the field

			}

			etField.setSelection(etField.getText().length());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Locking uses setEnabled on the attach button, which stops clicks whatever the clickable
		// flag says.
		if ((filledDraftfields != null)
				&& (filledDraftfields.contains(fieldid))) {
			etField.setEnabled(false);
			attachbtn.setEnabled(false);
			rllayoutraiseissue.setClickable(false);
		}

		// For "siteadmin", "viewer" and users outside the checklist department only the text box
		// is disabled; the attach button relies on its own user-type check.
		if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

			etField.setEnabled(false);

		}

		if (Global.loginPref.getString("usertype","").equals("viewer")) {

			etField.setEnabled(false);

		}
		
		if(!Global.isFieldUserInChecklistDept){
			
			etField.setEnabled(false);
		}

		
		return layout;
	}



    /**
     * Returns an inflated row whose id is count. Up to three images are kept under the keys
     * fieldid + "path1" to "path3", and "NotSaved" stands for an empty slot.
     */
    public RelativeLayout AddPhotoGroup(final int count, final String fieldLabel, final String noOfImage, final Activity activity, final int totalFields, final String fieldid, final String typeid, String infoCode, String locationcode, boolean isMandatory, String groupName, final String directions, final String reason, String handlerId, String groupId, String slotId, int pageNo, JSONObject att) {
        // The file name ends with slotId, which populateCustomFields fills with the draft id, so
        // every slot of this field is read from and written to the draft's own file.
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

        // For a required field, noOfImage (the field's default value) is shown as the minimum:
        // label "Photos" with default "2" reads "Photos (MIN 2) *", with the star in red.
        if (isMandatory)
            tvLabel.setText(Html.fromHtml("<font color=#9b9b9b>" + fieldLabel + " (MIN " + noOfImage + ")</font>" + " <font color=#ff0000> * </font>"));
        else
            tvLabel.setText(fieldLabel);

        // tempCount is the 1-based position: count 2 gives "3", shown as "3/total" and passed to
        // the attach screen.
        final String tempCount = count + 1 + "";
        tvCount.setText(tempCount + "/" + totalFields);

        if(att!=null && att.optString("attImageReq")!=null && att.optString("attImageReq").equals("true"))
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        else
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));


        // give each photo group's layouts unique view ids
        ll_imLayoutHorizontal = (LinearLayout) relativeLayout.findViewById(R.id.imLayoutHorizontal);
        // The strip and the three slot layouts get ids drawn from separate ranges (1000–11000,
        // 12000–30000, 30000–45000, 45000–65000). Slot layout ids later serve as camera or gallery
        // request codes, and the strip id is what imageGrandparentLayout stores.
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


        // Only the first slot shows at first; each saved image found below reveals the slot after
        // it.
        photoView1.setVisibility(View.VISIBLE);
        photoView2.setVisibility(View.GONE);
        photoView3.setVisibility(View.GONE);


        final View line = relativeLayout.findViewById(R.id.viewLine);


        final RelativeLayout attachlayout = (RelativeLayout) relativeLayout.findViewById(R.id.attachlayout);
        final RelativeLayout infolayoutImage = (RelativeLayout) relativeLayout.findViewById(R.id.infolayout);
        TextView tvgroupname = (TextView) relativeLayout.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);


        global.checkInfoVisibility(attachlayout, infoCode, typeid, infolayoutImage, tvgroupname, raiseissuelay);

        try {

                // The info button shows when directions or reason is non-empty, replacing what
                // checkInfoVisibility chose.
                if ((directions != null && directions.length() > 0) || (reason != null && reason.length() > 0)) {
                    infolayoutImage.setVisibility(View.VISIBLE);
                }
                else {
                    infolayoutImage.setVisibility(View.GONE);
                }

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

        // The issue type hides the separator and the "n/total" number, as in the other builders.
        if (typeid.matches(getIssueTypeId())) {
            line.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
        }

        // The attach listener has no checks of its own. The clickable flags set after it block
        // locked fields, users outside the department, "siteadmin" and "viewer".
        attachlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.NavigateToAttachActityDraft1(activity, fieldid, tempCount, noOfImage, typeid, fieldLabel, totalFields, "picture", locationcode, slotId);

            }
        });

        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            attachlayout.setClickable(false);
        }

        if (!Global.isFieldUserInChecklistDept)
            attachlayout.setClickable(false);

        if (global.loginPref.getString("usertype", "").equals("siteadmin"))
            attachlayout.setClickable(false);
        else if (global.loginPref.getString("usertype", "").equals("viewer"))
            attachlayout.setClickable(false);


        // Tapping the first slot returns for locked fields, "siteadmin", "viewer" and users
        // outside the department. For the issue type a dialog offers gallery or camera; other
        // types go straight to the camera. Before either starts, the request code and
        // imagepathview record which slot was tapped.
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
                                // The request code is the id of the slot layout holding the tapped
                                // image, so each of the three slots gets its own code.
                                global.CAPTURE_GALLERYPIC = ((ViewGroup) v.getParent()).getId();
                                // Records the id of the strip held in ll_imLayoutHorizontal at tap
                                // time.
                                imageGrandparentLayout = ll_imLayoutHorizontal.getId();
                                // A default value of "1" makes nextFocusedImage "noview"; any
                                // other value makes it "1".
                                if ("1".equals(noOfImage))
                                    nextFocusedImage = "noview";
                                else
                                    nextFocusedImage = "1";
                                imagepathview = fieldid + "path1";

                                // ACTION_PICK on the external images content URI opens the system
                                // gallery picker.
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
                                if ("1".equals(noOfImage))
                                    nextFocusedImage = "noview";
                                else
                                    nextFocusedImage = "1";
                                imagepathview = fieldid + "path1";
                                // CameraActivity starts for a result with the slot layout's id as
                                // its request code. Only this path also copies slotIdforprefs into
                                // Global.SlotIDforPrefsInImage.
                                Intent intent = new Intent(activity, CameraActivity.class);
                                global.SlotIDforPrefsInImage = slotIdforprefs;
                                activity.startActivityForResult(intent, global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                            }
                        });

                    } else {
                        // Other types skip the dialog and always set nextFocusedImage to "1",
                        // whatever the default value is.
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
        // The second slot follows the same flow with the key fieldid + "path2" and does not update
        // imageGrandparentLayout. Its checks run in a different order with the same outcome.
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
                                // A default value of "2" makes nextFocusedImage "noview"; any
                                // other value makes it "2".
                                if ("2".equals(noOfImage))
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
                                if ("2".equals(noOfImage))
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
        // The third slot always sets nextFocusedImage to "noview", since no slot follows it.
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
                                // imagepathview is set after startActivityForResult here. The
                                // result is delivered later on the main thread, so the value is
                                // already in place when it arrives.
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
                // With pageNo equal to Global.Draftpopulatorpage, as populateCustomFields passes
                // it, the next slot is revealed only for unlocked fields, so a locked field shows
                // no empty slot. Example: path1 saved and path2 "NotSaved" on an unlocked field
                // shows image 1 and an empty slot 2.
                if (pageNo == global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid)) {
                        photoView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    photoView2.setVisibility(View.VISIBLE);
                }


            } else if (photoFileList.getString(fieldid + "path1", "NotSaved") != null && !photoFileList.getString(fieldid + "path1", "NotSaved").equals("NotSaved") && !photoFileList.getString(fieldid + "path1", "NotSaved").isEmpty()) {
                // A local path such as "/x/img.jpg" gives tvurl1 the upload URL built for
                // "img.jpg", while urlPath1 keeps the full path.
                File f = new File(photoFileList.getString(fieldid + "path1", "NotSaved"));
                Picasso.with(activity).load(f).fit().into(photo1);
                urlPath1.setText(photoFileList.getString(fieldid + "path1", "NotSaved"));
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
            // A saved second image reveals the third slot under the same lock rule.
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
            // The third slot has nothing after it to reveal.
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

        // Raising an issue returns for "siteadmin", "viewer" and locked fields; the location code
        // decides between NewIssue and SelectLocation.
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


                    // With a location code, the rows for it and the current site go on the
                    // NewIssue intent, and the Global report fields are set before the activity
                    // starts.
                    ArrayList<HashMap<String, String>> locationDetails = global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                    Intent intent = new Intent(context, NewIssue.class);
                    for (HashMap<String, String> map : locationDetails) {
                        intent.putExtra("locId", map.get("locid"));
                        intent.putExtra("locName", map.get("locname"));
                        intent.putExtra("locCode", map.get("loccode"));
                    }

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




    /**
     * Builds a single-choice row from alternates. The chosen text is saved twice, under fieldid
     * and fieldid + "Pos", and restoring checks the button whose text equals the "Pos" value. val
     * is the position, noQ the total, filled1 the default value and draftid the end of the prefs
     * name.
     */
    public RelativeLayout AddRadioGroup(final int val, String question, final String filled1, final JSONArray alternates, final Activity activity, int noQ, final String fieldid, final String valtypeid, String valinfo, final String loccode,boolean checkrequired,String groupname,final String refImage, final String refDesc,String parentansw, final String draftid, final JSONObject quesObj) {
     final   SharedPreferences pref =  savepref(valtypeid+loccode+slotIdforprefs+draftid);
        Log.i("draftprefq",fieldid);
        Log.i("draftpref",pref.getString(fieldid+"Pos","NotSaved"));
        final String questxt = question;
        final int Noque = noQ;
        final int attachQuePos = val + 1;
        String fillercheck = filled1;

         RelativeLayout rl2 = null;
        rl2 = (RelativeLayout) ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_trakd_radiogroup, null);
        rl2.setId(val);

        TextView txtQuestion = (TextView) rl2.findViewById(R.id.fieldLabel);
        TextView txtattQuestion = (TextView) rl2.findViewById(R.id.fieldNo);
        TextView raiseissuetxt = (TextView) rl2.findViewById(R.id.tvraiseissuetxt);
        TextView tvaddimg = (TextView) rl2.findViewById(R.id.tvaddimg);
        RelativeLayout textraiseissue = (RelativeLayout) rl2.findViewById(R.id.textraiseissue);
        raiseissuetxt.setText(String.format(context.getResources().getString(R.string.RaiseanIssue),Global.globalization("Issue")));
        raiseissuetxt.setTypeface(global.typefacenormal);
        tvaddimg.setTypeface(global.typefacenormal);

        txtQuestion.setTypeface(global.typefacebold);
        txtattQuestion.setTypeface(global.typefacebold);
        txtattQuestion.setText(attachQuePos + "/" + Noque);
        if(checkrequired)
        {
            global.setRequiredText(questxt,txtQuestion);
        } else
        {
            txtQuestion.setText(questxt);
        }
        final String typeid = valtypeid;
        View viewLine = (View) rl2.findViewById(R.id.viewLine);
        if (typeid.matches(getIssueTypeId()))
        {
            viewLine.setVisibility(View.GONE);
            txtattQuestion.setVisibility(View.GONE);

        }

        if(quesObj!=null&&quesObj.optString("attImageReq")!=null&&quesObj.optString("attImageReq").equals("true")){
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        }else{
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
        }
        RadioGroup radioGroup = (RadioGroup) rl2.findViewById(R.id.group);
        // The group id is 89578 plus the 1-based position, so the third field gets 89581. Each
        // option's click handler finds its group again through this id.
        radioGroup.setId(89578 + attachQuePos);
        if (alternates.length() > 0)

        {

            // With Global.fromSelect "true", the answer, the "Pos" key and the attachment keys are
            // cleared; putString with null removes a key.
            if(Global.fromSelect.matches("true"))

        {
            pref.edit().putString(fieldid,null).commit();
            pref.edit().putString(fieldid+"Pos",null).commit();

            pref.edit().putString(fieldid+"attComment",null).commit();
            pref.edit().putString(fieldid + "attpath1", null).commit();
            pref.edit().putString(fieldid + "attpath2", null).commit();
            pref.edit().putString(fieldid + "attpath3", null).commit();
        }

        for(int i=0;i<alternates.length();i++)

        {
            // Each option is inflated with radioGroup's layout parameters but not attached; it is
            // added after its setup.
            RadioButton radioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.layout_single_radio,radioGroup,false);
            try {
                radioButton.setText(alternates.get(i).toString());
                // Option ids are val + i + 1274, so field 2's first option gets 1276.
                radioButton.setId(val + i + 1 + 1273);
                radioButton.setTextColor(activity.getResources().getColor(R.color.myPrimaryColor));
                // setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                 radioButton.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
                } else {
                    radioButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
                }

                if (Global.fromSelect.matches("true"))

                {
                    if (fillercheck != null && fillercheck.length() > 0) {
                        filled1.matches("nil");
                    }
                } else if (Global.fromSelect.matches("false"))

                {
                    // Compares each option's text with the saved "Pos" text, and only the equal
                    // option is checked through global.checkRadioButton.
                    if (!pref.getString(fieldid + "Pos", "NotSaved").matches("NotSaved")) {
                            String filledanswer = pref.getString(fieldid + "Pos", "NotSaved");
                            if (alternates.opt(i).toString().equals(filledanswer))

                            {
                                global.checkRadioButton(radioButton, activity);
                            }
                    } else

                    {
                        if (fillercheck != null && fillercheck.length() > 0) {
                            filled1.matches("nil");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            radioGroup.addView(radioButton);
            // A tap on an option is ignored for locked fields, "siteadmin", "viewer" and users
            // outside the department. Otherwise it saves the tapped text under both keys and marks
            // that option checked.
            radioButton.setOnClickListener(new View.OnClickListener()
            {//define custom listener

                @Override
                public void onClick(View v)
                {
                    if( filledDraftfields!=null) {
                        if (filledDraftfields.contains(fieldid)) {
                            return;
                        }
                    }
                    if (!Global.loginPref.getString("usertype","").equals("siteadmin")&&!Global.loginPref.getString("usertype","").equals("viewer")) {

                        if(Global.isFieldUserInChecklistDept)
                        {

                        // The group is looked up through activity.findViewById, so this row must
                        // already be part of the activity's view tree when the option is tapped.
                        // global.uncheckRadioButton then clears every option before the tapped one
                        // is checked.
                        RadioGroup radioGroup = (RadioGroup) activity.findViewById(((ViewGroup) v.getParent()).getId());
                        global.uncheckRadioButton(radioGroup, activity);
                        RadioButton radioButton2 = (RadioButton) v;
                        pref.edit().putString(fieldid, radioButton2.getText().toString()).commit();
                        pref.edit().putString(fieldid+"Pos", radioButton2.getText().toString()).commit();
                        global.checkRadioButton(radioButton2, activity);
                        }
                    }
                }
            });
        }

        }

        // Raising an issue checks the user type first, then the lock, then the location code.
        textraiseissue.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {
                try {

                        if (!Global.loginPref.getString("usertype","").equals("siteadmin")&&!Global.loginPref.getString("usertype","").equals("viewer")) {

                            if( filledDraftfields!=null) {
                                if (filledDraftfields.contains(fieldid)) {
                                    return;
                                }
                            }
                            if (loccode != null && !loccode.isEmpty() && loccode.length() > 0) {
                                ArrayList<HashMap<String, String>> trackdLocation = null;
                                try {
                                    trackdLocation = Global.trakdDB.getLocationbyCode(loccode,global.getSiteId());
                                    Intent newIssue = new Intent(context, NewIssue.class);
                                    for (HashMap<String, String> locations : trackdLocation) {
                                        newIssue.putExtra("locId", locations.get("locid"));
                                        newIssue.putExtra("locName", locations.get("locname"));
                                        newIssue.putExtra("locCode", locations.get("loccode"));

                                    }
                                    Global.RaiseIssueFromAttachment = true;
                                    Global.reporttypeissueid = valtypeid;
                                    Global.reportslotid = slotIdforprefs;
                                    Global.reportfieldid = fieldid;
                                    Global.reportloccode = loccode;
                                    context.startActivity(newIssue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Global.RaiseIssueFromAttachment = true;
                                Global.reporttypeissueid = valtypeid;
                                Global.reportfieldid = fieldid;
                                Global.reportslotid = slotIdforprefs;
                                Global.reportloccode = null;
                                Intent selectLoc = new Intent(context, SelectLocation.class);
                                selectLoc.putExtra("navigate", "front");
                                selectLoc.putExtra("displayLocDetails", "false");


                                context.startActivity(selectLoc);
                            }

                    }
                }
    catch(Exception ex){
        ex.printStackTrace();
        }
            }
        });

        RelativeLayout attachlayout = (RelativeLayout) rl2.findViewById(R.id.attachlayout);

        RelativeLayout infolayout = (RelativeLayout) rl2.findViewById(R.id.infolayout);
     TextView tvgroupname = (TextView) rl2.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);
        global.checkInfoVisibility(attachlayout, valinfo, valtypeid,infolayout,tvgroupname,textraiseissue);

        try {
            // && binds tighter than ||, so this reads as refImage non-empty or refDesc non-empty.
            if(refImage!=null&&refImage.length()>0||refDesc!=null&&refDesc.length()>0){
                infolayout.setVisibility(View.VISIBLE);
            }else{
                infolayout.setVisibility(View.GONE);
            }
            if(groupname!=null&&!groupname.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupname);
            } else
            {
                tvgroupname.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        infolayout.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {
                global.loadInfoDialog(refImage, refDesc,activity);

            }
        });

        // The attach screen gets the options as JSON text, e.g. ["Yes","No"], through
        // String.valueOf(alternates), plus field type "radio". The listener has no checks; the
        // clickable flags below block it.
        attachlayout.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {

                global.NavigateToAttachActityDraft2(activity, fieldid, String.valueOf(attachQuePos), filled1, valtypeid, questxt, Noque, String.valueOf(alternates),"radio",loccode,draftid);
            }
        });

            // These setClickable(false) calls follow the listener registration, which would
            // otherwise make the view clickable again.
            if(filledDraftfields!=null) {
                if (filledDraftfields.contains(fieldid)) {
                    attachlayout.setClickable(false);
                }


            }
            if(!Global.isFieldUserInChecklistDept)
        {
            attachlayout.setClickable(false);
        }

        if (Global.loginPref.getString("usertype","").equals("siteadmin")||Global.loginPref.getString("usertype","").equals("viewer")) {
            attachlayout.setClickable(false);

        }



        return rl2;
    }


    /**
     * Builds a numeric entry row. The typed text is saved under fieldid, or "noValue" when
     * cleared; Global.fromSelect "true" clears it and "false" restores it. For a field that is not
     * required, quesObj must not be null, because its "score" is read without a check.
     */
    public RelativeLayout AddNumberField(final int val, String question, String filled, final int Noque, final String fieldid, final String valtypeid, String valinfo, final Activity activity,  final String loccode, boolean checkrequired,String groupname,final String refImage, final String refDesc,String parentansw,final JSONObject quesObj,final String draftid) {
        final String questxt = question;
        final int attachQuePos = val + 1;
        final String fillercheck = filled;
        final String typeid = valtypeid;
        final int Noque1 = Noque;
        RelativeLayout rl4 = null;
        rl4 = (RelativeLayout) ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_trakd_number, null);
        rl4.setId(val);
        final SharedPreferences pref = savepref(valtypeid+loccode+slotIdforprefs+draftid);

        TextView txtQuestion = (TextView) rl4.findViewById(R.id.fieldLabel);
        TextView txtattQuestion = (TextView) rl4.findViewById(R.id.fieldNo);
        TextView raiseissuetxt = (TextView) rl4.findViewById(R.id.tvraiseissuetxt);
        TextView tvaddimg = (TextView) rl4.findViewById(R.id.tvaddimg);
        RelativeLayout textraiseissue = (RelativeLayout) rl4.findViewById(R.id.textraiseissue);
        raiseissuetxt.setText(String.format(context.getResources().getString(R.string.RaiseanIssue),Global.globalization("Issue")));
        raiseissuetxt.setTypeface(global.typefacenormal);
        tvaddimg.setTypeface(global.typefacenormal);
        txtQuestion.setTypeface(global.typefacebold);
        txtattQuestion.setTypeface(global.typefacebold);

        txtattQuestion.setText(attachQuePos + "/" + Noque1);
        if(checkrequired)
        {
            // Required fields get their label from global.setRequiredTextNumber, which also
            // receives the field object.
            global.setRequiredTextNumber(questxt,txtQuestion,quesObj);
        } else
        {
            // Shows the allowed range when "score" is set and not "0": label "Pressure" with score
            // "10" reads "Pressure (0 - 10)".
            if(quesObj.optString("score")!=null&&!quesObj.optString("score").isEmpty()&&!quesObj.optString("score").equals("0")){
               txtQuestion.setText(questxt+" (0 - "+quesObj.optString("score")+")");
            }else{
                txtQuestion.setText(questxt);
            }

        }

        if(quesObj!=null&&quesObj.optString("attImageReq")!=null&&quesObj.optString("attImageReq").equals("true")){
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        }else{
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
        }

        View viewLine = (View) rl4.findViewById(R.id.viewLine);

        if (typeid.matches(getIssueTypeId())) {
            viewLine.setVisibility(View.GONE);
            txtattQuestion.setVisibility(View.GONE);
        } else {
            txtattQuestion.setVisibility(View.VISIBLE);
        }
        // Raising an issue checks the lock first, then the user type, then the location code.
        textraiseissue.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {
                try {
                    if( filledDraftfields!=null) {
                        if (filledDraftfields.contains(fieldid)) {
                            return;
                        }
                    }
                    if (!Global.loginPref.getString("usertype","").equals("siteadmin")&&!Global.loginPref.getString("usertype","").equals("viewer")) {

                            if (loccode != null && !loccode.isEmpty() && loccode.length() > 0) {
                                ArrayList<HashMap<String, String>> trackdLocation = null;
                                try {
                                    trackdLocation = Global.trakdDB.getLocationbyCode(loccode,global.getSiteId());
                                    Intent newIssue = new Intent(context, NewIssue.class);
                                    for (HashMap<String, String> locations : trackdLocation) {
                                        newIssue.putExtra("locId", locations.get("locid"));
                                        newIssue.putExtra("locName", locations.get("locname"));
                                        newIssue.putExtra("locCode", locations.get("loccode"));

                                    }
                                    Global.RaiseIssueFromAttachment = true;
                                    Global.reporttypeissueid = valtypeid;
                                    Global.reportslotid = slotIdforprefs;
                                    Global.reportfieldid = fieldid;
                                    Global.reportloccode = loccode;
                                    context.startActivity(newIssue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Global.RaiseIssueFromAttachment = true;
                                Global.reporttypeissueid = valtypeid;
                                Global.reportfieldid = fieldid;
                                Global.reportslotid = slotIdforprefs;
                                Global.reportloccode = null;
                                Intent selectLoc = new Intent(context, SelectLocation.class);
                                selectLoc.putExtra("navigate", "front");
                                selectLoc.putExtra("displayLocDetails", "false");


                                context.startActivity(selectLoc);
                            }

                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        final EditText editval = (EditText) rl4.findViewById(R.id.fieldValue);
        editval.setTextColor(Color.parseColor("#4a4a4a"));
        final RelativeLayout attachlayout = (RelativeLayout) rl4.findViewById(R.id.attachlayout);

        RelativeLayout infoLayout = (RelativeLayout) rl4.findViewById(R.id.infolayout);
        TextView tvgroupname = (TextView) rl4.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);
        global.checkInfoVisibility(attachlayout, valinfo, valtypeid,infoLayout,tvgroupname,textraiseissue);

        try {
            if(refImage!=null&&refImage.length()>0||refDesc!=null&&refDesc.length()>0){
                infoLayout.setVisibility(View.VISIBLE);
            }else{
                infoLayout.setVisibility(View.GONE);
            }
            if(groupname!=null&&!groupname.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupname);
            } else
            {
                tvgroupname.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        infoLayout.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {

                global.loadInfoDialog(refImage, refDesc,activity);
            }
        });
        // This attach listener checks the lock, the user type and the department itself, and
        // passes the default value and field type "number".
        attachlayout.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {

                if( filledDraftfields!=null) {
                    if (filledDraftfields.contains(fieldid)) {
                        return;
                    }
                }
                if (!Global.loginPref.getString("usertype","").equals("siteadmin")&&!Global.loginPref.getString("usertype","").equals("viewer")) {
                        if(Global.isFieldUserInChecklistDept) {
                            global.NavigateToAttachActityDraft1(activity, fieldid, String.valueOf(attachQuePos), fillercheck, valtypeid, questxt, Noque, "number",loccode,draftid);
                        }
                }


            }
        });

        // The watcher is attached before restoring, so restoring saves the same text again once;
        // an empty box stores "noValue".
        editval.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()!=0) {

                    pref.edit().putString(fieldid,s.toString()).commit();

                }else
                {
                    pref.edit().putString(fieldid,"noValue").commit();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With "true", the value and attachment keys are cleared before the user types anything.
        try {
            if(Global.fromSelect.matches("true"))
            {
            pref.edit().putString(fieldid, null).commit();
            pref.edit().putString(fieldid + "attComment", null).commit();
            pref.edit().putString(fieldid + "attpath1", null).commit();
            pref.edit().putString(fieldid + "attpath2", null).commit();
            pref.edit().putString(fieldid + "attpath3", null).commit();
            if (fillercheck != null && fillercheck.length() > 0) {
                if (!filled.matches("nil") && !filled.equals("null")) {

                }
            }
                } else if(Global.fromSelect.matches("false"))
            {
                // With "false", saved text other than "noValue" is shown, and the default value is
                // not written into the box.
                if (!pref.getString(fieldid, "noValue").matches("noValue")) {

                    editval.setText(pref.getString(fieldid, "noValue"));

                } else
                {
                    if(fillercheck !=null && fillercheck.length() > 0) {
                        if (!fillercheck.matches("nil") && !fillercheck.equals("null")) {
                        }
                    }
                }
            }
            // Disabling follows restoring, so the saved value stays visible in a read-only box.
            if( filledDraftfields!=null) {
                if (filledDraftfields.contains(fieldid)) {
                    editval.setEnabled(false);
                }
            }

            if (Global.loginPref.getString("usertype","").equals("siteadmin")) {

                editval.setEnabled(false);

            } else if (Global.loginPref.getString("usertype","").equals("viewer")) {
                editval.setEnabled(false);
            }
            if(!Global.isFieldUserInChecklistDept)
            {
                editval.setEnabled(false);
            }
            // Puts the cursor after any restored text.
            editval.setSelection(editval.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rl4;
    }



    /**
     * Builds a date row whose value is picked in addDateDialog rather than typed. fieldvalue
     * carries the label and placeholder the default value. The picked date is stored as formatted
     * text under fieldid; Global.fromSelect "true" clears it, and "false" restores it and restyles
     * it through global.changeBackgroundView.
     */
    public RelativeLayout AddDate(int layoutid, final String fieldvalue, final String placeholder, final Activity activity, final int fieldcount, final String fieldid, final String typeid, final String infotitle, final String locationcode, boolean isrequired, String fieldgroup, final String refImage, final String refDesc, String tooltip, final String draftid, JSONObject jsonObj) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.layout_trakd_date, null);
        layout.setId(layoutid);
        final SharedPreferences savepref = savepref(typeid + locationcode + slotIdforprefs+draftid);

        // Get the widgets reference from XML layout

        final TextView fieldLabel = (TextView) layout
                .findViewById(R.id.fieldLabel);
        final TextView fieldNumber = (TextView) layout
                .findViewById(R.id.fieldNo);
        final TextView raiseanissue = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
        final TextView AddAttachment = (TextView) layout.findViewById(R.id.tvaddimg);
        final RelativeLayout raiseissuelayout = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
        String RaiseanIssueTxt = String.format
                (context.getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue"));
        raiseanissue.setText(RaiseanIssueTxt);
        raiseanissue.setTypeface(global.typefacenormal);
        AddAttachment.setTypeface(global.typefacenormal);
        fieldLabel.setTypeface(global.typefacebold);
        fieldNumber.setTypeface(global.typefacebold);
        // 1-based number: layoutid 0 of 7 fields reads "1/7".
        final int fieldNo = layoutid + 1;
        fieldNumber.setText("" + fieldNo + "/" + fieldcount);

        if (isrequired) {
            global.setRequiredText(fieldvalue, fieldLabel);
        } else {
            fieldLabel.setText(fieldvalue);
        }
        final View line = layout.findViewById(R.id.viewLine);
        if (typeid.matches(getIssueTypeId())) {
            line.setVisibility(View.GONE);
            fieldNumber.setVisibility(View.GONE);
        }

        if (jsonObj != null && jsonObj.optString("attImageReq") != null) {
            if (jsonObj.optString("attImageReq").equals("true")) {
                AddAttachment.setText(context.getResources().getString(R.string.imagecommentman));
            } else {
                AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
            }
        } else {
            AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
        }
        // Get the widgets reference from XML layout
        final TextView fieldValue = (TextView) layout
                .findViewById(R.id.fieldValue);
        final RelativeLayout attachlayout = (RelativeLayout) layout.findViewById(R.id.attachlayout);
        // info
        final RelativeLayout infobtnlayout = (RelativeLayout) layout
                .findViewById(R.id.infolayout);
        final TextView groupname = (TextView) layout
                .findViewById(R.id.tvgroupname);
        groupname.setTypeface(global.typeface);

        global.checkInfoVisibility(attachlayout, infotitle, typeid, infobtnlayout, groupname, raiseissuelayout);
        try {
            if ((refImage != null && refImage.length() > 0)
                    || (refDesc != null && refDesc.length() > 0)) {
                infobtnlayout.setVisibility(View.VISIBLE);
            } else {
                infobtnlayout.setVisibility(View.GONE);
            }
            if (fieldgroup != null && !fieldgroup.matches("1")) {
                groupname.setText(fieldgroup);
                groupname.setVisibility(View.GONE);
            } else {
                groupname.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*raise an issue*/
        raiseissuelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Raising an issue is ignored for "siteadmin", "viewer" and locked fields;
                    // otherwise NewIssue opens for the location code, or SelectLocation opens when
                    // there is none.
                    if (!Global.loginPref.getString("usertype", "").equals("siteadmin") && !Global.loginPref.getString("usertype", "").equals("viewer")) {
                        if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                            return;
                        if (locationcode != null && locationcode.length() > 0 && !locationcode.isEmpty()) {
                            final ArrayList<HashMap<String, String>> locationList = global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());

                            Intent intent = new Intent(context, NewIssue.class);
                            for (HashMap<String, String> map : locationList) {
                                intent.putExtra("locId", map.get("locid"));
                                intent.putExtra("locName", map.get("locname"));
                                intent.putExtra("locCode", map.get("loccode"));
                            }
                            Global.RaiseIssueFromAttachment = true;
                            Global.reporttypeissueid = typeid;
                            Global.reportslotid = slotIdforprefs;
                            Global.reportfieldid = fieldid;
                            Global.reportloccode = locationcode;
                            context.startActivity(intent);

                        } else {
                            Global.RaiseIssueFromAttachment = true;
                            Global.reporttypeissueid = typeid;
                            Global.reportfieldid = fieldid;
                            Global.reportslotid = slotIdforprefs;
                            Global.reportloccode = null;
                            Intent intent = new Intent(context, SelectLocation.class);
                            intent.putExtra("navigate", "front");
                            intent.putExtra("displayLocDetails", "false");
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // info icon
        infobtnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.loadInfoDialog(refImage, refDesc, activity);
            }
        });

        // attachments
        attachlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Attach clicks return for locked fields and for "siteadmin" or "viewer"; this
                // listener does not test the department flag. The field type sent is "date".
                if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                    return;
                if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
                    global.NavigateToAttachActityDraft1(activity, fieldid, "" + fieldNo, placeholder, typeid, fieldvalue, fieldcount, "date", locationcode, draftid);
                }

            }
        });

        // Tapping the value opens the date dialog, which writes the picked date to the prefs file
        // built from slotIdforprefs and draftid, the same file savepref opened above.
        fieldValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                    return;
                if (!Global.isFieldUserInChecklistDept)
                    return;
                if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {

                    addDateDialog(fieldValue, activity, typeid, fieldid, locationcode, slotIdforprefs, draftid);
                }
            }
        });

        try {
            if (global.fromSelect.matches("true")) {
                savepref.edit().putString(fieldid, null).commit();
                savepref.edit().putString(fieldid + "attComment", null).commit();
                savepref.edit().putString(fieldid + "attpath1", null).commit();
                savepref.edit().putString(fieldid + "attpath2", null).commit();
                savepref.edit().putString(fieldid + "attpath3", null).commit();
                if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            } else if (global.fromSelect.matches("false")) {

                // Restores the saved date text only when it is neither "noValue" nor empty.
                if (!savepref.getString(fieldid, "noValue").matches("noValue") && !savepref.getString(fieldid, "noValue").isEmpty()) {
                    String savedvalue = savepref.getString(fieldid, "noValue");
                    fieldValue.setText(savedvalue);
                    global.changeBackgroundView(fieldValue, activity);

                } else if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }
     /**
      * Shows a date picker dialog seeded from dateValue's text. On OK the picked date goes back to
      * the view and to the prefs file typeid + loctncode + slotidprfs + draftidate under fieldid,
      * and the int typeid + "Draft" is set to 1 there. Cancel only closes the dialog.
      */
     public void addDateDialog(final TextView dateValue, final Activity activity, final String typeid, final String fieldid, final String loctncode, final String slotidprfs, final String draftidate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_date, null);
        builder.setView(v);
        builder.setTitle("Select Date");
        final String datevalue = dateValue.getText().toString();
        // global.mobtimeFormat4 is used both to parse and to write the text, so a date written by
        // OK parses back the next time the dialog opens.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(global.mobtimeFormat4);
        final DatePicker dp = (DatePicker) v.findViewById(R.id.datePicker1);
        Date d = null;
        Calendar c = Calendar.getInstance();

        // Empty text or the placeholder "SELECT DATE" starts the picker at today.
        if ((datevalue.length() > 0) && (!(datevalue.matches("SELECT DATE")))) {
            try {
                d = dateFormatter.parse(datevalue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // keep today's date when the shown text could not be parsed
            if (d != null) {
                c.setTime(d);
            }

            // DatePicker months and Calendar.MONTH are both 0-based, so values pass through
            // unchanged; March is 2 in both.
            dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        } else {
            dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();

                Calendar calendar = Calendar.getInstance();
                // calendar.set(year, month, day) keeps the current time of day; the text only
                // shows what the format prints.
                calendar.set(year, month, day);
                SimpleDateFormat dateFormatter = new SimpleDateFormat(global.mobtimeFormat4);
                String date = dateFormatter.format(calendar.getTime());
                dateValue.setText(date);
                global.changeBackgroundView(dateValue, activity);
                dialog.dismiss();
                SharedPreferences savepref = savepref(typeid + loctncode + slotidprfs+draftidate);
                savepref.edit().putString(fieldid, date).commit();
                // Sets typeid + "Draft" to 1 in the same file as the date.
                savepref.edit().putInt(typeid + "Draft", 1).commit();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Cancel the dialog box
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds a date-and-time row like AddDate, with the value picked in addDateTimeDialog. The
     * whole build runs in one try, so any exception returns null, which populateCustomFields
     * skips. locationname carries the location code that names the prefs file and is sent with a
     * raised issue.
     */
    public RelativeLayout AddDateTime(int layoutid, final String fieldlabel, final String placeholder, final Activity activity, final int fieldcount, final String fieldid, final String typeid, final String infotitle, final String locationname, boolean isrequired, String fieldgroup, final String refImage, final String refdesc, String tooltip, final String draftid, JSONObject jsonObj) {
        RelativeLayout layout = null;

        try {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater.inflate(
                    R.layout.layout_trakd_datetime, null);
            layout.setId(layoutid);
            final SharedPreferences savepref = savepref(typeid + locationname + slotIdforprefs+draftid);

            // Get the widgets reference from XML layout
            final TextView fieldLabel = (TextView) layout
                    .findViewById(R.id.fieldLabel);
            final TextView fieldNumber = (TextView) layout
                    .findViewById(R.id.fieldNo);

            final TextView raiseanissue = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
            final TextView AddAttachment = (TextView) layout.findViewById(R.id.tvaddimg);
            final RelativeLayout raiseissuelayout = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
            String RaiseanIssueTxt = String.format
                    (context.getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue"));
            raiseanissue.setText(RaiseanIssueTxt);
            raiseanissue.setTypeface(global.typefacenormal);
            AddAttachment.setTypeface(global.typefacenormal);
            fieldLabel.setTypeface(global.typefacebold);
            fieldNumber.setTypeface(global.typefacebold);
            fieldLabel.setText(fieldlabel);
            final int fieldNo = layoutid + 1;
            fieldNumber.setText("" + fieldNo + "/" + fieldcount);

            // Get the widgets reference from XML layout
            final TextView fieldValue = (TextView) layout
                    .findViewById(R.id.fieldValue);
            // Both branches hide the separator and number for the issue type; they differ only in
            // how the label is set.
            if (isrequired) {
                global.setRequiredText(fieldlabel, fieldLabel);
                final View line = layout.findViewById(R.id.viewLine);
                if (typeid.matches(getIssueTypeId())) {
                    line.setVisibility(View.GONE);
                    fieldNumber.setVisibility(View.GONE);
                } else {
                    fieldNumber.setVisibility(View.VISIBLE);
                }
            } else {
                fieldLabel.setText(fieldlabel);
                final View line = layout.findViewById(R.id.viewLine);
                if (typeid.matches(getIssueTypeId())) {
                    line.setVisibility(View.GONE);
                    fieldNumber.setVisibility(View.GONE);
                } else {
                    fieldNumber.setVisibility(View.VISIBLE);
                }
            }

            if (jsonObj != null && jsonObj.optString("attImageReq") != null) {
                if (jsonObj.optString("attImageReq").equals("true")) {
                    AddAttachment.setText(context.getResources().getString(R.string.imagecommentman));
                } else {
                    AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
                }
            } else {
                AddAttachment.setText(context.getResources().getString(R.string.imagecomment));
            }

            //Report Image Icon
            final RelativeLayout attachlayout = (RelativeLayout) layout.findViewById(R.id.attachlayout);
            //Report Info Icon
            final RelativeLayout infobtnlayout = (RelativeLayout) layout.findViewById(R.id.infolayout);

            //Group Name
            final TextView groupname = (TextView) layout
                    .findViewById(R.id.tvgroupname);
            groupname.setTypeface(global.typeface);

            global.checkInfoVisibility(attachlayout, infotitle, typeid, infobtnlayout, groupname, raiseissuelayout);
            try {
                if ((refImage != null && refImage.length() > 0)
                        || (refdesc != null && refdesc.length() > 0)) {
                    infobtnlayout.setVisibility(View.VISIBLE);
                } else {
                    infobtnlayout.setVisibility(View.GONE);
                }

                if (fieldgroup != null && !fieldgroup.matches("1")) {
                    groupname.setText(fieldgroup);
                    groupname.setVisibility(View.GONE);
                } else {
                    groupname.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // info icon on click
            infobtnlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    global.loadInfoDialog(refImage, refdesc, activity);
                }
            });

            // attachments on click
            attachlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Attach clicks return for locked fields, users outside the department,
                    // "siteadmin" and "viewer"; the field type sent is "datetime".
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                        return;
                    if (!Global.isFieldUserInChecklistDept)
                        return;
                    if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
                        global.NavigateToAttachActityDraft1(activity, fieldid, "" + fieldNo, placeholder, typeid, fieldlabel, fieldcount, "datetime", locationname, draftid);
                    }
                }
            });

            //field value on click
            fieldValue.setOnClickListener(new View.OnClickListener() {

                // Tapping the value opens the date-time dialog under the same checks as attach,
                // with slotIdforprefs and draftid naming the same prefs file.
                @Override
                public void onClick(View arg0) {
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                        return;
                    if (!Global.isFieldUserInChecklistDept)
                        return;
                    if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {

                        //Launch add datetime dialog
                        addDateTimeDialog(fieldValue, activity, typeid, fieldid, locationname, slotIdforprefs, draftid);
                    }

                }
            });

            raiseissuelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Global.loginPref.getString("usertype", "").equals("siteadmin") && !Global.loginPref.getString("usertype", "").equals("viewer")) {
                            if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                                return;
                            if (locationname != null && locationname.length() > 0 && !locationname.isEmpty()) {
                                final ArrayList<HashMap<String, String>> locationList = global.trakdDB.getLocationbyCode(locationname, global.getSiteId());
                                Intent intent = new Intent(context, NewIssue.class);
                                for (HashMap<String, String> map : locationList) {
                                    intent.putExtra("locId", map.get("locid"));
                                    intent.putExtra("locName", map.get("locname"));
                                    intent.putExtra("locCode", map.get("loccode"));
                                }
                                global.RaiseIssueFromAttachment = true;
                                global.reporttypeissueid = typeid;
                                global.reportslotid = slotIdforprefs;
                                global.reportfieldid = fieldid;
                                global.reportloccode = locationname;
                                context.startActivity(intent);
                            } else {
                                global.RaiseIssueFromAttachment = true;
                                global.reporttypeissueid = typeid;
                                global.reportfieldid = fieldid;
                                global.reportslotid = slotIdforprefs;
                                global.reportloccode = null;
                                Intent intent = new Intent(context, SelectLocation.class);
                                intent.putExtra("navigate", "front");
                                intent.putExtra("displayLocDetails", "false");
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // "true" clears the value and attachment keys. With "false", a saved value other than
            // "NotSaved" is shown and restyled; a removed key also reads back as "NotSaved".
            if (global.fromSelect.matches("true")) {
                savepref.edit().putString(fieldid, null).commit();
                savepref.edit().putString(fieldid + "attComment", null).commit();
                savepref.edit().putString(fieldid + "attpath1", null).commit();
                savepref.edit().putString(fieldid + "attpath2", null).commit();
                savepref.edit().putString(fieldid + "attpath3", null).commit();
                if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            } else if (global.fromSelect.matches("false")) {
                if (!savepref.getString(fieldid, "NotSaved").matches("NotSaved")) {
                    String savedvalue = savepref.getString(fieldid, "NotSaved");
                    fieldValue.setText(savedvalue);
                    global.changeBackgroundView(fieldValue, activity);

                } else if (placeholder != null && placeholder.length() > 0) {
                    placeholder.matches("nil");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }



	
	
	
	/**
	 * Shows a date and time picker seeded from dateTime's text, parsed with
	 * Global.mobtimeFormat11. On OK the formatted result goes to the view and to the prefs file
	 * issueTypeID + loccode + slotIdforprefs + unique_id_forpreference under fieldId, and
	 * issueTypeID + "Draft" is set to 1. The slotIdforprefs parameter hides the field of the same
	 * name.
	 */
	public void addDateTimeDialog(final TextView dateTime, final Activity activity, final String issueTypeID,
			final String fieldId, final String loccode, final String slotIdforprefs, final String unique_id_forpreference) {
		Calendar c = Calendar.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogview = inflater.inflate(R.layout.dialog_date_time,
				null);

		int year, month, day, hour, minute;
		final DatePicker dp;
		final TimePicker tp;
		final String s = dateTime.getText().toString();
		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat11);
		builder.setView(dialogview);
		builder.setTitle("Select Date and time");
		dp = (DatePicker) dialogview.findViewById(R.id.datePicker1);
		tp = (TimePicker) dialogview.findViewById(R.id.timePicker1);
		// The time picker uses a 24-hour view, so hours run from 0 to 23.
		tp.setIs24HourView(true);
		c = Calendar.getInstance();

		// Empty text or the placeholder "SELECT DATE TIME" leaves both pickers at the current date
		// and time.
		if (s.length() > 0 && !s.matches("SELECT DATE TIME")) {
			try {
				d = sdf.parse(s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (d != null) {
				c.setTime(d);
			}
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			dp.updateDate(year, month, day);
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minute);
		} else {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			dp.updateDate(year, month, day);
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minute);

		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				int year = dp.getYear();
				int month = dp.getMonth();
				int day = dp.getDayOfMonth();
				int hour = tp.getCurrentHour();
				int minute = tp.getCurrentMinute();
				Calendar c = Calendar.getInstance();
				// c.set leaves seconds and milliseconds at the values Calendar.getInstance gave,
				// so only the fields the format prints are chosen by the user.
				c.set(year, month, day, hour, minute);
				SimpleDateFormat sdf = new SimpleDateFormat(
						Global.mobtimeFormat11);
				String time = sdf.format(c.getTime());
				dateTime.setText(time);
				global.changeBackgroundView(dateTime, activity);
				arg0.dismiss();
				SharedPreferences saveSlots =  savepref(issueTypeID
						+ loccode+slotIdforprefs+unique_id_forpreference);

				saveSlots.edit().putString(fieldId, time).commit();
				saveSlots.edit().putInt(issueTypeID + "Draft", 1).commit();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();

	}

	
	/**
	 * Builds a single-choice dropdown row whose value is chosen in CheckboxDialog. value is the
	 * position, currentmedia the default value, actualCount the total, fieldDescription the group
	 * name and unique_id_forpreference the draft id. The chosen option is saved as text under
	 * fieldId and shown again through global.checkDropdown.
	 */
	public RelativeLayout AddDropDown(final int value, final String appearancename,
			final String currentmedia, final JSONArray values, final Activity activity,
			int actualCount, final String fieldId, final String issueTypeID, String infoImage,
			final String loccode, boolean fieldRequired, String fieldDescription,
			final String refimage, String refdesc, String currentValue, final String unique_id_forpreference,
			JSONObject attdata) {
		SharedPreferences saveSlots =  savepref(issueTypeID
				+ loccode+slotIdforprefs+unique_id_forpreference);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.layout_trakd_dropdown, null);

		layout.setId(value);
		final TextView tvdropdowntxt = (TextView) layout
				.findViewById(R.id.fieldLabel);
		TextView tvdropdowncount = (TextView) layout.findViewById(R.id.fieldNo);
		TextView tvraiseissue = (TextView) layout
				.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimage = (TextView) layout.findViewById(R.id.tvaddimg);
		RelativeLayout rlRaiseIssue = (RelativeLayout) layout
				.findViewById(R.id.textraiseissue);
		String raiseIssue = context.getResources().getString(R.string.RaiseanIssue);
		tvraiseissue.setText(String.format(raiseIssue,
				Global.globalization("Issue")));
		tvraiseissue.setTypeface(global.typefacenormal);
		tvaddimage.setTypeface(global.typefacenormal);
		RelativeLayout ll_dropdownlayout = (RelativeLayout) layout
				.findViewById(R.id.dropdownlayout);
		ImageView im_downarrow = (ImageView) layout.findViewById(R.id.imageView);

		tvdropdowntxt.setTypeface(global.typefacebold);
		tvdropdowncount.setTypeface(global.typefacebold);

		// 1-based number, also sent to the attach screen: value 3 gives "4".
		int ivalue = value + 1;
		tvdropdowntxt.setText(appearancename);
		tvdropdowncount.setText(ivalue + "/" + actualCount);

		final TextView tvfieldvalue = (TextView) layout
				.findViewById(R.id.tvdropdown);
		if (fieldRequired) {
			global.setRequiredText(appearancename, tvdropdowntxt);
		} else {
			tvdropdowntxt.setText(appearancename);
		}
		RelativeLayout attachment_layout = (RelativeLayout) layout
				.findViewById(R.id.attachlayout);

		RelativeLayout infoviewdialog = (RelativeLayout) layout
				.findViewById(R.id.infolayout);
		final TextView tvantextdropdwongroupname = (TextView) layout
				.findViewById(R.id.tvgroupname);
		tvantextdropdwongroupname.setTypeface(global.typeface);
		global.checkInfoVisibility(attachment_layout, infoImage, issueTypeID, infoviewdialog,
				tvantextdropdwongroupname, rlRaiseIssue);

		try {
			if ((refimage != null && refimage.length() > 0)
					|| (refdesc != null && refdesc.length() > 0)) {
				infoviewdialog.setVisibility(View.VISIBLE);

			} else {
				infoviewdialog.setVisibility(View.GONE);
			}
			if (fieldDescription != null && !fieldDescription.matches("1")) {
				tvantextdropdwongroupname.setVisibility(View.GONE);
				tvantextdropdwongroupname.setText(fieldDescription);
			} else {
				tvantextdropdwongroupname.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (attdata != null
				&& attdata.optString("attImageReq") != null
				&& attdata.optString("attImageReq").equals(
						"true")) {
			tvaddimage.setText(context.getResources().getString(R.string.imagecommentman));
		} else {

			tvaddimage.setText(context.getResources().getString(R.string.imagecomment));
		}

		final View view2 = layout.findViewById(R.id.viewLine);
		infoviewdialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				global.loadInfoDialog(refimage, refdesc, activity);
			}
		});
		if (issueTypeID.matches(getIssueTypeId())) {
			view2.setVisibility(View.GONE);
			tvdropdowncount.setVisibility(View.GONE);
		} else{
			tvdropdowncount.setVisibility(View.VISIBLE);
		}

		// Attach has no checks of its own; the clickable flags below block it. The options go to
		// NavigateToAttachActityDraft2 as JSON text via values + "", with field type "select".
		attachment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				global.NavigateToAttachActityDraft2(activity, fieldId, ivalue
						+ "", currentmedia, issueTypeID,
						appearancename, actualCount, values + "", "select",loccode, unique_id_forpreference);
			}
		});

		final RelativeLayout ll_dropdownlayoutfinal = ll_dropdownlayout;
		// Tapping the box returns for locked fields and users outside the department, does nothing
		// for "siteadmin" and "viewer", and otherwise opens the option dialog.
		ll_dropdownlayoutfinal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filledDraftfields != null
						&& filledDraftfields.contains(fieldId)) {
					return;
				} else {
					if (!Global.isFieldUserInChecklistDept) {
						return;
					}
					if (global.loginPref.getString("usertype", "").equals(
							"siteadmin")) {

					} else if (global.loginPref.getString("usertype", "")
							.equals("viewer")) {

					} else {
						// CheckboxDialog names its prefs file from the loccode field, not from a
						// parameter, so the field must be set to this row's code before the dialog
						// opens.
						DraftsFieldPopulator.this.loccode = loccode;
						CheckboxDialog(tvfieldvalue, activity, issueTypeID,
								fieldId, values, ll_dropdownlayoutfinal,
								im_downarrow, unique_id_forpreference);
					}
				}
			}
		});

		if (filledDraftfields != null && filledDraftfields.contains(fieldId)) {
			attachment_layout.setClickable(false);
		}
		if (!Global.isFieldUserInChecklistDept) {
			attachment_layout.setClickable(false);
		}
		if (global.loginPref.getString("usertype", "").equals(
				"siteadmin")) {
			attachment_layout.setClickable(false);
		} else if (global.loginPref.getString("usertype", "").equals(
				"viewer")) {
			attachment_layout.setClickable(false);
		}

		// Raising an issue does nothing for "siteadmin" and "viewer" and returns for locked
		// fields; otherwise the location code decides between NewIssue and SelectLocation.
		rlRaiseIssue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (global.loginPref.getString("usertype", "").equals(
							"siteadmin")

							|| global.loginPref.getString("usertype", "")
									.equals("viewer")) {

					} else {
						if (filledDraftfields != null && filledDraftfields.contains(fieldId)) {

							return;
						}
						if (loccode != null && !loccode.isEmpty() && loccode.length() > 0)  {
							ArrayList<HashMap<String, String>> issueloc = Global.trakdDB.getLocationbyCode(loccode, global.getSiteId());
							Intent locview = new Intent(context, NewIssue.class);
							for (HashMap<String, String> hashMap : issueloc) {
								locview.putExtra("locId",
										hashMap.get("locid"));
								locview.putExtra("locName",
										hashMap.get("locname"));
								locview.putExtra("locCode",
										hashMap.get("loccode"));
							}

							Global.RaiseIssueFromAttachment = true;
							Global.reporttypeissueid = issueTypeID;
							Global.reportslotid = slotIdforprefs;
							Global.reportfieldid = fieldId;
							Global.reportloccode = loccode;
							context.startActivity(locview);
						} else {
							Global.RaiseIssueFromAttachment = true;
							Global.reporttypeissueid = issueTypeID;

							Global.reportfieldid = fieldId;
							Global.reportslotid = slotIdforprefs;

							Global.reportloccode = null;
							Intent appusers = new Intent(context, SelectLocation.class);
							appusers.putExtra("navigate", "front");
							appusers.putExtra("displayLocDetails", "false");
							context.startActivity(appusers);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// A fresh selection clears the saved values; otherwise the saved option is restored
			if (Global.fromSelect.matches("true")) {
				saveSlots.edit().putString(fieldId, null).commit();
				saveSlots.edit().putString(fieldId + "attComment", null)
						.commit();
				saveSlots.edit().putString(fieldId + "attpath1", null)
						.commit();
				saveSlots.edit().putString(fieldId + "attpath2", null)
						.commit();
				saveSlots.edit().putString(fieldId + "attpath3", null)
						.commit();

			} else if (Global.fromSelect.matches("false")) {
				// A saved option is drawn into the box through global.checkDropdown, with the same
				// views the dialog uses after a pick.
				if (!saveSlots.getString(fieldId, "NotSaved").matches(
						"NotSaved")) {
					global.checkDropdown(tvfieldvalue, activity,
							saveSlots.getString(fieldId, "NotSaved"),
							ll_dropdownlayoutfinal, im_downarrow);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return layout;

	}

	/**
	 * Shows a single-choice list with one DropDown per option, flagged "yes" when it matches the
	 * text now in textView. Tapping an entry shows it through global.checkDropdown and saves it
	 * under fieldId, setting issueTypeID + "Draft" to 1, in the file issueTypeID + loccode +
	 * slotIdforprefs + unique_id_forpreference. An empty option list shows a toast instead.
	 */
	public void CheckboxDialog(final TextView textView, final Activity activity,
			final String issueTypeID, final String fieldId, final JSONArray values ,final RelativeLayout				 ll_dropdownlayoutfinal, final ImageView im_downarrow, final String unique_id_forpreference ) {
		ArrayList<DropDown> dropDownCheck = new ArrayList<DropDown>();
		ArrayList<DropDown> selectedList = new ArrayList<DropDown>();
		for (int i = 0; i < values.length(); i++) {
			DropDown dropDown = new DropDown();
			try {
				dropDown.setOptionName(values.get(i).toString());
				if (textView.getText().toString()
						.matches(values.get(i).toString())) {
					dropDown.setCurrentoption("yes");
				} else {
					dropDown.setCurrentoption("no");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dropDownCheck.add(dropDown);

		}
		if (dropDownCheck.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			View dialogview = inflater.inflate(
					R.layout.dialog_list_autosuggest, null);
			builder.setView(dialogview);
			builder.setCancelable(true);
			TextView tvdialogheadername = (TextView) dialogview
					.findViewById(R.id.dialogHeader);
			tvdialogheadername.setText("Select a Value ");
			tvdialogheadername.setTypeface(global.typefacebold);

			EditText etautosuggest = (EditText) dialogview
					.findViewById(R.id.autosuggest);

			ListView listview = (ListView) dialogview
					.findViewById(R.id.dialogList);
			final DropDownAdapter adapter = new DropDownAdapter(activity, dropDownCheck);
			listview.setAdapter(adapter);
			// Each change in the search text filters the adapter, so list positions then refer to
			// the filtered entries.
			etautosuggest.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					adapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			final AlertDialog dropListDialog = builder.create();

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog closes before the value is applied.
					dropListDialog.dismiss();
					
					String dropval = null;
					try {
						// The option is read from this dialog's adapter, not from
						// dropDownCheck, so position is looked up in the list the filter left.
						dropval = ((DropDown) adapter.getItem(position)).getOptionName();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
							
							
							global.checkDropdown(textView, activity, dropval, ll_dropdownlayoutfinal, im_downarrow);
							// The prefs name uses the loccode field, which AddDropDown sets just
							// before opening this dialog.
							SharedPreferences saveSlots = savepref(issueTypeID
									+ loccode+slotIdforprefs+unique_id_forpreference);
							try {
								saveSlots.edit()
										.putString(
												fieldId,
												((DropDown) adapter.getItem(position)).getOptionName())
										.commit();
								
								saveSlots.edit().putInt(issueTypeID + "Draft", 1)
								.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						
					}
				
			});
			dropListDialog.show();
		} else {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(activity, "No values in dropdown Available", 0)
					.show();
		}
	}

    /**
     * Builds a signature pad row. i is the position, len the total, slotId receives
     * issueORchecklist and draftid ends the prefs name. The image path is kept under fieldid +
     * "path1" ("path" + 1 concatenates to "path1"), and "NotSaved" means no signature. The info
     * button and icon are hidden for this row.
     */
    public RelativeLayout AddSignature(int i, String label, final Activity activity, final int len, final String fieldid, final String typeid, boolean required, String groupName, String auxinfo, String paraminfo, String controlparams, final String locationCode, String slotId, final String draftid) {

        SharedPreferences prefs = savepref(typeid+locationCode+slotIdforprefs+draftid);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout lila2 = (RelativeLayout)inflater.inflate(R.layout.layout_trakd_signature, null);
        lila2.setId(i);

        TextView tv = (TextView) lila2.findViewById(R.id.fieldLabel);
        TextView fieldNo = (TextView) lila2.findViewById(R.id.fieldNo);
        final ImageView ivsignature = lila2.findViewById(R.id.ivsignature);

        tv.setTypeface(global.typefacebold);
        fieldNo.setTypeface(global.typefacebold);

        fieldNo.setText(""+(i+1)+"/"+len);

        if(required){
            String temp2 = label;
            global.setRequiredText(temp2,tv);
        }else {
            tv.setText(label);
        }

        View viewLine = (View) lila2.findViewById(R.id.viewLine);
        if(typeid.matches(getIssueTypeId())){
            viewLine.setVisibility(View.GONE);
            fieldNo.setVisibility(View.GONE);
        }


        final LinearLayout signView = (LinearLayout) lila2.findViewById(R.id.signView);
        final SignaturePad mSignaturePad = (SignaturePad)lila2.findViewById(R.id.sign);
        final TextView tvpath = (TextView) lila2.findViewById(R.id.tvpath);
        final TextView tvurl = (TextView) lila2.findViewById(R.id.tvurl);

        final Button clearSignature = (Button) lila2.findViewById(R.id.clearpad);
        final Button saveSignature = (Button) lila2.findViewById(R.id.savepad);
        // The save button starts hidden, so saving happens in onSigned after each completed
        // stroke.
        saveSignature.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= 16) {
            mSignaturePad.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
        }else{
            mSignaturePad.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_rectangle_border));
        }

        ImageView infoimg = lila2.findViewById(R.id.info);
        RelativeLayout infolayout = lila2.findViewById(R.id.infolayout);
        TextView tvgroupname = (TextView)lila2.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);
        infolayout.setVisibility(View.GONE);
        infoimg.setVisibility(View.GONE);

        try{
            if(groupName!=null && !groupName.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupName);
            }else{
                tvgroupname.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                //Bitmap from SignedPad
                Bitmap sign = mSignaturePad.getSignatureBitmap();

                // global.addSignatureToGallery writes the pad's bitmap out. On success the written
                // file's path is saved and shown together with its upload URL.
                if(global.addSignatureToGallery(sign)) {
                    if (global.mediaFile != null) {
                        tvpath.setText(global.mediaFile.getPath());
                        tvurl.setText(global.getImageUploadUrl(global.mediaFile.getName()));
                        savepref(typeid+locationCode+slotIdforprefs+draftid).edit().putString(fieldid + "path" + 1, global.mediaFile.getPath()).commit();
                        mSignaturePad.setActivated(false);
                    } else {
                        Toast.makeText(activity, "File not found to save", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //Signature image could not be saved into gallery
                    mSignaturePad.clear();
                    // When the image cannot be stored, the pad is cleared, the app's system
                    // settings page opens, and a toast asks the user to check the app's
                    // permissions.
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app,
                    // which Uri.fromParts builds from the package name.
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                    Toast.makeText(activity, "Unable to store signature.Please check app permissions", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClear() {
            }
        });

        // Clearing empties the pad and both path views, stores "NotSaved" under the path key and
        // enables the pad again.
        clearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
                tvpath.setText("");
                tvurl.setText("");
                savepref(typeid+locationCode+slotIdforprefs+draftid).edit().putString(fieldid+"path"+ 1,"NotSaved").commit();
                mSignaturePad.setEnabled(true);
            }
        });

        saveSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap sign = mSignaturePad.getSignatureBitmap();
                if(global.addSignatureToGallery(sign)) {
                    if (global.mediaFile != null) {
                        tvpath.setText(global.mediaFile.getPath());
                        tvurl.setText(global.getImageUploadUrl(global.mediaFile.getName()));
                        if(!typeid.matches(getIssueTypeId())) {
                            savepref(typeid + locationCode+slotIdforprefs ).edit().putString(fieldid + "path" + 1, global.mediaFile.getPath()).commit();
                        }
                        mSignaturePad.setEnabled(false);
                    } else {
                        Toast.makeText(activity, "File not found to save", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, "Unable to store the signature.Please try again", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // A locked field hides the pad and its buttons and shows the signature as a plain image
        // instead.
        if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){
            mSignaturePad.setVisibility(View.GONE);
            saveSignature.setVisibility(View.GONE);
            clearSignature.setVisibility(View.GONE);
            ivsignature.setVisibility(View.VISIBLE);
        }else{
            ivsignature.setVisibility(View.GONE);
        }
        // The if branch is empty. Only "siteadmin" and "viewer" users get the pad disabled and the
        // clear button hidden.
        if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
        }else{
            mSignaturePad.setEnabled(false);
            clearSignature.setVisibility(View.GONE);
        }
        try {
            // A saved https URL is loaded into the image view with Picasso; any other saved value
            // except "NotSaved" is a local file drawn onto the pad.
            if (prefs.getString(fieldid + "path" + 1, "NotSaved").contains("https://")) {
                Picasso.with(context)
                        .load(prefs.getString(fieldid + "path" + 1, "NotSaved"))
                        .fit()
                        .into(ivsignature, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                tvurl.setText(prefs.getString(fieldid + "path" + 1, "NotSaved"));
            } else {
                if (!prefs.getString(fieldid + "path" + 1, "NotSaved").matches("NotSaved")) {
                    final File file = new File(prefs.getString(fieldid + "path" + 1, "NotSaved"));
                    // The bitmap is set in a Runnable posted to the pad, so it runs after the
                    // current setup rather than during it; errors while decoding are ignored.
                    mSignaturePad.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSignaturePad.setSignatureBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            } catch (Exception e) {
                            }
                        }
                    });
                    tvpath.setText(prefs.getString(fieldid + "path" + 1, "NotSaved"));
                    tvurl.setText(global.getImageUploadUrl(file.getName()));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return lila2;
    }
    /**
     * Builds a multi-choice row with one CheckedTextView per entry of arr. getCheckedItems saves
     * selections as comma-joined text under fieldid, e.g. "Red,Blue", or "noValue" when nothing is
     * checked. jval is the raw "defaultValue" array, groupName the info code for
     * checkInfoVisibility, groupNameText the group name and draftid the end of the prefs name.
     */
    public RelativeLayout AddCheckBox(int i, String label, JSONArray jval,JSONArray arr, final Activity actitivity, final int len, final String fieldid, final String typeid, String groupName, final String locationcode, boolean required, String groupNameText, final String refimg, final String refdesc, String paraminfo, final String draftid,JSONObject jsonObject) {
        final SharedPreferences tempPrefs = savepref(typeid+locationcode+slotIdforprefs+draftid);
        // Stored for getCheckedItems, which the option listeners call with only the field, type
        // and draft ids.
        locationcodeCheckbox = locationcode;
        slotIdprefsCheckbox = slotIdforprefs;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout lila2 = (RelativeLayout) inflater.inflate(R.layout.layout_trakd_checkboxgroup, null);
        lila2.setId(i);
        TextView tv = lila2.findViewById(R.id.fieldLabel);
        TextView countTextView = lila2.findViewById(R.id.fieldNo);
        TextView tvravf = (TextView)lila2.findViewById(R.id.tvraiseissuetxt);
        TextView tvaddimg = lila2.findViewById(R.id.tvaddimg);

        RelativeLayout raiseissue = lila2.findViewById(R.id.textraiseissue);
        tvravf.setText(String.format(context.getResources().getString(R.string.RaiseanIssue),Global.globalization("Issue")));
        tvravf.setTypeface(global.typefacenormal);
        tvaddimg.setTypeface(global.typefacenormal);
        tv.setTypeface(global.typefacebold);
        countTextView.setTypeface(global.typefacebold);

        if(required){
            String temp2 = label;
            global.setRequiredText(temp2,tv);
        }else {
            tv.setText(label);
        }
        countTextView.setText("" + (i+1) + "/" + len);
        View viewLine = (View) lila2.findViewById(R.id.viewLine);
        if(typeid.matches(getIssueTypeId())){
            viewLine.setVisibility(View.GONE);
            countTextView.setVisibility(View.GONE);
        }

        if(jsonObject!=null && jsonObject.optString("attImageReq")!=null && jsonObject.optString("attImageReq").equals("true")){
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        }else {
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
        }

        LinearLayout linearLayout = lila2.findViewById(R.id.checkboxgroup);

        for(int j=0;j<(arr.length());j++) {

            String str = null;
            final CheckedTextView ctv = (CheckedTextView) actitivity.getLayoutInflater().inflate(R.layout.layout_trakd_checkedtextview, linearLayout, false);
            try {
                str = arr.get(j).toString();
                ctv.setText(arr.get(j).toString());
                // Option ids are i + j + 674, so field 3's second option gets 678.
                ctv.setId(i + j+1+673);
                ctv.setChecked(false);
                ctv.setTextColor(actitivity.getResources().getColor(R.color.myPrimaryColor));
                // Below API 16 setBackground does not exist, so setBackgroundDrawable is used
                // instead.
                if(Build.VERSION.SDK_INT<16) {
                    ctv.setBackgroundDrawable(actitivity.getResources().getDrawable(R.drawable.blue_rectangle_border));
                }else{
                    ctv.setBackground(actitivity.getResources().getDrawable(R.drawable.blue_rectangle_border));
                }
                if(Global.fromSelect.matches("true")){
                    // coming from selection: start with no saved answer
                    tempPrefs.edit().putString(fieldid,null).commit();
                    tempPrefs.edit().putString(fieldid+"attComment",null).commit();
                    tempPrefs.edit().putString(fieldid+"attpath1",null).commit();
                    tempPrefs.edit().putString(fieldid+"attpath2",null).commit();
                    tempPrefs.edit().putString(fieldid+"attpath3",null).commit();
                    if(jval!=null && jval.length()>0){
                    }
                }else if(Global.fromSelect.matches("false")){
                    // The saved text has its brackets stripped and is split on commas, and an
                    // option is checked when a piece equals its text exactly. Both "Red,Blue" and
                    // "[Red,Blue]" give the pieces Red and Blue, checking those two options.
                    if(!tempPrefs.getString(fieldid,"NotSaved").matches("NotSaved")) {
                            String responseMess = tempPrefs.getString(fieldid, "NotSaved");
                            responseMess = responseMess.replace("[", "");
                            responseMess = responseMess.replace("]", "");

                            List<String> raw = new ArrayList<String>(Arrays.asList(responseMess.split(",")));
                            for (String k : raw) {
                                if (k.toString().equals(str)) {
                                    ctv.setChecked(true);
                                    ctv.setTextColor(actitivity.getResources().getColor(R.color.white));
                                    ctv.setBackgroundColor(actitivity.getResources().getColor(R.color.selorange));
                                }
                            }


                    }else{
                        if(jval!=null && jval.length()>0){

                        }
                    }
                }

            } catch (JSONException e) {
                Log.i("checkboxexception", "e");
                e.printStackTrace();
            } catch (Exception e) {
                Log.i("checkboxexception", "ex");
                e.printStackTrace();
            }

            // These views are set up inside the option loop, so checkInfoVisibility and the
            // listeners run once per option, and the last registration is the one kept.
            RelativeLayout attachlayout = (RelativeLayout) lila2.findViewById(R.id.attachlayout);
            RelativeLayout infolayout = (RelativeLayout) lila2.findViewById(R.id.infolayout);

            TextView tvgroupname = (TextView) lila2.findViewById(R.id.tvgroupname);
            tvgroupname.setTypeface(global.typeface);

            global.checkInfoVisibility(attachlayout,groupName,typeid,infolayout,tvgroupname,raiseissue);


            try {
                if (refimg != null && refimg.length() > 0) {
                    infolayout.setVisibility(View.VISIBLE);
                } else if (refdesc != null && refdesc.length() > 0) {
                    infolayout.setVisibility(View.VISIBLE);
                } else {
                    infolayout.setVisibility(View.GONE);
                }

                if(groupNameText!=null && !groupNameText.matches("1")) {
                    tvgroupname.setVisibility(View.GONE);
                    tvgroupname.setText(groupNameText);
                }else{
                    tvgroupname.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            infolayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    global.loadInfoDialog(refimg,refdesc,actitivity);
                }
            });
            final String typeid1 = typeid;
            // Raising an issue does nothing for locked fields, "siteadmin" and "viewer"; otherwise
            // the location code decides between NewIssue and SelectLocation.
            raiseissue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                    if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){

                    }else
                    {
                        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
                        }else {
                            if (locationcode != null && !locationcode.isEmpty() && locationcode.length() > 0) {
                                ArrayList<HashMap<String, String>> hashMaps = global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                                Intent intent = new Intent(context, NewIssue.class);
                                for (HashMap<String, String> hmp : hashMaps) {
                                    intent.putExtra("locId", hmp.get("locid"));
                                    intent.putExtra("locName", hmp.get("locname"));
                                    intent.putExtra("locCode", hmp.get("loccode"));
                                }
                                Global.RaiseIssueFromAttachment = true;
                                global.reporttypeissueid = typeid1;
                                global.reportslotid = slotIdforprefs;
                                global.reportfieldid = fieldid;
                                global.reportloccode = locationcode;
                                context.startActivity(intent);
                            }else{
                                global.RaiseIssueFromAttachment = true;
                                global.reporttypeissueid = typeid1;
                                global.reportfieldid = fieldid;
                                global.reportslotid = slotIdforprefs;
                                global.reportloccode = null;
                                Intent intent = new Intent(context,SelectLocation.class);
                                intent.putExtra("navigate", "front");
                                intent.putExtra("displayLocDetails", "false");
                                context.startActivity(intent);
                            }
                        }
                    }}catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Captured for the listeners: the option container, and k, the 1-based field position.
            final LinearLayout checkboxgroup = linearLayout;
            final int k = i + 1;
            attachlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){
                    }else
                    {
                        if (!Global.isFieldUserInChecklistDept)
                            return;
                        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
                        }else {
                            // Sends the raw default array, the options as JSON text and field type
                            // "checkbox" to the checkbox attach screen.
                            global.NavigateToCheckboxAttachActityDraft3(actitivity, fieldid, "" + k, jval, typeid, label, len, "" + arr, "checkbox", locationcode,draftid);
                        }
                    }
                }
            });

            // A permitted tap lets global.checkMultiSelectable change the option's state, then
            // saves the whole group's selection again through getCheckedItems.
            ctv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){
                    }
                    else
                    {
                        if (!Global.isFieldUserInChecklistDept)
                            return;
                        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
                        }else {
                            LinearLayout ll = (LinearLayout) lila2.findViewById(((ViewGroup) view.getParent()).getId());
                            CheckedTextView checkedTextView = (CheckedTextView) view;
                            global.checkMultiSelectable(checkedTextView, actitivity);
                            getCheckedItems(checkboxgroup, fieldid, typeid, draftid);
                        }
                    }
                }
            });
            linearLayout.addView(ctv);
        }
        // Saves the state just built, so a field with nothing checked holds "noValue" at once,
        // also right after Global.fromSelect "true" cleared it.
        getCheckedItems(linearLayout, fieldid, typeid, draftid);
        return lila2;
    }




    /**
     * Joins the text of every checked option in parent with commas and saves it, or "noValue" when
     * none is checked. AddCheckBox passes the field id as locationname, the type id as
     * allfieldssharedpref and the draft id as fieldid; the location code and slot come from
     * locationcodeCheckbox and slotIdprefsCheckbox. Every child of parent must be a
     * CheckedTextView.
     */
    public void getCheckedItems(LinearLayout parent, String locationname, String allfieldssharedpref, String fieldid) {
        final List<String> selectItems = new ArrayList<>();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            CheckedTextView c = (CheckedTextView) v;
            if (c.isChecked()) {
                selectItems.add(c.getText().toString());
            }
        }

        SharedPreferences pref = savepref(allfieldssharedpref + locationcodeCheckbox + slotIdprefsCheckbox + fieldid);
        if (selectItems.size() > 0) {
            // Checked options "Red" and "Blue", in that order, are saved as "Red,Blue".
            String formattedString = TextUtils.join(",", selectItems);
            pref.edit().putString(locationname, formattedString).commit();
        } else {
            pref.edit().putString(locationname, "noValue").commit();
        }
        Log.v("Checked list", pref.getString(locationname, "hi"));
    }

    /**
     * Builds a star rating row whose value is saved as float text under fieldid on every change.
     * ratingValue1 is the position, image1 the default value, allfieldssharedpref the type id,
     * labelCheckRating the required flag, refnum the info code and slotid the draft id ending the
     * prefs name.
     */
    public RelativeLayout AddStarRating(final int ratingValue1, String labelValue1, String image1,
                                        final int totalViewCount, final String fieldid, final String allfieldssharedpref,
                                        String refnum, final Activity activity, String locationcode, boolean labelCheckRating,
                                        String groupname, final String RefImage, final String RefDesc, String ReportPageLabel,
                                        String slotid, JSONObject attDetailsJson) {
        LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout starRatinglayout = (RelativeLayout) infater.inflate(R.layout.layout_trakd_starrating,
                null);

        starRatinglayout.setId(ratingValue1);

        final SharedPreferences pref = savepref(allfieldssharedpref + locationcode + slotIdforprefs + slotid);
        final TextView textview, tvFieldno;
        textview = (TextView) starRatinglayout.findViewById(R.id.fieldLabel);
        tvFieldno = (TextView) starRatinglayout.findViewById(R.id.fieldNo);
        textview.setTypeface(global.typefacebold);
        tvFieldno.setTypeface(global.typefacebold);
        TextView tvRaise = (TextView) starRatinglayout.findViewById(R.id.tvraiseissuetxt);
        TextView addImg = (TextView) starRatinglayout.findViewById(R.id.tvaddimg);
        RelativeLayout relRaiseIssue = (RelativeLayout) starRatinglayout.findViewById(R.id.textraiseissue);

        tvRaise.setText(String.format(context.getResources().getString(R.string.RaiseanIssue), global.globalization("Issue")));
        tvRaise.setTypeface(global.typefacenormal);
        addImg.setTypeface(global.typefacenormal);

        // For the issue type the label gets 10-pixel side margins and no number; the cast requires
        // the label to sit in a LinearLayout.
        if (allfieldssharedpref.matches(getIssueTypeId())) {

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textview.getLayoutParams();
            param.setMargins(10, 0, 10, 0);
            textview.setLayoutParams(param);
            tvFieldno.setVisibility(View.GONE);
        } else {
            tvFieldno.setVisibility(View.VISIBLE);
        }

        if (labelCheckRating) {
            global.setRequiredText(labelValue1, textview);
        } else {
            textview.setText(labelValue1);
        }
        tvFieldno.setText((ratingValue1 + 1) + "/" + totalViewCount);

        final RatingBar simpleRatingBar = (RatingBar) starRatinglayout.findViewById(R.id.ratingBar);

        // On API 21 and up, the three layers of the bar's drawable are tinted with the colours for
        // empty, partly filled and filled stars, layers 0, 1 and 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayerDrawable stars = (LayerDrawable) simpleRatingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.starfullyselected),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.starpartialyselected),
                    PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.starnotselected),
                    PorterDuff.Mode.SRC_ATOP);
        }
        if (attDetailsJson != null && attDetailsJson.optString("attImageReq") != null) {
            if (attDetailsJson.optString("attImageReq").equals("true")) {
                addImg.setText(context.getResources().getString(R.string.imagecommentman));
            } else {
                addImg.setText(context.getResources().getString(R.string.imagecomment));
            }
        } else {
            addImg.setText(context.getResources().getString(R.string.imagecomment));
        }

        // Fires both for user changes and for setRating below, saving 3.5 as "3.5" and 0 as "0.0".
        simpleRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                pref.edit().putString(fieldid, rating + "").commit();
            }
        });

        final View viewLine = (View) starRatinglayout.findViewById(R.id.viewLine);

        final RelativeLayout attachlayout = (RelativeLayout) starRatinglayout.findViewById(R.id.attachlayout);
        final RelativeLayout infolayout = (RelativeLayout) starRatinglayout.findViewById(R.id.infolayout);
        final TextView tvgroupname = (TextView) starRatinglayout.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);

        global.checkInfoVisibility(attachlayout, refnum, allfieldssharedpref, infolayout, tvgroupname, relRaiseIssue);

        try {
            if (RefImage != null && RefImage.length() > 0 || RefDesc != null && RefDesc.length() > 0) {
                infolayout.setVisibility(View.VISIBLE);
            } else {
                infolayout.setVisibility(View.GONE);
            }
            if (groupname != null && !groupname.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupname);
            } else {
                tvgroupname.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                global.loadInfoDialog(RefImage, RefDesc, activity);
            }
        });

        // Attach has no checks of its own; the clickable flags set later block it. The field type
        // sent is "rating".
        attachlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                global.NavigateToAttachActityDraft1(activity, fieldid, (ratingValue1 + 1) + "", image1, allfieldssharedpref, labelValue1, totalViewCount, "rating", locationcode, slotid);
            }
        });
        // Raising an issue returns for "siteadmin", "viewer" and locked fields; the location code
        // decides between NewIssue and SelectLocation.
        relRaiseIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }

                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) return;

                    if (locationcode != null && !locationcode.isEmpty() && locationcode.length() > 0) {

                        final ArrayList<HashMap<String, String>> locsituated = Global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                        Intent i = new Intent(context, NewIssue.class);
                        for (HashMap<String, String> map : locsituated) {
                            i.putExtra("locId", map.get("locid"));
                            i.putExtra("locName", map.get("locname"));
                            i.putExtra("locCode", map.get("loccode"));

                        }
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportfieldid=fieldid;
                        Global.reportloccode=locationcode;
                        context.startActivity(i);
                    } else {
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportfieldid=fieldid;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportloccode=null;
                        Intent i = new Intent(context, SelectLocation.class);
                        i.putExtra("navigate", "front");
                        i.putExtra("displayLocDetails", "false");
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            if (Global.fromSelect.matches("true")) {
                pref.edit().putString(fieldid, null).commit();
                pref.edit().putString(fieldid + "attComment", null).commit();
                pref.edit().putString(fieldid + "attpath1", null).commit();
                pref.edit().putString(fieldid + "attpath2", null).commit();
                pref.edit().putString(fieldid + "attpath3", null).commit();
            } else if (Global.fromSelect.matches("false") && !(pref.getString(fieldid, "noValue").matches("noValue"))) {
                // Restores by parsing the saved text as a float. Text that does not parse throws,
                // is caught, and leaves the bar at its default.
                simpleRatingBar.setRating(Float.parseFloat(pref.getString(fieldid, "noValue")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setIsIndicator(true) makes the bar display-only for locked fields, "siteadmin", "viewer"
        // and users outside the department.
        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        }

        if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        }

        if (!Global.isFieldUserInChecklistDept) {
            simpleRatingBar.setIsIndicator(true);
            attachlayout.setClickable(false);
        }


        return starRatinglayout;
    }
    /**
     * Builds a row listing scanned codes, with a tap-to-scan button. The codes are kept as a
     * string set under fieldid, one row per code. vm is the label, slotId the default value,
     * slotid the draft id ending the prefs name, and tapscanvisibility false hides the scan
     * button.
     */
    public RelativeLayout AddScanedDetails(final int ratingValue1, String vm, String slotId,
                                           final int totalViewCount, final String fieldid,
                                           final String allfieldssharedpref, String refnum,
                                           final Activity activity, String locationcode, boolean labelCheckrepnew,
                                           String groupname, final String RefImage, final String RefDesc,
                                           String ReportPageLabel, boolean tapscanvisibility, String slotid, JSONObject attDetailsJson) {

        LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) infater.inflate(R.layout.layout_trakd_scan, null);

        layout.setId(ratingValue1);
        final SharedPreferences pref = savepref(allfieldssharedpref + locationcode + slotIdforprefs + slotid);
        // Remembered for addScannedRow, which must open this same prefs file.
        locationForScannedprefs = locationcode;
        Log.i("completepref", allfieldssharedpref + locationcode + slotIdforprefs);
        final TextView textview, tvFieldno;
        textview = (TextView) layout.findViewById(R.id.fieldLabel);
        tvFieldno = (TextView) layout.findViewById(R.id.fieldNo);
        TextView tvRaise = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
        TextView addImg = (TextView) layout.findViewById(R.id.tvaddimg);
        RelativeLayout relRaiseIssue = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
        tvRaise.setText(String.format(context.getResources().getString(R.string.RaiseanIssue), global.globalization("Issue")));
        tvRaise.setTypeface(global.typefacenormal);
        addImg.setTypeface(global.typefacenormal);

        // parentlayout holds this row's list container, and each call replaces it.
        parentlayout = (LinearLayout) layout.findViewById(R.id.layscannedData);
        LinearLayout laytapscan = (LinearLayout) layout.findViewById(R.id.laytapscan);
        if (!tapscanvisibility) {
            laytapscan.setVisibility(View.GONE);
        }
        textview.setTypeface(global.typefacebold);
        tvFieldno.setTypeface(global.typefacebold);

        if (allfieldssharedpref.matches(getIssueTypeId())) {

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textview.getLayoutParams();
            param.setMargins(10, 0, 10, 0);
            textview.setLayoutParams(param);
            tvFieldno.setVisibility(View.GONE);
        } else {
            tvFieldno.setVisibility(View.VISIBLE);
        }

        if (labelCheckrepnew) {
            global.setRequiredText(vm, textview);
        } else {
            textview.setText(vm);
        }

        if (attDetailsJson != null && attDetailsJson.optString("attImageReq") != null) {
            if (attDetailsJson.optString("attImageReq").equals("true")) {
                addImg.setText(context.getResources().getString(R.string.imagecommentman));
            } else {
                addImg.setText(context.getResources().getString(R.string.imagecomment));
            }
        } else {
            addImg.setText(context.getResources().getString(R.string.imagecomment));
        }

        tvFieldno.setText((ratingValue1 + 1) + "/" + totalViewCount);
        // Tapping scan records this field id and type id for addScannedRow, then starts
        // BarcodeScannerActivity with request code 0.
        laytapscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filledDraftfields != null && filledDraftfields.contains(fieldid)) return;

                if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                    return;
                } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                    return;
                }
                if (!Global.isFieldUserInChecklistDept) {
                    return;
                }
                scannedFieldId = fieldid;
                typeidforScan = allfieldssharedpref;
                Intent intent = new Intent(activity, BarcodeScannerActivity.class);
                activity.startActivityForResult(intent, 0);
                // Applies the closefrom and closeto animations to the transition into the scanner.
                activity.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        final View viewLine = (View) layout.findViewById(R.id.viewLine);

        final RelativeLayout attachlayout = (RelativeLayout) layout.findViewById(R.id.attachlayout);
        final RelativeLayout infolayout = (RelativeLayout) layout.findViewById(R.id.infolayout);
        final TextView tvgroupname = (TextView) layout.findViewById(R.id.tvgroupname);
        tvgroupname.setTypeface(global.typeface);

        global.checkInfoVisibility(attachlayout, refnum, allfieldssharedpref, infolayout, tvgroupname, relRaiseIssue);

        try {
            if (RefImage != null && RefImage.length() > 0 || RefDesc != null && RefDesc.length() > 0) {
                infolayout.setVisibility(View.VISIBLE);
            } else {
                infolayout.setVisibility(View.GONE);
            }
            if (groupname != null && !groupname.matches("1")) {
                tvgroupname.setVisibility(View.GONE);
                tvgroupname.setText(groupname);
            } else {
                tvgroupname.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                global.loadInfoDialog(RefImage, RefDesc, activity);
            }
        });

        attachlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                global.NavigateToAttachActityDraft1(activity, fieldid, (ratingValue1 + 1) + "", slotId, allfieldssharedpref, vm, totalViewCount, "scanCode", locationcode, slotid);
            }
        });

        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            attachlayout.setClickable(false);
        }

        if (!Global.isFieldUserInChecklistDept) {
            attachlayout.setClickable(false);
        }

        if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
            attachlayout.setClickable(false);
        } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
            attachlayout.setClickable(false);
        }
        try {
            // "true" clears the code set and attachment keys; "false" builds a row for each saved
            // code.
            if (Global.fromSelect.matches("true")) {
                pref.edit().putString(fieldid, null).commit();
                pref.edit().putString(fieldid + "attComment", null).commit();
                pref.edit().putString(fieldid + "attpath1", null).commit();
                pref.edit().putString(fieldid + "attpath2", null).commit();
                pref.edit().putString(fieldid + "attpath3", null).commit();

            } else if (Global.fromSelect.matches("false")) {
                Set<String> defaultSet = new LinkedHashSet<String>();

                // getStringSet returns the empty default when nothing is saved, so no rows are
                // built then.
                if (pref.getStringSet(
                        fieldid,
                        defaultSet).size() > 0) {
                    LayoutInflater infaterrow = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final Set<String> locationsSet;
                    // work on a copy so the stored set is not changed in place and removals get saved
                    locationsSet = new LinkedHashSet<String>(pref.getStringSet(
                            fieldid, new LinkedHashSet<String>()));
                    // Each code gets an inflated row with a location label and a trash button.
                    for (final String ldetails : locationsSet) {
                        final LinearLayout rowview = (LinearLayout) infaterrow.inflate(R.layout.scannedrow,
                                null);
                        TextView blackicon = (TextView) rowview.findViewById(R.id.blackicon);
                        TextView locdetails = (TextView) rowview.findViewById(R.id.tvLdetails);
                        TextView tvtrash = (TextView) rowview.findViewById(R.id.trash);

                        // getLocationNameFromLocCode returning the code unchanged is read as an
                        // unknown location: the code itself is shown with the unknown-location
                        // icon. Otherwise the location name replaces the code.
                        if (global.getLocationNameFromLocCode(ldetails).equals(ldetails)) {
                            blackicon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unknownloc));
                            locdetails.setText(ldetails);
                        } else {
                            locdetails.setText(global.getLocationNameFromLocCode(ldetails));
                        }
                        // The trash button is tagged with its code, so the handler knows which
                        // entry to remove.
                        tvtrash.setTag(ldetails);
                        tvtrash.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (!Global.isFieldUserInChecklistDept) {
                                    return;
                                }
                                if (filledDraftfields != null && filledDraftfields.contains(fieldid))
                                    return;

                                if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                                    return;
                                } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                                    return;
                                }

                                // Removes the tapped code from the copied set, drops its row from
                                // the list, and saves the copy as the field's new set.
                                locationsSet.remove(arg0.getTag());
                                LinearLayout parent = (LinearLayout) rowview.getParent();
                                parent.removeView(rowview);

                                SharedPreferences.Editor e = pref.edit();
                                e.putStringSet(fieldid, locationsSet);
                                e.commit();

                            }
                        });
                        parentlayout.addView(rowview);
                    }
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        relRaiseIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }

                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) return;
                    if (locationcode != null && !locationcode.isEmpty() && locationcode.length() > 0) {
                        final ArrayList<HashMap<String, String>> locsituated = Global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                        Intent i = new Intent(context, NewIssue.class);
                        for (HashMap<String, String> map : locsituated) {
                            i.putExtra("locId", map.get("locid"));
                            i.putExtra("locName", map.get("locname"));
                            i.putExtra("locCode", map.get("loccode"));

                        }
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportfieldid=fieldid;
                        Global.reportloccode=locationcode;
                        context.startActivity(i);
                    } else {
                        Global.RaiseIssueFromAttachment = true;
                        Global.reporttypeissueid=allfieldssharedpref;
                        Global.reportfieldid=fieldid;
                        Global.reportslotid=slotIdforprefs;
                        Global.reportloccode=null;
                        Intent i = new Intent(context, SelectLocation.class);
                        i.putExtra("navigate", "front");
                        i.putExtra("displayLocDetails", "false");
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return layout;
    }



	/**
	 * Adds tagSelected to the code set of the field last tapped for scanning. The file name joins
	 * typeidforScan, locationForScannedprefs, slotIdforprefs and locCheck, matching
	 * AddScanedDetails' file when locCheck is the draft id. A scan tap must come first, as it sets
	 * typeidforScan and scannedFieldId. A code already present leaves the set unchanged.
	 */
	public void addScannedRow(String tagSelected, String locCheck){

		SharedPreferences prefs = context.getSharedPreferences(typeidforScan+locationForScannedprefs+slotIdforprefs+locCheck,Context.MODE_PRIVATE );
		Set<String> scannedVals = new HashSet<String>();
		// work on a copy: the set returned by getStringSet must not be modified in place
		scannedVals=new HashSet<String>(prefs.getStringSet(scannedFieldId, new HashSet<String>()));
		scannedVals.remove(tagSelected);
		scannedVals.add(tagSelected);
		SharedPreferences.Editor editPref=prefs.edit();
		editPref.putStringSet(scannedFieldId, scannedVals);
		editPref.commit();
	}

	/**
	 * Returns a random int from min to max, both included: (1000, 11000) calls nextInt(10001),
	 * giving 0 to 10000, then adds 1000. max below min makes the bound non-positive, and nextInt
	 * throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		int i  = rand.nextInt((max - min) + 1) + min;
		return i;
	}

	/**
	 * Builds a meter reading row showing the previous reading and when it was taken, and the
	 * consumption as the typed value minus the previous one. i is the position, max_field the
	 * total, entitytypeid the type id, loccheck the location code, linkToFields the
	 * "additional_fields" array and key the draft id ending the prefs name.
	 */
	public RelativeLayout AddMeterReading(int i, String fieldname, String defaultValue, int max_field, String fieldid, String entitytypeid,
	                                      String infoTxtBt,final Activity a, final String loccheck, boolean isfieldManadatory, final String groupname, 
	                                      final String infoImg, final String infoDes,String onEntityFields, JSONArray linkToFields, final String key, JSONObject jsonObject) {

		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.layout_trakd_meterreading, null);
		layout.setId(i);

		final TextView consumption,tvsubtractedvalue,subtracted,tventereddate,readingvalue;

		SharedPreferences prefs = savepref(entitytypeid+loccheck+slotIdforprefs+key);

		TextView tvfieldlabel = (TextView) layout.findViewById(R.id.fieldLabel);
		TextView tvfieldno = (TextView) layout.findViewById(R.id.fieldNo);
		final TextView tvraiseissue = (TextView) layout.findViewById(R.id.tvraiseissuetxt);
		TextView tvaddimg = (TextView) layout.findViewById(R.id.tvaddimg);
		final RelativeLayout rvraiseissue = (RelativeLayout) layout.findViewById(R.id.textraiseissue);
		String strRaiseIssue = context.getResources().getString(R.string.RaiseanIssue);
		tvraiseissue.setText(String.format(strRaiseIssue, Global.globalization("Issue")));
		tvraiseissue.setTypeface(global.typefacenormal);
		tvaddimg.setTypeface(global.typefacenormal);
		readingvalue= (TextView) layout.findViewById(R.id.readingvalue);
		tventereddate= (TextView) layout.findViewById(R.id.tventereddate);
		consumption= (TextView) layout.findViewById(R.id.tvconsumption);
		tvsubtractedvalue= (TextView) layout.findViewById(R.id.tvsubtractedvalue);
		subtracted= (TextView) layout.findViewById(R.id.tvsubtracted);
		final TextView tvprevreading = (TextView) layout.findViewById(R.id.tvprevreading);

		tvfieldlabel.setTypeface(global.typefacebold);
		tvfieldno.setTypeface(global.typefacebold);
		tvprevreading.setTypeface(global.typeface);
		readingvalue.setTypeface(global.typefacebold);
		tventereddate.setTypeface(global.typefaceitalic);

		consumption.setTypeface(global.typeface);
		tvsubtractedvalue.setTypeface(global.typefacebold);
		subtracted.setTypeface(global.typefaceitalic);

		consumption.setVisibility(View.GONE);
		tvsubtractedvalue.setVisibility(View.GONE);
		subtracted.setVisibility(View.GONE);
		final String unitofMeterReading;
		
		// linkToFields must hold an object with a "values" array at index 0, whose first value is
		// the unit: [{"values":["kWh"]}] gives "kWh". An empty values array gives the text "null".
		JSONObject valueobject = linkToFields.optJSONObject(0);
		unitofMeterReading =valueobject.optJSONArray("values").opt(0)+"";
		
		
		try {
			// The previous reading comes from the "meterobject" JSON text in the same prefs file,
			// keyed by field id, with its time stored under "time". A missing entry reads as an
			// empty JSON object.
			String meterReadObejct = prefs.getString("meterobject",new JSONObject() + "");
			JSONObject json = new JSONObject(meterReadObejct );

			// The values "", "no" and "NA" count as no previous reading: "N/A" is shown and the
			// date is hidden.
			if(!json.optString(fieldid).equals("")&& !json.optString(fieldid).equals("no")&& !json.optString(fieldid).equals("NA")){
				readingvalue.setText(json.optString(fieldid) );
				tventereddate.setText(global.TimetagforPrevValue(prefs.getString("time", "")));
			}
			else{
				readingvalue.setText("N/A");
				tventereddate.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			Log.i("inexception","yes");
			e.printStackTrace();
		} 
		if(jsonObject!=null&&jsonObject.optString("attImageReq")!=null&&jsonObject.optString("attImageReq").equals("true")){
			tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
		}
		else{
			tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
		}

		final View viewline=layout.findViewById(R.id.viewLine);
		if(entitytypeid.matches(getIssueTypeId())){
			viewline.setVisibility(View.GONE);
			tvfieldno.setVisibility(View.GONE);
		}

		else{
			tvfieldno.setVisibility(View.VISIBLE);
		}
		if(isfieldManadatory){
			global.setRequiredText(fieldname, tvfieldlabel);
		}		
		else{
			tvfieldlabel.setText(fieldname);
		}
		// 1-based number: i 2 of 10 fields reads "3/10".
		tvfieldno.setText((i + 1 )+"/"+ max_field);
		final EditText fieldvalue = (EditText) layout
				.findViewById(R.id.fieldValue);
		fieldvalue.setTextColor(Color.parseColor("#4a4a4a"));
		fieldvalue.setFocusable(true);
		final RelativeLayout rLattach = (RelativeLayout) layout.findViewById(R.id.attachlayout);

		final RelativeLayout rlinfo = (RelativeLayout) layout.findViewById(R.id.infolayout);
		final TextView tvgroupname=(TextView)layout.findViewById(R.id.tvgroupname);
		tvgroupname.setTypeface(global.typeface);
		global.checkInfoVisibility(rLattach, infoTxtBt, entitytypeid, rlinfo, tvgroupname, rvraiseissue);

		try {
			if(infoImg!=null && infoImg.length()>0||infoDes!=null&&infoDes.length()>0){
				rlinfo.setVisibility(View.VISIBLE);
			}
			else{
				rlinfo.setVisibility(View.GONE);
			}
			if(groupname!=null&&!groupname.matches("1")){
				tvgroupname.setVisibility(View.GONE);
				tvgroupname.setText(groupname);
			}
			else{
				tvgroupname.setVisibility(View.GONE);
			}
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
		rlinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				global.loadInfoDialog(infoImg, infoDes, a);
			}
		});

		// Attach has no checks of its own and is opened with the field type "number".
		rLattach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				global.NavigateToAttachActityDraft1(a, fieldid, (i+1)+"", defaultValue,
						entitytypeid, fieldname,
						max_field, "number",loccheck,key);
			}
		});

		// Raising an issue does nothing for "siteadmin" and "viewer", returns for locked fields,
		// and otherwise uses the location code to choose NewIssue or SelectLocation.
		rvraiseissue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if(Global.loginPref.getString("usertype", "").equals("siteadmin")||Global.loginPref.getString("usertype", "").equals("viewer")){

					}else{
						if(filledDraftfields!=null){
							if(filledDraftfields.contains(fieldid)){
								return;
							}
						}

						if(loccheck!=null && !loccheck.isEmpty() && loccheck.length() > 0){
							ArrayList<HashMap<String, String>> locDetails = Global.trakdDB.getLocationbyCode(loccheck,global.getSiteId());
							Intent newtrack = new Intent(context, NewIssue.class);
							for (HashMap<String, String> locDetail : locDetails) {
								newtrack.putExtra("locId",locDetail.get("locid"));
								newtrack.putExtra("locName", locDetail.get("locname"));
								newtrack.putExtra("locCode", locDetail.get("loccode"));						
							}
							Global.RaiseIssueFromAttachment=true;
							Global.reporttypeissueid=entitytypeid;
							Global.reportslotid=slotIdforprefs;
							Global.reportfieldid=fieldid;
							Global.reportloccode = loccheck;
							context.startActivity(newtrack);
						}else{
							Global.RaiseIssueFromAttachment=true;
							Global.reporttypeissueid=entitytypeid;
							Global.reportfieldid=fieldid;
							Global.reportslotid=slotIdforprefs;
							Global.reportloccode =null;
							Intent selectLoc = new Intent(context,SelectLocation.class);
							selectLoc.putExtra("navigate", "front");
							selectLoc.putExtra("displayLocDetails", "false");
							context.startActivity(selectLoc);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		fieldvalue.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Saves the typed text on every change. When it is a number greater than the previous
			// reading, the difference is shown with the unit: previous 120.5 and typed 130 show
			// "9.5 kWh". An empty box stores "noValue" and hides the consumption views.
			public void onTextChanged(CharSequence s, int start, int before, int count)

			{
				if(s.length()!=0){
					double readingvaluegiven;
					try {
						readingvaluegiven=Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						// a partial entry such as "." or "-" is stored as typed
						prefs.edit().putString(fieldid, s.toString()).commit();
						return;
					}
					double readingvalue1=0;
					try {
						// With "N/A" shown, or text that does not parse, the previous reading
						// counts as 0.
						if(!readingvalue.getText().toString().equals("N/A")){
							readingvalue1=Double.parseDouble(readingvalue.getText().toString());
						}

					} catch (Exception e) {
					}

					// Equal or smaller values are only saved and show no consumption text of their
					// own.
					if(readingvaluegiven>readingvalue1){

						prefs.edit().putString(fieldid, s.toString()).commit();
						consumption.setVisibility(View.VISIBLE);
						tvsubtractedvalue.setText(readingvaluegiven-readingvalue1+" "+unitofMeterReading);
						tvsubtractedvalue.setVisibility(View.VISIBLE);
						subtracted.setVisibility(View.VISIBLE);


					}else{
						prefs.edit().putString(fieldid, s.toString()).commit();
					}
				}
				else{
					prefs.edit().putString(fieldid, "noValue").commit();
					tvsubtractedvalue.setVisibility(View.GONE);
					consumption.setVisibility(View.GONE);
					subtracted.setVisibility(View.GONE);

				}

			}

		});
		// Locked fields, users outside the department, "siteadmin" and "viewer" get a disabled box
		// and an unclickable attach button.
		if(filledDraftfields!=null){
			if(filledDraftfields.contains(fieldid)){
				fieldvalue.setEnabled(false);
				rLattach.setClickable(false);
			}
		}
		if(!Global.isFieldUserInChecklistDept){
			fieldvalue.setEnabled(false);
			rLattach.setClickable(false);
		}
		if(Global.loginPref.getString("usertype", "").equals("siteadmin")){
			fieldvalue.setEnabled(false);
			rLattach.setClickable(false);
		}
		else if(Global.loginPref.getString("usertype", "").equals("viewer")){
			fieldvalue.setEnabled(false);
			rLattach.setClickable(false);
		}
		try {
			// "true" clears the reading and attachment keys before the user types.
			if (Global.fromSelect.matches("true")) {
				prefs.edit().putString(fieldid, null).commit();
				prefs.edit().putString(fieldid + "attComment", null)
				.commit();
				prefs.edit().putString(fieldid + "attpath1", null)
				.commit();
				prefs.edit().putString(fieldid + "attpath2", null)
				.commit();
				prefs.edit().putString(fieldid + "attpath3", null)
				.commit();
				if (defaultValue != null && defaultValue.length() > 0) {
					if (defaultValue.matches("nil")) {

					}

				}
			} else {
				if (Global.fromSelect.matches("false")) {
					if (!prefs.getString(fieldid, "noValue").matches("noValue")) {
						// With "false", saved text other than "noValue" is restored unless the
						// field id is "issueDesc".
						if (!fieldid.matches("issueDesc")) {
							fieldvalue.setText(prefs.getString(fieldid,
									"noValue"));
						}
					} else if (defaultValue != null
							&& defaultValue.length() > 0) {
						if (defaultValue.matches("nil")) {

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Puts the cursor after any restored text.
		fieldvalue.setSelection(fieldvalue.getText().length());
		return layout;
	}

    /*
     * Populates the field layouts used while editing a draft checklist.
     */


    public enum grouplayoutview {
        collapse, expand;
    }

    /**
     * Builds a video row with up to three slots on the photo layout, keeping each path or https
     * URL under fieldid + "path1" to "path3" ("NotSaved" when empty). fieldCount is the position,
     * count the total, fieldNo the default value shown as the minimum, hiddentext the group name,
     * primarykey the draft id and btnFlag the page that decides slot revealing. AttributeJSON must
     * not be null.
     */
    public RelativeLayout AddVideoGroup(final int fieldCount, final String label, final String fieldNo,
                                        final Activity activity, int count, final String fieldid, final String typeid, final String infoflag,
                                        final String location, final boolean required,
                                        final String hiddentext, final String attInfoimageRef,
                                        final String attDesctext, final String startGroup,
                                        final String primarykey, final int itemcount,
                                        final JSONObject attRow, final int btnFlag, final JSONObject AttributeJSON) {

        final int value = fieldCount + 1;
        final int maxcount = count;
        final SharedPreferences pref = savepref(typeid + location + slotIdforprefs + primarykey);
        // Records this field id in the shared video field; each call replaces it.
        fieldidforshare_video = fieldid;
        // Copies slotIdforprefs into Global.SlotIDforPrefsInVideo on every video row built.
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
            // A required label shows the default value as the minimum, e.g. "Clips (MIN 2) *" with
            // a red star.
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
        if (AttributeJSON.optString("attImageReq") != null && AttributeJSON.optString("attImageReq").equals("true")) {
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        } else {
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
        }

        ll_imLayoutHorizontal_V = (LinearLayout) parentVLayout.findViewById(R.id.imLayoutHorizontal);
        // The local randInt includes both ends, so the strip id falls in 1000–11000 and the slot
        // ids in 12000–30000, 30000–45000 and 45000–65000; slot ids double as capture request
        // codes.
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
        photoView1.setVisibility(View.VISIBLE);
        photoView2.setVisibility(View.GONE);
        photoView3.setVisibility(View.GONE);

        final View attviewline = (View) parentVLayout.findViewById(R.id.viewLine);
        // startGroup "yes", set when the next field belongs to another group, draws the separator
        // line in black.
        if (startGroup.matches("yes"))
            attviewline.setBackgroundColor(
                    activity.getResources().getColor(android.R.color.black));

        final RelativeLayout ratakephoto = (RelativeLayout) parentVLayout.findViewById(R.id.attachlayout);

        final RelativeLayout ratakephotoinfo = (RelativeLayout) parentVLayout.findViewById(R.id.infolayout);

        final TextView tvgroup = (TextView) parentVLayout.findViewById(R.id.tvgroupname);
        tvgroup.setTypeface(global.typeface);
        global.checkInfoVisibility(ratakephoto, infoflag, typeid, ratakephotoinfo, tvgroup, textraiseissue);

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
        // setEnabled(false), unlike setClickable(false), is not undone by setting a click listener
        // later, so these calls may come before the listener below.
        if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
            ratakephoto.setEnabled(false);
        }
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

        if (typeid.matches(getIssueTypeId())) {
            attviewline.setVisibility(View.GONE);
            tvrScheduleFeq.setVisibility(View.GONE);
        }

        // Attach has no checks of its own here; the disabled state blocks it. The field type sent
        // is "picture".
        ratakephoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                global.NavigateToAttachActityDraft1(activity, fieldid, value + "", fieldNo, typeid, label, maxcount, "picture", location, primarykey);
            }
        });

        // Only the "issuePics" field shares its default value and slot layouts through the
        // instance fields.
        if (fieldid.equals("issuePics")) {
            defaultvalueSHare_video = fieldNo;
            ll_photoView1share_v = photoView1;
            ll_photoView2share_v = photoView2;
            ll_photoView3share_v = photoView3;
        }

        // Each thumbnail is tagged with the field id, and the dialog handlers read the prefs key
        // from the tag of the tapped thumbnail.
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
                    // An empty slot starts a new capture; a filled slot opens a dialog to watch or
                    // delete the video.
                    if (pref.getString(fieldid + "path1", "NotSaved").equals("NotSaved")) {
                        fromSelect = "false";
                        // the parent layout's id doubles as the capture request code
                        final int vlayoutparent = ((ViewGroup) v.getParent()).getId();
                        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = vlayoutparent;
                        imageGrandparentLayout = ll_imLayoutHorizontal_V.getId();
                        nextFocusedImage = "1";
                        imagepathview = fieldid + "path1";

                        Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // Quality 1 asks the camera for high quality, and the duration limit is 60
                        // seconds.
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
                                // An uploaded https address is played as it is. For a local path
                                // only the file name is kept. It is joined to
                                // the app's local ucvideos folder, so "/x/y/clip.mp4" plays as
                                // ".../media/ucvideos/clip.mp4". A value with no "/" is used
                                // whole, because lastIndexOf returns -1.
                                File extdir = new File(activity
                                        .getExternalFilesDir(
                                                Environment.DIRECTORY_PICTURES) + "/"
                                        + activity.getPackageName() + "/media/ucvideos");

                                // The key is rebuilt from the tapped thumbnail's tag, which holds
                                // this field's id.
                                String str_videpath = pref.getString(v.getTag().toString() + "path1", "NotSaved");
                                String structr = str_videpath.substring(
                                        str_videpath.lastIndexOf("/") + 1);
                                String str_finalpath = str_videpath.contains("https://") ? str_videpath : extdir.getPath() + "/" + structr;

                                Log.i("videoclick", str_videpath);
                                Uri uri = null;
                                // Remote videos open by URL. Local ones become a content URI
                                // through FileProvider, and FLAG_GRANT_READ_URI_PERMISSION lets
                                // the player app read it.
                                uri = str_videpath.contains("https://") ? Uri.parse(str_finalpath) : FileProvider.getUriForFile(activity, "com.velranex.trackd", new File(str_finalpath));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri, "video/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(intent);
                                videodialog.dismiss();
                            }
                        });
                        tvdelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Delete stores "NotSaved" and clears the thumbnail; the slot
                                // layouts keep their visibility.
                                pref.edit().putString(v.getTag().toString() + "path1", "NotSaved").commit();
                                imv1_video.setImageDrawable(null);
                                videodialog.dismiss();
                            }
                        });
                        videodialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videodialog.show();

                    }
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        });

        // The second slot works like the first with the key fieldid + "path2" and nextFocusedImage
        // "2", and does not update imageGrandparentLayout.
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
                                String str_finalpath = str_videpath.contains("https://") ? str_videpath : extdir.getPath() + "/" + structr;


                                Log.i("videoclick", str_videpath);
                                Uri uri = null;
                                uri = str_videpath.contains("https://") ? Uri.parse(str_finalpath) : FileProvider.getUriForFile(activity, "com.velranex.trackd", new File(str_finalpath));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri, "video/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
        // The third slot uses the key fieldid + "path3" and sets nextFocusedImage to "noview", as
        // no slot follows it.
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
                                String str_finalpath = str_videpath.contains("https://") ? str_videpath : extdir.getPath() + "/" + structr;

                                Log.i("videoclick", str_videpath);
                                Uri uri = null;
                                uri = str_videpath.contains("https://") ? Uri.parse(str_finalpath) : FileProvider.getUriForFile(activity, "com.velranex.trackd", new File(str_finalpath));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setDataAndType(uri, "video/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
        // An https value always shows the video icon; a local path does so only when the field is
        // not "issuePics". A shown slot reveals the next one unless btnFlag equals
        // Global.Draftpopulatorpage and the field is locked.
        try {
            Log.i("videopref",pref.getString(fieldid+"path1", "NotSaved"));
            if (pref.getString(fieldid + "path1", "NotSaved").contains("https://")) {
                imv1_video.setImageDrawable(context.getResources().getDrawable(R.drawable.issue_vid));
                photoView1.setVisibility(View.VISIBLE);
                if (btnFlag == Global.Draftpopulatorpage) {
                    if (!filledDraftfields.contains(fieldid))
                        photoView2.setVisibility(View.VISIBLE);
                } else {
                    photoView2.setVisibility(View.VISIBLE);
                }
            } else {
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

        // Raising an issue returns for "siteadmin", "viewer" and locked fields; without a location
        // the user picks one in SelectLocation first, otherwise NewIssue opens for it.
        textraiseissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    if (Global.loginPref.getString("usertype", "").equals("siteadmin")) {
                        return;
                    } else if (Global.loginPref.getString("usertype", "").equals("viewer")) {
                        return;
                    }
                    if (filledDraftfields != null && filledDraftfields.contains(fieldid)) {
                        return;
                    }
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
                        for (final HashMap<String, String> locrow : locationresult) {
                            it.putExtra("locId", locrow.get("locid"));
                            it.putExtra("locName", locrow.get("locname"));
                            it.putExtra("locCode", locrow.get("loccode"));
                        }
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
