// Stand-in for the Mapbox annotation plugin's OnSymbolClickListener (needs the Maps SDK's native renderer, which cannot run here).
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {
    /** True when the click is used up. */
    boolean onAnnotationClick(Annotation annotation);
}
