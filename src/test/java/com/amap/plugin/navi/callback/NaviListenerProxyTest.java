/*
 * Plans a two-step ride route from a fixed device position, then feeds NaviListenerProxy two
 * NaviInfo updates and checks which next-step icon type and length reach its NaviCallback. On the
 * first update they match the route's second step as read from the planned path. On the second
 * update, after which no step follows, both are -1. The navigator and the proxy are shared
 * instances, so the test resets them first and destroys the navigator at the end.
 */
package com.amap.plugin.navi.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.testing.TestHost;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaviListenerProxyTest {

    @Test
    public void theNextStepIsReadAheadAndIsMinusOneOnTheLastStep() {
        Context context = RuntimeEnvironment.getApplication();
        // Drops any navigator and proxy left from an earlier test, so the ones got below belong to
        // this test.
        AMapNavi.getInstance(context).destroy();
        NaviListenerProxy.clearInstance();
        TestHost.grantLocation();
        TestHost.fix(30.259, 120.1388, 0f);
        AMapNavi navi = AMapNavi.getInstance(context);
        navi.calculateRideRoute(new NaviLatLng(30.2596, 120.1392));
        TestHost.idle(10);
        List<AMapNaviStep> steps = navi.getNaviPath().getSteps();
        assertEquals(2, steps.size());

        // An array, because the anonymous callback can only capture an effectively final local and
        // still has to hand its values back.
        int[] next = new int[2];
        NaviListenerProxy proxy = NaviListenerProxy.getInstance(context);
        proxy.setCallback(new NaviCallback() {
            @Override
            public void onLocationChange(AMapNaviLocation location) {
            }

            @Override
            public void onArriveDestination() {
            }

            @Override
            public void onNaviInfo(int pathLength, int curIconType, int curStepRetainDistance, int nextIconType,
                                   int nextStepLength, String curRoadName, String nextRoadName, int restTime) {
                next[0] = nextIconType;
                next[1] = nextStepLength;
            }
        });
        proxy.onNaviInfoUpdate(new NaviInfo(0, 3, 50, 90, 20, "a", "b"));
        // The expected pair comes from the path's second step, not from any field of the NaviInfo.
        assertArrayEquals(new int[]{steps.get(1).getIconType(), steps.get(1).getLength()}, next);
        proxy.onNaviInfoUpdate(new NaviInfo(1, 15, 30, 30, 8, "b", ""));
        assertArrayEquals(new int[]{-1, -1}, next);
        navi.destroy();
    }
}
