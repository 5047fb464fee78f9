/*
 * Tests the location method channel. startLocation listens only when fine location permission is
 * granted; it then runs a background LocationService and forwards each fix as an onLocationChanged
 * event, and stopLocation stops both. The public fix helper feeds a fake GPS fix through
 * Robolectric's LocationManager shadow and is reused by the map and navigation view tests. A
 * separate test checks LocationService on its own when it is restarted with a null intent.
 */
package app.mapbox.channel;

import app.testing.TestHost;

import static app.testing.TestHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import app.mapbox.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationMethodHandlerTest {
    /**
     * Enables the GPS provider so listeners on it receive the fix, and stamps wall and elapsed
     * time from the current clocks so the fix looks fresh. It adds a satellites extra of 7 that
     * handlers report back, then idles the main looper so queued callbacks run before the caller
     * asserts.
     */
    public static void fix(Application application, double latitude, double longitude, float speed) {
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        location.setExtras(extras);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationRunsWithPermissionInTheBackgroundServiceAndStops() {
        Application application = RuntimeEnvironment.getApplication();
        TestHost host = new TestHost();
        new LocationMethodHandler(application).startListening(host, "loc");
        Map<String, Object> start = map("interval", 1000, "enableBackground", true, "notificationTitle", "Riding",
                "notificationContent", "On", "token", "pk.t");

        host.call("loc", "startLocation", start);
        fix(application, 30.1, 120.1, 3f);
        // Without the permission the start call sends nothing, even though a fix is available.
        assertTrue(host.events.isEmpty());
        host.call("loc", "stopLocation", null);

        // Granting the permission after a stop shows that each new startLocation checks it again.
        shadowOf(application).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        host.call("loc", "startLocation", start);
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals("Riding", service.getStringExtra("notificationTitle"));
        fix(application, 30.2, 120.2, 4f);
        // The event carries latitude, longitude, speed and the satellites extra, but not accuracy.
        assertEquals(map("latitude", 30.2, "longitude", 120.2, "speed", 4f, "satellites", 7),
                host.last("onLocationChanged"));
        // getLastKnownLocation answers synchronously with the same map as the latest event.
        assertEquals(map("latitude", 30.2, "longitude", 120.2, "speed", 4f, "satellites", 7),
                host.call("loc", "getLastKnownLocation", map("interval", 1000, "token", "pk.t")));

        host.call("loc", "stopLocation", null);
        assertEquals(LocationService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        int sent = host.events.size();
        // Sleeping past the 1000 ms interval advances the Robolectric clock, so the interval
        // cannot be what holds back the next fix; an unchanged event count shows the listener is
        // gone.
        SystemClock.sleep(2000);
        fix(application, 30.3, 120.3, 4f);
        assertEquals(sent, host.events.size());
    }

    @Test
    public void serviceRestartedWithoutAnIntentStillShowsItsNotification() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // A null intent carries no notification extras, yet the service still goes to the
        // foreground with notification id 2002.
        service.onStartCommand(null, 0, 1);
        assertEquals(2002, shadowOf(service).getLastForegroundNotificationId());
    }
}
