/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which is not served here: an icon, kept as
 * the drawable resource it was made from.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
