// Stand-in for the AMap navigation SDK's AMapNaviLocation (not served): a position during guidance, speed in km/h.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float speed;

    public AMapNaviLocation(NaviLatLng coord, float speedKmh) {
        this.coord = coord;
        this.speed = speedKmh;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getSpeed() {
        return speed;
    }
}
