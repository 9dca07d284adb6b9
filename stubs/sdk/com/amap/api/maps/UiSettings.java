/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which is not served here: the map's
 * controls and gestures, kept as set.
 */
package com.amap.api.maps;

public class UiSettings {
    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean value) { rotateGesturesEnabled = value; }
    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean value) { zoomControlsEnabled = value; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean value) { myLocationButtonEnabled = value; }
}
