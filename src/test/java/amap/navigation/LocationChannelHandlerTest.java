/*
 * Drives the location handler through a TestHost channel named "location". Starting with
 * enableBackground true posts a notification titled from the call's arguments. Each simulated fix
 * then reaches Dart as a JSON string under onLocationChanged. Stopping ends those events, but
 * getLastKnownLocation still answers with the newest fix. The second test checks that a null fix
 * sends nothing and that detach stops locating before any fix arrives.
 */
package amap.navigation;

import app.testing.TestHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationChannelHandlerTest {

    @Test
    public void startSendsEachFixWithSatellitesUntilStoppedAndTheLastFixStaysKnown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Permission is granted before the handler is built or called, so startLocation does not
        // meet a denied state.
        TestHost.grantLocation();
        TestHost host = new TestHost();
        new LocationChannelHandler(context).attach(host, "location");
        host.call("location", "startLocation", "interval", 1000, "enableBackground", true,
                "notificationTitle", "Cycling", "notificationContent", "Locating");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the notificationTitle given to startLocation.
        assertEquals("Cycling", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        TestHost.fix(30.259, 120.1388, 4f);
        // The fix is only delivered once the queued work runs, so the test idles before reading
        // the last event.
        TestHost.idle(10);
        JSONObject fix = new JSONObject((String) host.last("onLocationChanged").get("location"));
        assertEquals(30.259, fix.getDouble("latitude"), 0);
        assertEquals(0, fix.getInt("errorCode"));
        assertEquals(9, fix.getInt("satellites"));

        host.call("location", "stopLocation");
        // Idling 2000 ms covers two of the 1000 ms intervals, so a handler still running would
        // have had time to send again.
        TestHost.idle(2000);
        TestHost.fix(30.26, 120.14, 4f);
        TestHost.idle(10);
        // Only the fix from before stopLocation was sent; the one at 30.26 produced no event.
        assertEquals(1, Collections.frequency(host.methods(), "onLocationChanged"));
        JSONObject last = new JSONObject((String) host.call("location", "getLastKnownLocation"));
        // The last known location follows the fix sent after stopping, so it is kept even while no
        // events go out.
        assertEquals(30.26, last.getDouble("latitude"), 0);
    }

    @Test
    public void aNullFixIsIgnoredAndDetachStopsLocating() {
        TestHost.grantLocation();
        TestHost host = new TestHost();
        LocationChannelHandler handler = new LocationChannelHandler(RuntimeEnvironment.getApplication());
        handler.attach(host, "location");
        host.call("location", "startLocation", "interval", 1000, "enableBackground", false);
        // The null goes straight to the callback; it must neither throw nor send an event.
        handler.onLocationChanged(null);
        handler.detach();
        TestHost.fix(30.259, 120.1388, 4f);
        TestHost.idle(10);
        // Neither the null fix nor the later real fix reached Dart, because detach came first.
        assertEquals(0, host.events.size());
    }
}
