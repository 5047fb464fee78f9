// Stand-in for the Mapbox Maps SDK's LatLngBounds (needs the native renderer, which cannot run here).
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    public final double north, south, east, west;

    LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public static final class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder includes(List<LatLng> latLngs) {
            points.addAll(latLngs);
            return this;
        }

        /** As the SDK, fewer than two points make no bounds. */
        public LatLngBounds build() {
            if (points.size() < 2) {
                // Mapbox throws its own InvalidLatLngBoundsException here, so code that catches
                // that type would not catch this one.
                throw new IllegalArgumentException("Cannot create a LatLngBounds from " + points.size() + " items");
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (LatLng p : points) {
                north = Math.max(north, p.getLatitude());
                south = Math.min(south, p.getLatitude());
                east = Math.max(east, p.getLongitude());
                west = Math.min(west, p.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
