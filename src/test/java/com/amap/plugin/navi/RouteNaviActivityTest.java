/*
 * Checks that the route navigation screen starts guidance in the mode its intent asks for, and
 * that guidance stops with the screen. A route is planned on a newly created engine, then a
 * recording listener collects what the engine reports while each screen is built, run and closed.
 */
package com.amap.plugin.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.testing.TestHost;
import app.plugin.ViewIds;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteNaviActivityTest {

    @Test
    public void navigationStartsInTheAskedModeAndEndsWithTheScreen() {
        AMapNavi navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        navi.destroy();
        // Destroying the engine and fetching it again gives a new engine, with no earlier route or
        // listener.
        navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        TestHost.grantLocation();
        TestHost.fix(30.259, 120.1388, 0f);
        navi.calculateRideRoute(new NaviLatLng(30.2627, 120.1513));
        TestHost.idle(10);
        // What the guidance engine tells its listeners: "onStartNavi <type>" and "onLocationChange".
        List<String> events = new ArrayList<>();
        // A dynamic proxy records every listener call; onStartNavi is logged together with its
        // first argument.
        navi.addAMapNaviListener((AMapNaviListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AMapNaviListener.class}, (proxy, method, args) -> {
                    events.add(method.getName().equals("onStartNavi") ? "onStartNavi " + args[0] : method.getName());
                    // Methods returning boolean need a non-null answer, since a null returned for
                    // a primitive result throws when unboxed; all other methods get null.
                    return method.getReturnType() == boolean.class ? false : null;
                }));

        ActivityController<RouteNaviActivity> silent = Robolectric.buildActivity(RouteNaviActivity.class).setup();
        // With no extras the start is reported with type 2; below, with simulation false, it is 1.
        assertEquals("[onStartNavi 2]", events.toString());
        TestHost.idle(1000);
        assertEquals("onLocationChange", events.get(1));
        silent.get().findViewById(ViewIds.naviView).findViewWithTag("exit").performClick();
        assertTrue(silent.get().isFinishing());
        silent.pause().stop().destroy();
        events.clear();
        // After the screen is destroyed, five seconds pass without a single engine event.
        TestHost.idle(5000);
        assertEquals("[]", events.toString());

        Intent gps = new Intent(RuntimeEnvironment.getApplication(), RouteNaviActivity.class)
                .putExtra("simulation", false);
        Robolectric.buildActivity(RouteNaviActivity.class, gps).setup();
        TestHost.idle(5000);
        assertEquals("[onStartNavi 1]", events.toString());
        // In this mode updates follow GPS fixes, so a new fix must produce onLocationChange.
        TestHost.fix(30.2595, 120.1388, 4f);
        TestHost.idle(10);
        assertEquals("onLocationChange", events.get(1));
        navi.destroy();
    }
}
