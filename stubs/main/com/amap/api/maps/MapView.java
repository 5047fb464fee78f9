// Stand-in for the AMap map SDK's MapView (a native map renderer, not served): a plain view, also inflatable from
// a layout, that holds an AMap and passes its lifecycle on (destroying it turns my-location off).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls are empty here, unlike in the AMap SDK's MapView, whose lifecycle
     * calls run its map renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }
}
