/*
 * Runs a form for creating a ticket: a required description and up to three photos, each taken
 * with the in-app camera or picked from the gallery. A photo result fills one of three numbered
 * slots in two maps: one holds the local file path, the other holds the upload id. On submit, the
 * description, the photo ids and a due date one day ahead are packed into a JSON array. That array
 * is saved as a local ticket row with location, cell data and ids from Global, and each photo path
 * is saved as a media row. The activity then either starts the sync service or, when offline,
 * posts a notification and closes. Backing out instead deletes every file recorded in the slot
 * map.
 */
package com.velranex.trackd.TicketingModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TrakdCamera.CameraActivity;
import com.TrakdCamera.ImageUtility;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTicket extends AppCompatActivity {
    TextView tvticketAttachment,tvdescription,menuSelected;
    Global global;
    Toolbar toolbar;
    RelativeLayout rellistener;
    ImageView picone,pictwo,picthree;
    EditText etDescription;
    /**
     * Rebuilt on each submit attempt that passes the description check. It holds the description
     * object, then the photo object if there is one, then the due-date object.
     */
    JSONArray customValuesArry;
    Button btnsubmitticket;
    /**
     * Maps photo slot 1 to 3 to the local file path of that photo. A new result for the same slot
     * replaces the earlier entry. onBackPressed deletes these files, while a successful submit
     * keeps them and stores them as media rows.
     */
    Map<Integer,String> imageMap;
    /**
     * Maps the same slot numbers as imageMap to the id returned by global.getImageUploadUrl for
     * the file name. Both maps are written together, so a slot is in both or in neither.
     */
    Map<Integer,String> imageBlobMap;
    private Point mSize;
    /**
     * Read by storeRecord to decide between zero coordinates and Global's coordinates. Only the
     * callback in displayLocationSettingsRequest changes it, so it stays false until that callback
     * runs.
     */
    Boolean isGpsOff=false;
    /**
     * Each picture view is tied to a slot and two request codes. The camera code equals the slot
     * number (1 to 3) and the gallery code is the slot plus 3 (4 to 6). onActivityResult relies on
     * this numbering to route results back to the right view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_ticket);
        tvticketAttachment=(TextView)findViewById(R.id.tvticketAttachment);
        tvdescription=(TextView)findViewById(R.id.tvdescription);
        toolbar=(Toolbar)findViewById(R.id.toolbar_ticket);
        menuSelected=(TextView)toolbar.findViewById(R.id.menuSelected);
        rellistener=(RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        global=new Global(CreateTicket.this);
        tvticketAttachment.setTypeface(global.typeface);
        tvdescription.setTypeface(global.typeface);
        menuSelected.setText(getResources().getString(R.string.createticket));
        menuSelected.setTypeface(global.typefacebold);
        btnsubmitticket=(Button)findViewById(R.id.btnsubmitticket);
        picone=(ImageView)findViewById(R.id.picone);
        pictwo=(ImageView)findViewById(R.id.pictwo);
        picthree=(ImageView)findViewById(R.id.picthree);
        etDescription=(EditText)findViewById(R.id.etDescription);
        imageMap=new HashMap<Integer,String>();
        imageBlobMap=new HashMap<Integer,String>();
        mSize = new Point();
        btnsubmitticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomvalues();
            }
        });
        rellistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish, so the toolbar's back control
                // also deletes the slot files and reopens TicketList.
                CreateTicket.this.onBackPressed();
            }
        });
        picone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicResourse(1,4);
            }
        });
        pictwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicResourse(2,5);
            }
        });
        picthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicResourse(3,6);
            }
        });
    }

    /**
     * Shows a cancelable chooser dialog and launches one of two activities for a result. The
     * request code passed on tells onActivityResult which slot and which source the result belongs
     * to.
     */
    public void selectPicResourse(int camerarequestcode, final int galleryrequestcode) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(CreateTicket.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_take_pic, null);
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        final AlertDialog PicDialog = dialog.create();
        TextView picHeader,btngallery,btncamera;
        picHeader= (TextView)dialogView. findViewById(R.id.dialogHeader);
        btngallery = (TextView)dialogView. findViewById(R.id.btngallery);
        btncamera = (TextView)dialogView. findViewById(R.id.btncamera);
        picHeader.setTypeface(global.typefacebold);
        btngallery.setTypeface(global.typeface);
        btncamera.setTypeface(global.typeface);
        PicDialog.show();

        // Gallery pick uses ACTION_PICK on external image media. The returned content URI is
        // resolved to a file path later, in displaypicGallery.
        btngallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PicDialog.dismiss();
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, galleryrequestcode);
            }
        });

        // CameraActivity is expected to return a URI whose getPath is a real file path, because
        // displayPic uses that path directly.
        btncamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PicDialog.dismiss();
                Intent CameraIntent = new Intent(CreateTicket.this, CameraActivity.class);
                startActivityForResult(CameraIntent, camerarequestcode);
            }
        });

    }
    /**
     * Validates the form, builds the custom-value JSON, and saves the ticket. It leaves the screen
     * only when storeRecord returns true. On a false result it stays open and shows no message.
     */
    void getCustomvalues()
    {
        // Whitespace-only input counts as empty, but the untrimmed text is what gets stored as the
        // issue name.
        if(etDescription.getText().toString().trim().length()==0)
        {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.enterdescription),Toast.LENGTH_SHORT).show();
            return;
        } else {
            customValuesArry= new JSONArray();
            JSONObject  jsonobjDescription = new JSONObject();
            try {
                jsonobjDescription.put("value",etDescription.getText().toString());
                jsonobjDescription.put("type","text");
                jsonobjDescription.put("label","Issue Name");
                jsonobjDescription.put("_id","issueName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            customValuesArry.put(jsonobjDescription);
            // The photo entry is added only when at least one slot is filled, so a ticket without
            // photos has no issuePics object at all.
            if(imageBlobMap!=null && imageBlobMap.size()>0) {
                JSONObject  jsonobjIssuePic = new JSONObject();
                JSONArray jsonArrayBlobId= new JSONArray();
                StringBuilder attachmentIds=new StringBuilder();
                // Slots are walked in order 1 to 3 and empty ones are skipped. For example, with
                // slots 1 and 3 filled the value is [id1, id3], so array positions need not match
                // slot numbers.
                for (int i = 1; i <= 3 ; i++) {
                    if(imageBlobMap.get(i) != null) {
                        jsonArrayBlobId.put(imageBlobMap.get(i).toString());
                    }
                }
                try {
                    jsonobjIssuePic.put("value",jsonArrayBlobId);
                    jsonobjIssuePic.put("type","picture");
                    jsonobjIssuePic.put("label","Add photos of the Issue");
                    jsonobjIssuePic.put("_id","issuePics");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                customValuesArry.put(jsonobjIssuePic);
            }
            JSONObject jsonobjDueDate= new JSONObject();

            SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);

            // 1000 * 60 * 60 * 24 is 86,400,000 ms, which is exactly 24 hours. It fits in an int
            // before being added to the long clock value. The due date is therefore the current
            // time plus one day, formatted with the same Global.svtimeFormat2 pattern storeRecord
            // uses for the record time.
            long msTomorrow=System.currentTimeMillis()+(1000 * 60 * 60 * 24);

            String tomorrowDateTime = sdf.format(new Date(msTomorrow));

            try {
                jsonobjDueDate.put("value",""+tomorrowDateTime);
                jsonobjDueDate.put("type","datetime");
                jsonobjDueDate.put("label","Due Date");
                jsonobjDueDate.put("_id","dueDate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            customValuesArry.put(jsonobjDueDate);

            // The issue type id is passed empty here, so the ticket is described only by the
            // custom JSON. Media rows are written only after the ticket row is saved.
            if(storeRecord(""+customValuesArry,"",CreateTicket.this) ) {
                if(imageMap!=null && imageMap.size()>0) {
                    storeImageData(imageMap);
                }
                // With network available, syncing is left to whatever
                // Global.StartServiceAccordingly starts. The ticket and media rows are already in
                // the local database either way.
                if (global.isNetworkAvailable()) {
                    Global.StartServiceAccordingly(CreateTicket.this);
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.Issuehasbeensubmitted),Global.globalization(getResources().getString(R.string.ticket))), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.offlineissue),getResources().getString(R.string.ticket)), Toast.LENGTH_SHORT).show();
                    String NotificationTile = " Ticket yet to be synced.Please turn on your Internet";
                    NotifyIssue("Ticket",NotificationTile);
                    finish();
                }

            }
        }
    }
    /**
     * Any result code other than RESULT_CANCELED is handled, including a result whose Intent is
     * null. The display methods catch the failure that follows and show the save-error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Codes 4 to 6 are gallery results and 1 to 3 are camera results, each mapped back to its
        // slot and view as set up in onCreate.
        switch (requestCode) {
            case 4:
                try{
                    displaypicGallery(data, picone, 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 5:
                try{
                    displaypicGallery(data, pictwo, 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 6:
                try{
                    displaypicGallery(data, picthree, 3);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try{
                    displayPic(data, picone, 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try{
                    displayPic(data, pictwo, 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try{
                    displayPic(data, picthree, 3);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Copies a gallery image into the app's own pictures folder, rotated upright. It then records
     * the copy, not the original, in both slot maps. If the resolved path does not exist, nothing
     * is recorded and no message appears.
     */
    void displaypicGallery(final Intent data, ImageView ivtarget, int picindex) {
        try{
            Uri selectedImageUri = data.getData();
            String imagePath = Global.getPath(getApplicationContext(), selectedImageUri);
            File savedImagepath=new File(imagePath);
            if(savedImagepath.exists()){
                // The bitmap is decoded with sampling, square in size, to limit memory before the
                // rotated copy is made.
                Bitmap originalBitmap = ImageUtility.decodeSampledBitmapFromPath(imagePath, mSize.x, mSize.x);
                Matrix rotationMatrix = new Matrix();
                // The EXIF orientation from Global is applied as a rotation angle. createBitmap
                // with this matrix produces a new upright bitmap, so the saved JPEG no longer
                // depends on the EXIF tag.
                int orientationTag = Global.getExifOrientation(imagePath);
                rotationMatrix.postRotate(orientationTag);
                Bitmap rotatedsavebitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), rotationMatrix, true);
                // getExternalFilesDir is app-specific storage, so no storage permission is needed.
                // The folder is created on first use, and if it cannot be created the image is
                // silently not saved.
                File publicStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
                if (publicStorageDir.exists() || publicStorageDir.mkdirs()) {
                    // The file name joins a second-resolution timestamp with the millisecond
                    // clock. Two picks within the same second still get different names, for
                    // example img_<stamp>_<ms1>.jpg and img_<stamp>_<ms2>.jpg.
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    final File savedImage = new File(publicStorageDir.getPath() + File.separator + "img_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg");
                    try {
                        savedImage.createNewFile();
                        OutputStream storedimagestream = new FileOutputStream(savedImage);
                        rotatedsavebitmap.compress(Bitmap.CompressFormat.JPEG, 100, storedimagestream);
                        storedimagestream.flush();
                        storedimagestream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        savedImage.delete();
                        displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
                        return;
                    }
                    String imgPath=savedImage.getPath();
                    File savedfileimgpath = new File(imgPath);
                    // The upload id is derived from the saved file's name only, so it stays tied
                    // to this copy's unique name.
                    String imageBlobId = global.getImageUploadUrl(savedImage.getName());
                    imageBlobMap.put(picindex, imageBlobId);
                    imageMap.put(picindex,imgPath);
                    Context context=getApplicationContext();
                    Picasso.with(context).load(savedfileimgpath).fit().into(ivtarget);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(data != null) {
                String path = data.getData().getPath();
                if (path != null) {
                    File file = new File(path);
                    file.delete();
                }
            }
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }
    }
    /**
     * Handles a CameraActivity result by recording the returned file path as is, without copying
     * or rotating. The upload id is derived from that file's name.
     */
    void displayPic(Intent data, ImageView ivtarget, int picindex) {
        try {
            String selectedImagePath = data.getData().getPath();
            File f = new File(selectedImagePath);
            String imageBlobId = global.getImageUploadUrl(f.getName());
            imageBlobMap.put(picindex, imageBlobId);
            imageMap.put(picindex,selectedImagePath);
            Context sourceContext = CreateTicket.this;
            Picasso.with(sourceContext).load(f).fit().into(ivtarget);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the file at the returned URI path is deleted, so a capture that could
            // not be recorded is not left behind.
            if (data != null) {
                String path = data.getData().getPath();
                if (path != null) {
                    File file = new File(path);
                    file.delete();
                }
            }
            displayExceptionMessage(getResources().getString(R.string.unabletosavephoto));
        }
    }
    public void displayExceptionMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Deletes every file recorded in the slot map, which are the gallery copies and camera files,
     * before leaving without a ticket. It then closes this screen and opens TicketList.
     */
    @Override
    public void onBackPressed() {
        for (int i = 1; i <= 3; i++) {
            String path = imageMap.get(i);
            if (path != null) {
                File file = new File(path);
                file.delete();
            }
        }
        finish();
        Intent intent=new Intent(CreateTicket.this,TicketList.class);
        startActivity(intent);
        super.onBackPressed();
    }
    /**
     * One map is reused: the "mediafile" key is overwritten for each filled slot and insertMedia
     * is called once per slot, in slot order. For example, slots 1 and 3 give two media rows.
     */
    public void storeImageData(Map<Integer,String> imageMap) {
        HashMap<String, String> datamap = new HashMap<String, String>();

        // slots are keyed 1..3 and may be sparse
        for (int i=1;i<=3;i++) {
            if (imageMap.get(i) != null) {
                datamap.put("mediafile", imageMap.get(i));
                global.trakdDB.insertMedia(datamap);
            }
        }
    }
    /**
     * Saves one ticket row and returns true, or returns false if anything outside the cell lookup
     * throws. The Activity argument is used only to reach the telephony service. The uid is a
     * fresh random UUID per call, so each submit creates a new row.
     */
    public Boolean storeRecord(String customDatapoint, String IssuetypeIds, Activity e) {
        Boolean result = false;
        String lat, lng;
        String   uniqueId= UUID.randomUUID().toString();
        int mcc=0,mnc=0,lac=0,cid=0;
        try {
            // With location off, both coordinates are stored as the string "0.0". Otherwise they
            // are stored as the string form of Global's latitude and longitude.
            if(isGpsOff){
                lat="0.0";
                lng="0.0";
            }else{
                lat=""+global.getLatitude();
                lng=""+global.getLongitude();
            }
            // Cell identity is best effort. Any exception here, such as an empty operator string
            // or a non-GSM or null cell location, is caught without failing the ticket.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) e.getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = telephonyManager.getNetworkOperator();
                mcc = 0;
                mnc = 0;

                if (networkOperator == null) {
                } else {
                    // The operator string is split as three MCC digits followed by the MNC. For
                    // example, "310260" gives mcc 310 and mnc 260, and a string shorter than three
                    // characters throws into the catch.
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                GsmCellLocation cellLocation = (GsmCellLocation)
                        telephonyManager.getCellLocation();
                cid = cellLocation.getCid();
                lac = cellLocation.getLac();
            } catch (Exception e2) {
                // values read before the failure are kept
                lac = 0;
                e2.printStackTrace();
            }
            // Empty strings are stored for the department, location code and licence fields. All
            // numeric values are turned into strings because the database call takes a String map.
            HashMap<String, String> datamap = new HashMap<String, String>();
            datamap.put("uid",uniqueId);
            datamap.put("issuetypeid",IssuetypeIds);
            datamap.put("departmentid","");
            datamap.put("locationcode","");
            datamap.put("customdata",customDatapoint);
            datamap.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
            datamap.put("reportlat",lat);
            datamap.put("reportlng",lng);
            datamap.put("lac",""+lac);
            datamap.put("cid",""+cid);
            datamap.put("mcc",""+mcc);
            datamap.put("mnc",""+mnc);
            datamap.put("txnid",global.getTxnId());
            datamap.put("licenceid","");
            datamap.put("siteId",global.getSiteId());
            global.trakdDB.insertTicketData(datamap);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }
    /**
     * Checks device location settings through Play services and records the outcome in isGpsOff
     * for storeRecord. The check is asynchronous, so isGpsOff changes only once onResult runs.
     */
    private void displayLocationSettingsRequest(final Activity activity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        PackageManager pm = getPackageManager();
        /* Check the Device Features */
        boolean hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        LocationRequest locationRequest = LocationRequest.create();

        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // setAlwaysShow(true) asks Play services to treat location as required for this request.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                        builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // Only the success case starts a LocationTracker. Status codes not listed
                    // below leave isGpsOff unchanged.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("Location","All location settings are satisfied.");
                        LocationTracker locationTracker = new LocationTracker(CreateTicket.this, (OnLocationDetectectionListener) CreateTicket.this);
                        locationTracker.startLocating();
                        isGpsOff=false;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("Location","Location settings are not satisfied. Show the user a dialog to" +
                                " upgrade location settings ");
                        isGpsOff=true;
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        Log.i("Location","Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        // Stores "0.0" coordinates in the "Traking" preferences, matching the zero
                        // values storeRecord uses when isGpsOff is true.
                        SharedPreferences editor = getSharedPreferences("Traking", 0);
                        editor.edit().putString("latitude", "0.0").commit();
                        editor.edit().putString("longitude", "0.0").commit();
                        isGpsOff=true;
                        break;
                }
            }

        });
    }
    /**
     * Posts a high-priority notification that opens the activity chosen by
     * Global.startLoginActivityAccordingly.
     */
    private void NotifyIssue(String title,String message) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent NotifyIntent =Global.startLoginActivityAccordingly(CreateTicket.this);
        // NEW_TASK with CLEAR_TASK makes a tap start that activity in a fresh task, replacing
        // whatever was on the back stack.
        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The fixed request code 692, together with FLAG_UPDATE_CURRENT, means a repeat call
        // updates the same PendingIntent instead of creating a second one.
        PendingIntent pendingIntents = PendingIntent.getActivity(CreateTicket.this, 692, NotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(CreateTicket.this).setContentTitle(title).setContentText(message).setTicker(message).setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(pendingIntents);
        builder.setSmallIcon(R.drawable.notification_icon);
        // setColor exists only from Lollipop on, so the accent color is applied just on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.myPrimaryColor));
            builder.setSmallIcon(R.drawable.notification_icon);
        }
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        // From Android 8.0 a notification must belong to a channel, so the manager and builder are
        // handed to Global before posting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Global.getNotificationChannel(nm,builder);
        }
        // The id 692 is fixed, so a later offline ticket replaces the earlier notification instead
        // of adding another.
        nm.notify(692, builder.build());

    }
}
