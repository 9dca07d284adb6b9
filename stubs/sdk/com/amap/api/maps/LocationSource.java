/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which is not served here: the source of the
 * user's location that the map shows.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
