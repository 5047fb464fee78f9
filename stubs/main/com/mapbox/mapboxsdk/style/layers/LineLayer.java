// Stand-in for the Mapbox Maps SDK's LineLayer (needs the native renderer, which cannot run here).
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
