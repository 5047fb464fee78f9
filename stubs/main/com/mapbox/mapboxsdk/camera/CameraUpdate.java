// Stand-in for the Mapbox Maps SDK's CameraUpdate (needs the native renderer, which cannot run here).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
