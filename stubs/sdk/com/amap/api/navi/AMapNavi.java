/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which is not served here (navigation
 * is a renderer and a route server). It answers on the main thread: a new listener gets
 * onInitNaviSuccess, a drive route with a start and an end succeeds (else fails with an error
 * code), and startNavi reports the start. No route is drawn or driven.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /** 起点或终点缺失时的错误码（本替身自定） */
    public static final int ERROR_NO_ROUTE_POINT = 3;

    private static AMapNavi instance;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            handler.post(listener::onInitNaviSuccess);
        }
    }

    /** 把躲避拥堵、避免收费、不走高速、高速优先、多路径五个开关编成策略号 */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highway, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (highway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        boolean ok = from != null && !from.isEmpty() && to != null && !to.isEmpty();
        AMapCalcRouteResult result = ok ? new AMapCalcRouteResult(0, "success")
                : new AMapCalcRouteResult(ERROR_NO_ROUTE_POINT, "起点或终点为空");
        handler.post(() -> {
            for (AMapNaviListener listener : listeners) {
                if (ok) {
                    listener.onCalculateRouteSuccess(result);
                } else {
                    listener.onCalculateRouteFailure(result);
                }
            }
        });
        return ok;
    }

    public boolean startNavi(int type) {
        handler.post(() -> {
            for (AMapNaviListener listener : listeners) {
                listener.onStartNavi(type);
            }
        });
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacksAndMessages(null);
    }

    /** 释放后下次 getInstance 得到新的实例 */
    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
