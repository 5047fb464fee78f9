// Stand-in for the Mapbox Maps SDK's MapboxMap (needs the native renderer, which cannot run here): keeps the style, the camera and the location component.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

public class MapboxMap {
    private final MapView view;
    private final LocationComponent locationComponent;
    private Style style;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private double minZoom = 0;
    private boolean logoEnabled = true;

    MapboxMap(MapView view) {
        this.view = view;
        this.locationComponent = new LocationComponent(this);
    }

    public MapView getView() {
        return view;
    }

    /** Loads the style off the caller's turn and reports it loaded. */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        // The URI is never fetched and loading never fails: the style starts empty, and the
        // callback always comes unless the view is destroyed first, whereas the SDK gives no
        // callback for a style that fails to load.
        final Style loading = new Style(uri);
        view.postWhileAlive(() -> {
            style = loading;
            if (callback != null) {
                callback.onStyleLoaded(loading);
            }
        });
    }

    public Style getStyle() {
        return style;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    /** Fields left unset in position (no target, negative zoom) keep the current ones. */
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : camera.target;
        double zoom = position.zoom >= 0 ? position.zoom : camera.zoom;
        camera = new CameraPosition(target, Math.min(25.5, Math.max(minZoom, zoom)));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMinZoomPreference(double zoom) {
        minZoom = zoom;
    }

    /** The logo's visibility (the SDK has it on the map's UiSettings) */
    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public double getMinZoomLevel() {
        return minZoom;
    }
}
