/*
 * Drives the cycling map platform view through its method channel, as Dart would, and checks
 * traffic in both directions. Channel calls change the camera, traffic, style, markers, polylines
 * and UI settings of the underlying map, while location fixes, compass readings and marker taps
 * come back as calls towards Dart. Each view is built by the factory on a Robolectric activity
 * with a fresh TestHost, whose handler map is where the view's channel is found.
 */
package app.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import amap.navigation.MapViewFactory;
import app.testing.TestHost;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyclingMapViewTest {
    /** A 40x20 PNG, as Dart sends it. */
    static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAUCAYAAAD/Rn+7AAAAM0lEQVR4nO3OMREAAAjEMOS8f1HYABVcGTpkT3Uy"
            + "nxUdMGiQDhg0SAcMGqQDBg3SAYPXFkJi5fvbk+d4AAAAAElFTkSuQmCC";
    static final String CHANNEL = "com.amap.cycling.plugin.view1";

    static PlatformView mapView(TestHost host) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new MapViewFactory(host).create(activity, 1, TestHost.map("viewId", "1"));
    }

    /**
     * Only the requested icon size varies; position, anchor and title are fixed. The reply is the
     * new marker's id.
     */
    static Object addMarker(TestHost host, int width, int height) {
        return host.call(CHANNEL, "addMarker", "latitude", 30.26, "longitude", 120.15, "iconBase64", ICON,
                "width", width, "height", height, "anchorU", 0.5, "anchorV", 1.0, "title", "A", "content", null,
                "offsetX", 0, "offsetY", 0);
    }

    @Test
    public void theChannelDrivesTheMapAndTheMapSendsLocationsAndMarkerTaps() throws Exception {
        // The orientation sensor is added before the view is built, so the view has a compass to
        // register with.
        TestHost.grantLocation();
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        TestHost host = new TestHost();
        PlatformView view = mapView(host);
        AMap map = ((CyclingMapView) view.getView()).getMap();

        host.call(CHANNEL, "setCameraZoomLevel", "zoomLevel", 15);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        host.call(CHANNEL, "moveCameraPosition", "latitude", 30.259, "longitude", 120.1388, "zoomLevel", 16);
        assertEquals(30.259, map.getCameraPosition().target.latitude, 0);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        host.call(CHANNEL, "setTrafficEnabled", "enabled", false);
        assertFalse(map.isTrafficEnabled());
        // The style data is sent as base64; the map must hold the decoded bytes.
        host.call(CHANNEL, "setMapStyle", "styleData", "c3R5bGU=");
        assertEquals("style", new String(map.getCustomMapStyle().getStyleData()));

        // The id the channel returns is the map's own marker id, so later moves, icon updates,
        // taps and removal all name the same marker.
        String id = (String) addMarker(host, 20, 10);
        Marker marker = TestHost.overlays(map, Marker.class).get(0);
        assertEquals(id, marker.getId());
        assertEquals(20, marker.getIcon().getBitmap().getWidth());
        host.call(CHANNEL, "moveMarker", "markerId", id, "latitude", 30.27, "longitude", 120.16);
        assertEquals(30.27, marker.getPosition().latitude, 0);
        host.call(CHANNEL, "updateMarkerIcon", "markerId", id, "iconBase64", ICON, "width", 8, "height", 4);
        assertEquals(8, marker.getIcon().getBitmap().getWidth());
        map.clickMarker(id);
        assertEquals(id, host.last("onMarkerClicked").get("markerId"));
        host.call(CHANNEL, "removeMarker", "markerId", id);
        assertTrue(TestHost.overlays(map, Marker.class).isEmpty());

        // Colors go in as long values and must come out as the int color 0xFF0000FF on the
        // polyline.
        String line = (String) host.call(CHANNEL, "addPolyline", "points", List.of(30.25, 120.15, 30.26, 120.16),
                "width", 8, "colors", List.of(0xFF0000FFL));
        assertNotNull(line);
        assertEquals(0xFF0000FF, TestHost.overlays(map, Polyline.class).get(0).getColor());
        host.call(CHANNEL, "removePolyline", "lineId", line);
        assertTrue(TestHost.overlays(map, Polyline.class).isEmpty());
        host.call(CHANNEL, "setZoomControlsEnabled", "enable", true);
        assertTrue(map.getUiSettings().isZoomControlsEnabled());

        // After enableLocation, a fix must zoom the camera to 18, send onLocationChanged whose
        // JSON carries the fix's 9 satellites, and place a location marker at the fix.
        host.call(CHANNEL, "enableLocation");
        TestHost.fix(30.259, 120.1388, 3f);
        TestHost.idle(10);
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        assertEquals(9, new JSONObject((String) host.last("onLocationChanged").get("location")).getInt("satellites"));
        // The location marker is now the only marker, because the added one was removed above.
        Marker located = TestHost.overlays(map, Marker.class).get(0);
        assertEquals(120.1388, located.getPosition().longitude, 0);
        // A reading of 90 must leave the marker at 270, so the marker angle is not the raw sensor
        // value.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{90f, 0f, 0f}).build());
        assertEquals(270f, located.getRotateAngle(), 0);

        // After releaseView a later fix must not reach Dart: only the one onLocationChanged sent
        // earlier is counted.
        host.call(CHANNEL, "releaseView");
        TestHost.idle(6000);
        TestHost.fix(30.26, 120.14, 3f);
        TestHost.idle(10);
        assertEquals(1, Collections.frequency(host.methods(), "onLocationChanged"));
        view.dispose();
        assertFalse(host.handlers.containsKey(CHANNEL));
    }

    @Test
    public void aNullFixIsIgnoredAndDisposingLetsGoOfTheCompass() {
        TestHost.grantLocation();
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        TestHost host = new TestHost();
        PlatformView view = mapView(host);
        host.call(CHANNEL, "enableLocation");
        // The null fix is handed straight to the listener held inside the view's location client,
        // reached through two fields both named locationClient.
        Object client = ReflectionHelpers.getField(ReflectionHelpers.getField(view.getView(), "locationClient"),
                "locationClient");
        ((AMapLocationListener) ReflectionHelpers.getField(client, "listener")).onLocationChanged(null);
        // A null fix sends nothing to Dart, and the compass listener stays registered until
        // dispose removes it.
        assertFalse(host.methods().contains("onLocationChanged"));
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        view.dispose();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void anOddPointsListDropsItsLastValue() {
        TestHost host = new TestHost();
        AMap map = ((CyclingMapView) mapView(host).getView()).getMap();
        // Points arrive as a flat latitude, longitude list. With five values only (30, 120) and
        // (31, 121) are used and 32.0 is dropped, so the camera centres on longitude 120.5.
        host.call(CHANNEL, "includePoints", "points", List.of(30.0, 120.0, 31.0, 121.0, 32.0));
        assertEquals(120.5, map.getCameraPosition().target.longitude, 1e-9);
        host.call(CHANNEL, "addPolyline", "points", List.of(30.0, 120.0, 31.0, 121.0, 32.0), "width", 4,
                "colors", List.of(0xFF00FF00L));
        assertEquals(2, TestHost.overlays(map, Polyline.class).get(0).getPoints().size());
    }

    @Test
    public void iconSizesScaleBothKeepTheAspectForANegativeOneAndKeepTheImageForZero() {
        TestHost host = new TestHost();
        AMap map = ((CyclingMapView) mapView(host).getView()).getMap();
        // The source icon is 40x20. A positive pair sets the size exactly; -1 on one side follows
        // the aspect ratio (width 20 gives 20*20/40 = 10 high, height 5 gives 5*40/20 = 10 wide);
        // 0,0 keeps the decoded 40x20 image.
        int[][] requests = {{30, 30}, {20, -1}, {-1, 5}, {0, 0}};
        int[][] sizes = {{30, 30}, {20, 10}, {10, 5}, {40, 20}};
        for (int i = 0; i < requests.length; i++) {
            addMarker(host, requests[i][0], requests[i][1]);
            // Markers are listed in the order added, so index i is the marker this pass created.
            Marker marker = TestHost.overlays(map, Marker.class).get(i);
            assertEquals(sizes[i][0], marker.getIcon().getBitmap().getWidth());
            assertEquals(sizes[i][1], marker.getIcon().getBitmap().getHeight());
        }
    }
}
