/*
 * Bridges a Flutter method channel to a location source: Dart calls startLocation, stopLocation
 * and getLastKnownLocation, and fixes are pushed back to Dart as onLocationChanged calls.
 * startListening must run before any traffic, because it creates the channel and registers this
 * object as its handler. After stopListening, onSuccess drops updates. The handler itself is the
 * callback given to requestLocationUpdates and removeLocationUpdates. One LocationClientBean is
 * created lazily by the first start or last-location call, shared by both, and cleared only by
 * stopLocation.
 */
package app.mapbox.channel;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineResult;

import f.i.i.location.LocationClientBean;
import app.mapbox.service.LocationService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LocationMethodHandler implements MethodChannel.MethodCallHandler,LocationEngineCallback<LocationEngineResult> {

    /**
     * Null before startListening and after stopListening; onSuccess checks it, so fixes arriving
     * after detach are dropped.
     */
    private MethodChannel channel;
    private Context context;
    /**
     * Built with the token and interval of whichever call creates it; later calls reuse it and
     * ignore their own token and interval until stopLocation nulls it.
     */
    private LocationClientBean locationEngine;

    public LocationMethodHandler(Context context) {
        this.context = context;
    }

    /**
     * methodPrefix is used as the whole channel name, so Dart must open a channel with exactly
     * this string.
     */
    public void startListening(BinaryMessenger binaryMessenger,String methodPrefix) {
        channel = new MethodChannel(binaryMessenger,methodPrefix);
        channel.setMethodCallHandler(this);
    }

    /**
     * A second call does nothing because channel is already null. It does not stop location
     * updates; a registered engine still calls onSuccess, which then returns early.
     */
    public void stopListening() {
        if(channel != null){
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        Log.v("MapboxPlugin", "Location OnSuccess");
        // A null location, or one after stopListening, sends nothing to Dart. The "satellites"
        // key is sent only when the location has extras; the log then still shows 0.
        Location location = result.getLastLocation();
        if (location != null && channel != null) {
            Map<String, Object> argValue = new HashMap();
            argValue.put("latitude",location.getLatitude());
            argValue.put("longitude",location.getLongitude());
            argValue.put("speed",location.getSpeed());
            int satellites = 0;
            if(location.getExtras() != null){
                satellites = location.getExtras().getInt("satellites",0);
                argValue.put("satellites",satellites);
            }
            Log.v("MapboxPlugin", " Location  (" + location.getLatitude() + "," + location.getLongitude() + ");" +
                    "speed = " + location.getSpeed() + ";satellites = " + satellites);
            // Dart's reply is ignored by the empty Result.
            channel.invokeMethod("onLocationChanged",argValue, new MethodChannel.Result() {
                @Override
                public void success(Object value) {

                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        }
    }

    @Override
    public void onFailure(Exception e) {
        Log.v("MapboxPlugin", "Location onFailure:" + e.toString());
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // arguments must be a map; a missing interval or enableBackground is null and throws when
        // unboxed to int or boolean.
        if("startLocation".equals(methodCall.method)){ //start location service
            int interval = (int)((Map<String, Object>) methodCall.arguments).get("interval");
            boolean enableBackground = (boolean) ((Map<String, Object>) methodCall.arguments).get("enableBackground");
            String notificationTitle = (String)((Map<String, Object>) methodCall.arguments).get("notificationTitle");
            String notificationContent = (String)((Map<String, Object>) methodCall.arguments).get("notificationContent");
            String token = (String)((Map<String, Object>) methodCall.arguments).get("token");
            Log.v("MapboxPlugin", "startLocation enableBackground:" + enableBackground);
            // The service started here only posts a foreground notification with these texts;
            // fixes still arrive through this handler's callback.
            if(enableBackground){
                Intent locationBackService = new Intent(context, LocationService.class);
                locationBackService.putExtra("notificationTitle", notificationTitle);
                locationBackService.putExtra("notificationContent", notificationContent);
                context.startService(locationBackService);
            }

            // A second startLocation reuses the engine with its first interval, so changing the
            // interval needs a stopLocation in between.
            if(locationEngine == null){
                locationEngine = LocationClientBean.getInstance(context,token,interval);
            }
            locationEngine.requestLocationUpdates(this);
            // Replies at once; the first fix reaches Dart later through onSuccess.
            result.success(null);
        }else if("stopLocation".equals(methodCall.method)){ //stop location service
            Log.v("MapboxPlugin", "stopLocation");
            // Stopping a service that is not running has no effect, so this runs even when
            // background mode was off.
            Intent locationBackService = new Intent(context, LocationService.class);
            context.stopService(locationBackService);
            if(locationEngine != null){
                // Passes this handler, the same callback given to requestLocationUpdates; nulling
                // the field makes the next call build a new engine with fresh token and interval.
                locationEngine.removeLocationUpdates(this);
                locationEngine = null;
            }
            result.success(null);
        }else if("getLastKnownLocation".equals(methodCall.method)){ //get last location
            Log.v("MapboxPlugin", "getLastKnownLocation");
            // Creating the engine here leaves it set, so a later startLocation reuses it with this
            // call's interval.
            int interval = (int)((Map<String, Object>) methodCall.arguments).get("interval");
            String token = (String)((Map<String, Object>) methodCall.arguments).get("token");
            if(locationEngine == null){
                locationEngine = LocationClientBean.getInstance(context,token,interval);
            }
            // This one-shot callback answers the pending Dart call; each path calls result.success
            // once so the Dart future completes.
            locationEngine.getLastLocation(new LocationEngineCallback<LocationEngineResult>() {
                @Override
                public void onSuccess(LocationEngineResult locationResult) {
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        Map<String, Object> argValue = new HashMap();
                        argValue.put("latitude",location.getLatitude());
                        argValue.put("longitude",location.getLongitude());
                        argValue.put("speed",location.getSpeed());
                        if(location.getExtras() != null){
                            argValue.put("satellites",location.getExtras().getInt("satellites",0));
                        }
                        // Same map shape as onLocationChanged, so Dart can parse both the same
                        // way.
                        result.success(argValue);
                    }else{
                        // A missing fix and a failure both reply null rather than an error, so
                        // Dart must read null as no location.
                        result.success(null);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.v("MapboxPlugin", e.toString());
                    result.success(null);
                }
            });
        }
    }
}
