/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which is not served here: a marker added to
 * the map.
 */
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
