// Stand-in for the Mapbox annotation plugin's SymbolOptions (not served).
package com.mapbox.mapboxsdk.t.a;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class m_2 {
    LatLng latLng;
    String iconImage;
    String iconAnchor;
    String textField;
    String textAnchor;
    Float textSize;
    String textColor;

    /** withLatLng */
    public m_2 f(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    /** withIconAnchor */
    public m_2 d(String anchor) {
        this.iconAnchor = anchor;
        return this;
    }

    /** withIconImage */
    public m_2 e(String image) {
        this.iconImage = image;
        return this;
    }

    /** withTextField */
    public m_2 i(String text) {
        this.textField = text;
        return this;
    }

    /** withTextAnchor */
    public m_2 g(String anchor) {
        this.textAnchor = anchor;
        return this;
    }

    /** withTextSize */
    public m_2 j(float size) {
        this.textSize = size;
        return this;
    }

    /** withTextColor */
    public m_2 h(String color) {
        this.textColor = color;
        return this;
    }
}
