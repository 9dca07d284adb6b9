/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which is not served here: a change of the
 * map's camera (only zoom steps are used by the app).
 */
package com.amap.api.maps;

public class CameraUpdate {
    final float zoomBy;

    CameraUpdate(float zoomBy) {
        this.zoomBy = zoomBy;
    }
}
