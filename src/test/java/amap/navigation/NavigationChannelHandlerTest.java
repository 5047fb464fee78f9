/*
 * Checks that the navigation handler computes a ride route from the current fix to a given point.
 * With no fix it reports failure. With a fix it sends the route as a flat list of coordinates plus
 * the path's length and time, all checked against the engine's own path. After destroyNavigation
 * it answers nothing. The engine instance and the listener proxy are shared across tests, so they
 * are reset before each one.
 */
package amap.navigation;

import app.testing.TestHost;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.plugin.navi.callback.NaviListenerProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationChannelHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierNavigation() {
        // The engine and the listener proxy outlive a test, so a route or listener left by an
        // earlier test would leak into this one without this reset.
        AMapNavi.getInstance(context).destroy();
        NaviListenerProxy.clearInstance();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rideRouteFailsWithoutAFixThenFlattensThePathAsLatitudeLongitudePairs() {
        TestHost.grantLocation();
        TestHost host = new TestHost();
        new NavigationChannelHandler(context).attach(host, "navi");
        host.call("navi", "initNavigation");
        host.call("navi", "calculateRideRoute", "latitude", 30.261, "longitude", 120.14);
        TestHost.idle(10);
        // Without a fix, the only message sent is the failure; no success follows.
        assertEquals(List.of("onCalculateRouteFailure"), host.methods());

        TestHost.fix(30.259, 120.1388, 0f);
        host.call("navi", "calculateRideRoute", "latitude", 30.261, "longitude", 120.14);
        TestHost.idle(10);
        Map<String, Object> route = host.last("onCalculateRouteSuccess");
        List<Double> coords = (List<Double>) route.get("coordlist");
        AMapNaviPath path = AMapNavi.getInstance(context).getNaviPath();
        // Each path point becomes two doubles in coordlist, so its size is twice the point count.
        assertEquals(path.getCoordList().size() * 2, coords.size());
        // The first pair is the fix used as the start, and the last pair is the requested
        // destination.
        assertEquals(List.of(30.259, 120.1388), coords.subList(0, 2));
        assertEquals(List.of(30.261, 120.14), coords.subList(coords.size() - 2, coords.size()));
        // distance and costs are the engine path's total length and total time, passed on
        // unchanged.
        assertEquals(path.getAllLength(), route.get("distance"));
        assertEquals(path.getAllTime(), route.get("costs"));

        host.call("navi", "destroyNavigation");
        host.call("navi", "calculateRideRoute", "latitude", 30.261, "longitude", 120.14);
        TestHost.idle(10);
        // After destroyNavigation the third request sends nothing, so the count stays at the
        // earlier failure and success.
        assertEquals(2, host.methods().size());
    }
}
