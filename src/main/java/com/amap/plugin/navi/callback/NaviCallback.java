/*
 * Receives navigation updates: each new location, arrival at the destination, and guidance figures
 * for the current and next steps.
 */
package com.amap.plugin.navi.callback;

import com.amap.api.navi.model.AMapNaviLocation;

public interface NaviCallback {

    void onLocationChange(AMapNaviLocation aMapNaviLocation);

    void onArriveDestination();

    void onNaviInfo(int pathLength, int curIconType, int curStepRetainDistance,int nextIconType, int nextStepLength, String curRoadName,String nextRoadName,int restTime);
}
