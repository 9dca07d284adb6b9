/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which is not served here (location
 * is a device). The device's position is what a run or a test sets with setPosition; startLocation
 * hands it to the listener on the main thread (once, or every interval until stopLocation), or an
 * error code while no position is set.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile AMapLocation position;

    /** 设置设备当前的位置；address 可为空（应用会再做逆地理编码） */
    public static void setPosition(double latitude, double longitude, String address) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAddress(address == null ? "" : address);
        position = location;
    }

    /** 设备当前没有位置 */
    public static void clearPosition() {
        position = null;
    }

    /** 设备当前的位置，没有时为 null */
    public static AMapLocation getPosition() {
        return position;
    }

    /** 隐私合规接口：替身不需要用户同意 */
    public static void updatePrivacyAgree(Context context, boolean agree) {
    }

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!started) {
            return;
        }
        AMapLocation current = position;
        AMapLocation result = new AMapLocation("gps");
        if (current == null) {
            result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            result.setErrorInfo("定位失败：设备没有可用的位置");
        } else {
            result.set(current);
            result.setTime(System.currentTimeMillis());
            result.setAddress(option.isNeedAddress() ? current.getAddress() : "");
        }
        if (option.isOnceLocation()) {
            started = false;
        } else {
            handler.postDelayed(locate, option.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }
}
