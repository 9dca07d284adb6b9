/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace), which is not served here: one recorded
 * point of a trip.
 */
package com.amap.api.trace;

public class TraceLocation {
    private double latitude;
    private double longitude;
    private long time;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
