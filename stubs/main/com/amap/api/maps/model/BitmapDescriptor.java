// Stand-in for the AMap map SDK's BitmapDescriptor (not served): an image for a marker or a line, as a bitmap or
// as a drawable resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight()
                : "resource 0x" + Integer.toHexString(resourceId);
    }
}
