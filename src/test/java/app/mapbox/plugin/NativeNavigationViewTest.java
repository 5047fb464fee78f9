/*
 * Exercises NativeNavigationView through its method channel, using a real route computed by
 * NavigationPlugin as input. setUp grants location permission, sets the shared MapboxPlugin
 * activity, computes a three-step route, creates the view and clears the events so each test sees
 * only its own. Navigation starts from the route JSON and reports progress as onNavigationInfo
 * events, either from a simulated ride driven by advancing the main looper clock or from fixes fed
 * through LocationMethodHandlerTest.fix, and ends with arriveDestination.
 */
package app.mapbox.plugin;

import static app.testing.TestHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import app.cycling.plugin.MapboxPlugin;
import app.mapbox.channel.LocationMethodHandlerTest;
import app.mapbox.channel.NavigationPlugin;
import app.mapbox.channel.NavigationViewFactory;
import app.testing.TestHost;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeNavigationViewTest {
    private static final String CHANNEL = "com.mapbox.cycling.plugin.navigation_view";
    private final TestHost host = new TestHost();
    private PlatformView platformView;
    private NativeNavigationView view;
    private String route;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A throwaway plugin instance is enough because the activity is held statically.
        new MapboxPlugin().onAttachedToActivity(() -> activity);
        new NavigationPlugin(application).attach(host, "nav");
        host.call("nav", "calculateRideRoute", map("startlatitude", 30.2741, "startlongitude", 120.1551,
                "endlatitude", 30.2780, "endlongitude", 120.1600, "token", "pk.t"));
        shadowOf(Looper.getMainLooper()).idle();
        // The route JSON from the success event is what startNavigation later takes as
        // directionRoute.
        route = (String) ((Map) host.last("onCalculateRouteSuccess")).get("routeJson");
        platformView = new NavigationViewFactory(host).create(activity, 2, map("token", "pk.t"));
        view = (NativeNavigationView) platformView.getView();
        shadowOf(Looper.getMainLooper()).idle();
        // Route and map-ready events are cleared so assertions see only events from the test body.
        host.events.clear();
    }

    @Test
    public void simulatedRideSendsProgressThenArrivalAndTheUserCancels() {
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2741, 120.1551, 4f);
        assertEquals(30.2741, ((Map) host.last("onLocationChanged")).get("latitude"));
        // After a fix has arrived, moveToUserLocation answers true.
        assertEquals(true, host.call(CHANNEL, "moveToUserLocation", null));
        host.call(CHANNEL, "startNavigation", map("directionRoute", route, "simulation", true, "enableTts", false));
        // The simulation advances with the looper clock; two seconds yields the first progress
        // event on the first step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Map info = (Map) host.last("onNavigationInfo");
        assertEquals("East Road", info.get("currentRoad"));
        assertEquals("left", info.get("curIconType"));
        assertEquals("straight", info.get("nextIconType"));
        assertEquals("North Road", info.get("nextRoad"));
        // Sixty more seconds is enough to finish this short route in simulation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("arriveDestination", host.events.get(host.events.size() - 1).method);

        // A sentinel value, so the null check below proves the Dart call got a null reply rather
        // than no reply at all.
        host.lastReply = "none";
        host.callFromDart(CHANNEL, "setLayoutVisible", map("visible", false));
        assertNull(host.lastReply);
        assertEquals(View.INVISIBLE, view.findViewById(f.i.g.f_2.P).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(f.i.g.f_2.r0).getVisibility());
        // The cancel button reports cancelNavigation to Dart.
        view.getCancelButton().performClick();
        assertEquals("cancelNavigation", host.events.get(host.events.size() - 1).method);
        assertEquals(true, host.call(CHANNEL, "stopNavigation", null));
        // A second stop returns false.
        assertEquals(false, host.call(CHANNEL, "stopNavigation", null));
    }

    @Test
    public void lastStepHasNoNextIconDistanceOrRoad() {
        // Without simulation, progress comes only from location fixes.
        host.call(CHANNEL, "startNavigation", map("directionRoute", route, "simulation", false, "enableTts", true));
        // This point lies between the corner and the end, on the step before the final arrival
        // step. That step's next icon is null and its next distance is 0, while nextRoad still
        // reads North Road.
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2760, 120.1600, 4f);
        Map turn = (Map) host.last("onNavigationInfo");
        assertEquals(null, turn.get("nextIconType"));
        assertEquals(0, turn.get("nextStepDistance"));
        assertEquals("North Road", turn.get("nextRoad"));
        // Advances the Robolectric clock before the next fix.
        android.os.SystemClock.sleep(3000);
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2780, 120.1600, 4f);
        Map last = (Map) host.last("onNavigationInfo");
        // At the end there is no next step: the distance is -1, the road is empty, nothing remains
        // and arrival is reported.
        assertEquals(-1, last.get("nextStepDistance"));
        assertEquals("", last.get("nextRoad"));
        assertEquals(0, last.get("remainDistance"));
        assertTrue(host.methods().contains("arriveDestination"));
    }

    @Test
    public void progressOnTheSecondLegReadsThatLegsSteps() {
        // Computes a second route from the first route's end, to be joined as a second leg.
        host.call("nav", "calculateRideRoute", map("startlatitude", 30.2780, "startlongitude", 120.1600,
                "endlatitude", 30.2740, "endlongitude", 120.1650, "token", "pk.t"));
        shadowOf(Looper.getMainLooper()).idle();
        DirectionsRoute first = DirectionsRoute.fromJson(route);
        DirectionsRoute second = DirectionsRoute.fromJson((String) host.last("onCalculateRouteSuccess").get("routeJson"));
        // Both geometries are decoded at precision 6, joined and re-encoded at the same precision,
        // so the combined route keeps one continuous line across its two legs.
        List<Point> line = new ArrayList<>(LineString.fromPolyline(first.geometry(), 6).coordinates());
        line.addAll(LineString.fromPolyline(second.geometry(), 6).coordinates());
        String twoLegs = first.toBuilder().legs(Arrays.asList(first.legs().get(0), second.legs().get(0)))
                .geometry(LineString.fromLngLats(line).toPolyline(6)).build().toJson();
        host.call(CHANNEL, "startNavigation", map("directionRoute", twoLegs, "simulation", false, "enableTts", true));
        // This point lies on the second leg, so the reported road and icon must come from that
        // leg's steps rather than the first leg's.
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2760, 120.1650, 4f);
        Map info = (Map) host.last("onNavigationInfo");
        assertEquals("South Road", info.get("currentRoad"));
        assertEquals("straight", info.get("curIconType"));
    }

    @Test
    public void disposePausesStopsAndDestroysTheView() {
        // Dispose drives the inner MapView through its lifecycle to the destroyed state.
        platformView.dispose();
        assertEquals("destroyed", ((MapView) view.getChildAt(0)).getState());
    }
}
