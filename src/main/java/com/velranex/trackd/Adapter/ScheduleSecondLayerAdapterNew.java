/*
 * Feeds a list view with schedule rows for one selected date, in a mode chosen by keyword.
 * "missed" rows show a location or a Missed label and a submit button gated by date, slot expiry,
 * user type and department permission. "review", "flags", "submitted" and "submittedlate" rows
 * show report details from each row's JSON object: tag, flag count, user name, time and sync icon.
 * Consecutive rows with the same tag share one header shown on the first of them. User settings,
 * the local database and the site id are all reached through one Global instance.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.schedulesecondlayermodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleSecondLayerAdapterNew extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<schedulesecondlayermodel> schedules;
    /**
     * keyword picks the row mode in getView, and datesel is compared as a plain string with
     * today's date in Global.mobtimeFormat5, so it must be formatted the same way.
     */
    String keyword,datesel;
    /**
     * Supplies loginPref (usertype, userid), trakdDB lookups and the site id used to decide submit
     * visibility and location names.
     */
    Global g;

    public ScheduleSecondLayerAdapterNew(Activity activity, ArrayList<schedulesecondlayermodel> schedules,String keyword,String datesel) {
        this.activity = activity;
        // The list is read again on every getCount and getView call, so changes to it must be
        // followed by notifying the adapter.
        this.schedules = schedules;
        this.keyword=keyword;
        this.datesel=datesel;
        g = new Global(activity);

    }

    @Override
    public int getCount() {
        return schedules.size();

    }




        @Override
    public Object getItem(int i) {
        return schedules.get(i);

    }
    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes if rows are inserted or removed.
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView call and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows keep their previous visibility and text, which is why each branch below
        // sets the visibility of the views it uses.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.row_schedule_location, null);
        }
        String font = "FaktSoftPro-Bold.ttf";
        Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), font);
        String font1 = "FaktSoftPro-Light.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), font1);
        LinearLayout highlight=(LinearLayout)convertView.findViewById(R.id.row_highlight);
        RelativeLayout otherlayout=(RelativeLayout)convertView.findViewById(R.id.otherLayout);
        LinearLayout emptylayout=(LinearLayout)convertView.findViewById(R.id.flagcell);
        LinearLayout flagEmpty=(LinearLayout)convertView.findViewById(R.id.reviewedcell);
        TextView tvschtimeslot=(TextView)convertView.findViewById(R.id.tv_scheduletimeSlot);
        ImageView imloc=(ImageView)convertView.findViewById(R.id.imloc);
        TextView locname=(TextView)convertView.findViewById(R.id.locname);
        TextView tvusername = (TextView)convertView.findViewById(R.id.tvusername);
        TextView tvtime = (TextView)convertView.findViewById(R.id.tvtime);
        TextView tvValueFlag=(TextView)convertView.findViewById(R.id.tvValueFlag);
        ImageView imsynchedstatus=(ImageView)convertView.findViewById(R.id.im_synchedstatus);
        TextView tvValueReviewed=(TextView)convertView.findViewById(R.id.tvValueReviewed);
        ImageView imclose1=(ImageView)convertView.findViewById(R.id.im_close1);
        ImageView impending1=(ImageView)convertView.findViewById(R.id.im_pending1);
        TextView txtlocName=(TextView)convertView.findViewById(R.id.locname1);
        ImageView imloc1=(ImageView)convertView.findViewById(R.id.imloc1);
        TextView tv_submit=(TextView)convertView.findViewById(R.id.tv_submit);
        // Only the light face is applied, to every text view in the row.
        tvschtimeslot.setTypeface(tf);
        locname.setTypeface(tf);
        tvtime.setTypeface(tf);
        tvValueReviewed.setTypeface(tf);
        txtlocName.setTypeface(tf);
        tvusername.setTypeface(tf);
        tvValueFlag.setTypeface(tf);
        tv_submit.setTypeface(tf);
        schedulesecondlayermodel text = schedules.get(position);
        // A header is shown only where the tag differs from the previous row's tag, and never for
        // "Adhoc". For tags Today, Today, This Week, rows 0 and 2 get headers and row 1 does not.
        // matches treats the previous tag as a regular expression that must match the whole tag.
        if(text.getTag().equals("Adhoc")) {
            tvschtimeslot.setVisibility(View.GONE);
        }else if (position==0){
            tvschtimeslot.setVisibility(View.VISIBLE);
            returnTag(text.getTag(), tvschtimeslot);
        } else if(position>0){

            if (schedules.get(position-1).getTag().matches(text.getTag())){
                tvschtimeslot.setVisibility(View.GONE);

            }else{
                tvschtimeslot.setVisibility(View.VISIBLE);
                returnTag(text.getTag(), tvschtimeslot);
            }
        }


        // Missed mode hides the flag and highlight layouts and shows the other layout with the
        // close icon.
        if (keyword.equals("missed")){
            emptylayout.setVisibility(View.GONE);
            highlight.setVisibility(View.GONE);
            otherlayout.setVisibility(View.VISIBLE);
            String presenttime2 ="";
            presenttime2= Global.getCurrTimeFormat(Global.mobtimeFormat5);
            // Submit can only appear when the selected date is today.
            if(!presenttime2.equals(datesel)){
                tv_submit.setVisibility(View.INVISIBLE);
            }else{
                // Once the slot's next time has passed, submit is hidden even for today.
                boolean expired=checkSlotExpired(text.getNextslotseconds());
                if(expired){
                    tv_submit.setVisibility(View.INVISIBLE);
                }else{
                    // siteadmin and viewer never get submit, siteadminfielduser and fieldviewer
                    // get it only with department permission, and any other user type always gets
                    // it.
                    if(g.loginPref.getString("usertype","").equals("siteadmin")){
                        tv_submit.setVisibility(View.INVISIBLE);
                    }else if(g.loginPref.getString("usertype","").equals("viewer")){
                        tv_submit.setVisibility(View.INVISIBLE);
                    }else if (g.loginPref.getString("usertype","").equals("siteadminfielduser")){
                        HashMap<String,String> usersPermDepts1 = g.trakdDB.getCurrentUserPermDeptsnew(g.getSiteId(),g.loginPref.getString("userid",""));
                        // Submit is enabled when the row's department is one of the stored
                        // departments, or when alldeptaccess is "true".
                        if(Global.containsDeptId(usersPermDepts1.get("departments"), text.getDepartment())|| usersPermDepts1.get("alldeptaccess").toString().equals("true")){
                            tv_submit.setVisibility(View.VISIBLE);
                        }else{
                            tv_submit.setVisibility(View.INVISIBLE);
                        }
                    } else if (g.loginPref.getString("usertype","").equals("fieldviewer")){
                        // Same department rule as siteadminfielduser: either the row's department
                        // is listed or alldeptaccess is "true".
                        HashMap<String,String> usersPermDepts1 = g.trakdDB.getCurrentUserPermDeptsnew(g.getSiteId(),g.loginPref.getString("userid",""));
                        if(Global.containsDeptId(usersPermDepts1.get("departments"), text.getDepartment()) || usersPermDepts1.get("alldeptaccess").toString().equals("true")){
                            tv_submit.setVisibility(View.VISIBLE);
                        }else{
                            tv_submit.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        tv_submit.setVisibility(View.VISIBLE);
                    }
                }
            }

            imclose1.setVisibility(View.VISIBLE);
            impending1.setVisibility(View.GONE);
            imsynchedstatus.setVisibility(View.GONE);
                    // A real location id shows its stored name with the location icon. A null,
                    // empty or "Nolocation" id shows the localized Missed text with no icon.
                    if(text.getLocationid() != null&&!text.getLocationid().isEmpty()&&!text.getLocationid().equals("Nolocation")){
                        imloc1.setVisibility(View.VISIBLE);
                        txtlocName.setText(g.trakdDB.getLocationInfo(text.getLocationid()).get("locname"));
                    }else {
                        imloc1.setVisibility(View.GONE);
                        txtlocName.setText(activity.getResources().getString(R.string.Missed));
                    }
        }else if(keyword.equals("review")||keyword.equals("flags")||keyword.equals("submitted")||keyword.equals("submittedlate")){
            otherlayout.setVisibility(View.GONE);
            HashMap<String, String> locationmap = g.trakdDB.getLocationInfo(text.getLocationid());
            imsynchedstatus.setVisibility(View.VISIBLE);
            highlight.setVisibility(View.VISIBLE);
            if(text.getLocationid() != null&&!text.getLocationid().isEmpty()&&!text.getLocationid().equals("Nolocation")){
                // The text shown is the nfcTag of the locationId object inside the report JSON,
                // not the name from trakdDB.
                try {
                    // Any exception while reading the tag name is ignored, and locname is
                    // cleared.
                    locname.setText(text.getRepobj().optJSONObject("locationId").optString("nfcTag"));
                } catch (Exception er){
                    locname.setText("");
                }

            }else{
                // Rows without a location show the nonlocationchecklist format filled with the
                // localized "Checklist" word.
                locname.setText(String.format(activity.getResources().getString(R.string.nonlocationchecklist),Global.globalization("Checklist")));
            }
            // A null flag count is shown as "0 Flags", with "Flags" localized.
            if(text.getFlagscount()!=null){
                tvValueFlag.setText(text.getFlagscount() + " " + Global.globalization("Flags"));
            }else{
                tvValueFlag.setText("0" + " " + Global.globalization("Flags"));
            }

            flagEmpty.setVisibility(View.GONE);
            // The user name is the firstname and lastname of the userId object in the report,
            // joined by a space.
            if(text.getRepobj().optJSONObject("userId").optString("firstname") != null && text.getRepobj().optJSONObject("userId").optString("lastname") !=null){
                tvusername.setText(text.getRepobj().optJSONObject("userId").optString("firstname") + " " + text.getRepobj().optJSONObject("userId").optString("lastname"));
            }else{
                tvusername.setText(" ");
            }

            // The report time is converted from the server format svtimeFormat1 to mobtimeFormat9.
            // If that conversion returns null, the time view is made invisible but keeps its
            // space.
            if(Global.convertTimeFormat(text.getRepobj().optString("time"),Global.svtimeFormat1,Global.mobtimeFormat9)!=null){
                tvtime.setVisibility(View.VISIBLE);
                tvtime.setText(Global.convertTimeFormat(text.getRepobj().optString("time"),Global.svtimeFormat1,Global.mobtimeFormat9));
            }else{
                tvtime.setVisibility(View.INVISIBLE);
            }
            // Only an offline value of exactly "online" shows the synched icon. null or anything
            // else shows unsynched.
            if(text.getOffline()!=null && text.getOffline().matches("online")){
                imsynchedstatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.synched));
            }else{
                imsynchedstatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.unsynched));
            }


        }
        return convertView;
    }
    /**
     * Maps the three known tags to localized strings and writes any other tag unchanged into the
     * header view.
     */
    void  returnTag(String tag, TextView tv){
        if(tag!= null && tag.equals("Today")){
            tv.setText(activity.getResources().getString(R.string.Today));
        }else if(tag.equals("This Month")){
            tv.setText(activity.getResources().getString(R.string.ThisMonth));
        }else if(tag.equals("This Week")){
            tv.setText(activity.getResources().getString(R.string.Thisweek));
        }else{
            tv.setText(tag);
        }
    }

    /**
     * "na" means there is no next slot, so the result is false. Otherwise the value is parsed as
     * whole seconds and compared with Global.getCurrentTimeinseconds, and equal values count as
     * expired. For example, 36000 against a current 36000 gives true. A value that is neither "na"
     * nor an integer makes parseInt throw NumberFormatException.
     */
    boolean checkSlotExpired(String nextslotsec){
        boolean expired = false;
        if(!nextslotsec.equals("na")){
            int nextsecondstime = Integer.parseInt(nextslotsec);
            int currentseconds = Global.getCurrentTimeinseconds();
            if(nextsecondstime<=currentseconds){
                expired = true;
            }
        }
        return expired;
    }
}
