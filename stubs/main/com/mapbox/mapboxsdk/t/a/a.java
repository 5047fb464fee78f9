// Stand-in for the Mapbox annotation plugin's Annotation (works on the native renderer, not served): an id.
package com.mapbox.mapboxsdk.t.a;

public abstract class a {
    private final long id;

    protected a(long id) {
        this.id = id;
    }

    /** getId */
    public long c() {
        return id;
    }
}
