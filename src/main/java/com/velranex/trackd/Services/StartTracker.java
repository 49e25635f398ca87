/*
 * Requests location updates from the GPS and network providers with no minimum time or distance,
 * and callbacks arrive on the main looper. The first callback with a non-null fix and a listener
 * saves the fix into the "Traking" preferences, reports it and removes both listeners.
 * LocationTracker has a timed fallback to the last known location, but this class has none: if no
 * update ever arrives, the listener is never called and the updates stay registered. storeLocation
 * writes coordinates only for fixes more accurate than 300 metres, yet the fix is still reported
 * and still ends the session.
 */
package com.velranex.trackd.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velranex.trackd.Activities.PinPhoneLogin;
import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;

public class StartTracker {

    private Context mContext;
    private Location currentLocation;
    private OnLocationDetectectionListener mListener;
    private boolean isGPSEnabled,isNetworkEnabled,isLocationManagerBusy;

    private LocationManager locationManager;
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS = 0;
    /**
     * Zero interval and zero distance ask each provider to deliver fixes as often as it can.
     */
    private final long MIN_TIME_BW_UPDATES_OF_GPS = 0;

    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK =  0;
    private final long MIN_TIME_BW_UPDATES_OF_NETWORK = 0;

    private int NetworkLocationCount=0;
    private int GPSLocationCount=0;

    /**
     * With a null listener, nothing is stored or reported and the updates are never removed.
     */
    public StartTracker(Context mContext, OnLocationDetectectionListener mListener ){
        this.mContext = mContext;
        this.mListener = mListener;
    }


    public void startLocating(){
        try{
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If neither provider is enabled, nothing is requested, and no callback or error
            // follows.
            if(isGPSEnabled || isNetworkEnabled){
                if(isGPSEnabled){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,MIN_TIME_BW_UPDATES_OF_GPS,MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS,gpsLocationListener, Looper.getMainLooper());
                }
                if(isNetworkEnabled){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,MIN_TIME_BW_UPDATES_OF_NETWORK,MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK,networkLocationListener, Looper.getMainLooper());
                }
            }

        }catch (Exception e){
            // Errors such as a SecurityException from requestLocationUpdates are only logged.
            Log.e("Error Fetching Location",e.getMessage());
        }
    }


    public void genTrackingNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Opens PinPhoneLogin directly, while LocationTracker builds its intent through Global.
        // Both use request code 3 and notification id 3, so each replaces the other's
        // notification.
        Intent intent = new Intent(mContext, PinPhoneLogin.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle("Trakd Field App Traking");
        builder.setContentText("Location Changed");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Location Changed");
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        notificationManager.notify(3, builder.build());
    }


    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // No lock is needed here because both listeners were registered on the main looper, so
            // their callbacks run one at a time on the UI thread.
            currentLocation = location;
            if(currentLocation != null && mListener!=null){
                storeLocation(currentLocation);
                mListener.onLocationDetected(currentLocation);
                // Removal happens even when storeLocation skipped the coordinates. A first fix
                // with 450 m accuracy ends tracking, and the stored latitude and longitude stay
                // those of an earlier fix.
                locationManager.removeUpdates(gpsLocationListener);
                locationManager.removeUpdates(networkLocationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if(currentLocation != null && mListener!=null){
                storeLocation(currentLocation);
                mListener.onLocationDetected(currentLocation);
                locationManager.removeUpdates(gpsLocationListener);
                locationManager.removeUpdates(networkLocationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };


    /**
     * The provider key is written first and unconditionally. After a rejected 450 m fix,
     * "provider" therefore names the new fix while the coordinates belong to an older one.
     */
    public void storeLocation(Location location){
        SharedPreferences pref = mContext.getSharedPreferences("Traking", Context.MODE_PRIVATE);
        pref.edit().putString("provider", location.getProvider()).commit();
        if (Build.VERSION.SDK_INT >= 18) {
            // A mock fix overwrites the coordinates with "0.0" regardless of accuracy, but this
            // branch leaves accuracy, time and location unchanged.
            if (location.isFromMockProvider()) {
                pref.edit().putString("latitude", "0.0").commit();
                pref.edit().putString("longitude", "0.0").commit();
            } else {
                // The comparison is strict: accuracy 299.9 is stored, and 300.0 is not.
                if(location.getAccuracy()<300) {
                    pref.edit().putString("latitude", location.getLatitude() + "").commit();
                    pref.edit().putString("longitude", location.getLongitude() + "").commit();
                    pref.edit().putFloat("accuracy", location.getAccuracy()).commit();
                    pref.edit().putLong("time", location.getTime()).commit();
                    pref.edit().putString("location", location + "").commit();
                }
            }
        } else {
            // Below API 18 the mock status cannot be queried, so only the accuracy filter applies.
            if(location.getAccuracy()<300) {
                pref.edit().putString("latitude", location.getLatitude() + "").commit();
                pref.edit().putString("longitude", location.getLongitude() + "").commit();
                pref.edit().putFloat("accuracy", location.getAccuracy()).commit();
                pref.edit().putLong("time", location.getTime()).commit();
                pref.edit().putString("location", location + "").commit();
            }
        }
    }


}
