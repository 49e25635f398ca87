package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds draft checklist field rows. Each answer is kept in a SharedPreferences file chosen per
 * type, location, slot and draft.
 */
public class DraftsFieldPopulator {


    public static String reportfieldid;
public static String fromSelect="true";
    String slotIdforprefs;
    Context context;
    public Set<String> filledDraftfields;
    Global global;


    /**
     * Builds one radio question row, shows its number as "position/total", and wires answer,
     * issue, info and attachment taps. val is the 0-based position, so val 4 with noQ 10 shows
     * "5/10". The returned layout is not attached to any parent.
     */
    public RelativeLayout AddRadioGroup(final int val, String question, final String filled1, final JSONArray alternates, final Activity activity, int noQ, final String fieldid, final String valtypeid, String valinfo, final String loccode,boolean checkrequired,String groupname,final String refImage, final String refDesc,String parentansw, final String draftid, final JSONObject quesObj) {
     // One preference file per type id, location code, slot and draft, so the same fieldid in
     // another draft or location keeps its own answer. A null loccode or slot is concatenated as
     // the text "null", not skipped.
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
        // Rows whose type id matches getIssueTypeId() hide the divider and the "n/total" counter.
        if (typeid.matches(getIssueTypeId()))
        {
            viewLine.setVisibility(View.GONE);
            txtattQuestion.setVisibility(View.GONE);

        }

        // attImageReq "true" switches the attachment label to the mandatory wording. Any other
        // value, or no quesObj, gets the plain wording.
        if(quesObj!=null&&quesObj.optString("attImageReq")!=null&&quesObj.optString("attImageReq").equals("true")){
            tvaddimg.setText(context.getResources().getString(R.string.imagecommentman));
        }else{
            tvaddimg.setText(context.getResources().getString(R.string.imagecomment));
        }
        RadioGroup radioGroup = (RadioGroup) rl2.findViewById(R.id.group);
        // The click listener finds this group again through activity.findViewById using this id,
        // so it has to stay unique among the groups on screen. For example, val 0 gives 89579.
        radioGroup.setId(89578 + attachQuePos);
        if (alternates.length() > 0)

        {

            // Only Global.fromSelect is read here, not this class's own fromSelect field. "true"
            // clears this field's stored answer and its attachment comment and paths before the
            // options are built. "false" keeps them so the saved choice can be re-checked.
            if(Global.fromSelect.matches("true"))

        {
            pref.edit().putString(fieldid,null).commit();

            pref.edit().putString(fieldid+"attComment",null).commit();
            pref.edit().putString(fieldid + "attpath1", null).commit();
            pref.edit().putString(fieldid + "attpath2", null).commit();
            pref.edit().putString(fieldid + "attpath3", null).commit();
        }

        for(int i=0;i<alternates.length();i++)

        {
            RadioButton radioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.layout_single_radio,radioGroup,false);
            try {
                radioButton.setText(alternates.get(i).toString());
                // Button ids are val + i + 1274 offset from the question position. For example,
                // val 2 and the third option (i = 2) gives 1278.
                radioButton.setId(val + i + 1 + 1273);
                radioButton.setTextColor(activity.getResources().getColor(R.color.myPrimaryColor));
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
                    if (!pref.getString(fieldid + "Pos", "NotSaved").matches("NotSaved")) {
                            String filledanswer = pref.getString(fieldid + "Pos", "NotSaved");
                            if (alternates.opt(i).toString().matches(filledanswer))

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
            radioButton.setOnClickListener(new View.OnClickListener()
            {//define custom listener

                @Override
                public void onClick(View v)
                {
                    // Fields listed in filledDraftfields ignore taps, so their answers cannot be
                    // changed from this row.
                    if( filledDraftfields!=null) {
                        if (filledDraftfields.contains(fieldid)) {
                            return;
                        }
                    }
                    // A missing usertype reads as "", which counts as editable. Only "siteadmin"
                    // and "viewer" are excluded, and the user must also be in the checklist
                    // department.
                    if (!Global.loginPref.getString("usertype","").equals("siteadmin")&&!Global.loginPref.getString("usertype","").equals("viewer")) {

                        if(Global.isFieldUserInChecklistDept)
                        {

                        // All buttons in the group are unchecked before the clicked one is
                        // checked. The text goes under both fieldid and fieldid+"Pos"; the "Pos"
                        // key is the one read back to re-check the button when the row is rebuilt
                        // with fromSelect "false".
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
                                    // If several location rows match, each putExtra overwrites the
                                    // last, so the final row's id, name and code are sent. An
                                    // empty result still opens NewIssue, just with no location
                                    // extras. If the lookup throws or returns null, the catch
                                    // below is reached and no screen is started.
                                    for (HashMap<String, String> locations : trackdLocation) {
                                        newIssue.putExtra("locId", locations.get("locid"));
                                        newIssue.putExtra("locName", locations.get("locname"));
                                        newIssue.putExtra("locCode", locations.get("loccode"));

                                    }
                                    // These static fields are set before startActivity and
                                    // overwrite whatever an earlier field stored. They record
                                    // which type, slot, field and location the new issue belongs
                                    // to.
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
                                // With no location code, the user picks a location first.
                                // reportloccode is cleared so a code left from an earlier raise is
                                // not reused.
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
            // && binds tighter than ||, so the info row shows when either the reference image or
            // the reference description is non-empty.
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

        attachlayout.setOnClickListener(new View.OnClickListener()

        {//define custom listener

            @Override
            public void onClick(View v) {

                // The options are passed on as the JSON text of the array, not as the array
                // object.
                global.NavigateToAttachActityDraft2(activity, fieldid, String.valueOf(attachQuePos), filled1, valtypeid, questxt, Noque, String.valueOf(alternates),"radio",loccode,draftid);
            }
        });

            // setOnClickListener() makes a view clickable again, so these setClickable(false)
            // calls have to come after the listener is attached. Moving them above it would leave
            // the attachment row tappable for locked fields, admins, viewers and users outside the
            // checklist department.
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
     * Builds one numeric question row from the number layout, with the same numbering, issue, info
     * and attachment behaviour as AddRadioGroup. The typed value is persisted on every change.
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
            global.setRequiredTextNumber(questxt,txtQuestion,quesObj);
        } else
        {
            // When a score is set and is not "0", the label shows the allowed range. For example,
            // score "10" turns "Temperature" into "Temperature (0 - 10)".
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
        // Unlike the radio row, this listener checks the filled-field and role rules itself before
        // opening the attachment screen.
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

        // Every keystroke writes the current text. Empty text is stored as the "noValue" marker,
        // which the restore step below treats the same as nothing saved. This watcher is attached
        // before the restore, so the setText call there also writes the restored value back under
        // fieldid.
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

        try {
            if(Global.fromSelect.matches("true"))
            {
            // Passing null to SharedPreferences.Editor.putString removes the key. Later reads then
            // fall back to their defaults, for example "noValue" in the read below.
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
                // A stored value other than the "noValue" marker is shown in the box. The default
                // also covers a key removed by a fromSelect "true" pass.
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
            // The disabling checks run after the saved text is restored, so locked fields and
            // read-only users still see the value but cannot edit it.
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
            // Places the cursor after any restored text.
            editval.setSelection(editval.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rl4;
    }

}
