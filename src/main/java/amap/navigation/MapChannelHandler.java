/*
 * Connects one Flutter method channel to one CyclingMapView in both directions. onMethodCall turns
 * camera, style, marker, polyline and location commands into calls on the view, and the send
 * methods push onLocationChanged and onMarkerClicked events back to Dart. attach creates the
 * channel and hands this handler to the view, and detach undoes both links. Each command reads its
 * arguments from a map and replies with null, with an id returned by the view, or with the id the
 * caller sent.
 */
package amap.navigation;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;

import app.plugin.view.CyclingMapView;

import amap.util.BitmapUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapChannelHandler  implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private CyclingMapView mapView;

    public MapChannelHandler(Context context, CyclingMapView mapView) {
        this.mapView = mapView;

    }

    public void attach(BinaryMessenger messenger, String channelName) {
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);
        // Hands this handler to the view so the view can reach the send methods; detach passes
        // null to undo this.
        mapView.setMethodChannel(this);
    }

    public void detach() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        // This runs even when the channel is already null, so the view is always left without a
        // handler after detach.
        mapView.setMethodChannel(null);
    }

    /**
     * Uses the same encoding as LocationChannelHandler.onLocationChanged: the fix's toStr JSON
     * plus a satellites field, sent as a string under location, or an empty string if parsing
     * fails. The location must not be null, and attach must have run first.
     */
    public void sendLocationChanged(AMapLocation aMapLocation) {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(aMapLocation.toStr());
            jsonObject.put("satellites",aMapLocation.getSatellites());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> data = new HashMap<>();
        data.put("location", json);
        channel.invokeMethod("onLocationChanged", data);
    }

    /**
     * Sends the given id under markerId. attach must have run first.
     */
    public void sendMarkerClicked(String markerId) {
        Map<String, Object> data = new HashMap<>();
        data.put("markerId", markerId);
        channel.invokeMethod("onMarkerClicked", data);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("setCameraZoomLevel".equals(call.method)) {
            // Integer arguments must arrive as Dart ints that fit in 32 bits, which the standard
            // codec delivers as Integer; a missing key fails when it is unboxed.
            int level = (Integer)((Map)call.arguments).get("zoomLevel");
            mapView.setCameraZoomLevel(level);
            result.success(null);
        }
        else if ("moveCameraPosition".equals(call.method)) {
            // Coordinates must be Dart doubles: a whole number sent as int, such as 30, arrives as
            // Integer and the Double cast throws.
            double latitude = (Double) ((Map)call.arguments).get("latitude");
            double longitude = (Double) ((Map)call.arguments).get("longitude");
            int level = (Integer) ((Map)call.arguments).get("zoomLevel");
            mapView.moveCamera(latitude, longitude, level);
            result.success(null);
        }
        else if ("setTrafficEnabled".equals(call.method)) {
            boolean enabled = (Boolean) ((Map)call.arguments).get("enabled");
            mapView.getMap().setTrafficEnabled(enabled);
            result.success(null);
        }
        else if ("setMapStyle".equals(call.method)) {
            Map map = (Map) call.arguments;
            // Each style blob is optional and arrives base64 encoded. An absent key leaves that
            // part of the style unset, but the custom style is still enabled and applied.
            CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
            customMapStyleOptions.setEnable(true);
            if (map.containsKey("styleData")) {
                customMapStyleOptions.setStyleData(
                        BitmapUtils.decodeBase64((String) map.get("styleData")));
            }
            if (map.containsKey("styleExtraData")) {
                customMapStyleOptions.setStyleExtraData(
                        BitmapUtils.decodeBase64((String) map.get("styleExtraData")));
            }
            if (map.containsKey("styleTextureData")) {
                customMapStyleOptions.setStyleTextureData(
                        BitmapUtils.decodeBase64((String) map.get("styleTextureData")));
            }
            mapView.getMap().setCustomMapStyle(customMapStyleOptions);
            result.success(null);
        }
        else if ("addMarker".equals(call.method)) {
            double latitude = (Double)((Map)call.arguments).get("latitude");
            double longitude = (Double)((Map)call.arguments).get("longitude");
            String iconBase64 = (String)((Map)call.arguments).get("iconBase64");
            int width = (Integer)((Map)call.arguments).get("width");
            int height = (Integer)((Map)call.arguments).get("height");
            double anchorU = (Double)((Map)call.arguments).get("anchorU");
            double anchorV = (Double)((Map)call.arguments).get("anchorV");
            String title = (String)((Map)call.arguments).get("title");
            String snippet = (String)((Map)call.arguments).get("content");
            int offsetX = (Integer) ((Map)call.arguments).get("offsetX");
            int offsetY = (Integer) ((Map)call.arguments).get("offsetY");
            // The view creates the marker and returns its id, which becomes the reply. moveMarker,
            // removeMarker and updateMarkerIcon later name the marker by that id.
            String markerId = mapView.addMarker(latitude, longitude, iconBase64, width, height, anchorU, anchorV,
                    title, snippet, offsetX, offsetY);
            result.success(markerId);
        }
        else if ("moveMarker".equals(call.method)) {
            double latitude = (Double)((Map)call.arguments).get("latitude");
            double longitude = (Double)((Map)call.arguments).get("longitude");
            String markerId = (String)((Map)call.arguments).get("markerId");
            mapView.updateMarkerPosition(markerId, latitude, longitude);
            // This reply and those of removeMarker and updateMarkerIcon echo the caller's id, not
            // a value returned by the view.
            result.success(markerId);
        }
        else if ("removeMarker".equals(call.method)) {
            String markerId = (String)((Map)call.arguments).get("markerId");
            mapView.removeMarker(markerId);
            result.success(markerId);
        }
        else if ("updateMarkerIcon".equals(call.method)) {
            String markerId = (String)((Map)call.arguments).get("markerId");
            String iconBase64 = (String)((Map)call.arguments).get("iconBase64");
            int width = (Integer)((Map)call.arguments).get("width");
            int height = (Integer)((Map)call.arguments).get("height");
            mapView.updateMarkerIcon(markerId, iconBase64, width, height);
            result.success(markerId);
        }
        else if ("includePoints".equals(call.method)) {
            // points alternate latitude and longitude
            List<Double> points = (List<Double>)((Map)call.arguments).get("points");
            List<LatLng> latlngs = new ArrayList<>();
            // An odd-length list drops its last value. For five values, 5/2 is 2, so indexes (0,1)
            // and (2,3) become points and index 4 is ignored.
            for(int i = 0; i < (points.size()/2); i++) {
                latlngs.add(new LatLng(points.get(2*i), points.get(2*i+1)));
            }
            mapView.zoomToBounds(latlngs);
            result.success(null);
        }
        else if ("addPolyline".equals(call.method)) {
            // Points pair up the same way as in includePoints. width must be an int and colors a
            // list of numbers: an opaque colour (0xFF......) does not fit an int and arrives as Long.
            List<Double> points = (List<Double>)((Map)call.arguments).get("points");
            int width = (Integer)((Map)call.arguments).get("width");
            List<Number> colorValues = (List<Number>)((Map)call.arguments).get("colors");
            // colors stays null when the caller sends none. Otherwise each number is widened to
            // long, so Integer and Long entries can share one list.
            List<Long> colors = colorValues == null ? null : new ArrayList<>();
            for (int i = 0; colorValues != null && i < colorValues.size(); i++) {
                colors.add(colorValues.get(i).longValue());
            }
            String bgBase64 = (String)((Map)call.arguments).get("bgBase64");
            List<LatLng> latlngs = new ArrayList<>();
            for(int i = 0; i < (points.size()/2); i++) {
                latlngs.add(new LatLng(points.get(2*i), points.get(2*i+1)));
            }
            String lineId = mapView.addPolyline(latlngs, width, colors, bgBase64);
            result.success(lineId);
        }
        else if ("removePolyline".equals(call.method)) {
            String lineId = (String)((Map)call.arguments).get("lineId");
            // A call without a lineId removes nothing and replies null.
            if(lineId != null) {
                mapView.removePolyline(lineId);
                result.success(lineId);
            } else {
                result.success(null);
            }
        }
        else if ("enableLocation".equals(call.method)) {
            mapView.enableMyLocation();
            result.success(null);
        }
        else if ("setZoomControlsEnabled".equals(call.method)) {
            boolean enable = (Boolean)((Map)call.arguments).get("enable");
            mapView.setZoomControlsEnabled(enable);
            result.success(null);
        }
        else if ("releaseView".equals(call.method)) {
            // This only stops the view's locating. The view itself is destroyed when the platform
            // view is disposed.
            mapView.stopLocation();
            result.success(null);
        }
    }

}
