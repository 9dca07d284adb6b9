/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which is not served here: the icons
 * of the navigation view, kept as set.
 */
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
    private Bitmap carBitmap;
    private Bitmap startPointBitmap;
    private Bitmap wayPointBitmap;
    private Bitmap endPointBitmap;

    public Bitmap getCarBitmap() { return carBitmap; }
    public void setCarBitmap(Bitmap bitmap) { carBitmap = bitmap; }
    public Bitmap getStartPointBitmap() { return startPointBitmap; }
    public void setStartPointBitmap(Bitmap bitmap) { startPointBitmap = bitmap; }
    public Bitmap getWayPointBitmap() { return wayPointBitmap; }
    public void setWayPointBitmap(Bitmap bitmap) { wayPointBitmap = bitmap; }
    public Bitmap getEndPointBitmap() { return endPointBitmap; }
    public void setEndPointBitmap(Bitmap bitmap) { endPointBitmap = bitmap; }
}
