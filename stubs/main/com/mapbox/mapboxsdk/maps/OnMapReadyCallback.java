// Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (needs the native renderer, which cannot run here).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
