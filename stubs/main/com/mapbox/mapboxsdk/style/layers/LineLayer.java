// Stand-in for the Mapbox Maps SDK's LineLayer (native renderer, not served).
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
