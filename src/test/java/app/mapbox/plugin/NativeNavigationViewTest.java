package app.mapbox.plugin;

import static app.testing.TestHost.map;
import static org.junit.Assert.assertEquals;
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


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeNavigationViewTest {
    private static final String CHANNEL = "com.mapbox.cycling.plugin.navigation_view";
    private final TestHost host = new TestHost();
    private NativeNavigationView view;
    private String route;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MapboxPlugin().onAttachedToActivity(() -> activity);
        new NavigationPlugin(application).attach(host, "nav");
        host.call("nav", "calculateRideRoute", map("startlatitude", 30.2741, "startlongitude", 120.1551,
                "endlatitude", 30.2780, "endlongitude", 120.1600, "token", "pk.t"));
        shadowOf(Looper.getMainLooper()).idle();
        route = (String) ((Map) host.last("onCalculateRouteSuccess")).get("routeJson");
        view = (NativeNavigationView) new NavigationViewFactory(host).create(activity, 2, map("token", "pk.t")).getView();
        shadowOf(Looper.getMainLooper()).idle();
        host.events.clear();
    }

    @Test
    public void simulatedRideSendsProgressThenArrivalAndTheUserCancels() {
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2741, 120.1551, 4f);
        assertEquals(30.2741, ((Map) host.last("onLocationChanged")).get("latitude"));
        assertEquals(true, host.call(CHANNEL, "moveToUserLocation", null));
        host.call(CHANNEL, "startNavigation", map("directionRoute", route, "simulation", true, "enableTts", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Map info = (Map) host.last("onNavigationInfo");
        assertEquals("East Road", info.get("currentRoad"));
        assertEquals("left", info.get("curIconType"));
        assertEquals("straight", info.get("nextIconType"));
        assertEquals("North Road", info.get("nextRoad"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("arriveDestination", host.events.get(host.events.size() - 1).method);

        host.call(CHANNEL, "setLayoutVisible", map("visible", false));
        assertEquals(View.INVISIBLE, view.findViewById(f.i.g.f_2.P).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(f.i.g.f_2.r0).getVisibility());
        view.getCancelButton().performClick();
        assertEquals("cancelNavigation", host.events.get(host.events.size() - 1).method);
        assertEquals(true, host.call(CHANNEL, "stopNavigation", null));
        assertEquals(false, host.call(CHANNEL, "stopNavigation", null));
    }

    @Test
    public void lastStepHasNoNextIconDistanceOrRoad() {
        host.call(CHANNEL, "startNavigation", map("directionRoute", route, "simulation", false, "enableTts", true));
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2760, 120.1600, 4f);
        Map turn = (Map) host.last("onNavigationInfo");
        assertEquals(null, turn.get("nextIconType"));
        assertEquals(0, turn.get("nextStepDistance"));
        assertEquals("North Road", turn.get("nextRoad"));
        android.os.SystemClock.sleep(3000);
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.2780, 120.1600, 4f);
        Map last = (Map) host.last("onNavigationInfo");
        assertEquals(-1, last.get("nextStepDistance"));
        assertEquals("", last.get("nextRoad"));
        assertEquals(0, last.get("remainDistance"));
        assertTrue(host.methods().contains("arriveDestination"));
    }
}
