// Stand-in for the AMap navigation SDK's AMapCalcRouteResult (not served): the ids of the planned routes and an
// error code (0 when planned).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int[] routeid;
    private final int errorCode;

    public AMapCalcRouteResult(int[] routeid, int errorCode) {
        this.routeid = routeid;
        this.errorCode = errorCode;
    }

    public int[] getRouteid() {
        return routeid;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
