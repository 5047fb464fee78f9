// Stand-in for the Mapbox annotation plugin's Annotation (needs the Maps SDK's native renderer, which cannot run here): an id.
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Annotation {
    private final long id;

    protected Annotation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
