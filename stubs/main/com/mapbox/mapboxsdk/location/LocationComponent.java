// Stand-in for the Mapbox Maps SDK's LocationComponent (needs the native renderer, which cannot run here): on activation it holds a real
// LocationEngine (mapbox-android-core) and, while enabled, follows its fixes.
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {
    private final MapboxMap map;
    private LocationEngine engine;
    private boolean activated;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;
    private Location lastLocation;

    private final LocationEngineCallback<LocationEngineResult> puck = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            if (result.getLastLocation() != null) {
                lastLocation = result.getLastLocation();
            }
        }

        @Override
        public void onFailure(Exception exception) {
        }
    };

    public LocationComponent(MapboxMap map) {
        this.map = map;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        if (options.style == null) {
            throw new IllegalStateException("Style is invalid, provide the most recently loaded one.");
        }
        // The LocationComponentOptions passed at activation are never read here, so their styling
        // and other settings have no effect.
        engine = options.useDefaultLocationEngine
                ? LocationEngineProvider.getBestLocationEngine(options.context) : null;
        activated = true;
    }

    public void setLocationComponentEnabled(boolean enable) {
        if (!activated) {
            throw new IllegalStateException("The LocationComponent has to be activated with one of the "
                    + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
        }
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        if (engine == null) {
            return;
        }
        if (enable) {
            try {
                engine.getLastLocation(puck);
                engine.requestLocationUpdates(new LocationEngineRequest.Builder(1000).build(), puck, Looper.getMainLooper());
            } catch (SecurityException e) {
                enabled = false;
            }
        } else {
            engine.removeLocationUpdates(puck);
        }
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /**
     * Camera and render modes are only stored. Nothing here moves the camera or draws the location
     * puck, as Mapbox's component does for them.
     */
    public void setCameraMode(int mode) {
        cameraMode = mode;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public LocationEngine getLocationEngine() {
        return engine;
    }

    /** Stops following the fixes. */
    public void onDestroy() {
        if (enabled && engine != null) {
            engine.removeLocationUpdates(puck);
        }
        enabled = false;
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    public MapboxMap getMapboxMap() {
        return map;
    }
}
