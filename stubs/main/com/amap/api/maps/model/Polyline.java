// Stand-in for the AMap map SDK's Polyline (not served): a line that its map keeps until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final String id;
    private final AMap map;
    private final PolylineOptions options;

    public Polyline(String id, AMap map, PolylineOptions options) {
        this.id = id;
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public int getColor() {
        return options.color;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    @Override
    public String toString() {
        List<String> colors = new ArrayList<>();
        if (options.colorValues != null) {
            for (int color : options.colorValues) {
                colors.add("#" + Integer.toHexString(color));
            }
        }
        return id + " " + options.points.size() + " points width " + options.width
                + (options.useTexture ? " texture " + options.customTexture
                : options.useGradient ? " gradient " + colors : " colour #" + Integer.toHexString(options.color));
    }
}
