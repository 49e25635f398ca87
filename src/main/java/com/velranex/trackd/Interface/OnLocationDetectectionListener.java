package com.velranex.trackd.Interface;

import android.location.Location;

/**
 * Receives a location fix from LocationTracker or StartTracker. The type name keeps the spelling
 * its implementers use. The parameter is android.location.Location, not the app's own
 * DataModels.Location.
 */
public interface OnLocationDetectectionListener {

    /**
     * Called with each fix the tracker reports, possibly more than once per request.
     */
    void onLocationDetected(Location location);
}
