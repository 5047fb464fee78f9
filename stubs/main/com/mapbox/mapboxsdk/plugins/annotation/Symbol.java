// Stand-in for the Mapbox annotation plugin's Symbol (needs the Maps SDK's native renderer, which cannot run here): a point with an icon and a label.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol extends Annotation {
    private LatLng latLng;
    private String iconImage;
    /**
     * The creating options are kept, not copied, so changing that SymbolOptions later changes what
     * these getters return; the plugin copies the values into the symbol.
     */
    final SymbolOptions options;

    Symbol(long id, SymbolOptions options) {
        super(id);
        this.options = options;
        this.latLng = options.latLng;
        this.iconImage = options.iconImage;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setIconImage(String iconImage) {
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
