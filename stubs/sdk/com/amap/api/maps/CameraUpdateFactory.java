/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which is not served here: makes camera
 * changes.
 */
package com.amap.api.maps;

public class CameraUpdateFactory {
    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(amount);
    }
}
