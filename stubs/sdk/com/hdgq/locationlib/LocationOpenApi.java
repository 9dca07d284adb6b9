/*
 * Stand-in for the freight-platform location SDK (com.hdgq.locationlib), which is not served here
 * (it reports to the ministry platform). It keeps the shipments started (waybill + serial number)
 * and the positions sent, and answers through the listeners on the main thread:
 * - auth needs all four credentials and answers with the shipments still running;
 * - start, pause, restart and stop act on authorised, well-formed notes; start and restart hand
 *   the notes back with the report interval (getInterval, ms), stop with interval 0;
 * - send needs every note started and not paused, and a device position (the AMap location
 *   stand-in's setPosition); it records one position per note and hands the notes back with the
 *   next interval; otherwise it fails with the notes it could not send.
 * shipments(), sentPositions() and reset() are for runs and tests.
 */
package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationOpenApi {
    /** 错误码（本替身自定） */
    public static final String CODE_INVALID_PARAM = "100001";
    public static final String CODE_NOT_AUTH = "100002";
    public static final String CODE_NOT_STARTED = "100003";
    public static final String CODE_PAUSED = "100004";
    public static final String CODE_NO_LOCATION = "100005";

    /** 一条已发送的定位 */
    public static class SentPosition {
        public final String shippingNoteNumber;
        public final String serialNumber;
        public final double latitude;
        public final double longitude;
        public final long time;

        SentPosition(ShippingNoteInfo note, AMapLocation location) {
            shippingNoteNumber = note.getShippingNoteNumber();
            serialNumber = note.getSerialNumber();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            time = System.currentTimeMillis();
        }
    }

    private static class Shipment {
        final ShippingNoteInfo note;
        boolean paused;

        Shipment(ShippingNoteInfo note) {
            this.note = note;
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Shipment> shipments = new LinkedHashMap<>();
    private static final List<SentPosition> sent = new ArrayList<>();
    private static boolean authorised;
    private static long interval = 60_000L;

    /** 替身无需初始化 */
    public static void init(Context context) {
    }

    public static synchronized void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                                         String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)
                || TextUtils.isEmpty(environment)) {
            fail(listener, CODE_INVALID_PARAM, "授权参数不能为空");
            return;
        }
        authorised = true;
        List<ShippingNoteInfo> running = new ArrayList<>();
        for (Shipment shipment : shipments.values()) {
            running.add(copy(shipment.note, shipment.paused ? 0L : interval));
        }
        succeed(listener, running);
    }

    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!check(vehicleNumber, driverName, notes, listener)) {
            return;
        }
        List<ShippingNoteInfo> result = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            ShippingNoteInfo kept = copy(note, interval);
            kept.setVehicleNumber(vehicleNumber);
            kept.setDriverName(driverName);
            shipments.put(key(note), new Shipment(kept));
            result.add(copy(kept, interval));
        }
        succeed(listener, result);
    }

    public static synchronized void send(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] notes, OnSendResultListener listener) {
        List<ShippingNoteInfo> all = notes == null ? Collections.<ShippingNoteInfo>emptyList() : java.util.Arrays.asList(notes);
        if (!authorised) {
            failSend(listener, CODE_NOT_AUTH, "未授权", all);
            return;
        }
        List<ShippingNoteInfo> notStarted = new ArrayList<>();
        List<ShippingNoteInfo> paused = new ArrayList<>();
        for (ShippingNoteInfo note : all) {
            Shipment shipment = shipments.get(key(note));
            if (shipment == null) {
                notStarted.add(note);
            } else if (shipment.paused) {
                paused.add(note);
            }
        }
        if (!notStarted.isEmpty()) {
            failSend(listener, CODE_NOT_STARTED, "运单未开启定位", notStarted);
            return;
        }
        if (!paused.isEmpty()) {
            failSend(listener, CODE_PAUSED, "运单已暂停定位", paused);
            return;
        }
        AMapLocation position = AMapLocationClient.getPosition();
        if (position == null) {
            failSend(listener, CODE_NO_LOCATION, "定位失败", all);
            return;
        }
        List<ShippingNoteInfo> result = new ArrayList<>();
        for (ShippingNoteInfo note : all) {
            sent.add(new SentPosition(note, position));
            result.add(copy(note, interval));
        }
        List<ShippingNoteInfo> answer = result;
        handler.post(() -> listener.onSuccess(answer));
    }

    public static synchronized void pause(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] notes, OnResultListener listener) {
        setPaused(notes, true, vehicleNumber, driverName, listener);
    }

    public static synchronized void restart(Context context, String vehicleNumber, String driverName, String remark,
                                            ShippingNoteInfo[] notes, OnResultListener listener) {
        setPaused(notes, false, vehicleNumber, driverName, listener);
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!check(vehicleNumber, driverName, notes, listener) || !allStarted(notes, listener)) {
            return;
        }
        List<ShippingNoteInfo> result = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            shipments.remove(key(note));
            result.add(copy(note, 0L));
        }
        succeed(listener, result);
    }

    /** 正在定位的运单（副本） */
    public static synchronized List<ShippingNoteInfo> shipments() {
        List<ShippingNoteInfo> list = new ArrayList<>();
        for (Shipment shipment : shipments.values()) {
            list.add(copy(shipment.note, shipment.note.getInterval()));
        }
        return list;
    }

    /** 已发送的定位 */
    public static synchronized List<SentPosition> sentPositions() {
        return new ArrayList<>(sent);
    }

    /** 上报间隔（毫秒） */
    public static synchronized void setInterval(long ms) {
        interval = ms;
    }

    public static synchronized long getInterval() {
        return interval;
    }

    /** 清空授权、运单和已发送的定位 */
    public static synchronized void reset() {
        authorised = false;
        shipments.clear();
        sent.clear();
        interval = 60_000L;
    }

    private static void setPaused(ShippingNoteInfo[] notes, boolean paused, String vehicleNumber, String driverName,
                                  OnResultListener listener) {
        if (!check(vehicleNumber, driverName, notes, listener) || !allStarted(notes, listener)) {
            return;
        }
        List<ShippingNoteInfo> result = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            Shipment shipment = shipments.get(key(note));
            shipment.paused = paused;
            result.add(copy(shipment.note, paused ? 0L : interval));
        }
        succeed(listener, result);
    }

    private static boolean check(String vehicleNumber, String driverName, ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!authorised) {
            fail(listener, CODE_NOT_AUTH, "未授权");
            return false;
        }
        if (TextUtils.isEmpty(vehicleNumber) || TextUtils.isEmpty(driverName) || notes == null || notes.length == 0) {
            fail(listener, CODE_INVALID_PARAM, "车牌、司机和运单不能为空");
            return false;
        }
        for (ShippingNoteInfo note : notes) {
            if (TextUtils.isEmpty(note.getShippingNoteNumber()) || TextUtils.isEmpty(note.getSerialNumber())) {
                fail(listener, CODE_INVALID_PARAM, "运单号和分单号不能为空");
                return false;
            }
        }
        return true;
    }

    private static boolean allStarted(ShippingNoteInfo[] notes, OnResultListener listener) {
        for (ShippingNoteInfo note : notes) {
            if (!shipments.containsKey(key(note))) {
                fail(listener, CODE_NOT_STARTED, "运单未开启定位: " + note.getShippingNoteNumber());
                return false;
            }
        }
        return true;
    }

    private static String key(ShippingNoteInfo note) {
        return note.getShippingNoteNumber() + "_" + note.getSerialNumber();
    }

    private static ShippingNoteInfo copy(ShippingNoteInfo note, long interval) {
        ShippingNoteInfo copy = new ShippingNoteInfo();
        copy.setShippingNoteNumber(note.getShippingNoteNumber());
        copy.setSerialNumber(note.getSerialNumber());
        copy.setVehicleNumber(note.getVehicleNumber());
        copy.setDriverName(note.getDriverName());
        copy.setStartLongitude(note.getStartLongitude());
        copy.setStartLatitude(note.getStartLatitude());
        copy.setStartLocationText(note.getStartLocationText());
        copy.setStartCountrySubdivisionCode(note.getStartCountrySubdivisionCode());
        copy.setEndLongitude(note.getEndLongitude());
        copy.setEndLatitude(note.getEndLatitude());
        copy.setEndLocationText(note.getEndLocationText());
        copy.setEndCountrySubdivisionCode(note.getEndCountrySubdivisionCode());
        copy.setInterval(interval);
        return copy;
    }

    private static void succeed(OnResultListener listener, List<ShippingNoteInfo> list) {
        handler.post(() -> listener.onSuccess(list));
    }

    private static void fail(OnResultListener listener, String code, String message) {
        handler.post(() -> listener.onFailure(code, message));
    }

    private static void failSend(OnSendResultListener listener, String code, String message, List<ShippingNoteInfo> failed) {
        List<ShippingNoteInfo> list = new ArrayList<>(failed);
        handler.post(() -> listener.onFailure(code, message, list));
    }
}
