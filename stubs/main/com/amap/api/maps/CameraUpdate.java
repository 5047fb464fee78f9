// Stand-in for the AMap map SDK's CameraUpdate (not served): a change of the camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition camera, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
