/*
 * Drives ride route calculation through the AMapNavi singleton and reports the outcome over a
 * Flutter method channel. initNavigation registers the shared NaviListenerProxy with the navigator
 * and sets routeListener as its route callback. destroyNavigation unregisters that proxy, destroys
 * the navigator and clears the proxy instance. calculateRideRoute replies at once, and
 * routeListener later sends onCalculateRouteSuccess with the path's coordinates, length and time,
 * or onCalculateRouteFailure with an empty map.
 */
package amap.navigation;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NavigationChannelHandler  implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context context;

    public NavigationChannelHandler(Context context) {
        this.context = context;
    }

    public void attach(BinaryMessenger messenger, String channelName) {
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);
    }

    public void detach() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    private com.amap.plugin.navi.callback.RouteCalcCallback routeListener = new com.amap.plugin.navi.callback.RouteCalcCallback(){
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
            // An outcome that arrives after detach is dropped.
            if (channel != null) {
                channel.invokeMethod("onCalculateRouteFailure", new HashMap<String, Object>());
            }
        }
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            if (channel == null) {
                return;
            }
            // The paths are read back from the navigator, not from the callback's result argument.
            // Only the first entry the HashMap iterator returns is sent, and a HashMap's iteration
            // order does not follow its keys.
            HashMap<Integer, AMapNaviPath> naviPaths = AMapNavi.getInstance(context).getNaviPaths();
            Log.v("AMapPlugin", "naviPaths size:" + naviPaths.size());
            if(naviPaths.size() > 0) {
                Iterator it = naviPaths.entrySet().iterator();
                AMapNaviPath path = (AMapNaviPath)((Map.Entry)it.next()).getValue();
                List<NaviLatLng> coordList = path.getCoordList();
                // flattened as latitude, longitude pairs
                List<Double> latlngs = new ArrayList<>();
                // For example, points (30.1, 120.2) and (30.3, 120.4) become [30.1, 120.2, 30.3,
                // 120.4], the same pairing that MapChannelHandler reads in addPolyline and
                // includePoints.
                for(NaviLatLng point : coordList) {
                    latlngs.add(point.getLatitude());
                    latlngs.add(point.getLongitude());
                }
                Map<String, Object> data = new HashMap<>();
                data.put("coordlist", latlngs);
                data.put("distance", path.getAllLength());
                data.put("costs", path.getAllTime());
                Log.v("AMapPlugin", "onCalculateRouteSuccess");
                channel.invokeMethod("onCalculateRouteSuccess", data);
            } else {
                // An empty path map is reported with the same failure message that the failure
                // callback sends.
                Log.v("AMapPlugin", "onCalculateRouteFailure");
                channel.invokeMethod("onCalculateRouteFailure", new HashMap<String, Object>());
            }
        }
    };

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("initNavigation")) {
            Log.v("AMapPlugin", "initNavigation");
            // getInstance is called for each use, so registration and the route callback both go
            // to the instance it currently holds.
            AMapNavi.getInstance(context).addAMapNaviListener(com.amap.plugin.navi.callback.NaviListenerProxy.getInstance(context));
            com.amap.plugin.navi.callback.NaviListenerProxy.getInstance(context).setRouteCallback(routeListener);
            result.success(null);
        } else if(call.method.equals("destroyNavigation")) {
            Log.v("AMapPlugin", "destroyNavigation");
            AMapNavi.getInstance(context).removeAMapNaviListener(com.amap.plugin.navi.callback.NaviListenerProxy.getInstance(context));
            // The proxy is removed from the navigator before the navigator is destroyed, and the
            // proxy instance is cleared last; a later initNavigation registers a proxy and sets
            // the callback again.
            AMapNavi.getInstance(context).destroy();
            com.amap.plugin.navi.callback.NaviListenerProxy.clearInstance();
            result.success(null);
        } else if(call.method.equals("calculateRideRoute")) {
            Log.v("AMapPlugin", "calculateRideRoute");
            // The destination must arrive as two Dart doubles. The reply is sent immediately, and
            // the route outcome follows later through routeListener.
            double latitude = (Double)((Map)call.arguments).get("latitude");
            double longitude = (Double)((Map)call.arguments).get("longitude");
            NaviLatLng destin = new NaviLatLng(latitude, longitude);
            AMapNavi.getInstance(context).calculateRideRoute(destin);
            result.success(null);
        }
    }
}
