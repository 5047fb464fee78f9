// Stand-in for the AMap map SDK's CameraUpdateFactory (not served). A bounds update picks the largest zoom at
// which the bounds fit the map's size less the padding (256-pixel Mercator tiles).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, clamp(zoom)));
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(target, camera.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(target, clamp(zoom)));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(position.target, clamp(position.zoom)));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height) -> {
            double north = mercatorY(bounds.northeast.latitude);
            double south = mercatorY(bounds.southwest.latitude);
            double centreLatitude = Math.toDegrees(Math.atan(Math.sinh((north + south) / 2)));
            LatLng centre = new LatLng(centreLatitude, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double lonFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFraction = (north - south) / (2 * Math.PI);
            double zoomX = log2(Math.max(1, width - 2 * padding) / 256.0 / Math.max(lonFraction, 1e-9));
            double zoomY = log2(Math.max(1, height - 2 * padding) / 256.0 / Math.max(latFraction, 1e-9));
            return new CameraPosition(centre, clamp((float) Math.min(zoomX, zoomY)));
        });
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
