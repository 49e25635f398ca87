/*
 * Shows a date-based gallery of checklist images and videos in a list with sticky headers, plus a
 * filter panel for sites, site groups, checklists and locations. Each date change or applied
 * filter goes through getimages, which builds a request from the shared selection sets siteids,
 * reptids and locids plus the chosen date and hands it to MainPresenter. Results land in
 * gallerylist and imagesmap and are drawn by posting mUpdateResults to mHandler, where
 * ValueAdapter lays out rows of up to three tiles. A tile tap goes through openSlider or
 * openVideo, which hand the item's image array to the next screen through
 * Global.imagesgalleryarray. The three filter adapters write straight into the selection sets, and
 * the next request picks up whatever they hold.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.eyalbira.loadingdots.LoadingDots;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.ReporttypeModel;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GalleryMain extends AppCompatActivity {
    Global global;
    /**
     * Presenter that performs the gallery request; getimages passes it a fresh GetServerImages and
     * a callback that fills gallerylist and imagesmap.
     */
    MainPresenter mp;
    LoadingDots dots;
    TextView tverror;
    ArrayList<ReporttypeModel> reporttypeslist;
    /**
     * Private preferences named "Filterpref" that receive the full id sets of sites, report types
     * and locations whenever those filter lists are built; onCreate empties them first.
     */
    SharedPreferences filterpref;
    RelativeLayout filterlayout;
    LinearLayout laychecklist, layloc;
    ListView lvsites, lvchecklist, lvloc;
    TextView btnclose, Sites, btnfilter, checklist, locations;
    ArrayList<sitesmodel> sitelist;
    /**
     * Ids of every individual site shown in the filter; initlocData asks for locations of these
     * sites when no site has been chosen.
     */
    HashSet<String> allsiteids;
    Set<String> alldeptids, alllocids;
    StickyListHeadersListView stickyList;
    RelativeLayout relback, layfilter;
    LinearLayout laysites;
    LinearLayout layoutsitesview, layoutchecklistview,layoutlocsview;
    /**
     * One entry per displayed row, not per question: a question with more than three images
     * becomes several entries, one for each row of up to three. The whole list is replaced on each
     * load, and ValueAdapter reads it through this field.
     */
    ArrayList<imagesmodel> gallerylist;
    ImageView ivlocicon,ivchecklisticon,ivsiteicon;
    HashMap<String, String> deptmap;
    HashMap<String, String> locmap;
    ArrayList<ReporttypeModel> locationslistlist;
    View vwloc, vwsites, vwchecklist;
    TextSwitcher tvswitchermid, tvleftswitcher, tvrightswitcher;
    TextView tvmiddate, tvleftdate, tvrightdate;
    /**
     * Date shown in the middle switcher, kept in Global.mobtimeFormat7. It is converted to
     * Global.mobtimeFormat5 whenever it goes into a request, and loadDateDialog parses it as "dd
     * MMM yyyy".
     */
    String selecteddate;
    ListView listv;
    JSONObject jsonParams;
    /**
     * Filter selections shared by the adapters and the request builders. siteids and sitegroupids
     * are created in showSitesFilter, reptids in loaddeptfilter and locids in loadlocfilter; until
     * then they stay null, which getParams treats the same as an empty set, that is, no filter on
     * that field.
     */
    Set<String> siteids,reptids,locids,sitegroupids;
    /**
     * Maps each customFieldId to the complete image array of that question, so a tap on a row that
     * shows only three of them can still open the whole set at the right index.
     */
    HashMap<String, JSONArray> imagesmap;
    /**
     * Site name to site id, as read from the database; ValueAdapterSites uses it to turn a row's
     * displayed name back into an id.
     */
    HashMap<String, String> sitesmap;
    ArrayList<HashMap<String, String>> sitegrouplist;
    /**
     * True while the filter overlay is shown, so the back button closes the overlay instead of
     * leaving the screen.
     */
    boolean isFilterForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_main);
        dots = (LoadingDots) findViewById(R.id.ld);
        tverror = (TextView) findViewById(R.id.tverror);
        filterlayout = (RelativeLayout) findViewById(R.id.filtergallery);
        lvsites = (ListView) filterlayout.findViewById(R.id.lvsites);
        lvchecklist = (ListView) filterlayout.findViewById(R.id.lvchecklist);
        lvloc = (ListView) filterlayout.findViewById(R.id.lvloc);
        btnclose = (TextView) filterlayout.findViewById(R.id.btnclose);
        relback = (RelativeLayout) findViewById(R.id.relback);
        tvswitchermid = (TextSwitcher) findViewById(R.id.tvmiddate2);
        tvrightswitcher = (TextSwitcher) findViewById(R.id.tvrightswitcher);
        layfilter = (RelativeLayout) findViewById(R.id.layfilter);
        laysites = (LinearLayout) filterlayout.findViewById(R.id.laysites);
        ivsiteicon=(ImageView)filterlayout.findViewById(R.id.ivsiteicon);
        Sites = (TextView) filterlayout.findViewById(R.id.sites);
        vwsites = (View) filterlayout.findViewById(R.id.vwsites);
        laychecklist = (LinearLayout) filterlayout.findViewById(R.id.laychecklist);
        ivchecklisticon=(ImageView)filterlayout.findViewById(R.id.ivchecklisticon);
        checklist = (TextView) filterlayout.findViewById(R.id.checklist);
        vwchecklist = (View) filterlayout.findViewById(R.id.vwchecklist);
        btnfilter = (TextView) filterlayout.findViewById(R.id.btnfilter);
        layloc = (LinearLayout) filterlayout.findViewById(R.id.layloc);
        ivlocicon=(ImageView)filterlayout.findViewById(R.id.ivlocicon);
        locations = (TextView) filterlayout.findViewById(R.id.locations);
        vwloc = (View) filterlayout.findViewById(R.id.vwloc);

        layoutsitesview = (LinearLayout) filterlayout.findViewById(R.id.layoutsitesview);
        layoutchecklistview = (LinearLayout) filterlayout.findViewById(R.id.layoutchecklistview);
        layoutlocsview = (LinearLayout) filterlayout.findViewById(R.id.layoutlocsview);
        // Tab labels go through Global.globalization before being upper-cased, so the shown text
        // is the translated word.
        checklist.setText(String.format("%1$s", Global.globalization("Checklist")).toUpperCase());
        locations.setText(String.format("%1$s", Global.globalization("Locations")).toUpperCase());
        // Clearing here means the stored full id sets only ever come from filter lists built
        // during this visit to the screen.
        filterpref = getSharedPreferences("Filterpref", MODE_PRIVATE);
        filterpref.edit().clear().commit();
        stickyList = (StickyListHeadersListView) findViewById(R.id.listv);
        global = new Global(this);
        tverror.setTypeface(global.typefacebold);
        Sites.setTypeface(global.typefacenormal);
        checklist.setTypeface(global.typefacenormal);
        locations.setTypeface(global.typefacenormal);
        tvleftswitcher = (TextSwitcher) findViewById(R.id.tvleftswitcher);
        // The display date starts as today in the switcher format; the first request below uses
        // today in the request format directly instead of converting this value.
        selecteddate = Global.getCurrTimeFormat(Global.mobtimeFormat7);
        mp=new MainPresenter();
        // Initial load; no selection sets exist yet, so the request carries no site, location or
        // report type filter.
        getimages(Global.getCurrTimeFormat(Global.mobtimeFormat5));

        relback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        //filter
        layfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the overlay rebuilds the site and checklist lists each time, so they
                // reflect the current selection sets.
                filterlayout.setVisibility(View.VISIBLE);
                isFilterForeground=true;
                openFilter();
            }
        });

        //close arrow in filter
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
                isFilterForeground=false;
            }
        });

        // apply filter
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay and reloads with whatever the filter adapters have put into
                // the selection sets.
                filterlayout.setVisibility(View.GONE);
                // The applied filter uses the selected date, converted back to the request
                // format.
                getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));
            }
        });

        // A TextSwitcher asks its factory for two child views, so tvmiddate and the other date
        // fields end up holding the second view made, not the one currently shown.
        tvswitchermid.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                tvmiddate = new TextView(GalleryMain.this);
                tvmiddate.setTextColor(-1);
                tvmiddate.setTextSize(12);
                tvmiddate.setTypeface(global.typefacenormal);
                return tvmiddate;
            }
        });
        // Side dates use a different text color from the middle one, which uses -1 for its color.
        tvleftswitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                tvleftdate = new TextView(GalleryMain.this);
                tvleftdate.setTextColor(Color.parseColor("#B2FFFFFF"));
                tvleftdate.setTextSize(12);
                tvleftdate.setTypeface(global.typefacenormal);
                return tvleftdate;
            }
        });
        tvrightswitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                tvrightdate = new TextView(GalleryMain.this);
                tvrightdate.setTextColor(Color.parseColor("#B2FFFFFF"));
                tvrightdate.setTextSize(12);
                tvrightdate.setTypeface(global.typefacenormal);
                return tvrightdate;
            }
        });
        // The three labels always show the selected date with one day before on the left and one
        // day after on the right, each computed by Global.changeDate from the same middle value.
        tvswitchermid.setText(selecteddate);
        tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
        tvrightswitcher.setText(Global.changeDate(+1, selecteddate));
        // Going back uses the system slide-in-left and slide-out-right pair, going forward uses
        // the app's own pair, so the labels slide in opposite directions; every animation runs 800
        // ms.
        final Animation textAnimationIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        textAnimationIn.setDuration(800);
        final Animation textAnimationOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        textAnimationOut.setDuration(800);

        final Animation textAnimationIn2 = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        textAnimationIn2.setDuration(800);
        final Animation textAnimationOut2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        textAnimationOut2.setDuration(800);

        tvleftswitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The network check comes before the date changes, so when offline the shown date
                // stays in step with the data already loaded.
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(GalleryMain.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();

                } else {
                    tvswitchermid.setInAnimation(textAnimationIn);
                    tvswitchermid.setOutAnimation(textAnimationOut);
                    tvleftswitcher.setInAnimation(textAnimationIn);
                    tvleftswitcher.setOutAnimation(textAnimationOut);
                    tvrightswitcher.setInAnimation(textAnimationIn);
                    tvrightswitcher.setOutAnimation(textAnimationOut);
                    // Steps back one day and relabels from the new value: if the middle showed D,
                    // it now shows D-1, the left D-2 and the right D; then the data for D-1 is
                    // fetched.
                    selecteddate = Global.changeDate(-1, selecteddate);
                    tvswitchermid.setText(selecteddate);
                    tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                    tvrightswitcher.setText(Global.changeDate(+1, selecteddate));
                    getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

                }
            }
        });
        tvswitchermid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap on the middle date opens the picker instead of stepping.
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(GalleryMain.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();

                } else {
                    //dialog
                    loadDateDialog();

                }
            }
        });
        tvrightswitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(GalleryMain.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();

                } else {
                    // Forward uses the second animation pair on all three switchers before the
                    // text changes, since the animation set at the time of setText is the one
                    // played.
                    tvswitchermid.setInAnimation(textAnimationIn2);
                    tvswitchermid.setOutAnimation(textAnimationOut2);
                    tvrightswitcher.setInAnimation(textAnimationIn2);
                    tvrightswitcher.setOutAnimation(textAnimationOut2);
                    tvleftswitcher.setInAnimation(textAnimationIn2);
                    tvleftswitcher.setOutAnimation(textAnimationOut2);
                    // Steps forward one day: middle D becomes D+1, left D and right D+2, then the
                    // data for D+1 is fetched.
                    selecteddate = Global.changeDate(+1, selecteddate);
                    tvswitchermid.setText(selecteddate);
                    tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                    tvrightswitcher.setText(Global.changeDate(+1, selecteddate));
                    getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

                }
            }
        });


    }

    /**
     * getParams fills the jsonParams field; null means offline, and getParams has already shown
     * the message. Otherwise the loading dots appear and the presenter runs the request. Both
     * callbacks end by posting mUpdateResults, which hides the dots and creates or refreshes the
     * list adapter.
     */
    void getimages(String date) {

        getParams(date);
        if (jsonParams == null) {
            return;
        }
        showProgress();
        GetServerImages images=new GetServerImages();
        Log.i("galleryjsonparams",""+jsonParams);
        mp.getData(this, images, jsonParams, new PresenterInterfaces.PresenterUiUpdater() {
            @Override
            public void updateUi(ArrayList<imagesmodel> Arrimages, HashMap<String, JSONArray> images) {

                // The callback only stores the presenter's rows and map; all view work is posted
                // to mHandler.
                gallerylist=Arrimages;
                imagesmap=images;
                mHandler.post(mUpdateResults);
            }

            @Override
            public void apiFailed(int code, Header[] headers, JSONObject errorResponse) {
                // A failed request shows the empty list and its message, not the previous rows.
                gallerylist=new ArrayList<>();
                // With an empty list, hideProgress shows the "No images to display." text after
                // the post.
                mHandler.post(mUpdateResults);
            }
        });
    }

    /**
     * Writes the request into the jsonParams field instead of returning it, which getimages then
     * reads. siteIds, locationId and reportTypeId are added only when the matching set is non-null
     * and non-empty. A JSONException is only printed, leaving a partly filled object that
     * getimages still sends.
     */
    void getParams(String date){

        // When offline, nothing is built and jsonParams is set to null.
        if (!global.isNetworkAvailable()) {
            dots.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText("No network available, please connect to internet");
            jsonParams = null;
            return;
        }
        // A new object on every call, so keys from an earlier filter do not carry over when a set
        // has since been emptied.
        jsonParams = new JSONObject();
        JSONArray sitesary = new JSONArray();
        JSONArray locsary = new JSONArray();
        JSONArray reportary = new JSONArray();

        try {
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("siteId", global.getSiteId());
            // Sent as the string "true", not a JSON boolean.
            jsonParams.put("includeAllBlob", "true");

            if (siteids != null && siteids.size() > 0) {
                for (String siteid : siteids) {
                    sitesary.put(siteid);
                }
                jsonParams.put("siteIds", sitesary);
            }
            if (locids != null && locids.size() > 0) {
                // The loop variable shadows the field only inside the loop body; the set being
                // iterated is the locids field.
                for (String locids : locids) {
                    locsary.put(locids);
                }
                jsonParams.put("locationId", locsary);

            }
            if (reptids != null && reptids.size() > 0) {
                for (String reptypes : reptids) {
                    reportary.put(reptypes);
                }
                jsonParams.put("reportTypeId", reportary);

            }
            // The date is passed through as given; every caller in this class sends it in
            // Global.mobtimeFormat5.
            jsonParams.put("dateSelected", date);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * First press with the filter open only closes it; a press without it leaves for the
     * dashboard.
     */
    @Override
    public void onBackPressed() {
        if (isFilterForeground){
            filterlayout.setVisibility(View.GONE);
            isFilterForeground=false;
        }else {
            Global.trakdDB.getcurrentuserSiteIds();
            // NEW_TASK together with CLEAR_TASK starts the dashboard as the only activity in a
            // fresh task, and finish() then ends this screen.
            Intent o = new Intent(this, NewDashboard.class);
            o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(o);
            finish();
        }
    }

    /**
     * Shows the loading dots and hides any earlier error or empty-list text before a request.
     */
    public void showProgress() {

        dots.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.GONE);
    }

    /**
     * The empty-list text is only shown when the finished list has no rows. The catch also absorbs
     * a NullPointerException when gallerylist has not been set yet.
     */
    public void hideProgress() {
        try {
            dots.setVisibility(View.GONE);
            if (gallerylist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText("No images to display.");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; both the presenter callback and the worker thread in makeDatalist post through
     * it.
     */
    final Handler mHandler = new Handler();
    /**
     * The adapter is made once and reads gallerylist through the field on every call, so later
     * loads only need notifyDataSetChanged after the field has been replaced.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            hideProgress();
            if (valueAdapter != null) {
                valueAdapter.notifyDataSetChanged();

            } else {
                valueAdapter = new ValueAdapter();

                stickyList.setAdapter(valueAdapter);


            }
        }
    };


   /**
    * customefiledid picks the question's full array from imagesmap; position is the index in that
    * array and position2 is the gallerylist row, used only for its report type id. The array goes
    * to ImageSlider through the static Global.imagesgalleryarray, not the intent. A missing entry
    * makes optJSONObject throw on null, and the catch then opens nothing.
    */
   void openSlider(String customefiledid,int position,int position2){
       try {
           Global.imagesgalleryarray=imagesmap.get(customefiledid);
          if (Global.imagesgalleryarray.optJSONObject(position)!=null) {
              Intent i = new Intent(GalleryMain.this, ImageSlider.class);
              i.putExtra("position",position);
              i.putExtra("reporttypeid",gallerylist.get(position2).getReportTypeId());
              startActivity(i);
          }
       }catch (Exception e){

       }
   }

   /**
    * Keeps only entries whose "isAttachment" is the string "true", stores them in
    * Global.imagesgalleryarray and returns the index of the first one in the full array. For
    * [video, attachment, attachment] the stored array has two entries and the return value is 1.
    */
   int getImageAttachmentArray(JSONArray jsonArray){
       JSONArray attachmentary=new JSONArray();
       String returnposition="nil";
       for(int i = 0; i< jsonArray.length(); i++){
           if (jsonArray.optJSONObject(i).optString("isAttachment").equals("true")){
               if (returnposition.equals("nil")){
                   returnposition=""+i;
               }
               attachmentary.put(jsonArray.optJSONObject(i));
           }
       }
        Global.imagesgalleryarray=attachmentary;
       return Integer.parseInt(returnposition);
   }

    /**
     * Same inputs as openSlider. A tapped entry marked as an attachment opens the slider over the
     * attachments only; any other entry is streamed as a video from its "url".
     */
    void openVideo(String customefiledid,int position,int position2){
        try {
            Global.imagesgalleryarray=imagesmap.get(customefiledid);
            JSONObject jsonObject= Global.imagesgalleryarray.optJSONObject(position);
            if (jsonObject!=null){
                if (jsonObject.optString("isAttachment").equals("true")){
                    // The length read here is not used further; the position is remapped below
                    // instead.
                    int len= Global.imagesgalleryarray.length();
                    // getImageAttachmentArray replaces Global.imagesgalleryarray with the
                    // attachments only, so the slider position must index that shorter array. With
                    // items [video, attachment, attachment] and position 2, one attachment comes
                    // before it, so newpos is 1, the second attachment.
                    JSONArray fullary=imagesmap.get(customefiledid);
                    getImageAttachmentArray(fullary);
                    int newpos=0;
                    for (int k=0;k<position;k++){
                        if (fullary.optJSONObject(k).optString("isAttachment").equals("true")){
                            newpos++;
                        }
                    }
                    Intent i = new Intent(GalleryMain.this, ImageSlider.class);
                    i.putExtra("position",newpos);
                    i.putExtra("reporttypeid",gallerylist.get(position2).getReportTypeId());
                    startActivity(i);
                }
                else {
                    // Non-attachment entries are the videos themselves; VideoStreamActivity gets
                    // the url as "link" and a fixed type of "checklistvideo".
                    String urls= jsonObject.optString("url");
                    Intent in = new Intent(GalleryMain.this, VideoStreamActivity.class);
                    in.putExtra("link", urls);
                    in.putExtra("type", "checklistvideo");
                    startActivity(in);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Fetches the gallery through AsyncRequestHandler directly instead of the presenter, building
     * the same keys as getParams except includeAllBlob. Offline it shows the network message and
     * returns before any request.
     */
    void getImagesList(JSONObject jo, Context context, String dateselected) {
        if (!global.isNetworkAvailable()) {
            dots.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText("No network available, please connect to internet");
            return;
        }

        dots.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.GONE);
        JSONObject jsonParams = new JSONObject();

        JSONArray sitesary = new JSONArray();
        JSONArray locsary = new JSONArray();
        JSONArray reportary = new JSONArray();
        try {
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("siteId", global.getSiteId());
            if (siteids != null && siteids.size() > 0) {
                for (String siteid : siteids) {
                    sitesary.put(siteid);
                }
                jsonParams.put("siteIds", sitesary);
            }

            if (locids != null && locids.size() > 0) {
                for (String locids : locids) {
                    locsary.put(locids);
                }
                jsonParams.put("locationId", locsary);

            }
            if (reptids != null && reptids.size() > 0) {
                for (String reptypes : reptids) {
                    reportary.put(reptypes);
                }
                jsonParams.put("reportTypeId", reportary);

            }
            // The date comes from the selecteddate field, converted to the request format; the
            // dateselected and jo arguments are not read.
            jsonParams.put("dateSelected", Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.getgalleryImages), context,
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            dots.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                        String status = response.optString("status");
                        // Only status "1" with a non-empty "images" array goes to makeDatalist as
                        // is.
                        if (status != null && status.equals("1") && response.optJSONArray("images").length() > 0) {
                            makeDatalist(response);

                        } else {
                            stickyList.setVisibility(View.VISIBLE);
                            try {
                                // Any other answer is turned into an empty "images" array and sent
                                // through makeDatalist, so the list is cleared by the same path
                                // and the empty-list text is shown.
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("images",new JSONArray());
                                makeDatalist(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tverror.setText("No images to display.");
                            tverror.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        try {
                            dots.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Turns the server's "images" array, one object per question, into display rows on a worker
     * thread and then posts mUpdateResults. Each row takes name, customFieldId, reportTypeId, type
     * and the question's index i as its id, which getHeaderId uses to group rows under one header.
     */
    void makeDatalist(final JSONObject response){
        stickyList.setVisibility(View.VISIBLE);
        Log.i("checkpoint", "makedatalist1");
        // The field is replaced on the calling thread before the worker fills it; the adapter sees
        // the new rows after mUpdateResults runs.
        gallerylist = new ArrayList<>();
        new Thread(new Runnable() {
            public void run() {
                Log.i("checkpoint", "inthread");

                // A fresh map for each response. Entries are keyed by customFieldId, so two
                // questions with the same id would leave only the later array here.
                imagesmap=new HashMap<>();
                for (int i = 0; i < response.optJSONArray("images").length(); i++) {
                    JSONObject jobj = response.optJSONArray("images").optJSONObject(i);
                    imagesmodel im = new imagesmodel();
                    Random ran = new Random();
                    int ranval = ran.nextInt(99999 + i);
                    im.setName(jobj.optString("name"));
                    im.setCustomFieldId(jobj.optString("customFieldId"));
                    im.setReportTypeId(jobj.optString("reportTypeId"));
                    im.setId(i);
                    im.setMediatype(jobj.optString("type"));
                    imagesmap.put(jobj.optString("customFieldId"), jobj.optJSONArray("images"));
                    // One to three images fit one row, kept as the whole array with row number 0.
                    if (jobj.optJSONArray("images").length() > 0 && jobj.optJSONArray("images").length() <= 3) {
                        im.setImagesary(jobj.optJSONArray("images"));
                        im.setRowNumber(0);
                        im.setPrevrow(false);
                        // Only the last question's last row gets hideheader, which makes
                        // ValueAdapter show the blank spacer after the final row.
                        if (i + 1 == response.optJSONArray("images").length()) {
                            im.setHideheader(true);
                        } else {
                            im.setHideheader(false);
                        }
                        gallerylist.add(im);
                    } else {

                        // split into rows of three images each
                        int rowcount = (int) Math.ceil(jobj.optJSONArray("images").length() / 3f);
                        // rowcount is ceil(n / 3): 7 images give 3 rows holding indexes 0-2, 3-5
                        // and 6. A question with 0 images also lands here, gets 0 rows and adds
                        // nothing, though its empty array is still stored in imagesmap.
                        int x = 0, rownumber = 0;
                        for (int j = 0; j < rowcount; j++) {
                            imagesmodel im1 = new imagesmodel();
                            im1.setId(i);
                            im1.setName(jobj.optString("name"));
                            im1.setMediatype(jobj.optString("type"));
                            im1.setCustomFieldId(jobj.optString("customFieldId"));
                            im1.setReportTypeId(jobj.optString("reportTypeId"));
                            // For split questions, hideheader is set only on the final row of the
                            // final question.
                            if (i + 1 == response.optJSONArray("images").length() && j + 1 == rowcount) {
                                im1.setHideheader(true);
                            } else {
                                im1.setHideheader(false);
                            }
                            JSONArray newarr = new JSONArray();
                            // optJSONObject returns null past the end of the array, so the checks
                            // below leave the last row with one or two entries when n is not a
                            // multiple of three.
                            newarr.put(jobj.optJSONArray("images").optJSONObject(x));
                            try {
                                if (jobj.optJSONArray("images").optJSONObject(x + 1) != null) {

                                    newarr.put(jobj.optJSONArray("images").optJSONObject(x + 1));
                                }
                                if (jobj.optJSONArray("images").optJSONObject(x + 2) != null) {

                                    newarr.put(jobj.optJSONArray("images").optJSONObject(x + 2));
                                }
                                im1.setImagesary(newarr);
                                // Rows from a split question carry prevrow true and their row
                                // number, which the tile taps multiply by 3 to get back to indexes
                                // in the full array.
                                im1.setPrevrow(true);
                                im1.setRowNumber(rownumber);
                                gallerylist.add(im1);
                                // x always points at the first image of the next row: 0, 3, 6, and
                                // so on.
                                x += 3;
                                rownumber++;

                            } catch (Exception e) {
                                im.setImagesary(newarr);
                                gallerylist.add(im1);
                            }


                        }
                    }

                }
                Log.i("checkpoint", "invokinghandler" + mHandler);
                // The handler posts the UI work to the main thread, since the list cannot be
                // touched from this worker thread.
                mHandler.post(mUpdateResults);

            }
        }).start();
    }

   /**
    * Called each time the overlay opens. Sites and checklists are rebuilt here; locations are only
    * built when their tab is tapped, because they depend on the sites chosen.
    */
   public void openFilter() {
        initDataSItes();
        showSitesFilter();
        loaddeptfilter();
    }



    /**
     * Holds the adapter made by initDataSItes; the select and remove helpers below refresh it
     * after editing the sets.
     */
    ValueAdapterSites valueAdaptersites;

    /**
     * Site groups come first, labelled "Sites Group", then individual sites, labelled "Sites".
     * ValueAdapterSites shows a section header on the first row and wherever the label changes, so
     * this order gives one header per section.
     */
    private void initDataSItes() {
        sitelist=new ArrayList<>();
        allsiteids = new HashSet<>();
        sitegrouplist=new ArrayList<>();
        // The first list assigned to sitegrouplist is replaced at once by the database result.
        sitegrouplist=Global.trakdDB.getSiteGroupsfilter(Global.trakdDB.getSitesGalleryfilterForGroups());

        for(int i=0;i<sitegrouplist.size();i++){
            sitesmodel sm=new sitesmodel();
            sm.setLabel("Sites Group");
            sm.setId(sitegrouplist.get(i).get("id"));
            sm.setName(sitegrouplist.get(i).get("name"));
            // A group's member site ids are kept as a JSON array string; addallsitegroups and the
            // row taps parse it when the group is selected.
            sm.setSitelist(sitegrouplist.get(i).get("sitelist"));
            sm.setSiteGroup(true);
            sitelist.add(sm);
        }
        // Only individual sites go into allsiteids; group ids are never added to it.
        sitesmap=Global.trakdDB.getSitesGalleryfilter();
        for (String name: sitesmap.keySet()){
            sitesmodel sm=new sitesmodel();
            sm.setLabel("Sites");
            sm.setId(sitesmap.get(name));
            sm.setName(name);
            sm.setSitelist("");
            sm.setSiteGroup(false);
            sitelist.add(sm);
            allsiteids.add(sitesmap.get(name));
        }

        // commit() writes the set synchronously before the list is shown.
        filterpref.edit().putStringSet("allsiteids", allsiteids).commit();


        // A new adapter each time the overlay opens, bound to the freshly built sitelist.
        valueAdaptersites = new ValueAdapterSites(sitelist, this);
        lvsites.setAdapter(valueAdaptersites);
    }
    /**
     * Adds the id of every row, group rows included, then redraws. Location choices are dropped,
     * since they were picked for the old site selection.
     */
    void selectAllsiteids(){
        try {
            // locids stays null until the location tab has been opened once; the empty catch
            // covers that case.
            locids.clear();
        }catch (Exception e){}
        for(int i=0;i<sitelist.size();i++){
            siteids.add(sitelist.get(i).getId());
        }
        valueAdaptersites.notifyDataSetChanged();
    }
    /**
     * Empties the site set entirely and drops the location choices; sitegroupids is left as it is.
     */
    void removeallAllsiteids(){
        try {
            locids.clear();
        }catch (Exception e){}
        siteids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Section-wide select-all states. They decide how the header and All checkboxes are drawn and
     * whether removing groups also removes their sites; the id sets themselves are edited by the
     * helpers.
     */
    boolean selectallsites=false;
    boolean selectallgroup=false;
    boolean reportallselected=false;
    boolean locsallselected=false;
    /**
     * Makes the site and group sets if this is the first opening, then wires the three tabs. Each
     * tab listener shows its own panel, highlights its icon, label and underline, and resets the
     * other two tabs to the plain look.
     */
    void showSitesFilter() {
        if (siteids==null){
            siteids=new HashSet<>();
        }
        if (sitegroupids==null){
            sitegroupids=new HashSet<>();
        }
        laysites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutsitesview.setVisibility(View.VISIBLE);
                layoutchecklistview.setVisibility(View.GONE);
                layoutlocsview.setVisibility(View.GONE);


                ivsiteicon.setImageDrawable(getResources().getDrawable(R.drawable.globeblue));
                Sites.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                vwsites.setVisibility(View.VISIBLE);
                ivchecklisticon.setImageDrawable(getResources().getDrawable(R.drawable.checklists_tab));
                checklist.setTextColor(getResources().getColor(R.color.filtertextcolor));
                vwchecklist.setVisibility(View.GONE);
                ivlocicon.setImageDrawable(getResources().getDrawable(R.drawable.location_black));
                locations.setTextColor(getResources().getColor(R.color.filtertextcolor));
                vwloc.setVisibility(View.GONE);
            }
        });
        laychecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutchecklistview.setVisibility(View.VISIBLE);
                layoutsitesview.setVisibility(View.GONE);
                layoutlocsview.setVisibility(View.GONE);

                ivchecklisticon.setImageDrawable(getResources().getDrawable(R.drawable.checklist_multi));
                checklist.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                vwchecklist.setVisibility(View.VISIBLE);
                ivsiteicon.setImageDrawable(getResources().getDrawable(R.drawable.globeblack));
                Sites.setTextColor(getResources().getColor(R.color.filtertextcolor));
                vwsites.setVisibility(View.GONE);
                ivlocicon.setImageDrawable(getResources().getDrawable(R.drawable.location_black));
                locations.setTextColor(getResources().getColor(R.color.filtertextcolor));
                vwloc.setVisibility(View.GONE);
            }
        });
        layloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutchecklistview.setVisibility(View.GONE);
                layoutsitesview.setVisibility(View.GONE);
                layoutlocsview.setVisibility(View.VISIBLE);

                ivlocicon.setImageDrawable(getResources().getDrawable(R.drawable.location_blue));
                locations.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                vwloc.setVisibility(View.VISIBLE);
                ivsiteicon.setImageDrawable(getResources().getDrawable(R.drawable.globeblack));
                Sites.setTextColor(getResources().getColor(R.color.filtertextcolor));
                vwsites.setVisibility(View.GONE);
                ivchecklisticon.setImageDrawable(getResources().getDrawable(R.drawable.checklists_tab));
                checklist.setTextColor(getResources().getColor(R.color.filtertextcolor));
                vwchecklist.setVisibility(View.GONE);

                // The location list is rebuilt on every tap of its tab, so it follows the site
                // selection made just before.
                loadlocfilter();
            }
        });

    }

    /**
     * For each group, parses its member list and adds the group id plus every member site id. A
     * group whose list fails to parse is skipped, while the groups around it are still added.
     */
    void addallsitegroups(){
        try {
            locids.clear();
        }catch (Exception e){}
        for (int i=0;i<sitegrouplist.size();i++){
            try {
                JSONArray jsonArray=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for (int j=0;j<jsonArray.length();j++){
                    siteids.add(jsonArray.getString(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        valueAdaptersites.notifyDataSetChanged();
    }
    /**
     * Member sites are only removed when the sites-wide select-all is off; with it on, the sites
     * stay selected and only the group ticks are cleared.
     */
    void removeallsitegroups(){
        try {
            locids.clear();
        }catch (Exception e){}
        if (!selectallsites) {
            for (int i=0;i<sitegrouplist.size();i++){
                try {
                    JSONArray jsonArray=new JSONArray(sitegrouplist.get(i).get("sitelist"));
                    for (int j=0;j<jsonArray.length();j++){
                        siteids.remove(jsonArray.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sitegroupids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Shared step after a single site or group tap: drop the location choices and redraw the site
     * list so group and site ticks match the sets.
     */
    void addorRemovesitegroup(){
        try {
            locids.clear();
        }catch (Exception e){}
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Makes reptids on first use, then rebuilds the checklist rows and binds a new adapter to
     * them.
     */
    void loaddeptfilter() {
        if (reptids==null){
            reptids=new HashSet<>();
        }
        initdeptData();

        valueAdapterdept = new ValueAdapterDept(reporttypeslist, this);
        lvchecklist.setAdapter(valueAdapterdept);
    }

    /**
     * Row 0 is a synthetic "All" entry with id "786", which ValueAdapterDept draws from
     * reportallselected instead of from reptids. Each database row is a map of name to id, and
     * every pair becomes one checklist row.
     */
    private void initdeptData() {
        reporttypeslist = new ArrayList<>();
        alldeptids = new HashSet<>();
        ArrayList<HashMap<String, String>> arr = Global.trakdDB.getAllReporttypes();

        deptmap = new HashMap<>();
        ReporttypeModel nfp=new ReporttypeModel();
        nfp.setReporttypeid("786");
        nfp.setReporttypename("All");
        reporttypeslist.add(nfp);
        // A single map may hold several name-id pairs; each one becomes its own row, in the map's
        // key order.
        for (int i = 0; i < arr.size(); i++) {
            for (String name : arr.get(i).keySet()) {
                ReporttypeModel rtm = new ReporttypeModel();
                rtm.setReporttypename(name);
                rtm.setReporttypeid(arr.get(i).get(name));
                ((HashSet<String>) alldeptids).add(arr.get(i).get(name));
                reporttypeslist.add(rtm);
            }
        }
        // The full report type id set is stored under "allreporttypes".
        filterpref.edit().putStringSet("allreporttypes",
                alldeptids).commit();

    }
    ValueAdapterDept valueAdapterdept;

     /**
      * Adds the id of every row, including the "786" of the All row itself, then redraws so every
      * box shows checked.
      */
     void selectalldeptids(){
        for(int i=0;i<reporttypeslist.size();i++){
            reptids.add(reporttypeslist.get(i).getReporttypeid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    /**
     * Clears all checklist choices; getParams then sends no reportTypeId.
     */
    void removealldeptids(){
        reptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }
    /**
     * Makes locids on first use, then rebuilds the location rows for the current site choice and
     * binds a new adapter.
     */
    void loadlocfilter() {
        if (locids==null){
            locids=new HashSet<>();
        }
        initlocData();
        valueAdapterloc = new ValueAdapterLocs(locationslistlist, this);
        lvloc.setAdapter(valueAdapterloc);

    }

    /**
     * Same row layout as initdeptData: an "All" row with id "786" first, then one row per name-id
     * pair, with the full set stored under "alllocations".
     */
    private void initlocData() {
        locationslistlist = new ArrayList<>();
        alllocids = new HashSet<>();
        ArrayList<HashMap<String, String>> arr;

        // With no site chosen, locations of every individual site in the filter are listed;
        // otherwise only those of the chosen sites.
        if (siteids.size()==0){
             arr = Global.trakdDB.getlocationsGalleryFIlter(allsiteids);
        }else {
             arr = Global.trakdDB.getlocationsGalleryFIlter(siteids);
        }
        locmap=new HashMap<>();
        ReporttypeModel nfp=new ReporttypeModel();
        nfp.setReporttypeid("786");
        nfp.setReporttypename("All");
        locationslistlist.add(nfp);
        for (int i = 0; i < arr.size(); i++) {
            for (String name : arr.get(i).keySet()) {
                ReporttypeModel rtm = new ReporttypeModel();
                rtm.setReporttypename(name);
                rtm.setReporttypeid(arr.get(i).get(name));
                ((HashSet<String>) alllocids).add(arr.get(i).get(name));
                locationslistlist.add(rtm);
            }
        }
        filterpref.edit().putStringSet("alllocations",
                alllocids).commit();


    }
    ValueAdapterLocs valueAdapterloc;

    /**
     * Adds every row id, "786" included, then redraws.
     */
    void selectalllocids(){
        for(int i=0;i<locationslistlist.size();i++){
            locids.add(locationslistlist.get(i).getReporttypeid());
        }
        valueAdapterloc.notifyDataSetChanged();
    }

    /**
     * Clears all location choices so the request sends no locationId.
     */
    void removealllocids(){
        locids.clear();
        valueAdapterloc.notifyDataSetChanged();
    }

    /**
     * Checklist filter rows; each checkbox writes straight into reptids, and row 0 acts as
     * select-all.
     */
    public class ValueAdapterDept extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ReporttypeModel> mStringList;
        private ArrayList<String> mStringFilterList;

        public ValueAdapterDept(ArrayList<ReporttypeModel> apps, Context context) {

            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder viewHolder = null;

            // Rows are recycled by the ListView, so every state below is reset on each call
            // instead of relying on the inflated defaults.
            if (convertView == null) {
                viewHolder = new Holder();

                convertView = mInflater.inflate(R.layout.fragmentdeptrow, null);

                viewHolder.nameTv = (CheckBox) convertView.findViewById(R.id.radioButton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).getReporttypename().toString());
            viewHolder.nameTv.setTypeface(global.typefacenormal);


            // A row is checked exactly when its id is in reptids.
            if (reptids.contains(mStringList.get(position).getReporttypeid())) {
                viewHolder.nameTv.setChecked(true);
            } else {
                viewHolder.nameTv.setChecked(false);
            }


            // Row 0 ignores reptids and shows the reportallselected flag instead.
            if (position==0){
                if (reportallselected) {
                    viewHolder.nameTv.setChecked(true);
                } else {
                    viewHolder.nameTv.setChecked(false);
                }
                // Row 0 gets the String tag "786" and the others an Integer position; the click
                // handler tells the two apart by that tag.
                viewHolder.nameTv.setTag("786");

            }else {
                viewHolder.nameTv.setTag(position);
            }

            final Holder v1 = viewHolder;

            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the String tag of row 0 can equal "786"; an Integer tag never does.
                    if (v1.nameTv.getTag().equals("786")) {

                        if (v1.nameTv.isChecked()) {
                            reportallselected = true;
                            selectalldeptids();
                        } else {
                            reportallselected = false;
                            removealldeptids();
                        }
                    } else {
                        // Checking adds the id without a redraw, since the box already shows the
                        // new state. Unchecking removes it, clears the select-all flag and redraws
                        // so the All box unchecks too.
                        if (v1.nameTv.isChecked()) {

                            reptids.add(mStringList.get(position).getReporttypeid());
                        } else {
                            reptids.remove(mStringList.get(position).getReporttypeid());
                            reportallselected = false;
                            valueAdapterdept.notifyDataSetChanged();
                        }
                    }
                }
            });
            return convertView;

        }

        private class Holder {
            CheckBox nameTv;

        }

    }
    /**
     * Location filter rows; the same scheme as ValueAdapterDept, writing into locids with
     * locsallselected for row 0.
     */
    public class ValueAdapterLocs extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ReporttypeModel> mStringList;
        private ArrayList<String> mStringFilterList;

        public ValueAdapterLocs(ArrayList<ReporttypeModel> apps, Context context) {

            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder viewHolder = null;

            if (convertView == null) {
                viewHolder = new Holder();

                convertView = mInflater.inflate(R.layout.fragmentdeptrow, null);

                viewHolder.nameTv = (CheckBox) convertView.findViewById(R.id.radioButton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.nameTv.setText(mStringList.get(position).getReporttypename().toString());


            // Checked when the row's id is in locids; row 0 is then overridden by the select-all
            // flag below.
            if (locids.contains(mStringList.get(position).getReporttypeid())) {
                viewHolder.nameTv.setChecked(true);
            } else {
                viewHolder.nameTv.setChecked(false);
            }

            viewHolder.nameTv.setTypeface(global.typefacenormal);

            if (position==0){
                if (locsallselected) {
                    viewHolder.nameTv.setChecked(true);
                } else {
                    viewHolder.nameTv.setChecked(false);
                }
                viewHolder.nameTv.setTag("786");

            }else {
               viewHolder.nameTv.setTag(position);
            }

            final Holder v1 = viewHolder;

            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Row 0 toggles every location at once; other rows add or remove one id, and
                    // unchecking one also clears the select-all flag.
                    if (v1.nameTv.getTag().equals("786")) {

                        if (v1.nameTv.isChecked()) {
                            locsallselected = true;
                            selectalllocids();
                        } else {
                            locsallselected = false;
                            removealllocids();
                        }
                    } else {
                        if (v1.nameTv.isChecked()) {

                            locids.add(mStringList.get(position).getReporttypeid());
                        } else {
                            locids.remove(mStringList.get(position).getReporttypeid());
                            locsallselected = false;
                            valueAdapterloc.notifyDataSetChanged();
                        }
                    }
                }
            });
            return convertView;

        }

        private class Holder {
            CheckBox nameTv;

        }

    }

    /**
     * Site filter rows for both groups and single sites, with a section header and a section-wide
     * checkbox shown above the first row of each section.
     */
    public class ValueAdapterSites extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;

        public ValueAdapterSites(ArrayList<sitesmodel> apps, Context context) {

            mStringList = apps;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder viewHolder = null;

            if (convertView == null) {
                viewHolder = new Holder();
                convertView = mInflater.inflate(R.layout.rowsites, null);
                viewHolder.nameTv = (CheckBox) convertView.findViewById(R.id.checkBox2);
                viewHolder.tvlabel = (TextView) convertView.findViewById(R.id.tvlabel);
                viewHolder.headder = (RelativeLayout) convertView.findViewById(R.id.headder);
                viewHolder.allcb = (CheckBox) convertView.findViewById(R.id.checkBoxx);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            // The checkbox id holds the row position, which the click handler reads back to find
            // the row.
            viewHolder.nameTv.setId(position);
            viewHolder.nameTv.setText(mStringList.get(position).getName());
            viewHolder.nameTv.setTypeface(global.typefacenormal);
            viewHolder.tvlabel.setTypeface(global.typefacebold);

            // Row 0 always opens a section; the header text and tag depend on whether the list
            // starts with groups or with sites.
            if (position==0){

                viewHolder.tvlabel.setVisibility(View.VISIBLE);
                viewHolder.headder.setVisibility(View.VISIBLE);
                if (mStringList.get(position).getLabel().equals("Sites Group")){
                    viewHolder.tvlabel.setText("Sites Group");
                    viewHolder.tvlabel.setText(String.format("%s", Global.globalization(getResources().getString(R.string.Sitegroups))));
                    // Tag "10" marks the group section's select-all box, "20" the sites section's.
                    viewHolder.allcb.setTag("10");
                    if (selectallgroup){
                        viewHolder.allcb.setChecked(true);
                    }else {

                        viewHolder.allcb.setChecked(false);
                    }
                }else {
                    viewHolder.tvlabel.setText(String.format("%s", Global.globalization("sites")));
                    viewHolder.allcb.setTag("20");
                    if (selectallsites){
                        viewHolder.allcb.setChecked(true);
                    }else {
                        viewHolder.allcb.setChecked(false);
                    }
                }

            }else {

                // A row with the same label as the one above continues the section and hides the
                // header. A label change starts the sites section, so its box gets tag "20".
                if (mStringList.get(position).getLabel().equals(mStringList.get(position-1).getLabel())){

                    viewHolder.tvlabel.setVisibility(View.GONE);
                    viewHolder.headder.setVisibility(View.GONE);
                }else {
                    viewHolder.headder.setVisibility(View.VISIBLE);
                    viewHolder.allcb.setTag("20");
                    viewHolder.tvlabel.setVisibility(View.VISIBLE);
                    viewHolder.tvlabel.setText(mStringList.get(position).getLabel());
                    if (selectallsites){
                        viewHolder.allcb.setChecked(true);
                    }else {
                        viewHolder.allcb.setChecked(false);
                    }
                }
            }


            // Single sites are checked by id in siteids; groups by id in sitegroupids.
            if (!mStringList.get(position).getisSiteGroup()){
                // The id is found by looking the displayed name up in sitesmap.
                if (siteids.contains(sitesmap.get(viewHolder.nameTv.getText().toString()))){
                    viewHolder.nameTv.setChecked(true);
                } else {
                    viewHolder.nameTv.setChecked(false);
                }
            }else {
                if (sitegroupids.contains(mStringList.get(position).getId())){
                    viewHolder.nameTv.setChecked(true);
                }else {
                    viewHolder.nameTv.setChecked(false);
                }
            }





            final Holder v1 = viewHolder;

            viewHolder.allcb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int getPosition = v1.allcb.getId();
                    // Tags are compared by reference; this matches because both the setTag calls
                    // and these checks use the same literals, which Java interns.
                    if (v1.allcb.getTag()=="10") {
                        if (v1.allcb.isChecked()) {
                            selectallgroup=true;
                            addallsitegroups();
                        } else {
                            selectallgroup=false;
                            removeallsitegroups();
                        }
                    }
                    else if (v1.allcb.getTag()=="20") {
                        if (v1.allcb.isChecked()) {
                            selectallsites=true;
                            selectAllsiteids();
                        } else {
                            selectallsites=false;
                            removeallAllsiteids();
                        }
                    }
                }
            });
            // A tap on a single row, group or site, edits the sets and then calls
            // addorRemovesitegroup to drop location choices and redraw.
            viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int getPosition = v1.nameTv.getId();  // the row position was stored as the checkbox id

                    if (v1.nameTv.isChecked()) {
                        // Checking a group adds every member site id parsed from its JSON list,
                        // then the group id itself.
                        if (mStringList.get(getPosition).getisSiteGroup()) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(mStringList.get(getPosition).getSitelist());

                                for (int i=0;i<jsonArray.length();i++){
                                    siteids.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            sitegroupids.add(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                            } else {
                                // A single site row's id is the site id taken from sitesmap.
                                siteids.add(mStringList.get(getPosition).getId());
                                addorRemovesitegroup();
                        }
                    } else {

                        // Unchecking a group clears the group select-all. Its member sites are
                        // removed only while the sites select-all is off, then the group id is
                        // dropped.
                        if (mStringList.get(getPosition).getisSiteGroup()) {
                            selectallgroup=false;
                            if (!selectallsites) {
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(mStringList.get(getPosition).getSitelist());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        siteids.remove(jsonArray.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            sitegroupids.remove(mStringList.get(getPosition).getId());
                            addorRemovesitegroup();
                        } else {
                            // Unchecking one site also clears the sites-wide select-all so its
                            // header box unticks on the redraw.
                            selectallsites=false;
                            siteids.remove(mStringList.get(getPosition).getId());
                           addorRemovesitegroup();

                        }
                    }
                }
            });

            return convertView;

        }

        private class Holder {
            CheckBox nameTv;
            TextView tvlabel;
            RelativeLayout headder;
            CheckBox allcb;
        }

    }


    ValueAdapter valueAdapter;

    /**
     * Gallery rows from gallerylist, each showing up to three tiles. Rows of the same question
     * share a header id, so the sticky header shows the checklist name and question once per
     * question.
     */
    public class ValueAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return gallerylist.size();
        }

        @Override
        public Object getItem(int position) {
            return gallerylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on first use; getHeaderView also relies on it, since rows
            // are drawn before headers.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Holder holder;

            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.galleryrow, null);
                holder.im1 = (ImageView) convertView.findViewById(R.id.imgiv1);
                holder.im2 = (ImageView) convertView.findViewById(R.id.imgiv2);
                holder.im3 = (ImageView) convertView.findViewById(R.id.imgiv3);
                holder.blanklayout=(LinearLayout)convertView.findViewById(R.id.blank);
                holder.imgiv1lay1 = (LinearLayout) convertView.findViewById(R.id.imgiv1lay1);
                holder.imgiv1lay2 = (LinearLayout) convertView.findViewById(R.id.imgiv1lay2);
                holder.imgiv1lay3 = (LinearLayout) convertView.findViewById(R.id.imgiv1lay3);
                holder.imgivvideo1 = (ImageView) convertView.findViewById(R.id.imgivvideo1);
                holder.imgivvideo2 = (ImageView) convertView.findViewById(R.id.imgivvideo2);
                holder.imgivvideo3= (ImageView) convertView.findViewById(R.id.imgivvideo3);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final imagesmodel radiolorst = gallerylist.get(position);


            try {
                // Each tile carries "customFieldId&rowNumber&mediatype", for example
                // "abc&1&image", which the click handlers split on "&" to find the array, the row
                // and whether it is a video.
                holder.im1.setTag(radiolorst.getCustomFieldId()+"&"+radiolorst.getRowNumber()+ "&" + radiolorst.getMediatype());
                holder.im2.setTag(radiolorst.getCustomFieldId()+"&"+radiolorst.getRowNumber()+ "&" + radiolorst.getMediatype());
                holder.im3.setTag(radiolorst.getCustomFieldId()+"&"+radiolorst.getRowNumber()+ "&" + radiolorst.getMediatype());
                holder.imgiv1lay1.setTag(radiolorst.getCustomFieldId()+"&"+radiolorst.getRowNumber()+ "&" + radiolorst.getMediatype());
                holder.imgiv1lay2.setTag(radiolorst.getCustomFieldId()+"&"+radiolorst.getRowNumber()+ "&" + radiolorst.getMediatype());
                holder.imgiv1lay3.setTag(radiolorst.getCustomFieldId()+"&"+radiolorst.getRowNumber()+ "&" + radiolorst.getMediatype());
            }catch (Exception e){

                Log.i("galleryexception",""+position);
            }
            // View ids are set to the row position so a click can find the gallerylist entry for
            // its report type id.
            holder.im1.setId(position);
            holder.im2.setId(position);
            holder.im3.setId(position);
            holder.imgiv1lay1.setId(position);
            holder.imgiv1lay2.setId(position);
            holder.imgiv1lay3.setId(position);
            // Only the very last row of the list shows the blank spacer below it.
            if(radiolorst.isHideheader()){
                holder.blanklayout.setVisibility(View.VISIBLE);
            }else {
                holder.blanklayout.setVisibility(View.GONE);
            }
            // Single-tile row: slots 2 and 3 get a white border and are hidden. For video
            // questions, an attachment entry is loaded as an image from its full url; a real video
            // shows the video placeholder instead of an image.
            if (radiolorst.getImagesary().length() ==1) {

                holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                holder.im1.setVisibility(View.VISIBLE);
                holder.im1.setBackground(getResources().getDrawable(R.drawable.img_synch));
                holder.im2.setVisibility(View.GONE);
                holder.im3.setVisibility(View.GONE);
                holder.imgivvideo2.setVisibility(View.GONE);
                holder.imgivvideo3.setVisibility(View.GONE);
                if (radiolorst.getMediatype().equals("video")) {
                    if(radiolorst.getImagesary().optJSONObject(0).optString("isAttachment").equals("true")) {
                        holder.im1.setVisibility(View.VISIBLE);
                        holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                        holder.imgivvideo1.setVisibility(View.GONE);
                        try {
                            Picasso.with(GalleryMain.this)
                                    .load(radiolorst.getImagesary().optJSONObject(0).optString("url"))
                                    .fit()
                                    .into(holder.im1, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                        } catch (Exception e) {
                        }

                    }else {
                        holder.im1.setVisibility(View.GONE);
                        holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                        holder.imgivvideo1.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.im1.setVisibility(View.VISIBLE);
                    holder.imgivvideo1.setVisibility(View.GONE);
                    try {
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(0).optString("url"))
                                .fit()
                                .into(holder.im1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    } catch (Exception e) {
                    }
                }
                holder.im2.setVisibility(View.GONE);
                holder.im3.setVisibility(View.GONE);

                // Border order for the tile: "flag" equal to "1" gives red, then a video
                // question's attachment gives white, and anything else gives the dark square.
                if (radiolorst.getImagesary().optJSONObject(0).optString("flag") != null && radiolorst.getImagesary().optJSONObject(0).optString("flag").equals("1")) {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
                }
                else if (radiolorst.getMediatype().equals("video") && radiolorst.getImagesary().optJSONObject(0).optString("isAttachment").equals("true")) {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                }
                else {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                }

            }
            else if (radiolorst.getImagesary().length() ==2) {
                // Two-tile row: the third slot is hidden. Thumbnails are loaded by adding
                // "&thumbnail=1" to each url.
                holder.im3.setVisibility(View.GONE);
                holder.imgivvideo3.setVisibility(View.GONE);
                holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                // The thumbnail while loading
                holder.im1.setVisibility(View.VISIBLE);

                holder.im1.setBackground(getResources().getDrawable(R.drawable.img_synch));
                holder.im2.setBackground(getResources().getDrawable(R.drawable.img_synch));
                if (radiolorst.getMediatype().equals("video")) {

                    // Video entries that are not attachments show the placeholder instead of a
                    // thumbnail.
                    if(!(radiolorst.getImagesary().optJSONObject(0).optString("isAttachment").equals("true"))) {

                        holder.im1.setVisibility(View.GONE);
                        holder.imgivvideo1.setVisibility(View.VISIBLE);
                        holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.square_lightblack));


                    }else {
                        holder.im1.setVisibility(View.VISIBLE);
                        holder.imgivvideo1.setVisibility(View.GONE);
                        holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(0).optString("url")
                                         +"&thumbnail=1")
                                .fit()
                                .into(holder.im1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                    if (!(radiolorst.getImagesary().optJSONObject(1).optString("isAttachment").equals("true"))) {

                        holder.im2.setVisibility(View.GONE);
                        holder.imgivvideo2.setVisibility(View.VISIBLE);
                        holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.square_lightblack));

                    } else {
                        holder.im2.setVisibility(View.VISIBLE);
                        holder.imgivvideo2.setVisibility(View.GONE);
                        holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));

                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(1).optString("url")
                                        +"&thumbnail=1")
                                .fit()
                                .into(holder.im2, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                    }
                }
                else {
                    // Image questions show both tiles as thumbnails; failures in loading are
                    // ignored by the empty callbacks and catch.
                    holder.im2.setVisibility(View.VISIBLE);
                    holder.im1.setVisibility(View.VISIBLE);
                    holder.imgivvideo1.setVisibility(View.GONE);
                    holder.imgivvideo2.setVisibility(View.GONE);
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                    try {
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(0).optString("url")
                                           + "&thumbnail=1")
                                 .fit()
                                .into(holder.im1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                        holder.im2.setVisibility(View.VISIBLE);
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(1).optString("url")
                                          + "&thumbnail=1")
                                 .fit()
                                .into(holder.im2, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    } catch (Exception e) {
                    }
                }

                // Border rules are applied after loading, per tile, with the same order as the
                // one-tile case: red flag, then white for a video question's attachment, then the
                // dark square.
                if (radiolorst.getImagesary().optJSONObject(0).optString("flag") != null && radiolorst.getImagesary().optJSONObject(0).optString("flag").equals("1")) {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
                }
                else if (radiolorst.getMediatype().equals("video") && radiolorst.getImagesary().optJSONObject(0).optString("isAttachment").equals("true")) {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                }
                else {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                }
                if (radiolorst.getImagesary().optJSONObject(1)!=null&&radiolorst.getImagesary().optJSONObject(1).optString("flag") != null && radiolorst.getImagesary().optJSONObject(1).optString("flag").equals("1")) {

                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
                }
                else if (radiolorst.getMediatype().equals("video") && radiolorst.getImagesary().optJSONObject(1).optString("isAttachment").equals("true")) {
                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                }
                else {
                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                }

            }
            else if (radiolorst.getImagesary().length() ==3) {
                // Three-tile row, the usual case for split questions. Every slot starts with white
                // borders and the loading drawable as background before the media type is checked.
                holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                // The thumbnail while loading
                holder.im1.setVisibility(View.VISIBLE);

                holder.im1.setBackground(getResources().getDrawable(R.drawable.img_synch));
                holder.im2.setBackground(getResources().getDrawable(R.drawable.img_synch));
                holder.im3.setBackground(getResources().getDrawable(R.drawable.img_synch));
                // For video questions each of the three entries is checked on its own: attachments
                // load a thumbnail, videos show the placeholder.
                if (radiolorst.getMediatype().equals("video")) {
                    if(!(radiolorst.getImagesary().optJSONObject(0).optString("isAttachment").equals("true"))) {
                        holder.imgivvideo1.setImageDrawable(getResources().getDrawable(R.drawable.galleryvideo));
                        holder.im1.setVisibility(View.GONE);
                        holder.imgivvideo1.setVisibility(View.VISIBLE);
                        holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.square_lightblack));

                    }  else {
                        holder.im1.setVisibility(View.VISIBLE);
                        holder.imgivvideo1.setVisibility(View.GONE);
                        holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(0).optString("url")
                                        +"&thumbnail=1")
                                .fit()
                                .into(holder.im1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                    if(!(radiolorst.getImagesary().optJSONObject(1).optString("isAttachment").equals("true"))) {
                        holder.imgivvideo2.setImageDrawable(getResources().getDrawable(R.drawable.galleryvideo));
                        holder.im2.setVisibility(View.GONE);
                        holder.imgivvideo2.setVisibility(View.VISIBLE);
                        holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.square_lightblack));

                    } else {
                        holder.im2.setVisibility(View.VISIBLE);
                        holder.imgivvideo2.setVisibility(View.GONE);
                        holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(1).optString("url")
                                        +"&thumbnail=1")
                                .fit()
                                .into(holder.im2, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                    }
                    if(!(radiolorst.getImagesary().optJSONObject(2).optString("isAttachment").equals("true"))) {
                        holder.imgivvideo3.setImageDrawable(getResources().getDrawable(R.drawable.galleryvideo));
                        holder.im3.setVisibility(View.GONE);
                        holder.imgivvideo3.setVisibility(View.VISIBLE);
                        holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.square_lightblack));

                    } else {
                        holder.im3.setVisibility(View.VISIBLE);
                        holder.imgivvideo3.setVisibility(View.GONE);
                        holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(2).optString("url")
                                        +"&thumbnail=1")
                                .fit()
                                .into(holder.im3, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                }
                else {
                    holder.imgivvideo1.setVisibility(View.GONE);
                    holder.imgivvideo2.setVisibility(View.GONE);
                    holder.imgivvideo3.setVisibility(View.GONE);
                    holder.im1.setVisibility(View.VISIBLE);
                    // Image questions load the first tile with "&thumbnail=1" and the second and
                    // third with their plain url.
                    try {
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(0).optString("url")
                                        + "&thumbnail=1")
                                .fit()
                                .into(holder.im1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                        holder.im2.setVisibility(View.VISIBLE);
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(1).optString("url"))
                                .fit()
                                .into(holder.im2, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                        holder.im3.setVisibility(View.VISIBLE);
                        Picasso.with(GalleryMain.this)
                                .load(radiolorst.getImagesary().optJSONObject(2).optString("url"))
                                .fit()
                                .into(holder.im3, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    } catch (Exception e) {
                    }
                }


                if(radiolorst.isHideheader()){
                    holder.blanklayout.setVisibility(View.VISIBLE);
                }else {
                    holder.blanklayout.setVisibility(View.GONE);
                }

                // Each of the three borders follows the same order: red when "flag" is "1", white
                // for a video question's attachment, otherwise the dark square.
                if (radiolorst.getImagesary().optJSONObject(0).optString("flag") != null && radiolorst.getImagesary().optJSONObject(0).optString("flag").equals("1")) {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
                }
                else if (radiolorst.getMediatype().equals("video") && radiolorst.getImagesary().optJSONObject(0).optString("isAttachment").equals("true")) {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                }
                else {
                    holder.imgiv1lay1.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                }
                if (radiolorst.getImagesary().optJSONObject(1)!=null&&radiolorst.getImagesary().optJSONObject(1).optString("flag") != null && radiolorst.getImagesary().optJSONObject(1).optString("flag").equals("1")) {
                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
                }
                else if (radiolorst.getMediatype().equals("video") && radiolorst.getImagesary().optJSONObject(1).optString("isAttachment").equals("true")) {
                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                }
                else {
                    holder.imgiv1lay2.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                }

                if (radiolorst.getImagesary().optJSONObject(2)!=null&&radiolorst.getImagesary().optJSONObject(2).optString("flag") != null && radiolorst.getImagesary().optJSONObject(2).optString("flag").equals("1")) {
                    holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
                }
                else if (radiolorst.getMediatype().equals("video") && radiolorst.getImagesary().optJSONObject(2).optString("isAttachment").equals("true")) {
                    holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.curved_border_white));
                }
                else {
                    holder.imgiv1lay3.setBackground(getResources().getDrawable(R.drawable.square_lightblack));
                }



            }


            // The tap opens the tile's index in the question's full array. The row number from the
            // tag is multiplied by 3 and the tile's column is added, so column 1 of row 2 is index
            // 6. For rows of questions with up to three images the row number is 0, so the first
            // tile is index 0 either way.
            holder.imgiv1lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((""+view.getTag(view.getId())).equals("0")) {
                        if (view.getTag().toString().split("&")[2].equals("video")) {
                            openVideo("" + view.getTag().toString().split("&")[0], 0, view.getId());
                        } else {
                            openSlider("" + view.getTag().toString().split("&")[0], 0, view.getId());
                        }
                    }else {
                        // For example a tag "abc&2&image" gives num 6 here, and openSlider opens
                        // entry 6 of the array for "abc".
                        int num=(Integer.parseInt(""+view.getTag().toString().split("&")[1])*3);

                        if (view.getTag().toString().split("&")[2].equals("video")) {
                            openVideo("" + view.getTag().toString().split("&")[0], num, view.getId());
                        } else {
                            openSlider("" + view.getTag().toString().split("&")[0], num, view.getId());
                        }

                    }
                }
            });
            // Second tile: offset 1 from the row start, so row 2 gives index 7.
            holder.imgiv1lay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((""+view.getTag(view.getId())).equals("0")) {
                        if (view.getTag().toString().split("&")[2].equals("video")) {
                            openVideo("" + view.getTag().toString().split("&")[0], 1, view.getId());
                        } else {
                            openSlider("" + view.getTag().toString().split("&")[0], 1, view.getId());
                        }
                    }else {
                        int num=(Integer.parseInt(""+view.getTag().toString().split("&")[1])*3);

                        if (view.getTag().toString().split("&")[2].equals("video")) {
                            openVideo("" + view.getTag().toString().split("&")[0], num+1, view.getId());
                        } else {
                            openSlider("" + view.getTag().toString().split("&")[0], num+1, view.getId());
                        }

                    }
                }
            });
            // Third tile: offset 2 from the row start, so row 2 gives index 8.
            holder.imgiv1lay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((""+view.getTag(view.getId())).equals("0")) {
                        if (view.getTag().toString().split("&")[2].equals("video")) {
                            openVideo("" + view.getTag().toString().split("&")[0], 2, view.getId());
                        } else {
                            openSlider("" + view.getTag().toString().split("&")[0], 2, view.getId());
                        }
                    }else {
                        int num=(Integer.parseInt(""+view.getTag().toString().split("&")[1])*3);

                        if (view.getTag().toString().split("&")[2].equals("video")) {
                            openVideo("" + view.getTag().toString().split("&")[0], num+2, view.getId());
                        } else {
                            openSlider("" + view.getTag().toString().split("&")[0], num+2, view.getId());
                        }

                    }
                }
            });
            return convertView;
        }

        private class Holder {

            ImageView im1, im2, im3,imgivvideo1,imgivvideo2,imgivvideo3;
            LinearLayout imgiv1lay1, imgiv1lay2, imgiv1lay3,blanklayout;

        }


        /**
         * The header shows the report type's name, looked up in the local database by the row's
         * report type id, above the question name.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            final imagesmodel radiolorst = gallerylist.get(position);
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.stickyheader, parent, false);
                holder.tvchecklistname=(TextView)convertView.findViewById(R.id.tvchecklistname);
                holder.tvquestion=(TextView)convertView.findViewById(R.id.tvquestion);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            Log.i("repobjname",""+Global.trakdDB.getreportobj(radiolorst.getReportTypeId()));
            // The database lookup is made twice per header, once for the log line and once here
            // for "name".
            holder.tvchecklistname.setText(Global.trakdDB.getreportobj(radiolorst.getReportTypeId()).optString("name"));

            holder.tvquestion.setText(radiolorst.getName());

            holder.tvchecklistname.setTypeface(global.typefacebold);
            holder.tvquestion.setTypeface(global.typefacenormal);


            return convertView;
        }
        /**
         * The question's index from makeDatalist, so all rows split from one question share one
         * header.
         */
        @Override
        public long getHeaderId(int position) {
            return gallerylist.get(position).getId();
        }

        class HeaderViewHolder {
            TextView tvchecklistname;
            TextView tvquestion;
        }
    }

    /**
     * Opens a date picker set to the selected date; OK stores the new date, relabels the three
     * switchers and reloads, while Cancel only closes.
     */
    public void loadDateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_date, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle("Select Date");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date strDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            // selecteddate must match "dd MMM yyyy". Month names are parsed in the default
            // locale.
            strDate = sdf.parse(selecteddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing fails strDate stays null and setTime throws here.
        cal.setTime(strDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        final DatePicker dp = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        // Calendar months and DatePicker months both count from 0, so the values pass through
        // unchanged.
        dp.updateDate(year, month, day);
        // The latest pickable date comes from Global.addDaysnewinms(1), in milliseconds.
        dp.setMaxDate(Global.addDaysnewinms(1));

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int day = dp.getDayOfMonth();
                        int month = dp.getMonth();
                        int year = dp.getYear();
                        Calendar calendar = Calendar.getInstance();
                        // Only the date fields are set; the time of day stays the current one and
                        // does not reach the formatted text.
                        calendar.set(year, month, day);
                        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat5);
                        SimpleDateFormat sdf1 = new SimpleDateFormat(Global.mobtimeFormat7);
                        // Formatted in the display format so it matches what the left and right
                        // taps expect when they step the date.
                        selecteddate = sdf1.format(calendar.getTime());
                        tvswitchermid.setText(selecteddate);
                        tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                        tvrightswitcher.setText(Global.changeDate(+1, selecteddate));
                        // Same reload path as the arrows: convert to the request format and fetch
                        // with the current filter sets.
                        getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

                        dialog.dismiss();

                    }
                });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
