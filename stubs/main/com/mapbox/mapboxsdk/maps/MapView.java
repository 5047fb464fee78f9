// Stand-in for the Mapbox Maps SDK's MapView (a native map renderer, not served): a plain view that hands out its map asynchronously.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.t.a.l_2;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MapboxMap map;
    /** The symbol managers built on this view, for taps. */
    final List<l_2> symbolManagers = new ArrayList<>();
    private String state = "new";

    public MapView(Context context) {
        super(context);
        map = new MapboxMap(this);
    }

    /** onCreate */
    public void A(Bundle savedInstanceState) {
        state = "created";
    }

    /** onDestroy */
    public void B() {
        state = "destroyed";
        main.removeCallbacksAndMessages(null);
    }

    /** onPause */
    public void C() {
        state = "paused";
    }

    /** onResume */
    public void D() {
        state = "resumed";
    }

    /** onStart */
    public void E() {
        state = "started";
    }

    /** onStop */
    public void F() {
        state = "stopped";
    }

    public String getState() {
        return state;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        main.post(() -> {
            if (!"destroyed".equals(state)) {
                callback.a(map);
            }
        });
    }

    public List<l_2> getSymbolManagers() {
        return symbolManagers;
    }

    public void addSymbolManager(l_2 manager) {
        symbolManagers.add(manager);
    }

    /** A tap on the symbol with this id, as the renderer would find it under the finger. */
    public boolean tapSymbol(long id) {
        for (l_2 manager : new ArrayList<>(symbolManagers)) {
            if (manager.click(id)) {
                return true;
            }
        }
        return false;
    }

    void postWhileAlive(Runnable runnable) {
        main.post(() -> {
            if (!"destroyed".equals(state)) {
                runnable.run();
            }
        });
    }
}
