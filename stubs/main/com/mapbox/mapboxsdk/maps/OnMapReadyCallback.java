// Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (native renderer, not served).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    /** onMapReady */
    void a(MapboxMap mapboxMap);
}
