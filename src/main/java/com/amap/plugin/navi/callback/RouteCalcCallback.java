package com.amap.plugin.navi.callback;

import com.amap.api.navi.model.AMapCalcRouteResult;

/**
 * Receives route planning results, success or failure, forwarded by NaviListenerProxy.
 */
public interface RouteCalcCallback {

    void onCalculateRouteSuccess(AMapCalcRouteResult result);

    void onCalculateRouteFailure(AMapCalcRouteResult result);

}
