/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which is not served here: the
 * options of a location client. The stand-in client reads isOnceLocation, getInterval and
 * isNeedAddress; the rest is kept as set.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        locationProtocol = protocol;
    }

    /**
     * In the SDK the mode, GPS-first, sensor and Wi-Fi options choose which sources locate the
     * device; in this stub they change no result.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode mode) { locationMode = mode; }
    public boolean isGpsFirst() { return gpsFirst; }
    public void setGpsFirst(boolean value) { gpsFirst = value; }
    public long getHttpTimeOut() { return httpTimeOut; }
    public void setHttpTimeOut(long value) { httpTimeOut = value; }
    public long getInterval() { return interval; }
    public void setInterval(long value) { interval = value; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean value) { needAddress = value; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean value) { onceLocation = value; }
    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public void setOnceLocationLatest(boolean value) { onceLocationLatest = value; }
    public boolean isSensorEnable() { return sensorEnable; }
    public void setSensorEnable(boolean value) { sensorEnable = value; }
    public void setWifiScan(boolean value) { wifiScan = value; }
    public boolean getLocationCacheEnable() { return locationCacheEnable; }
    public void setLocationCacheEnable(boolean value) { locationCacheEnable = value; }
}
