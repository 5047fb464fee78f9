// Stand-in for the AMap map SDK's AMap (the controller of a native map renderer, not served): keeps what it is
// told (markers by id, lines, camera, traffic, map type, style, my-location) and calls back as the real one does:
// enabling my-location activates the LocationSource, a tap on a marker reaches the OnMarkerClickListener.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static int nextId = 1;

    /** The view that shows this map: its size is the screen that bounds updates fit in. */
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<String, Marker> markers = new LinkedHashMap<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10f);
    private boolean trafficEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private CustomMapStyleOptions customMapStyle;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private Location myLocation;
    private OnMarkerClickListener markerClickListener;
    private final LocationSource.OnLocationChangedListener myLocationListener = location -> myLocation = location;

    public AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        this.customMapStyle = options;
    }

    public CustomMapStyleOptions getCustomMapStyle() {
        return customMapStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    /** Turning it on activates the location source, turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        // With no location source set, only the flag changes here and no position ever arrives,
        // whereas the AMap SDK's map then locates with its own positioning.
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera, view.getWidth() > 0 ? view.getWidth() : 1080,
                view.getHeight() > 0 ? view.getHeight() : 1920);
    }

    /** No animation: the camera is where it ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + nextId++, this, options);
        markers.put(marker.getId(), marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("Polyline" + nextId++, this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers and lines on the map. */
    public List<Object> getOverlays() {
        List<Object> overlays = new ArrayList<Object>(markers.values());
        overlays.addAll(polylines);
        return overlays;
    }

    public void removeOverlay(Object overlay) {
        markers.values().remove(overlay);
        polylines.remove(overlay);
    }

    /** What a tap on the marker does: false when no clickable marker has that id. */
    public boolean clickMarker(String markerId) {
        Marker marker = markers.get(markerId);
        if (marker == null || !marker.isClickable()) {
            return false;
        }
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
        return true;
    }

    /** Ends the map: my-location is turned off and the overlays go. */
    void destroy() {
        setMyLocationEnabled(false);
        markers.clear();
        polylines.clear();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("camera ").append(camera)
                .append(" | traffic ").append(trafficEnabled).append(" | type ").append(mapType)
                .append(" | zoom controls ").append(uiSettings.isZoomControlsEnabled())
                .append(" | style ").append(customMapStyle)
                .append(" | my-location ").append(myLocationEnabled ? "on type " + myLocationType : "off");
        if (myLocation != null) {
            text.append(" at ").append(myLocation.getLatitude()).append(",").append(myLocation.getLongitude());
        }
        if (myLocationStyle != null) {
            text.append(" style ").append(myLocationStyle);
        }
        for (Object overlay : getOverlays()) {
            text.append("\n  ").append(overlay);
        }
        return text.toString();
    }
}
