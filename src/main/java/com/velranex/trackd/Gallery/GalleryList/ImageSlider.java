/*
 * Shows a swipeable full-screen gallery of submitted checklist images and lets the user open the
 * checklist, raise an issue with the image, or share it. Images come from the shared static array
 * Global.imagesgalleryarray, which must be filled before this activity starts, and the intent's
 * "position" picks the first page. Each page change refreshes the detail labels from that page's
 * JSON entry through updateSubmittedInfo and deletes the last downloaded file. Sharing downloads
 * the current image on a background task, saves it as a JPEG and keeps its Uri in fileuri for
 * reuse. Raising an issue for an image from another site first loads that site's settings on a
 * worker thread.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.velranex.trackd.Checklist.ChecklistSubmitted;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SettingsLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSlider extends AppCompatActivity {
    private FullScreenImageAdapter adapter;
    private ViewPager viewPager;
    LinearLayout loclayout;
    RelativeLayout imagelayoutgallery,bckarowlayout;
    RelativeLayout imgback, layshare;
    PhotoView imagezoomer;
    TextView tvsubmittedvalue,tvsubmitted,tvchecklistvalue,tvsitevalue,tvlocationvalue,tvanswervalue;
    TextView tvchecklist,tvsite,tvlocation,tvanswer;
    String imageurl;
    Global global;
    HashMap<String,String> sitesmap;
    /**
     * Same array object as Global.imagesgalleryarray; each element is one image's JSON with keys
     * such as siteId, reportId, url, flag, locationId, value, submittedBy and time, all read by
     * updateSubmittedInfo.
     */
    JSONArray imgary = null;
    String reportid, siteid,reporttypeid;
    ImageView ivflagged;
    /**
     * Entry of the page shown last; checkCurrentSite reads its siteId when the user raises an
     * issue.
     */
    JSONObject upobj;
    TextView tvgotochecklist,tvraiseissue;
    /**
     * Values for IMAGEUSAGETYPE, which tells onPostExecute whether a finished download goes to
     * raising an issue or to sharing; an int field starts at 0, so its default is RAISEISSUE.
     */
    int RAISEISSUE = 0,SHAREIMAGE = 1;
    Uri fileuri;
    int IMAGEUSAGETYPE;
    float x1,x2;
    final int MIN_DISTANCE = 150;
    final int REQUEST_WRITE_EXTERNAL_STORAGE = 234;
    Bitmap bitmap = null;
    /**
     * dialog belongs to the download flow and loadSettingsdialog to the site-switch flow; each has
     * its own show and dismiss methods.
     */
    ProgressDialog dialog,loadSettingsdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        global = new Global(this);

        sitesmap = global.trakdDB.getSitesMap();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tvgotochecklist = (TextView) findViewById(R.id.tvgotochecklist);
        tvraiseissue = (TextView) findViewById(R.id.tvraiseissue);
        loclayout = (LinearLayout) findViewById(R.id.loclayout);
        layshare = (RelativeLayout) findViewById(R.id.layshare);
        bckarowlayout = (RelativeLayout) findViewById(R.id.bckarowlayout);
        ivflagged=(ImageView)findViewById(R.id.ivflagged);
        imagelayoutgallery=(RelativeLayout)findViewById(R.id.imagelayoutgallery);
        imgback = (RelativeLayout) findViewById(R.id.imgback);
        imagezoomer = (PhotoView) findViewById(R.id.imagezoomer);
        tvsubmittedvalue=(TextView)findViewById(R.id.tvsubmittedvalue);
        tvsubmitted=(TextView)findViewById(R.id.tvsubmitted);
        tvchecklist=(TextView)findViewById(R.id.tvchecklist);
        tvsite=(TextView)findViewById(R.id.tvsite);
        tvlocation=(TextView)findViewById(R.id.tvlocation);
        tvanswer=(TextView)findViewById(R.id.tvanswer);
        tvchecklistvalue=(TextView)findViewById(R.id.tvchecklistvalue);
        tvsitevalue=(TextView)findViewById(R.id.tvsitevalue);
        tvlocationvalue=(TextView)findViewById(R.id.tvlocationvalue);
        tvanswervalue=(TextView)findViewById(R.id.tvanswervalue);

        tvgotochecklist.setTypeface(global.typefacenormal);
        tvraiseissue.setTypeface(global.typefacenormal);
        tvgotochecklist.setText(String.format("%1$s", Global.globalization("Checklist")));
        tvraiseissue.setText(String.format(getResources().getString(R.string.RaiseanIssue), Global.globalization("Issue")));
        tvchecklist.setTypeface(global.typefacebold);
        tvsite.setTypeface(global.typefacebold);
        tvlocation.setTypeface(global.typefacebold);
        tvanswer.setTypeface(global.typefacebold);
        tvchecklistvalue.setTypeface(global.typefacenormal);
        tvsitevalue.setTypeface(global.typefacenormal);
        tvlocationvalue.setTypeface(global.typefacenormal);
        tvanswervalue.setTypeface(global.typefacenormal);
        tvsubmitted.setTypeface(global.typefacebold);
        tvsubmittedvalue.setTypeface(global.typefacenormal);
        tvchecklist.setText(String.format("%1$s",Global.globalization("Checklist")));
        tvlocation.setText(String.format("%1$s", Global.globalization("Location")));

        // Index of the first page to show; it is 0 when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);

        try {
            imgary = Global.imagesgalleryarray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The intent must carry extras, since getExtras() is dereferenced; reporttypeid selects
        // the checklist whose name is shown.
        reporttypeid = getIntent().getExtras().getString("reporttypeid");
        adapter = new FullScreenImageAdapter(ImageSlider.this, imgary,imagezoomer,imagelayoutgallery);

        viewPager.setAdapter(adapter);

       // Fills the labels before paging starts, so they are set even when setCurrentItem does not
       // fire onPageSelected, as when position equals the pager's current item 0.
       updateSubmittedInfo(position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                updateSubmittedInfo(position);
                // The saved file belongs to the previous page, so it is removed and fileuri
                // cleared; the next share then downloads the image now on screen instead of
                // sending the old one.
                deleteRecentImageFile();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(position);

        layshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent shareIntent = new Intent();
               shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, imageurl);
                shareIntent.setPackage("com.whatsapp");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException  e) {
                    Toast.makeText(ImageSlider.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The checklist name depends only on reporttypeid, which is the same for every page, so it
        // is set once here rather than per page.
        tvchecklistvalue.setText( ": "+ global.trakdDB.getreportobj(reporttypeid).optString("name"));

        tvgotochecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(ImageSlider.this, ChecklistSubmitted.class);
                // The next screen reads the site from this static field rather than from an extra.
                Global.siteidfrommultisite =siteid;
                i.putExtra("reportId", reportid);
                i.putExtra("schedulename", "");
                // The name passed on includes the ": " prefix added to tvchecklistvalue.
                i.putExtra("reportname", tvchecklistvalue.getText().toString());
                startActivity(i);
                overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        });

        tvraiseissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkCurrentSite();
            }
        });

        // Reuses the saved file when present; otherwise it downloads the current image first, and
        // onPostExecute then builds the same share intent.
        layshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (fileuri != null) {
                    if(Build.VERSION.SDK_INT < 26) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");  // may also be "*/*"
                        String uripath = fileuri.getPath();
                        Uri imageUri = FileProvider.getUriForFile(ImageSlider.this,"com.velranex.VR", new File(uripath));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(shareIntent, "via"));
                    }

                } else {
                    if(global.isNetworkAvailable()){
                        Toast.makeText(ImageSlider.this, "Downloading image for share", Toast.LENGTH_LONG).show();
                        // Set before execute so that onPostExecute takes the share branch.
                        IMAGEUSAGETYPE = SHAREIMAGE;
                        new DownloadImages().execute();
                    } else {
                        Toast.makeText(ImageSlider.this, "No network available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        bckarowlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagelayoutgallery.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back first closes the zoom overlay shown by the adapter and only leaves the activity
        // when the overlay is already hidden.
        if (imagelayoutgallery.getVisibility() == View.VISIBLE) {
            imagelayoutgallery.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears fileuri before deleting, so even if deletion fails the next share downloads the image
     * of the page now shown; failures are ignored.
     */
    void deleteRecentImageFile() {
        try {
            Uri recentUri = fileuri;
            fileuri = null;
            if (recentUri != null) {
                File f = new File(recentUri.getPath());
                f.delete();
            }
        } catch (Exception e) {
        }
    }

    void updateSubmittedInfo(int position) {
        // optJSONObject returns null for an out-of-range index, so position must index an entry of
        // imgary before optString is called on it.
        upobj = imgary.optJSONObject(position);

        Log.i("sliderdetails",global.trakdDB.getreportobj(reporttypeid).optString("name"));
        Log.i("sliderdetails",String.valueOf(sitesmap.get(upobj.optString("siteId"))));
        reportid = upobj.optString("reportId");
        siteid = upobj.optString("siteId");
        tvsitevalue.setText(": " + sitesmap.get(upobj.optString("siteId")));

        imageurl = upobj.optString("url");

        // Only the exact string "1" shows the flag icon; "0", an empty value or a missing key hide
        // it, since optString gives "" for a missing key.
        if(upobj.optString("flag")!=null && !upobj.optString("flag").isEmpty() && upobj.optString("flag").equals("1")){
            ivflagged.setVisibility(View.VISIBLE);
        } else {
            ivflagged.setVisibility(View.GONE);
        }

        // optString turns a JSON null into the text "null", which is excluded along with empty, so
        // entries without a location hide all three location views.
        if(upobj.optString("locationId")!=null && !upobj.optString("locationId").isEmpty() && !upobj.optString("locationId").equals("null")) {
            loclayout.setVisibility(View.VISIBLE);
            tvlocationvalue.setVisibility(View.VISIBLE);
            tvlocation.setVisibility(View.VISIBLE);
            // getLocationById must return at least one row for this id, since get(0) is read; the
            // lookup runs twice, once for the label and once for the log.
            tvlocationvalue.setText(": "+global.trakdDB.getLocationById(upobj.optString("locationId")).get(0).get("locname"));
            Log.i("sliderdetails",global.trakdDB.getLocationById(upobj.optString("locationId")).get(0).get("locname"));

        } else {
            tvlocation.setVisibility(View.GONE);
            tvlocationvalue.setVisibility(View.GONE);
            loclayout.setVisibility(View.GONE);
        }

        // The answer row is shown only when the entry has a non-empty value.
        if(upobj.optString("value")!=null && !upobj.optString("value").isEmpty()) {
            tvanswervalue.setVisibility(View.VISIBLE);
            tvanswer.setVisibility(View.VISIBLE);
            tvanswervalue.setText(" "+upobj.optString("value"));
        } else {
            tvanswer.setVisibility(View.GONE);
            tvanswervalue.setVisibility(View.GONE);
        }

        // Joins the submitter's name from the user map, the result of getCurrTimeFormat and the
        // entry's own time, separated by spaces.
        tvsubmittedvalue.setText(": " + Global.getUsernameFromUsermap(upobj.optString("submittedBy")) + " " + Global.getCurrTimeFormat(Global.mobtimeFormat12)+" "+upobj.optString("time"));
    }

    public static Uri savePicture(Context context, Bitmap imgBitmap) {
        File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TrakdGallery");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder cannot be created.
            if (!mediaStorageDir.mkdirs()) {
               return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "img_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg");
        try {
            // Compresses into memory first and then writes all bytes in one call; the inner
            // finally closes the stream even if the write throws.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = new FileOutputStream(mediaFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            // On a write error no Uri is returned.
            e.printStackTrace();
            return null;
        }

        //  Refresh gallery
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(mediaFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return contentUri;

    }

    /**
     * Opens the quote screen in issue mode and passes the image's remote URL as imagepath, not a
     * local file.
     */
    void raiseIssueWithImage() {
        Intent in = new Intent(this, quote.class);
        in.putExtra("quotetype", "issue");
        in.putExtra("navigate", "front");
        in.putExtra("displayLocDetails", "false");
        in.putExtra("GalleryImage", "true");
        in.putExtra("imagepath", imageurl);
        startActivity(in);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }

    /**
     * doInBackground runs on a worker thread and fills the activity's bitmap and fileuri fields;
     * onPostExecute then runs on the UI thread and acts on IMAGEUSAGETYPE. The execute arguments
     * are not used; the current imageurl field is read instead.
     */
    private class DownloadImages extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // A null or empty URL skips the download, leaving bitmap and fileuri as they were.
            if (imageurl != null && imageurl.length() > 0)
                DownloadImageBitmap(imageurl);

            return null;
        }

        private void DownloadImageBitmap(String sUrl) {
            HttpURLConnection connection = null;
            BufferedInputStream in = null;
            // Reset so that a failed download cannot leave an earlier page's bitmap to be saved.
            bitmap = null;
            try {
                URL url = new URL(sUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = new BufferedInputStream(connection.getInputStream());
                bitmap = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Saving runs after both success and failure. After a failure bitmap is null, so
                // nothing is saved. Any error there is only logged.
                connection.disconnect();
                try {
                    if (in != null) {
                        in.close();
                    }
                    // With a null bitmap, savePicture throws on compress; the generic catch below
                    // logs it and fileuri keeps its earlier value.
                    fileuri = savePicture(ImageSlider.this, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            try { dismissAlertDialog();
                // RAISEISSUE opens the issue screen; any other value shares fileuri with the same
                // API 26 split as the share button. Any exception in this block is caught and
                // ignored.
                if(IMAGEUSAGETYPE==RAISEISSUE) {
                    raiseIssueWithImage();
                } else {
                    if(Build.VERSION.SDK_INT < 26) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");  // may also be "*/*"
                        Uri imageUri = FileProvider.getUriForFile(ImageSlider.this,"com.velranex.VR", new File(fileuri.getPath()));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(shareIntent, "via"));
                    }
                }


            } catch (Exception e) {

            }
        }

    }

    /**
     * Shows the cancelable download progress dialog stored in dialog; changeDialog and
     * dismissAlertDialog act on it and do nothing while it is null.
     */
    public void loadDialog() {
        dialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void changeDialog(String message) {
        if(dialog!=null)
            dialog.setMessage(message);
    }


    public void dismissAlertDialog() {
        if(dialog!=null)
            dialog.dismiss();
    }

    void checkCurrentSite() {
        // Raises the issue directly when the image's site is the app's current site; otherwise it
        // asks the user to switch to that site first.
        if (global.getSiteId().equals(upobj.optString("siteId"))) {
            raiseIssueWithDownloadedImage();
        }
        else {
            ChangeDialog(upobj.optString("siteId"));
        }
    }

    void raiseIssueWithDownloadedImage() {
        // Checks only connectivity before opening the issue screen; no download runs here.
        if (global.isNetworkAvailable()) {
            IMAGEUSAGETYPE = RAISEISSUE;
            raiseIssueWithImage();
        } else {
            Toast.makeText(ImageSlider.this, "No network available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The confirmation can't be dismissed by tapping outside it. OK saves siteid as the Site
     * preference in LoginPrefs, shows the settings progress dialog and loads that site's settings
     * on a new thread so the UI thread is not blocked; Cancel only closes it.
     */
    public void ChangeDialog(final String siteid) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(false);
        builder1.setTitle(getResources().getString(R.string.app_name));
        builder1.setMessage(String.format(getResources().getString(R.string.thisissuebelongstoanothersite), Global.globalization("Checklist")));
        builder1.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor sed = getSharedPreferences("LoginPrefs", 0).edit();
                        // commit() writes synchronously, so the new Site value is stored before
                        // the settings thread starts.
                        sed.putString("Site", siteid).commit();
                        dialog.dismiss();
                        loadDialog(ImageSlider.this, false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                changeAppSettings(siteid);
                            }
                        }).start();
                    }

                });
        builder1.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Progress dialog for the site switch, kept apart from the download dialog so each flow can
     * dismiss its own.
     */
    public void loadDialog(Activity activity, Boolean cancel) {
        loadSettingsdialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
        loadSettingsdialog.setIndeterminate(false);
        loadSettingsdialog.setCancelable(cancel);
        loadSettingsdialog.setMessage("Loading Site Settings...");
        loadSettingsdialog.show();
    }

    /**
     * Runs on the worker thread started by ChangeDialog. A stored "response" that isn't a JSON
     * object throws JSONException, which is logged, so no settings load and no issue is raised;
     * the finally dismisses the settings dialog in every case.
     */
    void changeAppSettings(String siteid) {
        try {
            JSONObject response = new JSONObject(global.appPref.getString("response", ""));
            LoadSettings(siteid, response);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        } finally {
            dismissCHangeAlertDialog();
        }
    }

    /**
     * Dismissal is wrapped in try because it is called from both the worker thread and the UI
     * thread; errors are only logged.
     */
    public void dismissCHangeAlertDialog() {
        try {
            if (loadSettingsdialog != null)
                loadSettingsdialog.dismiss();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Marks firstlogin as true, then runs SettingsLoader.processAppSettings for the new site on
     * the calling worker thread. Only on success does it post to the UI thread to dismiss the
     * dialog and continue with raiseIssueWithDownloadedImage, which shows toasts and opens an
     * activity.
     */
    public void LoadSettings(final String siteid, JSONObject jobj) {

        global.appPref.edit().putString("firstlogin", "true").commit();

        SettingsLoader settingsLoader = new SettingsLoader();

        boolean issuccessful = settingsLoader.processAppSettings(siteid, ImageSlider.this, jobj, true,"Issueconversation");
        if (issuccessful) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissCHangeAlertDialog();
                    raiseIssueWithDownloadedImage();
                }
            });
        }
    }
}
