/*
 * Runs place searches for Flutter through GeocodingApi and reports the results on the method
 * channel. searchLocation reads the query, position, token and size, acknowledges the call at
 * once, and lets the MapCallback post messages to the handler. Message what 0 carries a JSON array
 * string of nearby places, or null when none remain, and what 1 tells Dart the search has ended.
 * GeocodingApi calls onStarted last on every path, so the result event reaches Dart before
 * onLocationSearchedFinally.
 */
package app.mapbox.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import f.i.i.route.GeocodingApi;
import app.mapbox.ui.callback.MapCallback;
import app.mapbox.plugin.util.GeoUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/***
 * 搜索类
 */

public class SearchPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * GeocodingApi runs its callbacks on a new worker thread, so they post here, and invokeMethod
     * runs on this handler's looper in the order posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // sendEmptyMessage(0) leaves obj null, so empty and error outcomes send "locations" as
            // null. After detach the outcome is dropped.
            if (channel == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    String locations = (String) msg.obj;
                    sendSearchResult(locations);
                    break;
                case 1:
                    sendSearchFinished();
                    break;
                default:
                    break;
            }
        }
    };

    public SearchPlugin(Context context) {

    }


    private void sendSearchFinished() {
        channel.invokeMethod("onLocationSearchedFinally", new HashMap<>());
    }

    private void sendSearchResult(String locations) {
        Map<String, Object> result = new HashMap<>();
        result.put("locations", locations);

        channel.invokeMethod("onLocationSearchedResult", result);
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
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("searchLocation")) {
            // All five arguments must be present; "latitude" and "longitude" must be doubles and
            // "size" an int, or the unboxing casts throw before any request is made.
            String key = (String) ((Map) call.arguments).get("key");
            final double latitude = (double) ((Map) call.arguments).get("latitude");
            final double longitude = (double) ((Map) call.arguments).get("longitude");
            String token = (String) ((Map) call.arguments).get("token");
            // size becomes the "limit" query parameter of the geocoding request.
            int size = (int) ((Map) call.arguments).get("size");
            GeocodingApi.searchLocations(key, latitude, longitude, token, size, new MapCallback() {
                @Override
                public void onStarted() {
                    // GeocodingApi calls onStarted after the outcome, not before, so it serves as
                    // the completion signal and maps to what 1.
                    Log.v("MapboxPlugin", "onFinally:");

                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlacesLoaded(List<GeocodingApi.SearchResult> lists) {
                    Log.v("MapboxPlugin", "onSuccess lists:" + lists.size());
                    JSONArray array = new JSONArray();
                    for (GeocodingApi.SearchResult place : lists) {
                        Log.v("MapboxPlugin", "onSuccess result:" +place.toJson());
                        // Each place gets its distance from the search position, longitude first
                        // for both points, truncated to int; places beyond 100000 in the units
                        // calculateDistance returns are dropped.
                        place.distance = (int) GeoUtils.calculateDistance(
                                longitude, latitude, place.longitude, place.latitude);
                        if (place.distance <= 100000) {
                            array.put(place.toJson());
                        }

                    }
                    // When every place is filtered out, this reuses onFinished, so Dart gets the
                    // same null result as for an empty search.
                    if (array.length() <= 0) {
                        onFinished();
                    } else {
                        // The array holds the strings returned by toJson, not objects, so it
                        // serialises as ["{\"name\":...}", ...], and Dart must decode each element
                        // again.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = array.toString();
                        handler.sendMessage(msg);
                    }

                }

                @Override
                public void onFinished() {
                    Log.v("MapboxPlugin", "onEmpty");
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String msg) {
                    Log.v("MapboxPlugin", "onError:" + msg);
                    handler.sendEmptyMessage(0);
                }
            });

            // The call returns null at once; results and the end signal come later as separate
            // calls to Dart.
            result.success(null);
        } else if (call.method.equals("searchReGeocode")) {
            // searchReGeocode only acknowledges the call and starts no search.
            result.success(null);
        }
    }
}
