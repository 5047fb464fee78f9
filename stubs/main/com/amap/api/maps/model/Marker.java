// Stand-in for the AMap map SDK's Marker (not served): a marker that its map keeps under its id.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final String id;
    private final AMap map;
    private final MarkerOptions options;
    private boolean infoWindowShown;
    private boolean clickable = true;
    private float rotateAngle;

    public Marker(String id, AMap map, MarkerOptions options) {
        this.id = id;
        this.map = map;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    /**
     * Only sets a flag that toString reports, whereas the AMap SDK shows the marker's info window
     * on the map.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    @Override
    public String toString() {
        return id + " at " + options.position + " icon " + options.icon + " anchor " + options.anchorU + ","
                + options.anchorV + (options.title != null ? " title " + options.title : "")
                + (infoWindowShown ? " info shown" : "") + (rotateAngle != 0 ? " rotated " + rotateAngle : "");
    }
}
