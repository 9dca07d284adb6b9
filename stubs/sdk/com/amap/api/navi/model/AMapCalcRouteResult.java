/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which is not served here: the result
 * of a route calculation.
 */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final String errorDescription;

    public AMapCalcRouteResult(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /** 0 为成功 */
    public int getErrorCode() { return errorCode; }
    public String getErrorDescription() { return errorDescription; }
}
