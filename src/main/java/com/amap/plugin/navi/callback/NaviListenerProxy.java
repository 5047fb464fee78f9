/*
 * Adapts the navigation SDK's listener into two narrower callbacks: a NaviCallback for location,
 * guidance figures and arrival, and a RouteCalcCallback for route-calculation results. One shared
 * instance is created lazily and keeps the context it is first given, which it uses to read the
 * current path's steps. Callbacks must be set on that instance before events arrive, or those
 * events are dropped. On each guidance update it joins the update's figures with the next step's
 * icon and length, then passes them through dispatchNaviInfo. Spoken text, reroute notices and
 * route failures go to showMessage.
 */
package com.amap.plugin.navi.callback;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

import java.util.List;

public class NaviListenerProxy implements AMapNaviListener {

    /**
     * Shared by every getInstance caller until clearInstance resets it to null.
     */
    public static NaviListenerProxy instance;

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * proxy and ignore the context they pass.
     */
    public static NaviListenerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new NaviListenerProxy(context);
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a fresh proxy with no callbacks, so both callbacks
     * must be set again on it.
     */
    public static void clearInstance() {
        instance = null;
    }

    private Context context;

    /**
     * When null, location, guidance and arrival events are dropped, because each forwarding method
     * checks this field first.
     */
    private NaviCallback callback;

    /**
     * When null, route-calculation results are dropped after any message has been shown.
     */
    private RouteCalcCallback routeCallback;

    private NaviListenerProxy(Context context) {
        this.context = context;
    }

    public void setCallback(NaviCallback callback) {
        this.callback = callback;
    }

    public void setRouteCallback(RouteCalcCallback routeCallback) {
        this.routeCallback = routeCallback;
    }

    /**
     * Events with empty bodies are ignored; only location, guidance info, arrival, navigation
     * text, reroute and result-object route events are forwarded or shown.
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    /**
     * Only the overloads taking an AMapCalcRouteResult reach routeCallback; this int form and the
     * int[] success form do nothing.
     */
    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    /**
     * The arguments are passed to onNaviInfo in the same order, so callers outside
     * onNaviInfoUpdate can push figures through the same path.
     */
    public void dispatchNaviInfo(int pathRetainDistance, int iconType, int curStepRetainDis, int nextIconType, int nextLength, String curRoadName, String nextRoadName, int restTime) {
        if (callback != null) {
            callback.onNaviInfo(pathRetainDistance, iconType,curStepRetainDis, nextIconType, nextLength, curRoadName,nextRoadName,restTime);
        }
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        //定位信息更新回调
        if (callback != null) {
            callback.onLocationChange(aMapNaviLocation);
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    /**
     * Only this single-argument form sends text on; the overload that also takes a type is empty.
     */
    @Override
    public void onGetNavigationText(String text) {
        showMessage(text);
    }

    /**
     * The end of emulated navigation is reported to the callback as arrival, so the callback gets
     * one arrival signal for both simulated and real runs.
     */
    @Override
    public void onEndEmulatorNavi() {
        Log.v("edtest","onEndEmulatorNavi");
        if (callback != null) {
            callback.onArriveDestination();
        }
    }

    @Override
    public void onArriveDestination() {
        Log.v("edtest","onArriveDestination");
        if (callback != null) {
            callback.onArriveDestination();
        }
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // The steps come from the path currently held by the SDK's navigator for the stored
        // context, and are read again on every update.
        List<AMapNaviStep> steps = AMapNavi.getInstance(context).getNaviPath().getSteps();

        int pathRetainDistance = naviInfo.getPathRetainDistance();
        int curStepRetainDis = naviInfo.getCurStepRetainDistance();

        int iconType = naviInfo.getIconType();

        String curRoadName = naviInfo.getCurrentRoadName();
        String nextRoadName = naviInfo.getNextRoadName();
        // These stay at -1 unless a following step exists and is not null.
        int nextIconType = -1;
        int nextLength = -1;

        int restTime = naviInfo.getPathRetainTime();

        // Look ahead to the following step; -1 when there is none
        int nextStep = naviInfo.getCurStep() + 1;
        // With 4 steps and curStep 2, nextStep is 3 and steps[3] supplies the values; with curStep
        // 3, nextStep is 4, the check fails and both stay -1.
        if (steps != null && nextStep < steps.size()) {
            AMapNaviStep step = steps.get(nextStep);
            if (step != null) {
                nextIconType = step.getIconType();
                nextLength = step.getLength();
            }
        }
        dispatchNaviInfo(pathRetainDistance,
                iconType, curStepRetainDis, nextIconType, nextLength, curRoadName, nextRoadName, restTime);
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // The message is shown before routeCallback is called, and it is shown even when no
        // routeCallback is set.
        showMessage("路线规划失败");
        if (routeCallback != null) {
            routeCallback.onCalculateRouteFailure(aMapCalcRouteResult);
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {
        // Reroutes only show a message here; neither callback is told about the new route.
        showMessage("路线重新规划");
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        showMessage("前方路线拥堵，路线重新规划");
    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        if (routeCallback != null) {
            routeCallback.onCalculateRouteSuccess(aMapCalcRouteResult);
        }
    }


    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    public void showMessage(String message) {
    }
}
