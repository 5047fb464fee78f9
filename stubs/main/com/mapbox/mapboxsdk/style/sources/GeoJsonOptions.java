// Stand-in for the Mapbox Maps SDK's GeoJsonOptions (needs the native renderer, which cannot run here).
package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;

public class GeoJsonOptions extends HashMap<String, Object> {
    public GeoJsonOptions withLineMetrics(boolean lineMetrics) {
        put("lineMetrics", lineMetrics);
        return this;
    }
}
