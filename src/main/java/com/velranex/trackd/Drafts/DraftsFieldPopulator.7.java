package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.SelectLocation;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftsFieldPopulator {
    Context context;
    Global global;
    String slotIdforprefs;
    String locationcodeCheckbox;
    String slotIdprefsCheckbox;
    public Set<String> filledDraftfields;
    public static String reportfieldid;
    public static String fromSelect = "true";
    public RelativeLayout AddSignature(int i, String label, final Activity activity, final int len, final String fieldid, final String typeid, boolean required, String groupName, String auxinfo, String paraminfo, String controlparams, final String locationCode, String slotId, final String draftid) {

        // The signature path lives in a prefs file named
        // typeid+locationCode+slotIdforprefs+draftid, under the key fieldid+"path"+1. AddSignature
        // reads that key further down, and the listeners below write to it.
        SharedPreferences prefs = savepref(typeid+locationCode+slotIdforprefs+draftid);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout lila2 = (RelativeLayout)inflater.inflate(R.layout.layout_trakd_signature, null);
        lila2.setId(i);

        TextView tv = (TextView) lila2.findViewById(R.id.fieldLabel);
        TextView fieldNo = (TextView) lila2.findViewById(R.id.fieldNo);
        final ImageView ivsignature = lila2.findViewById(R.id.ivsignature);

        tv.setTypeface(global.typefacebold);
        fieldNo.setTypeface(global.typefacebold);

        // The position is 1-based. For example, i=2 and len=7 shows "3/7".
        fieldNo.setText(""+(i+1)+"/"+len);

        if(required){
            String temp2 = label;
            global.setRequiredText(temp2,tv);
        }else {
            tv.setText(label);
        }

        View viewLine = (View) lila2.findViewById(R.id.viewLine);
        // Issue-type forms hide the divider and the position counter.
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
        saveSignature.setVisibility(View.GONE);

        // View.setBackground exists only from API 16. Older devices fall back to the deprecated
        // setBackgroundDrawable.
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
            // Both branches hide the group label. Its text is set only when the name is present
            // and not "1".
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
            public void onSigned() {
                //Bitmap from SignedPad
                Bitmap sign = mSignaturePad.getSignatureBitmap();

                if(global.addSignatureToGallery(sign)) {
                    if (global.mediaFile != null) {
                        tvpath.setText(global.mediaFile.getPath());
                        tvurl.setText(global.getImageUploadUrl(global.mediaFile.getName()));
                        // This writes the same prefs file and key that the load step reads, so a
                        // redrawn signature reappears when the draft is reopened.
                        savepref(typeid+locationCode+slotIdforprefs+draftid).edit().putString(fieldid + "path" + 1, (String) global.mediaFile.getPath()).commit();
                        mSignaturePad.setActivated(false);
                    } else {
                        Toast.makeText(activity, "File not found to save", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //Signature image could not be saved into gallery
                    mSignaturePad.clear();
                    // If the gallery save fails, the pad is cleared and the app's system settings
                    // page opens, so storage permission can be granted before signing again.
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                    Toast.makeText(activity, "Unable to store signature.Please check app permissions", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClear() {
            }
        });

        clearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
                tvpath.setText("");
                tvurl.setText("");
                // "NotSaved" is the sentinel for no signature. The load step below skips it, so a
                // cleared field shows an empty pad when rebuilt.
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
                            savepref(typeid + locationCode+slotIdforprefs ).edit().putString(fieldid + "path" + 1, (String) global.mediaFile.getPath()).commit();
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

        // A field already listed in filledDraftfields shows only its stored image. The pad and
        // both buttons are hidden, so it cannot be re-signed here.
        if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){
            mSignaturePad.setVisibility(View.GONE);
            saveSignature.setVisibility(View.GONE);
            clearSignature.setVisibility(View.GONE);
            ivsignature.setVisibility(View.VISIBLE);
        }else{
            ivsignature.setVisibility(View.GONE);
        }
        // The if branch is empty. Only "siteadmin" and "viewer" users get the pad deactivated.
        if (!global.loginPref.getString("usertype", "").equals("siteadmin") && !global.loginPref.getString("usertype", "").equals("viewer")) {
        }else{
            mSignaturePad.setActivated(false);
        }
        try {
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
                    // The decode and setSignatureBitmap run in post, after the pad is attached and
                    // laid out. A decode that throws is swallowed, so the pad stays blank.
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
     * Builds one checkbox-group field with one CheckedTextView per entry of arr. Checked states
     * come from the draft's prefs unless Global.fromSelect is "true". Clicks lead to toggling,
     * adding an attachment, or raising an issue. locationcode and slotIdforprefs are also kept in
     * fields for later use by this instance.
     */
    public RelativeLayout AddCheckBox(int i, String label, JSONArray jval,JSONArray arr, final Activity actitivity, final int len, final String fieldid, final String typeid, String groupName, final String locationcode, boolean required, String groupNameText, final String refimg, final String refdesc, String paraminfo, final String draftid,JSONObject jsonObject) {
        final SharedPreferences tempPrefs = savepref(typeid+locationcode+slotIdforprefs+draftid);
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
        // The "raise an issue" text is built with the globalized term for "Issue".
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

        // When attImageReq is "true", the mandatory wording of the image/comment prompt is shown.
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
                // Ids are offset by 673. For example, i=2 and j=0 gives 676.
                ctv.setId(i + j+1+673);
                ctv.setChecked(false);
                ctv.setTextColor(actitivity.getResources().getColor(R.color.myPrimaryColor));
                if(Build.VERSION.SDK_INT<16) {
                    ctv.setBackgroundDrawable(actitivity.getResources().getDrawable(R.drawable.blue_rectangle_border));
                }else{
                    ctv.setBackground(actitivity.getResources().getDrawable(R.drawable.blue_rectangle_border));
                }
                // "true" wipes the saved answer, the attachment comment and the three attachment
                // paths, so every option starts unchecked. Passing null to putString removes the
                // key, so later reads get the "NotSaved" default. This runs once per option and
                // repeats the same removals.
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
                    // The saved answer is a bracketed, comma-separated list. For example,
                    // "[Yes,No]" becomes "Yes" and "No", and an option is checked and coloured
                    // when an item matches its text.
                    if(!tempPrefs.getString(fieldid,"NotSaved").matches("NotSaved")) {
                            String responseMess = tempPrefs.getString(fieldid, "NotSaved");
                            responseMess = responseMess.replace("[", "");
                            responseMess = responseMess.replace("]", "");

                            List<String> raw = new ArrayList<String>(Arrays.asList(responseMess.split(",")));
                            for (String k : raw) {
                                if (k.toString().matches(str)) {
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

            // This lookup and the listener setup below repeat for every option. Each
            // setOnClickListener replaces the previous one, so only the listeners from the last
            // iteration remain on these shared views.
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
            raiseissue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                    // Clicks do nothing for a field in filledDraftfields or for siteadmin and
                    // viewer users.
                    if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){

                    }else
                    {
                        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
                        }else {
                            // With a location code, the matching location is passed straight to
                            // NewIssue. Without one, SelectLocation is opened first. In both cases
                            // the type, slot, field and location are stored on global before the
                            // activity starts.
                            if (locationcode != null && !locationcode.isEmpty() && locationcode.length() > 0) {
                                ArrayList<HashMap<String, String>> hashMaps = global.trakdDB.getLocationbyCode(locationcode, global.getSiteId());
                                Intent intent = new Intent(context, NewIssue.class);
                                // If several rows match, the last row's id, name and code win.
                                // With no match, no location extras are set.
                                for (HashMap<String, String> hmp : hashMaps) {
                                    intent.putExtra("locId", (String) hmp.get("locid"));
                                    intent.putExtra("locName", (String) hmp.get("locname"));
                                    intent.putExtra("locCode", (String) hmp.get("loccode"));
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

            final LinearLayout checkboxgroup = linearLayout;
            // k is this field's 1-based position. It is passed as a string to the attachment
            // screen.
            final int k = i + 1;
            attachlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(filledDraftfields!=null && filledDraftfields.contains(fieldid)){
                    }else
                    {
                        // Users outside the checklist department cannot open attachments. The same
                        // check guards toggling below.
                        if (!Global.isFieldUserInChecklistDept)
                            return;
                        if (global.loginPref.getString("usertype", "").equals("siteadmin") || global.loginPref.getString("usertype", "").equals("viewer")) {
                        }else {
                            global.NavigateToCheckboxAttachActityDraft3(actitivity, fieldid, "" + k, jval, typeid, label, len, "" + arr, "checkbox", locationcode,draftid);
                        }
                    }
                }
            });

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
                            // The toggle is applied first, and then the group's checked items are
                            // collected, so the collection sees the new state.
                            global.checkMultiSelectable(checkedTextView, actitivity);
                            getCheckedItems(checkboxgroup, fieldid, typeid, draftid);
                        }
                    }
                }
            });
            linearLayout.addView(ctv);
        }
        // This runs once after all options are in the group, so the restored checked state is
        // gathered even if nothing is clicked.
        getCheckedItems(linearLayout, fieldid, typeid, draftid);
        return lila2;
    }

}
