// Stand-in for the Mapbox Maps SDK's PropertyFactory (needs the native renderer, which cannot run here): the line properties.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class PropertyFactory {
    public static PropertyValue<Expression> lineGradient(Expression expression) {
        return new PropertyValue<>("line-gradient", expression);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<String> linePattern(String value) {
        return new PropertyValue<>("line-pattern", value);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }
}
