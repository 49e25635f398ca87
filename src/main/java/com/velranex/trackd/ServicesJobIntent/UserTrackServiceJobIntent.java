package com.velranex.trackd.ServicesJobIntent;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Services.LocationTracker;
import com.velranex.trackd.Support.Global;

import java.util.HashMap;
import java.util.UUID;

//Service to track user current location
public class UserTrackServiceJobIntent extends JobIntentService implements OnLocationDetectectionListener {
    static final int JOB_ID = 1989;
    Global global;

    // GSM Cell Info.
    long cid = 0;
    long lac = 0;
    long mcc = 0;
    long mnc = 0;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UserTrackServiceJobIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        this.UpdateCurrentGeoLoc();
    }

    //Master fuction for user current location detecting and storing
    private void UpdateCurrentGeoLoc(){
        // global must be created before storeLocationData, getLastUpdate and isGpsStuck run, since
        // all of them use it.
        global = new Global(getApplicationContext());
        //Check if user is logged in
        if (!(getApikey().matches("no"))) {
            //Check if GPS is enabled
            if (isGPSEnabled() == 1) {
                //start location listener to get cuurent location
                LocationTracker locationTracker = new LocationTracker(this, this);
                // storeLocationData runs right away with the last saved coordinates.
                // onLocationDetected stores a further row when a fix arrives.
                locationTracker.startLocating();
                storeLocationData();
            } else {
                // Without GPS, the saved coordinates become 0.0 and accuracy becomes 301, the same
                // default getAccuracy uses, before the row is stored.
                SharedPreferences settings = getSharedPreferences("Traking", 0);
                settings.edit().putString("latitude", "0.0").commit();
                settings.edit().putString("longitude", "0.0").commit();
                settings.edit().putFloat("accuracy", (float) 301.0).commit();
                storeLocationData();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Coordinates are kept as strings in the "Traking" preferences and read as 0.0 when unset. A
     * non-numeric value throws NumberFormatException.
     */
    public Double getLatitude() {
        SharedPreferences prefs = getSharedPreferences("Traking", 0);
        String latitude = prefs.getString("latitude", "0.0");
        Double lat = Double.parseDouble(latitude);
        return lat;
    }

    public Double getLongitude() {
        SharedPreferences prefs = getSharedPreferences("Traking", 0);
        String longitude = prefs.getString("longitude", "0.0");
        Double lng = Double.parseDouble(longitude);
        return lng;
    }

    /**
     * Returns null when no "location" entry is stored; otherwise it formats the stored "time"
     * value.
     */
    public String getLastUpdate() {
        SharedPreferences prefs = getSharedPreferences("Traking", 0);
        String last_location = prefs.getString("location",null);
        if(last_location !=null)
        {
            Location last_loc = new Location(last_location);
            return global.getDate(prefs.getLong("time", last_loc.getTime()),Global.svtimeFormat2);
        }
        else
            return null;
    }


    public int isGpsStuck(){
        SharedPreferences prefs = getSharedPreferences("Traking", 0);
        String last_location = prefs.getString("location",null);
        int stuck = 0;
        if(last_location !=null)
        {
            Location location = new Location(last_location);
            long gpsStuckLimit = (global.getCurrentDateTime().getTime() - location.getTime()) / (1000 * 60) % 60;

            if (gpsStuckLimit > 60){
                stuck = 1;
            }
        }

        return stuck;
    }

    public Float getAccuracy() {
        SharedPreferences prefs = getSharedPreferences("Traking", 0);
        Float acc = prefs.getFloat("accuracy", (float) 301.0);
        return acc;
    }

    /**
     * Returns 1/0 rather than boolean because the value goes into the track row as a string.
     */
    public int isGPSEnabled() {
        LocationManager lManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return lManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
    }

    public int isGPRSActive() {
        return isNetworkAvailable() ? 1 : 0;
    }

    /**
     * Passing a null receiver only reads the last battery broadcast. The result is a percentage:
     * for example, level 45 of scale 50 gives 90.0.
     */
    public float getBatteryLevel() {

        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return ((float) level / (float) scale) * 100.0f;

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * "no" is the default and means no user is logged in.
     */
    public String getApikey() {
        final String PREFS_NAME = "LoginPrefs";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String apiKey = settings.getString("apikey", "no");
        return apiKey;
    }


    @Override
    public void onLocationDetected(Location location) {
        storeLocationData();
    }





    /**
     * Builds one tracking row from the saved location, cell, battery and network state, with a
     * fresh random uid each time. Sync starts only when a network is available.
     */
    public void storeLocationData(){
        Log.e("store traking data", "");
        double latitude = 0;
        double longitude = 0.0D;
        try{
            TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();

            // The first three digits of the operator string are the MCC and the rest are the MNC;
            // for example, "40445" gives mcc 404 and mnc 45. A shorter or empty string throws and
            // is caught below.
            if (networkOperator != null) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }

            GsmCellLocation cellLocation = (GsmCellLocation)tel.getCellLocation();
            cid = cellLocation.getCid();
            lac = cellLocation.getLac();
        }catch (Exception e){
            // Any failure, including a cell location that is null or not GSM, zeroes all four cell
            // values together.
            lac=cid=mcc=mnc=0;
        }

        latitude = getLatitude();
        longitude = getLongitude();

        HashMap<String, String> userStoreMap = new HashMap<String, String>();
        userStoreMap.put("lat",""+latitude);
        userStoreMap.put("long",""+longitude);
        userStoreMap.put("uid",UUID.randomUUID().toString());
        userStoreMap.put("accuracy",""+getAccuracy());
        userStoreMap.put("logTime", global.getCurrTimeFormat(Global.svtimeFormat2));
        userStoreMap.put("batteryLevel",""+ getBatteryLevel());
        userStoreMap.put("gpsstatus", ""+  isGPSEnabled());
        userStoreMap.put("lac",""+ lac);
        userStoreMap.put("cid",""+ cid);
        userStoreMap.put("speed","0");
        userStoreMap.put("gprsstatus",""+ isGPRSActive());
        userStoreMap.put("mcc",""+ mcc);
        userStoreMap.put("mnc",""+ mnc);
        // locTime is null when no location was saved, and txnid is null when no transaction ID is
        // stored.
        userStoreMap.put("locTime", getLastUpdate());
        userStoreMap.put("gpsStuck", "" + isGpsStuck());
        userStoreMap.put("txnid", getTxnId());


        global.trakdDB.insertUserTrackData(userStoreMap);


        if(isNetworkAvailable()){
            Global.StartServiceAccordingly(this);
        }
        Log.e("store traking data", userStoreMap.get("lat"));

    }


    public String getTxnId() {
        final String PREFS_NAME = "LoginPrefs";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String txnID = settings.getString("txnid", null);
        return txnID;
    }


    /**
     * Uses request code 3 and notification id 3, so posting again replaces the earlier
     * notification.
     */
    public void genTrackingNotification(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pIntent = PendingIntent.getActivity(this, 3, Global.startLoginActivityAccordingly(this), PendingIntent.FLAG_UPDATE_CURRENT);

        builder
                .setContentTitle("Trakd Field App "+"Traking")
                .setContentText("You are being traked")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("You are being traked"));
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);

        nManager.notify(3, builder.build());

    }
}
