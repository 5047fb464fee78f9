// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory (needs the native renderer, which cannot run here): fits bounds in Web Mercator.
package com.mapbox.mapboxsdk.camera;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Offers only newLatLngBounds, whereas Mapbox's factory also builds updates from a position, a
 * point with zoom, or zoom steps.
 */
public final class CameraUpdateFactory {
    private static final double TILE = 512;

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return map -> {
            View view = map.getView();
            double width = Math.max(view.getWidth() - 2 * padding, 1);
            double height = Math.max(view.getHeight() - 2 * padding, 1);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                width = TILE;
                height = TILE;
            }
            double west = x(bounds.west), east = x(bounds.east);
            double north = y(bounds.north), south = y(bounds.south);
            double zoom = Math.min(log2(width / TILE / Math.max(east - west, 1e-12)),
                    log2(height / TILE / Math.max(south - north, 1e-12)));
            double centerY = (north + south) / 2;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
            return new CameraPosition(new LatLng(lat, (bounds.west + bounds.east) / 2), zoom);
        };
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
