/*
 * Requests a location fix from the GPS and network providers, with callbacks on the main looper.
 * The first callback that has a non-null fix and a listener saves the fix into the "Traking"
 * shared preferences, reports it to the listener and stops both providers' updates. Thirty-one
 * seconds after startLocating, a task on a separate executor thread falls back to the last known
 * location if no fix has arrived by then. The listeners and that task lock on the tracker
 * instance, so the check and the set of currentLocation cannot interleave across the two threads.
 * genTrackingNotification is independent of the locating flow.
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

import com.velranex.trackd.Interface.OnLocationDetectectionListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocationTracker {

    private Context mContext;
    private Location currentLocation;
    private OnLocationDetectectionListener mListener;
    private boolean isGPSEnabled,isNetworkEnabled;

    private LocationManager locationManager;
    /**
     * Zero distance means updates are not filtered by movement, only by the time interval.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS = 0;
    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates: 1000 * 15 * 01 evaluates
     * to 15000, and the provider may deliver less often than this.
     */
    private final long MIN_TIME_BW_UPDATES_OF_GPS = 1000 * 15 * 01; // every 15 sec

    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK =  0;
    private final long MIN_TIME_BW_UPDATES_OF_NETWORK = 1000 * 15 * 01; // every 15 sec

    private int NetworkLocationCount=0;
    private int GPSLocationCount=0;

    /**
     * With a null listener, no fix is stored or reported, and neither the listeners nor the
     * fallback calls removeUpdates.
     */
    public LocationTracker(Context mContext, OnLocationDetectectionListener mListener ){
        this.mContext = mContext;
        this.mListener = mListener;
    }

    //searches for the current location
    //mListener is called whenever a location is detected
    public void startLocating(){
        // A failure such as a SecurityException from requestLocationUpdates or
        // getLastKnownLocation is only logged, and no location is reported.
        try{
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            //getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            //Getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If neither provider is enabled, no updates are requested, but the fallback is still
            // scheduled; it then finds both flags false and reports nothing.
            if(isGPSEnabled || isNetworkEnabled){ //if any of the provider is available
                if(isGPSEnabled){
                    // Passing the main looper makes the callbacks run on the UI thread, so
                    // startLocating works even when called from a thread that has no Looper.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,MIN_TIME_BW_UPDATES_OF_GPS,MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_GPS,gpsLocationListener, Looper.getMainLooper());
                }

                if(isNetworkEnabled){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,MIN_TIME_BW_UPDATES_OF_NETWORK,MIN_DISTANCE_CHANGE_FOR_UPDATES_FOR_NETWORK,networkLocationListener, Looper.getMainLooper());
                }
            }
            //falls back to the last known location if no update arrived in time
            ScheduledExecutorService fallbackExecutor = Executors.newSingleThreadScheduledExecutor();
            fallbackExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (LocationTracker.this) {
                    // A non-null currentLocation means a listener already delivered a fix, so the
                    // fallback does nothing.
                    if(currentLocation == null){
                        // GPS is preferred. Network is consulted only when GPS is disabled, so
                        // when GPS is enabled but has no last-known fix, nothing is reported even
                        // if the network has one.
                        if (isGPSEnabled) {
                            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        } else if (isNetworkEnabled) {
                            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if(currentLocation != null && mListener!=null){

                            storeLocation(currentLocation);
                            mListener.onLocationDetected(currentLocation);
                            // Both listeners are removed so that a late live update does not
                            // report a second location after the fallback.
                            locationManager.removeUpdates(gpsLocationListener);
                            locationManager.removeUpdates(networkLocationListener);
                        }
                    }
                    }
                }
            }, 31, TimeUnit.SECONDS);
            fallbackExecutor.shutdown();

        }catch (Exception e){
            Log.e("ErrorFetchingLocation",e.getMessage());
        }

    }


    /**
     * Request code 3 with FLAG_UPDATE_CURRENT and notification id 3 are the same ones StartTracker
     * uses, so a post from either class replaces the other's.
     */
    public void genTrackingNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = Global.startLoginActivityAccordingly(mContext);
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
            // Locks on the outer tracker, the same monitor the fallback task holds, so the
            // fallback cannot read currentLocation halfway through this update.
            synchronized (LocationTracker.this) {
            currentLocation = location;
            if(currentLocation != null && mListener!=null){
                storeLocation(currentLocation);
                mListener.onLocationDetected(currentLocation);
                // One fix from either provider ends the whole session, so the other provider's
                // pending update is not delivered afterwards.
                locationManager.removeUpdates(gpsLocationListener);
                locationManager.removeUpdates(networkLocationListener);
            }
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
            synchronized (LocationTracker.this) {
            currentLocation = location;
            if(currentLocation != null && mListener!=null){
                storeLocation(currentLocation);
                mListener.onLocationDetected(currentLocation);
                locationManager.removeUpdates(gpsLocationListener);
                locationManager.removeUpdates(networkLocationListener);
            }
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
     * Each value goes through its own edit() and synchronous commit(), so the keys are written one
     * at a time. Because the listeners call this method, those disk writes run on the main thread.
     */
    public void storeLocation(Location location){
        SharedPreferences pref = mContext.getSharedPreferences("Traking", Context.MODE_PRIVATE);
        pref.edit().putString("provider", location.getProvider()).commit();
        // isFromMockProvider exists only from API 18 onward, hence the version gate.
        if (Build.VERSION.SDK_INT >= 18) {
            if (location.isFromMockProvider()) {
                // A mock fix stores "0.0" for both coordinates but still records its real
                // accuracy, time and full text.
                pref.edit().putString("latitude", "0.0").commit();
                pref.edit().putString("longitude", "0.0").commit();
            } else {
                    pref.edit().putString("latitude", location.getLatitude() + "").commit();
                    pref.edit().putString("longitude", location.getLongitude() + "").commit();
            }
            pref.edit().putFloat("accuracy", location.getAccuracy()).commit();
            pref.edit().putLong("time", location.getTime()).commit();
            // Stores the Location's toString text, concatenated with an empty string.
            pref.edit().putString("location", location + "").commit();
        } else {
            // Below API 18 the mock status cannot be queried, so the coordinates are always stored
            // as reported.
            pref.edit().putString("latitude", location.getLatitude() + "").commit();
            pref.edit().putString("longitude", location.getLongitude() + "").commit();
            pref.edit().putFloat("accuracy", location.getAccuracy()).commit();
            pref.edit().putLong("time", location.getTime()).commit();
            pref.edit().putString("location", location + "").commit();
        }
    }


}
