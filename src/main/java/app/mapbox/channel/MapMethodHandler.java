/*
 * Connects one NativeMapView to a Flutter method channel in both directions: onMethodCall unpacks
 * Dart arguments and forwards them to the view's camera, marker, polyline and location methods,
 * while the send methods push map-ready, marker-click and location events back to Dart.
 * startListening gives the view this handler before opening the channel, and stopListening clears
 * both. Marker and polyline ids come from the view and are returned to Dart, which passes them
 * back to move, restyle or remove those objects.
 */
package app.mapbox.channel;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import app.mapbox.plugin.NativeMapView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMethodHandler implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    /**
     * Set once in the constructor; every incoming call and the setMethodChannel registration go to
     * this view.
     */
    private NativeMapView mapController;

    public MapMethodHandler(Context context, NativeMapView mapView) {
        this.mapController = mapView;
    }

    public void startListening(BinaryMessenger binaryMessenger,String methodPrefix) {
        // Gives the view this handler; stopListening passes null to undo it.
        mapController.setMethodChannel(this);
        channel = new MethodChannel(binaryMessenger,methodPrefix);
        channel.setMethodCallHandler(this);
    }

    public void stopListening() {
        mapController.setMethodChannel(null);
        if(channel != null){
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    /**
     * invokeMethod without a Result drops Dart's reply or error; channel must be set, meaning
     * between startListening and stopListening.
     */
    public void sendLocationChanged(int satellites,double latitude,double longitude,double speed){
        Map<String, Object> argValue = new HashMap();
        argValue.put("satellites",satellites);
        argValue.put("latitude",latitude);
        argValue.put("longitude",longitude);
        argValue.put("speed",speed);
        channel.invokeMethod("onLocationChanged",argValue);
    }

    /**
     * Sends an empty map rather than null as the arguments.
     */
    public void sendMapReady(){
        channel.invokeMethod("onMapReadyCallBack",new HashMap<>());
    }

    /**
     * Dart gets the id under the key markerId, the same key that moveMarker, removeMarker and
     * updateMarkerIcon read.
     */
    public void sendMarkerClicked(String markId){
        Map<String, Object> argValue = new HashMap();
        argValue.put("markerId",markId);
        channel.invokeMethod("onMarkerClicked",argValue);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Each branch reads methodCall.arguments as a map; a missing numeric key is null and
        // throws when unboxed.
        if("setCameraZoomLevel".equals(methodCall.method)){
            // zoomLevel must arrive as a Dart int; a double such as 12.5 arrives as a Double and
            // fails the cast.
            int zoomLevel = (int)((Map<String, Object>) methodCall.arguments).get("zoomLevel");
            mapController.setCameraZoomLevel(zoomLevel);
            result.success(null);
        }
        else if("moveCameraPosition".equals(methodCall.method)){
            double latitude = (double) ((Map<String, Object>) methodCall.arguments).get("latitude");
            double longitude = (double) ((Map<String, Object>) methodCall.arguments).get("longitude");
            int zoomLevel = (int)((Map<String, Object>) methodCall.arguments).get("zoomLevel");
            mapController.moveCamera(latitude,longitude,zoomLevel);
            result.success(null);
        }
        else if("addMarker".equals(methodCall.method)){
            double latitude = (double) ((Map<String, Object>) methodCall.arguments).get("latitude");
            double longitude = (double) ((Map<String, Object>) methodCall.arguments).get("longitude");
            String iconBase64 = (String) ((Map<String, Object>) methodCall.arguments).get("iconBase64");
            int width = (int)((Map<String, Object>) methodCall.arguments).get("width");
            int height = (int)((Map<String, Object>) methodCall.arguments).get("height");
            String iconAnchor = (String)((Map<String, Object>) methodCall.arguments).get("iconAnchor");

            String content = (String)((Map<String, Object>) methodCall.arguments).get("content");
            String textAnchor = (String)((Map<String, Object>) methodCall.arguments).get("textAnchor");
            // textSize must be sent as a Dart double (14.0, not 14). Flutter's codec sends an int
            // as Integer when it fits in 32 bits and as Long otherwise, so 0xFF000000 arrives as
            // Long but 0x00FF0000 would fail this cast.
            double textSize = (double)((Map<String, Object>) methodCall.arguments).get("textSize");
            long textColor = (long)((Map<String, Object>) methodCall.arguments).get("textColor");
            // The view returns the new marker's id, which Dart must keep to move, restyle or
            // remove it.
            String markId = mapController.addMarker(latitude,longitude,iconBase64,width,height,iconAnchor,content,textAnchor,textSize,textColor);
            result.success(markId);
        }
        else if("moveMarker".equals(methodCall.method)){
            double latitude = (double) ((Map<String, Object>) methodCall.arguments).get("latitude");
            double longitude = (double) ((Map<String, Object>) methodCall.arguments).get("longitude");
            String markId = (String)((Map<String, Object>) methodCall.arguments).get("markerId");
            mapController.moveMarker(markId,latitude,longitude);
            result.success(markId);
        }
        else if("removeMarker".equals(methodCall.method)){
            String markId = (String)((Map<String, Object>) methodCall.arguments).get("markerId");
            mapController.removeMarker(markId);
            result.success(markId);
        }
        else if("updateMarkerIcon".equals(methodCall.method)){
            String markId = (String)((Map<String, Object>) methodCall.arguments).get("markerId");
            String iconBase64 = (String) ((Map<String, Object>) methodCall.arguments).get("iconBase64");
            int width = (int)((Map<String, Object>) methodCall.arguments).get("width");
            int height = (int)((Map<String, Object>) methodCall.arguments).get("height");
            mapController.updateMarkerIcon(markId,iconBase64,width,height);
            result.success(markId);
        }
        else if("includePoints".equals(methodCall.method)){
            // points arrive flattened as [lat0, lng0, lat1, lng1, ...]
            List<Double> points = (List<Double>) ((Map<String, Object>) methodCall.arguments).get("points");
            List<LatLng> list = new ArrayList<>();
            // Integer division drops an odd trailing value: five numbers give two points, from
            // indices 0-1 and 2-3; fewer than two numbers give an empty list.
            for (int i = 0; i < points.size()/2; i++){
                list.add(new LatLng(points.get(i*2),points.get(i*2+1)));
            }
            mapController.zoomToBounds(list);
            result.success(null);
        }
        else if("addPolyline".equals(methodCall.method)){
            List<Double> points = (List<Double>) ((Map<String, Object>) methodCall.arguments).get("points");
            int width = (int)((Map<String, Object>) methodCall.arguments).get("width");
            List<Long> colors = (List<Long>) ((Map<String, Object>) methodCall.arguments).get("colors");
            String bgBase64 = (String) ((Map<String, Object>) methodCall.arguments).get("bgBase64");

            List<LatLng> list = new ArrayList<>();
            // Same pairing as includePoints, so an odd trailing value is dropped here too.
            for (int i = 0; i < points.size()/2; i++){
                list.add(new LatLng(points.get(i*2),points.get(i*2+1)));
            }
            String lineid = mapController.addPolyline(list,width,colors,bgBase64);
            result.success(lineid);
        }
        else if("removePolyline".equals(methodCall.method)){
            String lineId = (String)((Map<String, Object>) methodCall.arguments).get("lineId");
            // A null lineId replies null without calling the view, so Dart can tell that nothing
            // was removed.
            if(lineId != null){
                mapController.removePolyline(lineId);
                result.success(lineId);
            }else{
                result.success(null);
            }
        }
        else if("enableLocation".equals(methodCall.method)){
            Log.v("MapboxPlugin", "enableLocation");
            mapController.enableLocation();
            result.success(null);
        }
        else if("releaseView".equals(methodCall.method)){
            Log.v("MapboxPlugin", "releaseView");
            // Only detaches the view's location callback; the channel stays open until
            // stopListening.
            mapController.removeLocationCallback();
            result.success(null);
        }
    }
}
