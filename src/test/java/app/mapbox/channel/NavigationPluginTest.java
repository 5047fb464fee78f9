/*
 * Tests route calculation on the navigation channel. calculateRideRoute returns null at once and
 * delivers its result later on the main looper as an onCalculateRouteSuccess event. That event
 * holds the route geometry flattened into latitude, longitude pairs, the route JSON, and the
 * distance and duration truncated to whole numbers. Results that arrive after the plugin is
 * detached are not sent.
 */
package app.mapbox.channel;

import app.testing.TestHost;

import static app.testing.TestHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationPluginTest {
    @Test
    public void rideRouteIsFlattenedLatitudeFirstWithWholeDistanceAndCosts() {
        TestHost host = new TestHost();
        new NavigationPlugin(RuntimeEnvironment.getApplication()).attach(host, "nav");
        assertNull(host.call("nav", "initNavigation", null));
        assertNull(host.call("nav", "calculateRideRoute", map("startlatitude", 30.2741, "startlongitude", 120.1551,
                "endlatitude", 30.2780, "endlongitude", 120.1600, "token", "pk.t")));
        // The result is posted, so nothing arrives until the main looper runs.
        assertEquals(0, host.events.size());
        shadowOf(Looper.getMainLooper()).idle();

        Map result = (Map) host.last("onCalculateRouteSuccess");
        // Three points (the start, the corner at the end's longitude, and the end), each written
        // latitude first.
        assertEquals(Arrays.asList(30.2741, 120.1551, 30.2741, 120.16, 30.278, 120.16), result.get("coordlist"));
        DirectionsRoute route = DirectionsRoute.fromJson((String) result.get("routeJson"));
        // Distance and costs are floored to ints, so a route of 850.7 m would report 850.
        assertEquals((int) Math.floor(route.distance()), result.get("distance"));
        assertEquals((int) Math.floor(route.duration()), result.get("costs"));
        List steps = route.legs().get(0).steps();
        assertEquals(3, steps.size());

        // Start equals end here, and this request ends with an empty onNavigationInfo event rather
        // than a route.
        host.call("nav", "calculateRideRoute", map("startlatitude", 30.2741, "startlongitude", 120.1551,
                "endlatitude", 30.2741, "endlongitude", 120.1551, "token", "pk.t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map(), host.events.get(host.events.size() - 1).arguments);
        assertEquals("onNavigationInfo", host.events.get(host.events.size() - 1).method);
        assertNull(host.call("nav", "destroyNavigation", null));
    }

    @Test
    public void aRouteThatArrivesAfterDetachIsDropped() {
        TestHost host = new TestHost();
        NavigationPlugin plugin = new NavigationPlugin(RuntimeEnvironment.getApplication());
        plugin.attach(host, "nav");
        host.call("nav", "calculateRideRoute", map("startlatitude", 30.2741, "startlongitude", 120.1551,
                "endlatitude", 30.2780, "endlongitude", 120.1600, "token", "pk.t"));
        // Detaching before the looper runs must drop the posted result.
        plugin.detach();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.events.size());
    }
}
