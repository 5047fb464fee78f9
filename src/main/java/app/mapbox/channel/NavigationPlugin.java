/*
 * Requests a cycling route between two points for Flutter and reports the outcome on the same
 * method channel. calculateRideRoute reads the coordinates and token, calls DirectionsRequester
 * and answers the Flutter call at once with null. The route arrives later through the request
 * callback, which posts a message to the handler. The handler turns what 1 into
 * onCalculateRouteSuccess with coordinates, distance, duration and the raw JSON, and what 0 into
 * an empty onNavigationInfo. attach must run before any call.
 */
package app.mapbox.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import f.i.i.route.DirectionsRequester;
import app.mapbox.plugin.util.GeoUtils;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationPlugin implements MethodChannel.MethodCallHandler {
    private Context context;
    private MethodChannel channel;
    /**
     * The request callbacks post here instead of calling the channel, so invokeMethod runs on the
     * looper of the thread that created this plugin, since the no-argument Handler binds to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 means failure, cancel or empty result, and is reported as
            // onNavigationInfo with an empty map. A what of 1 carries the route JSON string.
            // After detach the outcome is dropped.
            if (channel == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    sendNavigationInfo();
                    break;
                case 1:
                    String result = (String) msg.obj;
                    sendRouteResult(result);

                    break;
                default:
                    break;
            }
        }
    };

    private void sendNavigationInfo() {
        channel.invokeMethod("onNavigationInfo", new HashMap<>());
    }

    private void sendRouteResult(String result) {
        Log.v("MapboxPlugin", "onCalculateRouteSuccess");
        // Coordinates are flattened into one list of latitude, longitude pairs: points (lat 1.0,
        // lon 2.0) and (3.0, 4.0) give [1.0, 2.0, 3.0, 4.0].
        List<Double> coordlist = new ArrayList<>();
        DirectionsRoute directionRoute = DirectionsRoute.fromJson(result);

        List<Point> points = GeoUtils.getRoutePoints(directionRoute);

        // The route gives distance in metres and duration in seconds as doubles; longValue drops
        // the fraction, so 1234.9 becomes 1234.
        long distance = directionRoute.distance().longValue();
        long duration = directionRoute.duration().longValue();
        for (Point point : points) {
            coordlist.add(point.latitude());
            coordlist.add(point.longitude());
        }
        HashMap<String,Object> hashMap =new HashMap ();
        hashMap.put("coordlist", coordlist);
        // Both values are narrowed again to int for the codec, and the duration goes out under the
        // key "costs".
        hashMap.put("distance", (int) distance);
        hashMap.put("costs", (int) duration);
        hashMap.put("routeJson", result);
        channel.invokeMethod("onCalculateRouteSuccess", hashMap);
    }

    public NavigationPlugin(Context context) {
        this.context = context;
    }


    /**
     * Add the Flutter method channel.
     */
    public void attach(BinaryMessenger messenger, String channelName) {
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);
    }

    /**
     * Remove the Flutter method channel.
     */
    public void detach() {
        // The null check makes a second detach do nothing.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("initNavigation")) {
            Log.v("MapboxPlugin", "initNavigation");
            // initNavigation and destroyNavigation only log and acknowledge; they change no state.
            result.success(null);
        } else if (call.method.equals("destroyNavigation")) {
            Log.v("MapboxPlugin", "destroyNavigation");
            result.success(null);
        } else if (call.method.equals("calculateRideRoute")) {
            Log.v("MapboxPlugin", "calculateRideRoute");
            // The casts unbox, so each coordinate must arrive as a double; a missing key throws
            // here before any request is made.
            double startlatitude = (double) ((Map) call.arguments)
                    .get("startlatitude");
            double startlongitude = (double) ((Map) call.arguments)
                    .get("startlongitude");
            double endlatitude = (double) ((Map) call.arguments)
                    .get("endlatitude");
            double endlongitude = (double) ((Map) call.arguments)
                    .get("endlongitude");
            String token = (String) ((Map) call.arguments).get("token");
            LatLng start = new LatLng(startlatitude, startlongitude);
            LatLng end = new LatLng(endlatitude, endlongitude);
            DirectionsRequester.requestRoute(context, token, start, end, new
                    f.i.h.b.l.a.RoutesRequestCallback() {
                        @Override
                        public void onRoutesRequestFailure(Throwable throwable, RouteOptions request) {
                            Log.v("MapboxPlugin", "onRoutesRequestFailure");
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onRoutesReady(List<? extends DirectionsRoute> list) {
                            Log.v("MapboxPlugin", " onRoutesReady list:" + list.size());
                            if (list.size() > 0) {
                                // Alternatives are requested, but only the first route in the list
                                // is reported.
                                DirectionsRoute route = list.get(0);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = route.toJson();
                                // The route travels as a JSON string and is parsed again in
                                // sendRouteResult, which also forwards that same string as
                                // "routeJson".
                                handler.sendMessage(msg);
                            } else {
                                // An empty route list also shows a short toast on the stored
                                // context before the failure message is posted.
                                Toast.makeText(context, "规划路线失败", Toast
                                        .LENGTH_SHORT).show();
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onRoutesRequestCanceled(RouteOptions request) {
                            Log.v("MapboxPlugin",
                                    "onRoutesRequestCanceled");
                            handler.sendEmptyMessage(0);
                        }
                    });
            // The Flutter call completes at once with null; the route or the failure reaches Dart
            // later as a separate call.
            result.success(null);
        }
    }
}
