/*
 * Stand-in for the AMap trace SDK (com.amap.api.trace), which is not served here: callbacks of a
 * trace query (distance in metres, waiting time in seconds).
 */
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineID, String errorInfo);

    void onTraceProcessing(int lineID, int index, List<LatLng> segments);

    void onFinished(int lineID, List<LatLng> linePoints, int distance, int waitingTime);
}
