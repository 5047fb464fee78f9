package f.i.i.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.mapbox.mapboxsdk.Mapbox;

import androidx.core.content.ContextCompat;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

/**
 * LocationEngine access, requires location permissions.
 */
public class LocationClientBean {

    /**
     * This one value is used for both intervals set in buildRequest, so both are 2000 ms.
     */
    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 2000L;

    /**
     * Returns a request built with the default settings.
     *
     * @return request instance
     */
    public static LocationEngineRequest defaultRequest() {
        // 2000 is passed as the interval argument of buildRequest, in milliseconds.
        return buildRequest(2000);
    }

    /**
     * Returns the shared {@code LocationClientBean}, creating it on first use.
     *
     * @param context     app context
     * @param token     sdk token
     * @param interval    the request interval in milliseconds
     * @return location client instance
     */
    public static LocationClientBean getInstance(
            Context context, String token, int interval) {
        // Only the first call's context, token and interval are used. Later calls get the same
        // instance and their arguments are ignored.
        if (instance == null) {
            Log.v("MapboxPlugin","LocationClientBean getInstance");
            instance = new LocationClientBean(context, token, interval);
        }
        return instance;
    }

    private static LocationClientBean instance;
    private LocationEngine locationEngine;
    private Context context;
    private LocationEngineRequest locationRequest;

    private LocationClientBean(Context context, String token, int interval) {
        // The token is registered with Mapbox before any request or engine is created.
        Mapbox.getInstance(context, token);
        this.context = context;
        locationRequest = buildRequest(interval);
    }

    private static LocationEngineRequest buildRequest(int interval) {
        // The interval goes to the builder constructor; the max wait and fastest interval get
        // DEFAULT_INTERVAL_IN_MILLISECONDS.
        LocationEngineRequest.Builder builder = new LocationEngineRequest.Builder(interval);
        builder.setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY);
        builder.setMaxWaitTime(DEFAULT_INTERVAL_IN_MILLISECONDS);
        builder.setFastestInterval(DEFAULT_INTERVAL_IN_MILLISECONDS);
        return builder.build();
    }

    /**
     * Requests the last known location, requires location permission to operate
     *
     * @param callback consumer for the last result
     */

    public void getLastLocation(LocationEngineCallback<LocationEngineResult> callback) {
        // The engine is created lazily on the first location call and is then reused for the
        // instance's lifetime.
        if (locationEngine == null) {
            locationEngine = LocationEngineProvider.getBestLocationEngine(context);
        }
        // Either fine or coarse permission is enough. With neither, the callback gets a failure.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationEngine.getLastLocation(callback);
        } else {
            callback.onFailure(new SecurityException("No location permission"));
        }
    }

    /**
     * Requests the user's location periodically, requires location permission to operate
     *
     * @param callback consumer for location results
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationEngineCallback callback) {
        if (locationEngine == null) {
            locationEngine = LocationEngineProvider.getBestLocationEngine(context);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are delivered on the main looper, whatever thread calls this.
            locationEngine.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper());
        }

    }

    /**
     * Call this only after getLastLocation or requestLocationUpdates has run. Before that,
     * locationEngine is null.
     */
    public void removeLocationUpdates(LocationEngineCallback callback) {
        locationEngine.removeLocationUpdates(callback);
    }
}
