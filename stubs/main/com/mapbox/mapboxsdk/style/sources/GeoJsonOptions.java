// Stand-in for the Mapbox Maps SDK's GeoJsonOptions (native renderer, not served).
package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;

public class GeoJsonOptions extends HashMap<String, Object> {
    /** withLineMetrics */
    public GeoJsonOptions a(boolean lineMetrics) {
        put("lineMetrics", lineMetrics);
        return this;
    }
}
