/*
 * Runs a whole emulated ride through the navigation channel and the navigation platform view. A
 * route is planned over the "navi" channel; then the view's own channel toggles traffic, style,
 * layout, voice and guidance. The test checks the calls sent towards Dart through to arrival and
 * the user's exit.
 */
package app.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import amap.navigation.NavigationChannelHandler;
import amap.navigation.NavigationViewFactory;
import app.testing.TestHost;
import com.amap.api.navi.AMapNavi;
import com.amap.plugin.navi.callback.NaviListenerProxy;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationViewTest {
    private static final String CHANNEL = "com.amap.cycling.plugin.navigation_view";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The navigation engine and the listener proxy are shared instances that outlive a single
     * test, so both are reset before each run.
     */
    @Before
    public void forgetEarlierNavigation() {
        AMapNavi.getInstance(context).destroy();
        NaviListenerProxy.clearInstance();
    }

    @Test
    public void emulatedNavigationReportsProgressAndArrivalAndTheUsersExitCancels() throws Exception {
        TestHost.grantLocation();
        // A fix at the start point must exist before the route is calculated; the 10 ms idle lets
        // the route result arrive before the view is created.
        TestHost.fix(30.259, 120.1388, 0f);
        TestHost host = new TestHost();
        new NavigationChannelHandler(context).attach(host, "navi");
        host.call("navi", "initNavigation");
        host.call("navi", "calculateRideRoute", "latitude", 30.2596, "longitude", 120.1392);
        TestHost.idle(10);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is created with null creation arguments, so it must not depend on any.
        PlatformView view = new NavigationViewFactory(host).create(activity, 2, null);
        NavigationView navigationView = (NavigationView) view.getView();

        host.call(CHANNEL, "setTrafficEnabled", "enabled", true);
        assertTrue(navigationView.getMap().isTrafficEnabled());
        host.call(CHANNEL, "setMapStyle", "styleData", "c3R5bGU=");
        assertEquals("style", new String(navigationView.getMap().getCustomMapStyle().getStyleData()));
        // Hiding the layout hides the container of the view tagged "exit", not the button itself.
        host.call(CHANNEL, "setLayoutVisible", "visible", false);
        View exit = navigationView.findViewWithTag("exit");
        assertEquals(View.GONE, ((View) exit.getParent()).getVisibility());

        host.call(CHANNEL, "startNavigation", "enableTts", true, "simulation", true);
        TestHost.idle(1000);
        // With voice on and emulation running, speech is already playing one second in.
        assertTrue(AMapNavi.getInstance(context).isTtsPlaying());
        // Turned off between phrases: the second step is not announced.
        TestHost.idle(2500);
        assertFalse(AMapNavi.getInstance(context).isTtsPlaying());
        host.call(CHANNEL, "enableNavigationTTs", "enableTts", false);
        TestHost.idle(6000);
        // Over the whole run only the first phrase was spoken.
        assertEquals(List.of("northward, 58 m"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        host.call(CHANNEL, "stopNavigation");
        // stopNavigation must silence the engine: no call reaches Dart during the next five
        // seconds.
        int events = host.methods().size();
        TestHost.idle(5000);
        assertEquals(events, host.methods().size());

        host.call(CHANNEL, "startNavigation", "enableTts", false, "simulation", true);
        TestHost.idle(30000);
        assertTrue(host.methods().contains("onNavigationInfo"));
        JSONObject location = new JSONObject((String) host.last("onLocationChanged").get("location"));
        // The last reported speed must be 30/3.6, about 8.33, which is 30 km/h in metres per
        // second. After 30 s of emulation, arrival must be the newest event.
        assertEquals(30 / 3.6, location.getDouble("speed"), 1e-9);
        assertEquals("onArriveDestination", host.methods().get(host.methods().size() - 1));

        exit.performClick();
        // A tap on exit reports cancelNavigation to Dart as the newest call.
        assertEquals("cancelNavigation", host.methods().get(host.methods().size() - 1));
        view.dispose();
        host.call("navi", "destroyNavigation");
    }
}
