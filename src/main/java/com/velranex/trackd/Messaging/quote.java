/*
 * Shows a picture from a URL in a drawing pad so the user can annotate it, then saves the result
 * either as a feedback reply or hands it to the issue screen. onCreate reads intent extras, picks
 * the button row and the image URL by quotetype (and for tasks by chattype), and starts
 * DownloadImages. That task fills the shared bitmap field in the background, keeps a local copy
 * through savePicture, and loads the bitmap into the pad on the main thread. The clear and rotate
 * actions redraw from that bitmap. Sending saves the pad image, stores an offline row and a media
 * entry in the local database, starts the sync service when a network is available, and finishes
 * the activity.
 */
package com.velranex.trackd.Messaging;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TrakdCamera.ImageUtility;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdSignature;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs launch extras that include quotetype and chattype. If quotetype is none of issue, chats or
 * task, url stays null and no download is attempted.
 */
public class quote extends AppCompatActivity
{
    Global global;
    /**
     * Total rotation in quarter turns. It starts at the Java default of 0 and cycles through 90,
     * 180 and 270 back to 0.
     */
    int degrees;
    String url,navigate,displayLocDetails,GalleryImage,label,receiverId,isgroup,groupId,chattype,responseid,userofthatchat,originalmessageid,messageid,locid,loccode,quotetype,imagepathissue,userid;
    EditText etqstncontent;
    /**
     * Set to true when the download task finishes, whether or not a bitmap was decoded. The send
     * handler pairs it with the error label's visibility to decide whether there is an image.
     */
    boolean imageloaded = false;
    TextView clear,quotetvError,tvclearissue,rotatepic;
    private TrakdSignature mSignaturePad;
    ImageView sendquote;
    Button savephoto;
    LinearLayout button_layout,button_layout_issues;
    /**
     * Request code passed to requestPermissions when write access is asked for from the send
     * button.
     */
    final int REQUEST_WRITE_EXTERNAL_STORAGE = 234 ;
    /**
     * Written by DownloadImages on a background thread and read by the clear and rotate runnables
     * on the main thread. It is recycled and set to null before any save.
     */
    Bitmap bitmap = null;
    ProgressDialog dialog;
    RelativeLayout rellaylistener;
    ProgressBar mLoadingquote;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_quotes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        final Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        global = new Global(this);

        etqstncontent = (EditText) findViewById(R.id.etqstncontent);
        sendquote = (ImageView) findViewById(R.id.sendquote);
        mSignaturePad = (TrakdSignature) findViewById(R.id.quotepic);
        clear = (TextView) findViewById(R.id.clearpad);
        mLoadingquote = (ProgressBar) findViewById(R.id.mLoadingquote);
        quotetvError = (TextView) findViewById(R.id.quotetvError);
        // quotetype decides which button row is visible and where the image URL comes from;
        // chattype further refines the task case.
        quotetype = getIntent().getExtras().getString("quotetype");
        chattype = getIntent().getExtras().getString("chattype");
        button_layout_issues = (LinearLayout) findViewById(R.id.button_layout_issues);
        button_layout = (LinearLayout) findViewById(R.id.button_layout);
        savephoto = (Button) findViewById(R.id.savephoto);
        tvclearissue = (TextView) findViewById(R.id.tvclearissue);
        rotatepic = (TextView) findViewById(R.id.rotatepic);
        String response = getIntent().getExtras().getString("response");

        // Issue mode takes the URL straight from the imagepath extra and keeps the location ids
        // for gotoIssuePage.
        if(quotetype.equals("issue"))
        {
            url = getIntent().getExtras().getString("imagepath");
            button_layout_issues.setVisibility(View.VISIBLE);
            button_layout.setVisibility(View.GONE);
            locid = getIntent().getExtras().getString("locid");
            loccode = getIntent().getExtras().getString("loccode");
        }
        else if(quotetype.equals("chats"))
        {
            // Chat mode shows the send row and keeps the receiver, group and original message ids
            // that getquoteurichats writes into the reply.
            button_layout.setVisibility(View.VISIBLE);
            button_layout_issues.setVisibility(View.GONE);
            receiverId = getIntent().getExtras().getString("receiverId");
            groupId = getIntent().getExtras().getString("groupId");
            isgroup = getIntent().getExtras().getString("isgroup");
            originalmessageid = getIntent().getExtras().getString("originalmessageid");
            userofthatchat = getIntent().getExtras().getString("userofthatchat");
            // For logs and feedback chats the URL is the plain refAttachment string of the
            // response JSON; other chat types use its values field. A parse failure is only
            // printed, so url stays null and nothing is downloaded.
            if(getIntent().getExtras().getString("type").equals("logs") || getIntent().getExtras().getString("type").equals("feedback"))
            {
                try
                {
                    JSONObject responseobj = new JSONObject(response);
                    url = responseobj.optString("refAttachment");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try {
                    JSONObject responseobj = new JSONObject(response);
                    url = responseobj.optString("values");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(quotetype.equals("task"))
        {
            // Task mode fills messageid, label, responseid and userid, which getquoteuri later
            // uses as the reply's target and owner.
            button_layout.setVisibility(View.VISIBLE);
            button_layout_issues.setVisibility(View.GONE);
            // Logs responses carry an array of attachments and pos picks one. For example,
            // {"refAttachment":[{"values":"a"},{"values":"b"}]} with pos 1 gives url "b".
            if(chattype.equals("logs")) {
                messageid = getIntent().getExtras().getString("messageid");
                label = getIntent().getExtras().getString("label");
                responseid = getIntent().getExtras().getString("responseid");
                userid = getIntent().getExtras().getString("userid");
                int pos = getIntent().getExtras().getInt("pos");
                try {
                    JSONObject responseobj = new JSONObject(response);
                    JSONArray responsearray = new JSONArray();
                    JSONObject jsonobj = new JSONObject();
                    responsearray = responseobj.optJSONArray("refAttachment");
                    jsonobj = responsearray.optJSONObject(pos);
                    url = jsonobj.optString("values");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if(chattype.equals("feedback")) {
                // Feedback responses always use the first attachment in refAttachment, whatever
                // pos was.
                button_layout.setVisibility(View.VISIBLE);
                button_layout_issues.setVisibility(View.GONE);

                messageid = getIntent().getExtras().getString("messageid");
                label = getIntent().getExtras().getString("label");
                responseid = getIntent().getExtras().getString("responseid");
                userid = getIntent().getExtras().getString("userid");

                try
                {
                    JSONObject responseobj = new JSONObject(response);
                    JSONArray responsearray = new JSONArray();
                    JSONObject jsonobj = new JSONObject();
                    responsearray = responseobj.optJSONArray("refAttachment");
                    jsonobj = responsearray.optJSONObject(0);
                    url = jsonobj.optString("values");

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Any other chattype reads the URL from the top-level values field.
                button_layout.setVisibility(View.VISIBLE);
                button_layout_issues.setVisibility(View.GONE);

                messageid = getIntent().getExtras().getString("messageid");
                label = getIntent().getExtras().getString("label");
                responseid = getIntent().getExtras().getString("responseid");
                userid = getIntent().getExtras().getString("userid");

                try {
                    JSONObject responseobj = new JSONObject(response);
                    url = responseobj.optString("values");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // The download runs asynchronously, so the pad stays empty and the spinner stays visible
        // until onPostExecute.
        new DownloadImages().execute();

        rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rellaylistener.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clearing removes the drawing. Posting the reload to the pad's queue runs it
                // after this click handler returns, so the pad shows the original downloaded image
                // again. If setting the bitmap throws, the error label appears, and that also
                // blocks sending.
                mSignaturePad.clear();
                mSignaturePad.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            mSignaturePad.setSignatureBitmap(bitmap);
                        }catch (Exception o){
                            quotetvError.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        sendquote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without write permission, this press only requests it on API 23 and above. The
                // send itself runs on a later press, once the check passes.
                if(ContextCompat.checkSelfPermission(quote.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
                else
                {
                    // Sending is refused before the download has finished or after any load
                    // failure has shown the error label.
                    if (quotetvError.getVisibility() == View.VISIBLE || imageloaded == false) {
                        Toast.makeText(quote.this, "No Image to send Quote", Toast.LENGTH_SHORT).show();
                    }
                    else
                        {
                        // Chats go to getquoteurichats. Every other quotetype, including task,
                        // goes to getquoteuri.
                        if (quotetype.equals("chats"))
                        {
                            getquoteurichats();
                        } else {
                            getquoteuri();
                        }
                    }
                }
            }
        });

        savephoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In issue mode the annotated picture is handed to the new-issue screen instead of
                // being sent as a reply.
                gotoIssuePage();
            }
        });

        tvclearissue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same reload as the clear button, wired to the issue-mode button row.
                mSignaturePad.clear();
                mSignaturePad.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mSignaturePad.setSignatureBitmap(bitmap);
                        } catch (Exception o) {
                            quotetvError.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        rotatepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Runs on the pad's queue. It returns quietly while no bitmap has been
                    // downloaded.
                    mSignaturePad.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null) {
                                return;
                            }
                            // The PNG bytes are re-encoded from the downloaded bitmap, not from
                            // what the pad currently shows, so each press rotates the original by
                            // the running total.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] bytes = stream.toByteArray();
                            // Steps the total by 90 and wraps at 360. From 270 it becomes 360 and
                            // is reset to 0, so a fourth press shows the original orientation.
                            if( degrees >= 0 && degrees < 360)
                            {
                                degrees += 90;
                            }
                            if(degrees == 360)
                            {
                                degrees = 0;
                            }
                            // degrees is the total rotation applied to the original bitmap
                            mSignaturePad.setSignatureBitmap(ImageUtility.rotatePicture(quote.this, degrees, bytes));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Scales uniformly so the whole image fits inside the requested box. For example, 400x200 into
     * 100x100 uses a factor of min(0.25, 0.5) = 0.25 and returns a 100x50 bitmap.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap targetBmp,int reqHeightInPixels,int reqWidthInPixels)
    {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, targetBmp.getWidth(), targetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.getWidth(), targetBmp.getHeight(), m, true);
        scaledBitmap.getWidth();
        scaledBitmap.getHeight();
        return scaledBitmap;
    }


    /**
     * Stretches the image to exactly newWidth by newHeight, with a separate factor on each axis.
     * For example, 200x100 to 50x50 uses factors of 0.25 and 0.5, and bilinear filtering comes
     * from setFilterBitmap.
     */
    private static Bitmap resize(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Matrix scaleMatrix = new Matrix();
        // height*scaleHeight equals newHeight up to float rounding, so this vertical offset works
        // out to about 0. preScale after postTranslate applies the scale first and the shift
        // second.
        float deltaY = (newHeight-(height*scaleHeight))/2;
        scaleMatrix.postTranslate(0, deltaY);
        scaleMatrix.preScale(scaleWidth, scaleHeight);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, scaleMatrix, paint);
        bm.getWidth();
        bm.getHeight();
        return scaledBitmap;
    }


    /**
     * Writes the bitmap as a full-quality JPEG under the app's external pictures folder, in the
     * refPics subfolder. The file name comes from the URL. It returns the file URI, or null when
     * the folder can't be made or the URL is too short.
     */
    public Uri savePicture(Bitmap bitmap,String imgurl)
    {
        Uri scheduleImageuri = null;
        try
        {
            File dir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.refPics));
            if(dir.exists() || dir.mkdirs())
            {
                String fileName = imgurl;
                String[] sep = fileName.split("/");

                File destination = new File(dir.getPath() + File.separator + sep[5]);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] byteArray = out.toByteArray();
                    FileOutputStream outputStream = new FileOutputStream(destination);
                    try {
                        outputStream.write(byteArray);
                    } finally {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // Write errors, including a null bitmap failing in compress, are caught here,
                    // so the scan broadcast and the returned URI still follow.
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // Asks the media scanner to index the new file so gallery apps can list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scheduleImageuri = Uri.fromFile(destination);
                mediaScanIntent.setData(scheduleImageuri);
                this.sendBroadcast(mediaScanIntent);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return scheduleImageuri;
    }


    /**
     * Saves the annotated pad image, records it locally as an offline feedback response on
     * messageid with the image as an attachment, queues the file for upload, and closes the
     * activity.
     */
    private void getquoteuri()
    {
        // The downloaded bitmap is no longer needed once the pad's content is taken, so its memory
        // is freed first.
        if(bitmap!=null)
        {
            bitmap.recycle();
            bitmap=null;
        }
        try
        {
            Bitmap bitmaps = mSignaturePad.getSignatureBitmap();
            // ImageUtility's save is used here, not this class's savePicture. The upload URL is
            // built from the saved file's name.
            Uri uri = ImageUtility.savePicture(quote.this, bitmaps);
            bitmaps.recycle();
            // The pad is dropped because the activity finishes at the end of this method.
            mSignaturePad =null;
            String path = uri.getPath();
            File filename = new File(path);
            String url = global.getImageUploadUrl(filename.getName());

              /*
            signature image url
             */

            JSONObject responsejson = new JSONObject();
            String noteuuid = UUID.randomUUID().toString();

            try
            {
                // Of this payload, only response, type and uid are read back into the local row
                // below. A JSON failure is ignored, which leaves those entries empty.
                responsejson.put("apiKey", global.getApikey());
                responsejson.put("messageId", messageid);
                responsejson.put("siteId", global.getSiteId());
                responsejson.put("type", "feedback");

                responsejson.put("time", global.getCurrTimeFormat(global.svtimeFormat2));

                /* R.E.S.P.O.N.S.E */

                JSONObject resobj = new JSONObject();
                resobj.put("values", etqstncontent.getText().toString().trim());
                JSONArray resarray = new JSONArray();
                JSONObject objurl = new JSONObject();
                objurl.put("type", "img");
                objurl.put("values", url);
                resarray.put(objurl);
                resobj.put("refAttachment", resarray);
                resobj.put("feedbackOn", responseid);
                resobj.put("userId", userid);

                responsejson.put("response", resobj);

                responsejson.put("uid", "" + noteuuid);

            }
            catch(JSONException e)
            {

            }

            // response_id is blank and status is offline, which marks the row as not yet sent to
            // the server.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("messageid", messageid);
            hashMap.put("response_id", "");
            hashMap.put("response", "" + responsejson.optJSONObject("response"));
            hashMap.put("userid",global.loginPref.getString("userid",""));
            hashMap.put("siteId",global.getSiteId());
            hashMap.put("TYPE", responsejson.optString("type"));
            hashMap.put("time", global.getCurrTimeFormat(global.mobtimeFormat5));
            hashMap.put("status", "offline");

            hashMap.put("commentTime",global.getCurrTimeFormat(global.mobtimeFormat2));
            // actualtime is the current time formatted with svtimeFormat1 and parsed back into
            // epoch milliseconds in the device's time zone.
            hashMap.put("actualtime", "" + getSchCreatedDate(global.getCurrTimeFormat(global.svtimeFormat1)));

            hashMap.put("uid", "" + responsejson.optString("uid"));
            hashMap.put("offlineUri", "" + uri);
            hashMap.put("responseLog", "false");
            hashMap.put("synctime", global.getCurrTimeFormat(global.svtimeFormat2));
            hashMap.put("isDeleted","false");

            global.trakdDB.insertresponses(hashMap);
                    /*
                    update TrakdMessageDB
                    update the last message time
                     */
            global.trakdDB.updateMsgLatestTimenew(messageid, "" + global.getCurrTimeinMillisecs());

            /*
            Insert this images to TrakdMedia DB
            For futher processings
             */
            HashMap<String, String> mediadb = new HashMap<String, String>();
            // The saved file's path goes into the media table, where it waits for later
            // processing.
            mediadb.put("mediafile", path);
            global.trakdDB.insertMedia(mediadb);
            // The sync service is started only when a network is available. Otherwise the offline
            // rows wait.
            if (global.isNetworkAvailable())
            {
                Global.StartServiceAccordingly(this);
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            displayExceptionMessage("Unable to save photo.Please do a retake");
        }
        // Runs after success and after any caught failure, so the activity always closes from
        // here.
        finish();
    }

    /**
     * Saves the pad image and opens NewIssue with it as a gallery picture. Location details are
     * added only when the location is known and not disabled for the current site.
     */
    private void gotoIssuePage()
    {
        try
        {
            if(bitmap!=null)
            {
                bitmap.recycle();
                bitmap=null;
            }
            Bitmap bitmaps = mSignaturePad.getSignatureBitmap();
            Uri uri = ImageUtility.savePicture(quote.this, bitmaps);
            bitmaps.recycle();
            mSignaturePad =null;

            // Cleared before opening NewIssue, since this picture comes from the quote screen
            // rather than from an attachment.
            Global.RaiseIssueFromAttachment = false;

            Intent i = new Intent(quote.this,NewIssue.class);
            i.putExtra("navigate","front");
            i.putExtra("displayLocDetails","false");
            i.putExtra("GalleryImage","true");
            i.putExtra("imagepath",""+uri);

            // locid is only set in issue mode. If the lookup returns no rows, get(0) throws and
            // the catch shows the retake message.
            if(locid != null)
            {
                ArrayList<HashMap<String, String>> currentlocation = Global.trakdDB.getLocationById(locid);
                if(!Global.trakdDB.checkLocationDisabled(global.getSiteId(),currentlocation.get(0).get("loccode")))
                {
                    i.putExtra("locId", currentlocation.get(0).get("locid"));
                    i.putExtra("locName", currentlocation.get(0).get("locname"));
                    i.putExtra("locCode", currentlocation.get(0).get("loccode"));
                }
            }

            startActivity(i);
            finish();
            // Called after finish so the exit uses the app's close animation.
            overridePendingTransition(R.anim.closefrom,R.anim.closeto);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            displayExceptionMessage("Unable to save photo.Please do a retake");
            finish();
        }

    }

    /**
     * Shows a progress dialog that can't be dismissed by the user. Failures while showing it are
     * ignored.
     */
    public void loadDialog()
    {
        try
        {
            dialog = new ProgressDialog(quote.this, 3);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setMessage("Saving image.. Please wait");
            dialog.show();
        }
        catch(Exception e)
        {

        }

    }

    /**
     * Chat counterpart of getquoteuri: saves the pad image and inserts an offline chat reply to
     * originalmessageid, addressed to the group or to the receiver. It then queues the file and
     * closes.
     */
    private void getquoteurichats()
    {
    if(bitmap!=null)
    {
        bitmap.recycle();
        bitmap=null;
    }
        try {
            Bitmap bitmaps = mSignaturePad.getSignatureBitmap();
            Uri uri = ImageUtility.savePicture(quote.this,bitmaps);
            bitmaps.recycle();
            mSignaturePad =null;
            File filename = new File(uri.getPath());
            String path = uri.getPath();
            String url = global.getImageUploadUrl(filename.getName());

          /*
        signature image url
         */

            JSONObject responsejson = new JSONObject();
            String noteuuid = UUID.randomUUID().toString();

            JSONObject resobj = new JSONObject();
            try {
                responsejson.put("apiKey", global.getApikey());
                responsejson.put("type", "feedback");
                // isgroup must be the string "true" for a group reply. Then groupId is set and
                // receiverId is sent empty; otherwise the reverse. The local row below keeps both
                // ids.
                if (isgroup.equals("true")) {
                    responsejson.put("groupId", groupId);
                    responsejson.put("receiverId", "");
                } else {
                    responsejson.put("groupId", "");
                    responsejson.put("receiverId", receiverId);
                }
                responsejson.put("time", global.getCurrTimeFormat(global.svtimeFormat2));
        /* R.E.S.P.O.N.S.E */
                resobj.put("values", etqstncontent.getText().toString().trim());
                resobj.put("type", "img");
                // Unlike the task path, refAttachment here is a single URL string rather than an
                // array of typed entries.
                resobj.put("refAttachment", url);
                resobj.put("userId", userofthatchat);
                resobj.put("feedbackOn", originalmessageid);
                responsejson.put("response", resobj);
                responsejson.put("uid", "" + noteuuid);


            } catch (JSONException e) {

            }
            // One timestamp is taken and converted into each stored format, so time, commentTime,
            // timeinms and synctime all describe the same instant.
            String timein = global.getCurrTimeFormat(global.svtimeFormat2);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("uid", noteuuid);
            // The stored response is a one-element JSON array wrapping resobj.
            hashMap.put("response", "" + new JSONArray().put(resobj));
            hashMap.put("receiverid", receiverId);
            hashMap.put("senderuserid", global.loginPref.getString("userid", ""));
            hashMap.put("TYPE", "feedback");
            hashMap.put("time",timein);
            hashMap.put("status", "offline");
            hashMap.put("commentTime",global.convertTimeFormat(timein,global.svtimeFormat2,global.mobtimeFormat2));
            hashMap.put("timeinms", "" + getSchCreatedDateformat2(timein));
            hashMap.put("responsePrivate", "");
            hashMap.put("deleteSync", "");
            hashMap.put("deletedTime", "");
            hashMap.put("isDeleted", "");
            hashMap.put("isgroup", isgroup);
            hashMap.put("groupid",groupId);
            hashMap.put("synctime", global.convertTimeFormat(timein, global.svtimeFormat2, global.mobtimeFormat5));

            global.trakdDB.insertchat(hashMap);


            HashMap<String, String> mediadb = new HashMap<String, String>();
            mediadb.put("mediafile", path);
            global.trakdDB.insertMedia(mediadb);
            if (global.isNetworkAvailable()) {
                Global.StartServiceAccordingly(quote.this);
            }
        }catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            displayExceptionMessage("Unable to save photo.Please do a retake");
        }
        finish();

    }

    public void displayExceptionMessage(String msg) {
        Toast.makeText(quote.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses a svtimeFormat1 string in the device's default zone and returns epoch milliseconds.
     */
    public long getSchCreatedDate(String trakdTime) {
        SimpleDateFormat localDateFormat = new SimpleDateFormat(global.svtimeFormat1);
        localDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = localDateFormat.parse(trakdTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Same as getSchCreatedDate, but for strings in svtimeFormat2, such as timein in
     * getquoteurichats.
     */
    public long getSchCreatedDateformat2(String trakdTime) {
        SimpleDateFormat localDateFormat = new SimpleDateFormat(global.svtimeFormat2);
        localDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = localDateFormat.parse(trakdTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Posts the JSON to the sendresponse endpoint. On success it updates the local chat row whose
     * uid matches, filling in the server id, the reformatted times and the server's copy of the
     * response.
     */
    void SendChat(JSONObject json_object)
    {
        Log.i("chatparams",""+json_object);
        AsyncRequestHandler.getInstance().makeRequest(json_object, Global.formatLink(Global.sendresponse),quote.this, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String resporder_id, responseuid, resptime,responsemsg;
                String status = response.optString("status");
                // matches("1") requires the whole status to be exactly "1". optString returns ""
                // when the status is missing, so such a reply is ignored.
                if(status != null && status.matches("1"))
                {
                    resporder_id = response.optJSONObject("result").optString("_id");
                    responseuid = response.optString("uid");
                    resptime = response.optJSONObject("result").optString("time");
                    responsemsg = "" + response.optJSONObject("result").optJSONObject("response");
                    global.trakdDB.updatechat(responseuid,resporder_id,responsemsg,global.convertTimeFormat(resptime,global.svtimeFormat1,global.mobtimeFormat5),global.convertTimeFormat(resptime,global.svtimeFormat1,global.mobtimeFormat2),""+ getSchCreatedDate(resptime));
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                // A 401 is logged to analytics and every local record is deleted. Other failures
                // are ignored.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "quote page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tells Global the app is in the foreground whenever this screen resumes.
        Global.setAppStateForeground(quote.this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marks the app as in the background while this screen is paused.
        Global.setAppStateBackground(quote.this);
    }

    /**
     * Downloads url into the shared bitmap field off the main thread, then loads it into the pad
     * and hides the spinner on the main thread.
     */
    private class DownloadImages extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // A null or empty url skips the network entirely. onPostExecute still runs and marks
            // the image as loaded.
            if (url != null && url.length() > 0) {
                DownloadImageBitmap(url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                // Set before the pad is updated, so it is true even when the load below throws and
                // the error label is shown.
                imageloaded = true;
                mSignaturePad.setSignatureBitmap(bitmap);
            } catch (Exception o) {
                quotetvError.setVisibility(View.VISIBLE);
            }
            mLoadingquote.setVisibility(View.GONE);
        }

        // Downloads the image into bitmap and keeps a local copy of it
        private void DownloadImageBitmap(String url) {
            // Both the connection and the stream are closed in finally, whatever the outcome.
            HttpURLConnection conn = null;
            BufferedInputStream buf_stream = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoInput(true);
                conn.connect();
                buf_stream = new BufferedInputStream(conn.getInputStream());
                // decodeStream returns null for data it can't decode, leaving bitmap null.
                bitmap = BitmapFactory.decodeStream(buf_stream);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (buf_stream != null) {
                        buf_stream.close();
                    }
                    // The local copy is attempted even after a failed download, and a null bitmap
                    // then fails harmlessly inside savePicture's own catches.
                    savePicture(bitmap, url);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
