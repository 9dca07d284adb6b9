/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace), which is not served here (trace correction
 * is a server). It takes the points as they are (no road matching) and answers on the main thread:
 * the line as one segment, then its length in metres and the seconds spent standing (gaps between
 * points less than 10 m apart). An empty trace fails.
 */
package com.amap.api.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    public static final int TYPE_AMAP = 1;
    private static final float STANDING_METRES = 10f;

    private static LBSTraceClient instance;

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) {
            instance = new LBSTraceClient();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void queryProcessedTrace(int lineID, List<TraceLocation> locations, int coordinateType, TraceListener listener) {
        if (locations == null || locations.isEmpty()) {
            handler.post(() -> listener.onRequestFailed(lineID, "轨迹点为空"));
            return;
        }
        List<LatLng> line = new ArrayList<>();
        double metres = 0;
        long standingMs = 0;
        float[] step = new float[1];
        TraceLocation prev = null;
        for (TraceLocation point : locations) {
            line.add(new LatLng(point.getLatitude(), point.getLongitude()));
            if (prev != null) {
                Location.distanceBetween(prev.getLatitude(), prev.getLongitude(), point.getLatitude(), point.getLongitude(), step);
                metres += step[0];
                if (step[0] < STANDING_METRES && point.getTime() > prev.getTime()) {
                    standingMs += point.getTime() - prev.getTime();
                }
            }
            prev = point;
        }
        int distance = (int) Math.round(metres);
        int waiting = (int) (standingMs / 1000);
        handler.post(() -> {
            listener.onTraceProcessing(lineID, 0, line);
            listener.onFinished(lineID, line, distance, waiting);
        });
    }

    public void stopTrace() {
        handler.removeCallbacksAndMessages(null);
    }
}
