// Stand-in for the AMap navigation SDK's AMapNaviStep (not served): one step of a route, with the icon of the
// action at its end.
package com.amap.api.navi.model;

public class AMapNaviStep {
    private final int length;
    private final int iconType;

    public AMapNaviStep(int length, int iconType) {
        this.length = length;
        this.iconType = iconType;
    }

    public int getLength() {
        return length;
    }

    public int getIconType() {
        return iconType;
    }
}
