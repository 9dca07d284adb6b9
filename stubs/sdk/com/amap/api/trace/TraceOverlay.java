/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace), which is not served here (drawing is a
 * renderer): the line of a trace on a map, keeping its points, status, distance and waiting time.
 */
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay {
    public static final int TRACE_STATUS_PROCESSING = 1;
    public static final int TRACE_STATUS_FINISH = 2;
    public static final int TRACE_STATUS_FAILURE = 3;

    private final List<LatLng> points = new ArrayList<>();
    private List<LatLng> cameraBounds = new ArrayList<>();
    private int traceStatus;
    private int distance;
    private int waitTime;

    public TraceOverlay(AMap map) {
    }

    public void setProperCamera(List<LatLng> bounds) {
        cameraBounds = new ArrayList<>(bounds);
    }

    public void add(List<LatLng> segments) {
        points.addAll(segments);
    }

    public List<LatLng> getPoints() { return points; }
    public int getTraceStatus() { return traceStatus; }
    public void setTraceStatus(int status) { traceStatus = status; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getWaitTime() { return waitTime; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
}
