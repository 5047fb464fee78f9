// Stand-in for the Mapbox annotation plugin's OnSymbolClickListener (not served).
package com.mapbox.mapboxsdk.t.a;

public interface f_2 {
    /** onAnnotationClick: true when the click is used up. */
    boolean a(a annotation);
}
