/*
 * Shows two positions on a map: a red "Report Location" marker and a green "Tag Location" marker.
 * onCreate reads the "reportLoc" and "tagLoc" intent extras as JSON strings with "lat" and "long"
 * fields and parses them into LatLngs. It also adds a SupportMapFragment under the tag "map"
 * unless one already exists. onMapReady passes both points to setMapMarker, which places the
 * markers, turns off zoom and scroll gestures and fits the camera to both once the map has loaded.
 */
package com.velranex.trackd.Checklist;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class beatMap extends AppCompatActivity implements OnMapReadyCallback {

    private static final String MAP_FRAGMENT_TAG = "map";
    Global global;
    static GoogleMap mMap;
    String tagCoordStr = null, repCoordStr = null;
    LatLng reportLatLng = null, tagLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_map);
        global = new Global(beatMap.this);
        Bundle extras = getIntent().getExtras();
        tagCoordStr = extras.getString("tagLoc");
        repCoordStr = extras.getString("reportLoc");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentByTag(MAP_FRAGMENT_TAG);
        // Looking the fragment up by tag first reuses the map after the activity is recreated
        // instead of stacking a second one over the content view.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, mapFragment, MAP_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
        mapFragment.getMapAsync(this);

        // Both extras are required; if either is missing the LatLngs stay null and onMapReady
        // returns, leaving a bare map.
        if (tagCoordStr != null && repCoordStr != null) {

            JSONObject repCoord = null, tagCoord = null;
            try {
                repCoord = new JSONObject(repCoordStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tagCoord = new JSONObject(tagCoordStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Coordinates arrive as strings and are parsed with parseDouble;
            // {"lat":"12.5","long":"77.1"} gives LatLng(12.5, 77.1), with "long" holding the
            // longitude.
            reportLatLng = new LatLng(Double.parseDouble(repCoord.optString("lat")), Double.parseDouble(repCoord.optString("long")));
            tagLatLng = new LatLng(Double.parseDouble(tagCoord.optString("lat")), Double.parseDouble(tagCoord.optString("long")));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * latLng2 gets the red report marker and latLng1 the green tag marker; onMapReady passes the
     * report point first.
     */
    public void setMapMarker(LatLng latLng2, LatLng latLng1, final GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.setMyLocationEnabled(false);

        googleMap.addMarker(new MarkerOptions().position(latLng2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title("Report Location"));

        Marker greenMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLng1)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                .title("Tag Location")
        );

        // Opening the green marker's info window shows its title without a tap.
        greenMarker.showInfoWindow();


        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng1);
        builder.include(latLng2);

        // newLatLngBounds with padding needs the map to have been laid out, so the camera move
        // waits for the map-loaded callback; 180 is the padding in pixels around the two points.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                try {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global is told the app is in the foreground here and in the background in onPause.
        Global.setAppStateForeground(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (reportLatLng == null || tagLatLng == null) {
            return;
        }
        setMapMarker(reportLatLng, tagLatLng, googleMap);
    }
}
