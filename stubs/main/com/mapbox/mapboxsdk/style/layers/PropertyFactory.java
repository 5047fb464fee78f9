// Stand-in for the Mapbox Maps SDK's PropertyFactory (native renderer, not served): the line properties.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.u.a.a;

public class PropertyFactory {
    /** lineGradient */
    public static PropertyValue<a> A(a expression) {
        return new PropertyValue<>("line-gradient", expression);
    }

    /** lineJoin */
    public static PropertyValue<String> B(String value) {
        return new PropertyValue<>("line-join", value);
    }

    /** linePattern */
    public static PropertyValue<String> D(String value) {
        return new PropertyValue<>("line-pattern", value);
    }

    /** lineWidth */
    public static PropertyValue<Float> F(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    /** lineCap */
    public static PropertyValue<String> x(String value) {
        return new PropertyValue<>("line-cap", value);
    }
}
