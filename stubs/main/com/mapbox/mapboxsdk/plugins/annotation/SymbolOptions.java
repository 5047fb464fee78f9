// Stand-in for the Mapbox annotation plugin's SymbolOptions (needs the Maps SDK's native renderer, which cannot run here).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions {
    LatLng latLng;
    String iconImage;
    String iconAnchor;
    String textField;
    String textAnchor;
    Float textSize;
    String textColor;

    public SymbolOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public SymbolOptions withIconAnchor(String anchor) {
        this.iconAnchor = anchor;
        return this;
    }

    public SymbolOptions withIconImage(String image) {
        this.iconImage = image;
        return this;
    }

    public SymbolOptions withTextField(String text) {
        this.textField = text;
        return this;
    }

    public SymbolOptions withTextAnchor(String anchor) {
        this.textAnchor = anchor;
        return this;
    }

    public SymbolOptions withTextSize(float size) {
        this.textSize = size;
        return this;
    }

    public SymbolOptions withTextColor(String color) {
        this.textColor = color;
        return this;
    }
}
