// Stand-in for the Mapbox Maps SDK's MapView (a native map renderer, which cannot run here): a plain view that hands out its map asynchronously.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MapboxMap map;
    /** The symbol managers built on this view, for taps. */
    final List<SymbolManager> symbolManagers = new ArrayList<>();
    private String state = "new";

    public MapView(Context context) {
        super(context);
        map = new MapboxMap(this);
    }

    /**
     * These lifecycle calls only record a state name, and only onDestroy has an effect, dropping
     * posted map and style callbacks; the SDK's lifecycle calls drive the renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
        state = "created";
    }

    public void onDestroy() {
        state = "destroyed";
        main.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        state = "paused";
    }

    public void onResume() {
        state = "resumed";
    }

    public void onStart() {
        state = "started";
    }

    public void onStop() {
        state = "stopped";
    }

    public String getState() {
        return state;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        main.post(() -> {
            if (!"destroyed".equals(state)) {
                callback.onMapReady(map);
            }
        });
    }

    public List<SymbolManager> getSymbolManagers() {
        return symbolManagers;
    }

    public void addSymbolManager(SymbolManager manager) {
        symbolManagers.add(manager);
    }

    /** A tap on the symbol with this id, as the renderer would find it under the finger. */
    public boolean tapSymbol(long id) {
        for (SymbolManager manager : new ArrayList<>(symbolManagers)) {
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
