// Stand-in for the Mapbox annotation plugin's Symbol (not served): a point with an icon and a label.
package com.mapbox.mapboxsdk.t.a;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class j_2 extends a {
    private LatLng latLng;
    private String iconImage;
    final m_2 options;

    j_2(long id, m_2 options) {
        super(id);
        this.options = options;
        this.latLng = options.latLng;
        this.iconImage = options.iconImage;
    }

    /** setLatLng */
    public void m(LatLng latLng) {
        this.latLng = latLng;
    }

    /** setIconImage */
    public void l(String iconImage) {
        this.iconImage = iconImage;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getIconAnchor() {
        return options.iconAnchor;
    }

    public String getTextField() {
        return options.textField;
    }

    public String getTextAnchor() {
        return options.textAnchor;
    }

    public Float getTextSize() {
        return options.textSize;
    }

    public String getTextColor() {
        return options.textColor;
    }
}
