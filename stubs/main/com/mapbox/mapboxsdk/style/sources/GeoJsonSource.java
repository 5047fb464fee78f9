// Stand-in for the Mapbox Maps SDK's GeoJsonSource (needs the native renderer, which cannot run here): keeps its features and options.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private final FeatureCollection features;
    private final GeoJsonOptions options;

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.features = features;
        this.options = options;
    }

    public FeatureCollection getFeatures() {
        return features;
    }

    public GeoJsonOptions getOptions() {
        return options;
    }
}
