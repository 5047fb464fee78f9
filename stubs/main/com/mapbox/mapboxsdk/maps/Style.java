// Stand-in for the Mapbox Maps SDK's Style (needs the native renderer, which cannot run here): keeps the images, sources and layers.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;
    private final Map<String, Bitmap> images = new LinkedHashMap<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }

    /** An id already in use is refused, as the renderer refuses it. */
    public void addSource(Source source) {
        // A duplicate id throws IllegalStateException here, not the SDK's
        // CannotAddSourceException, so a catch of that type misses it.
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public void addLayer(Layer layer) {
        // A duplicate id throws IllegalStateException here, not the SDK's CannotAddLayerException,
        // so a catch of that type misses it.
        if (layers.containsKey(layer.getId())) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.put(layer.getId(), layer);
    }

    public boolean removeLayer(String layerId) {
        return layers.remove(layerId) != null;
    }

    /** A source that a layer still uses stays. */
    public boolean removeSource(String sourceId) {
        for (Layer layer : layers.values()) {
            if (sourceId.equals(layer.getSourceId())) {
                return false;
            }
        }
        return sources.remove(sourceId) != null;
    }

    public Layer getLayer(String id) {
        return layers.get(id);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public Map<String, Layer> getLayers() {
        return layers;
    }

    public Map<String, Bitmap> getImages() {
        return images;
    }
}
