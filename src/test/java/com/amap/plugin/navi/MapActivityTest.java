/*
 * Walks the place search and ride planning screen end to end. A fix becomes the search origin, a
 * text search fills the list and the map with markers and frames them, tapping a result plans a
 * ride route and shows its panel, and the panel's button starts RouteNaviActivity with the launch
 * extras passed on. The second test checks that a failed fix leaves the last good origin in place.
 * Each test first destroys the navigation engine instance, so a route from another test cannot
 * leak in.
 */
package com.amap.plugin.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.testing.TestHost;
import app.plugin.ViewIds;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Types into the search field and presses the search button, the same path a user takes.
     */
    static void search(MapActivity activity, String text) {
        ((EditText) activity.findViewById(ViewIds.searchInput)).setText(text);
        activity.findViewById(ViewIds.searchButton).performClick();
    }

    @Test
    public void aRideIsFoundPlannedShownAndStarted() {
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
        TestHost.grantLocation();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("simulation", true).putExtra("ttsAppId", "tts-1").putExtra("mute", true);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity activity = controller.get();
        AMap map = ((MapView) activity.findViewById(ViewIds.mapView)).getMap();
        View loading = activity.findViewById(ViewIds.loadingIcon);
        View routePanel = activity.findViewById(ViewIds.routePanel);

        // No fix yet: a search does nothing; a short text only shows the toast.
        search(activity, "bike");
        TestHost.idle(100);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        TestHost.fix(30.259, 120.1388, 0f);
        TestHost.idle(100);
        // The map's description must show the fix's coordinates, so the first fix moves the camera
        // onto it.
        assertTrue(map.toString(), map.toString().contains("at 30.259,120.1388"));
        search(activity, "b");
        assertEquals("地址名称太短", ShadowToast.getTextOfLatestToast());
        // The length check runs before loading starts, so the icon never shows.
        assertEquals(View.GONE, loading.getVisibility());

        search(activity, "bike");
        // While the search runs, the loading icon replaces the search button; both swap back once
        // the results arrive during the idle.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.searchButton).getVisibility());
        TestHost.idle(100);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.searchButton).getVisibility());
        ListView list = activity.findViewById(ViewIds.poiListView);
        assertEquals(2, list.getAdapter().getCount());
        // Markers are added in list order, so marker i belongs to row i.
        List<Marker> markers = TestHost.overlays(map, Marker.class);
        assertEquals(2, markers.size());
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(new LatLng(30.259, 120.1388));
        for (int i = 0; i < 2; i++) {
            PoiItem poi = (PoiItem) list.getAdapter().getItem(i);
            assertEquals(poi.getLatLonPoint().getLatitude(), markers.get(i).getPosition().latitude, 0);
            bounds.include(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(poi.getTitle(), ((TextView) row.findViewById(ViewIds.itemTitleText)).getText().toString());
            assertEquals(poi.getAdName(), ((TextView) row.findViewById(ViewIds.itemAdNameText)).getText().toString());
            // A row shows the POI's distance with "M" appended.
            assertEquals(poi.getDistance() + "M",
                    ((TextView) row.findViewById(ViewIds.itemDistanceText)).getText().toString());
        }
        // The expected camera comes from a second AMap on the same view, moved to the bounds of
        // the fix and both results with padding 40. Comparing the camera positions' text checks
        // target and zoom together.
        AMap expected = new AMap(activity.findViewById(ViewIds.mapView));
        expected.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 40));
        assertEquals(expected.getCameraPosition().toString(), map.getCameraPosition().toString());

        // Without a start point the plan fails with a toast and no panel.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Denying fine location is what removes the start point; the grant is restored before the
        // next pick.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestHost.idle(100);
        assertEquals("规划路线失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, routePanel.getVisibility());

        TestHost.grantLocation();
        PoiItem picked = (PoiItem) list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        TestHost.idle(100);
        // The planned route must end at the chosen POI, and the drawn polyline must use every
        // coordinate of the path.
        AMapNaviPath path = AMapNavi.getInstance(activity).getNaviPath();
        NaviLatLng end = path.getCoordList().get(path.getCoordList().size() - 1);
        assertEquals(picked.getLatLonPoint().getLatitude(), end.getLatitude(), 0);
        assertEquals(picked.getLatLonPoint().getLongitude(), end.getLongitude(), 0);
        assertEquals(path.getCoordList().size(), TestHost.overlays(map, Polyline.class).get(0).getPoints().size());
        assertEquals(View.VISIBLE, routePanel.getVisibility());
        assertEquals(picked.getTitle(), ((TextView) activity.findViewById(ViewIds.poiTitleText)).getText().toString());
        // The panel text is built as "distance:" plus the path length plus "M", and "cost:" plus
        // the time plus "S".
        assertEquals("distance:" + path.getAllLength() + "M",
                ((TextView) activity.findViewById(ViewIds.poiDistanceText)).getText().toString());
        assertEquals("cost:" + path.getAllTime() + "S",
                ((TextView) activity.findViewById(ViewIds.poiCostText)).getText().toString());

        activity.findViewById(ViewIds.poiActionButton).performClick();
        // Starting navigation hides the panel before the next screen launches.
        assertEquals(View.GONE, routePanel.getVisibility());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteNaviActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("simulation", false));
        assertEquals("tts-1", started.getStringExtra("ttsAppId"));
        assertTrue(started.getBooleanExtra("mute", false));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedFixDoesNotReplaceTheLastGoodOne() {
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
        TestHost.grantLocation();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        TestHost.fix(30.259, 120.1388, 0f);
        TestHost.idle(100);
        // The failed location is delivered straight to the activity and must not replace the
        // stored good fix.
        activity.onLocationChanged(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "failed"));
        search(activity, "bike");
        TestHost.idle(100);
        AMap map = ((MapView) activity.findViewById(ViewIds.mapView)).getMap();
        // Two markers show the search still ran, which needs a fix, and the camera stays within
        // 0.01 of latitude 30.26, near the good fix.
        assertEquals(2, TestHost.overlays(map, Marker.class).size());
        assertEquals(30.26, map.getCameraPosition().target.latitude, 0.01);
        controller.pause().stop().destroy();
    }
}
