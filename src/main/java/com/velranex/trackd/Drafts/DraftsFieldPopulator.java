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

public class DraftsFieldPopulator {

    public static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 7861;
    public static Set<String> closedGroupset;
    public static Set<String> openGroupset;
    public static String imagepathview;
    public static String nextFocusedImage;

    String usertype = "";
    Global global;

    Context context;
    SharedPreferences appPref;
    public Set<String> filledDraftfields;

    public static String fromSelect = "true";

    public static int imageGrandparentLayout;
    String loccode;
    LinearLayout parentlayout;
    String slotIdforprefs;
    String slotIdprefsCheckbox;
    String locationcodeCheckbox;
    Set<String> locationsSet;
    String deptid;

    String typeidforScan;
    String scannedFieldId;
    String locationForScannedprefs;

    public String defaultvalueSHare_video;
    public String fieldidforshare_video;
    public ImageView imv1_video;
    public LinearLayout ll_imLayoutHorizontal;
    public LinearLayout ll_imLayoutHorizontal_V;
    public LinearLayout ll_photoView1share_v;
    public LinearLayout ll_photoView2share_v;
    public LinearLayout ll_photoView3share_v;

    public static String reportfieldid;

    /**
     * The open and closed group sets are static, so every new instance reloads them from login
     * preferences and replaces the sets that all instances see. They hold the group ids the user
     * last expanded or collapsed.
     */
    public DraftsFieldPopulator(Context context) {
        super();
        this.context = context;
        global = new Global(context);
        usertype = global.loginPref.getString("usertype", "");
        openGroupset = global.loginPref.getStringSet("OpenGroups", new HashSet<String>());
        closedGroupset = global.loginPref.getStringSet("ClosedGroups", new HashSet<String>());
    }

    /**
     * Rebuilds llCustomFields from the field definitions in value. Fields that share a groupId
     * must come one after another. A group opens when a field's id differs from the previous
     * field's, and closes when it differs from the next field's. A null or empty value shows an
     * error dialog instead.
     */
    public void populateCustomFields(final JSONArray value, final LinearLayout llCustomFields, final Activity activity,
                                     final int Width, final String typeID, final String locationCode, final JSONArray fieldgroups, String loccode, String issueORchecklist, Set<String> filledDraftfields, String DraftID) {
        // The loccode parameter shadows the field of the same name, and only slotIdforprefs
        // receives it.
        slotIdforprefs = loccode;
        this.filledDraftfields = filledDraftfields;
        // All view work is posted to the UI thread. When this is called from another thread, it
        // returns before the views exist.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A null value counts as zero fields and leads to the error dialog below.
                int length = value != null ? value.length() : 0;


                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Clearing first keeps a repeated call from stacking a second copy of the fields.
                llCustomFields.removeAllViews();

                if (value != null && length > 0) {

                    // GroupStatus holds the group heading, or "1" when the field opens no new
                    // group. isGrouped is "yes" only on the last field of a group and "2"
                    // otherwise. Both are handed to every field builder.
                    String GroupStatus = "1";
                    String isGrouped = "2";
                    // These views live across iterations. Every field after a group's first one is
                    // added to the Groupchild created there, until the group end attaches the
                    // whole group.
                    RelativeLayout Grouphead = null;
                    LinearLayout Groupchild = null;
                    LinearLayout groupParentLayout = null;
                    ImageView GroupArrow = null;


                    for (int i = 0; i < length; i++) {
                        JSONObject object = new JSONObject();
                        object = value.optJSONObject(i);
                        String groupId = "";
                        String refImage = "";
                        String refDesc = "";
                        groupId = object.optString("groupId");
                        refImage = object.optString("refImage");
                        refDesc = object.optString("description");

                        // Fields of the issue type are never grouped. getIssueTypeId reads
                        // preferences again for every field, and matches() treats that id as a
                        // regular expression over the whole typeID.
                        if (!typeID.matches(getIssueTypeId()) && groupId != null && groupId.length() > 0) {

                            if (i > 0) {
                                JSONObject lgp = new JSONObject();
                                lgp = value.optJSONObject(i - 1);
                                if (!groupId.matches(lgp.optString("groupId"))) {
                                    GroupStatus = getGroupName(fieldgroups, groupId);
                                } else GroupStatus = "1";
                            } else GroupStatus = getGroupName(fieldgroups, groupId);


                            if ((i + 1) < length) {
                                JSONObject ngp = new JSONObject();
                                ngp = value.optJSONObject(i + 1);
                                // This is a text search over the whole JSON. It is true whenever
                                // "groupId" appears anywhere in the next object, not only when it
                                // is a key.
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
                        // The group end is marked when this field has a groupId and the next field
                        // has a different one, has none, or does not exist. A field without a
                        // groupId never ends a group.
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

                        String required = "false";
                        // required is kept as the string "true" or "false" and parsed back to a
                        // boolean for each builder.
                        if (object.optBoolean("required")) required = "true";

                        {//group starts


                            // The first field opens a group only when getGroupName found a heading
                            // for it. A later field opens one whenever its groupId differs from
                            // the previous field's.
                            if (i == 0) {

                                if (!GroupStatus.equals("1")) {
                                    groupParentLayout = (LinearLayout) inflater.inflate(R.layout.checklistgoupview, null);
                                    Groupchild = (LinearLayout) groupParentLayout.findViewById(R.id.groupchild);

                                    Grouphead = (RelativeLayout) groupParentLayout.findViewById(R.id.grouphead);
                                    GroupArrow = (ImageView) groupParentLayout.findViewById(R.id.grouparrow);
                                    // The tag carries the groupId, so the head's click listener
                                    // can record which group was toggled.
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


                        // Text fields with the id issueName or issueDesc are not built here, and
                        // the same holds for longText below.
                        if (object.optString("type").matches("text")) {
                            if (!object.optString("_id").matches("issueName")) {

                                if (!object.optString("_id").matches("issueDesc")) {
                                    RelativeLayout rl_TextEdit = AddTextField(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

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
                                    RelativeLayout rl_TextEdit = AddLongTextField(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                    if (rl_TextEdit != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_TextEdit);
                                        else llCustomFields.addView(rl_TextEdit);
                                    }
                                }
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("number")) {


                            RelativeLayout rl_NumberEdit = AddNumberField(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, object, DraftID);

                            if (rl_NumberEdit != null) {
                                if (groupId != null && !groupId.isEmpty()) Groupchild.addView(rl_NumberEdit);
                                else llCustomFields.addView(rl_NumberEdit);
                            }

                        } else if (object.optString("type").matches("date")) {

                            // A date field with the id dueDate is skipped, as in the datetime
                            // branch.
                            if (!object.optString("_id").matches("dueDate")) {
                                RelativeLayout rl_dateEdit = AddDate(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_dateEdit);
                                else llCustomFields.addView(rl_dateEdit);
                            }
                        }/*end of else if*/ else if (object.optString("type").matches("datetime")) {


                            if (!object.optString("_id").matches("dueDate")) {
                                RelativeLayout rl_dateTime = AddDateTime(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                                if (rl_dateTime != null) {
                                    if (groupId != null && !groupId.isEmpty())
                                        Groupchild.addView(rl_dateTime);
                                    else llCustomFields.addView(rl_dateTime);
                                }
                            }


                        }/*end of else if*/ else if (object.optString("type").matches("radio")) {

                            // Radio, select and checkbox fields are built only when values is
                            // non-empty and its first entry is a non-empty string. Otherwise the
                            // field is left out without notice.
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

                            RelativeLayout rl_photo = AddPhotoGroup(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, issueORchecklist, DraftID, Global.Draftpopulatorpage, object);
                            if (rl_photo != null) {
                                if (groupId != null && !groupId.isEmpty()) Groupchild.addView(rl_photo);
                                else llCustomFields.addView(rl_photo);
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("select")) {

                            if (object.optJSONArray("values") != null && object.optJSONArray("values").length() > 0) {//empty check
                                if (object.optJSONArray("values").optString(0) != null && object.optJSONArray("values").optString(0).length() > 0) {


                                    RelativeLayout rl_dropdown = AddDropDown(i, object.optString("label"), getDefaultValue(object), object.optJSONArray("values"), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);
                                    if (rl_dropdown != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_dropdown);
                                        else llCustomFields.addView(rl_dropdown);
                                    }

                                }
                            }

                        }/*end of else if*/ else if (object.optString("type").matches("signature")) {

                            // Signature fields get no default value.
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
                                    // Unlike the other types, checkbox receives the whole
                                    // defaultValue array rather than the single entry from
                                    // getDefaultValue.
                                    RelativeLayout rl_checkbox = AddCheckBox(i, object.optString("label"), object.optJSONArray("defaultValue"), object.optJSONArray("values"), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);
                                    if (rl_checkbox != null) {
                                        if (groupId != null && !groupId.isEmpty())
                                            Groupchild.addView(rl_checkbox);
                                        else llCustomFields.addView(rl_checkbox);
                                    }
                                }
                            }

                        } else if (object.optString("type").matches("rating")) {

                            RelativeLayout rl_StarRating = AddStarRating(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, object);

                            if (rl_StarRating != null) {
                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_StarRating);
                                else llCustomFields.addView(rl_StarRating);
                            }

                        } else if (object.optString("type").matches("scanCode")) {
                            RelativeLayout rl_scanedDetails = AddScanedDetails(i, object.optString("label"), getDefaultValue(object), Width, fieldid, typeID, "showinfo", activity, locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, true, DraftID, object);

                            if (rl_scanedDetails != null) {
                                if (groupId != null && !groupId.isEmpty())
                                    Groupchild.addView(rl_scanedDetails);
                                else llCustomFields.addView(rl_scanedDetails);
                            }

                        }

                        // video and meterReading are plain ifs after the else-if chain. A field
                        // has one type string, so at most one builder runs for each field.
                        if (object.optString("type").matches("video")) {
                            RelativeLayout rl_video = AddVideoGroup(i, object.optString("label"), getDefaultValue(object), activity, Width, fieldid, typeID, "showinfo", locationCode, Boolean.parseBoolean(required), GroupStatus, refImage, refDesc, isGrouped, DraftID, Global.Draftpopulatorpage, object, Global.Draftpopulatorpage, object);
                            if (rl_video != null) {
                                if (groupId != null && !groupId.isEmpty()) Groupchild.addView(rl_video);
                                else llCustomFields.addView(rl_video);
                            }
                        }


                        //AddMeterReading dynamic field starts
                        if (object.optString("type").matches("meterReading")) {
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


                                // A group the user never toggled follows the groupview preference,
                                // which is expanded by default. Otherwise the open set decides, so
                                // a group found in both sets shows as open.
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
                                // A new listener is set for each group. It finds the child and
                                // arrow through the clicked head's parent, because Groupchild and
                                // GroupArrow are reassigned for every group and by click time hold
                                // the last group built.
                                Grouphead.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        LinearLayout tempgroupParentLayout = (LinearLayout) view.getParent();

                                        LinearLayout tempGroupchild = (LinearLayout) tempgroupParentLayout.findViewById(R.id.groupchild);

                                        ImageView tempGroupArrow = (ImageView) tempgroupParentLayout.findViewById(R.id.grouparrow);

                                        if (tempGroupchild.getVisibility() == View.VISIBLE) {
                                            tempGroupchild.setVisibility(View.GONE);
                                            tempGroupArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.blackhawkdown));

                                            // The tag is turned into a string, so a head with no
                                            // tag would be stored as "null".
                                            DraftsFieldPopulator.openGroupset.remove("" + view.getTag());
                                            DraftsFieldPopulator.closedGroupset.add("" + view.getTag());


                                            // Both sets are written back with separate synchronous
                                            // commits on the UI thread, so the state survives the
                                            // next constructor call.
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

                                // The group container is appended only after its last field. It
                                // therefore takes that field's place in the list, after any
                                // ungrouped fields that came before it.
                                llCustomFields.addView(groupParentLayout);


                            }
                        }

                    }    //for loop ends

                } else global.errorDialog("No Fields found to populate", activity);


            }
        });

    }

    /**
     * Returns the groupName of the first entry whose _id matches grpId. It returns "1" when
     * grouplist is null or empty, when grpId is null, or when no entry matches, and callers read
     * "1" as no heading. matches() treats grpId as a regular expression.
     */
    public String getGroupName(JSONArray grouplist, String grpId) {
        String grpName = "1";
        JSONObject group = new JSONObject();

        if (grouplist != null && grouplist.length() > 0) {

            if (grpId != null) {
                for (int i = 0; i < grouplist.length(); i++) {
                    group = new JSONObject();
                    group = grouplist.optJSONObject(i);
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
     * Returns the _id of the first element of the JSON array stored under issueSettings in
     * CustomSettings. It returns "notFound" when the key is absent, when the text does not parse,
     * or when the first element lacks an _id.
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
     * Returns only the first defaultValue entry as a string, or "nil" when the array is missing,
     * empty, or its first entry's text is empty. For ["High","Low"] it returns "High"; for [] or
     * [""] it returns "nil".
     */
    public String getDefaultValue(JSONObject object) {
        String value = "nil";
        String dummy = "";
        JSONArray jsonArray = object.optJSONArray("defaultValue");

        if (jsonArray != null && jsonArray.length() > 0) {
            dummy = jsonArray.opt(0).toString();
            if (dummy.length() > 0) {
                value = dummy;
            }
        }

        return value;
    }

    /**
     * This only opens the named preferences file and writes nothing. Mode 0 is MODE_PRIVATE.
     */
    public SharedPreferences savepref(String tablename) {
        SharedPreferences pref = context.getSharedPreferences(tablename, 0);
        return pref;
    }
}
