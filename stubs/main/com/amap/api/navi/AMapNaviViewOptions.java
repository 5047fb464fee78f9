// Stand-in for the AMap navigation SDK's AMapNaviViewOptions (not served): the navigation view's settings.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean afterRouteAutoGray;
    private boolean autoLockCar;
    private boolean layoutVisible = true;

    /**
     * These two settings are only stored here. The AMap SDK's view acts on both of them.
     */
    public void setAfterRouteAutoGray(boolean afterRouteAutoGray) {
        this.afterRouteAutoGray = afterRouteAutoGray;
    }

    public void setAutoLockCar(boolean autoLockCar) {
        this.autoLockCar = autoLockCar;
    }

    public void setLayoutVisible(boolean layoutVisible) {
        this.layoutVisible = layoutVisible;
    }

    public boolean isLayoutVisible() {
        return layoutVisible;
    }

    @Override
    public String toString() {
        return "afterRouteAutoGray " + afterRouteAutoGray + " autoLockCar " + autoLockCar
                + " layoutVisible " + layoutVisible;
    }
}
