package f.i.i.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.mapbox.mapboxsdk.Mapbox;

import f.i.a.a.d.c_2;
import f.i.a.a.d.d_2;
import f.i.a.a.d.f_2;
import f.i.a.a.d.h_2;
import f.i.a.a.d.i_2;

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
    public static h_2 defaultRequest() {
        // 2000 is passed as the priority argument of buildRequest, not as an interval.
        return buildRequest(2000);
    }

    /**
     * Returns the shared {@code LocationClientBean}, creating it on first use.
     *
     * @param context     app context
     * @param token     sdk token
     * @param defaultMode value passed to the request builder
     * @return location client instance
     */
    public static LocationClientBean getInstance(
            Context context, String token, int defaultMode) {
        // Only the first call's context, token and mode are used. Later calls get the same
        // instance and their arguments are ignored.
        if (instance == null) {
            Log.v("MapboxPlugin","LocationClientBean getInstance");
            instance = new LocationClientBean(context, token, defaultMode);
        }
        return instance;
    }

    private static LocationClientBean instance;
    private c_2 locationEngine;
    private Context context;
    private h_2 locationRequest;

    private LocationClientBean(Context context, String token, int defaultMode) {
        // The token is registered with Mapbox before any request or engine is created.
        Mapbox.getInstance(context, token);
        this.context = context;
        locationRequest = buildRequest(defaultMode);
    }

    private static h_2 buildRequest(int priority) {
        // The priority value goes to the builder constructor; both interval setters get
        // DEFAULT_INTERVAL_IN_MILLISECONDS.
        h_2.b_2 builder = new h_2.b_2(priority);
        builder.i(0);
        builder.h(DEFAULT_INTERVAL_IN_MILLISECONDS);
        builder.g(DEFAULT_INTERVAL_IN_MILLISECONDS);
        return builder.f();
    }

    /**
     * Requests the last known location, requires location permission to operate
     *
     * @param callback consumer for the last result
     */

    public void getLastLocation(d_2<i_2> callback) {
        // The engine is created lazily on the first location call and is then reused for the
        // instance's lifetime.
        if (locationEngine == null) {
            locationEngine = f_2.a(context);
        }
        // Either fine or coarse permission is enough. With neither, the method returns silently
        // and the callback is never invoked.
        if (androidx.core.content.a.a(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || androidx.core.content.a.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationEngine.c(callback);
        }
    }

    /**
     * Requests the user's location periodically, requires location permission to operate
     *
     * @param callback consumer for location results
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(d_2 callback) {
        if (locationEngine == null) {
            locationEngine = f_2.a(context);
        }
        if (androidx.core.content.a.a(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || androidx.core.content.a.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are delivered on the main looper, whatever thread calls this.
            locationEngine.e(locationRequest, callback, Looper.getMainLooper());
        }

    }

    /**
     * Call this only after getLastLocation or requestLocationUpdates has run. Before that,
     * locationEngine is null.
     */
    public void removeLocationUpdates(d_2 callback) {
        locationEngine.f(callback);
    }
}
