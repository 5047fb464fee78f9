/*
 * Exercises NativeMapView through its method channel, named from the viewId argument, with a
 * TestHost standing in for Flutter. Calls made before the map is ready return null; ready() runs
 * the main looper until the map loads and captures the MapboxMap so tests can inspect its style
 * and camera. Markers become symbols in the first symbol manager with icons stored in the style,
 * and polylines become a paired source and layer keyed by the line id. Marker icons are scaled by
 * the given width and height and shared by content and size.
 */
package app.mapbox.plugin;

import static app.testing.TestHost.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import app.mapbox.channel.LocationMethodHandlerTest;
import app.mapbox.channel.MapViewFactory;
import app.testing.TestHost;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeMapViewTest {
    /** 40x20 PNG */
    static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAUCAIAAABwJOjsAAAAJElEQVR4nGO4Iyc3IIhh1OJRi0ctHrV41OJRi0ctHrV45FgMAAu5ay6grAKsAAAAAElFTkSuQmCC";
    private final TestHost host = new TestHost();
    private PlatformView platformView;
    private NativeMapView view;
    private MapboxMap mapboxMap;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The viewId "1" fixes the channel name that call() uses.
        platformView = new MapViewFactory(host).create(activity, 1, map("viewId", "1", "token", "pk.t"));
        view = (NativeMapView) platformView.getView();
    }

    /**
     * The first idle lets the map load; the second delivers the getMapAsync callback that stores
     * the map.
     */
    private void ready() {
        shadowOf(Looper.getMainLooper()).idle();
        view.getMapAsync(m -> mapboxMap = m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object call(String method, Map<String, Object> arguments) {
        return host.call("com.mapbox.cycling.plugin.view1", method, arguments);
    }

    /**
     * Fixed marker arguments. textColor is an ARGB long, and a width or height of -1 or 0 selects
     * the scaling rules tested below.
     */
    private Map<String, Object> marker(String icon, int width, int height) {
        return map("latitude", 30.27, "longitude", 120.15, "iconBase64", icon, "width", width, "height", height,
                "iconAnchor", "bottom", "content", "Start", "textAnchor", "top", "textSize", 12.0, "textColor", 0xFFFF0000L);
    }

    /**
     * Resolves a marker id to its symbol, then to the style image named by the symbol's icon.
     */
    private Bitmap iconOf(String markerId) {
        Style style = mapboxMap.getStyle();
        return style.getImage(view.getSymbolManagers().get(0).getAnnotations().get(Long.parseLong(markerId)).getIconImage());
    }

    @Test
    public void mapViewSessionFromTheChannel() {
        // Before the map is ready addMarker returns null and is not replayed later, since the only
        // event after ready is onMapReadyCallBack.
        assertNull(call("addMarker", marker(ICON, 30, -1)));
        ready();
        assertEquals(Arrays.asList("onMapReadyCallBack"), host.methods());

        String id = (String) call("addMarker", marker(ICON, 30, -1));
        // The ARGB colour 0xFFFF0000 comes out as "#FF0000", with the alpha byte dropped.
        assertEquals("#FF0000", view.getSymbolManagers().get(0).getAnnotations().get(0L).getTextColor());
        // Marker ids are the symbol annotation ids as strings, so the tap reports the same id
        // back.
        view.tapSymbol(Long.parseLong(id));
        assertEquals(map("markerId", id), host.last("onMarkerClicked"));
        call("moveMarker", map("markerId", id, "latitude", 30.3, "longitude", 120.2));
        assertEquals(30.3, view.getSymbolManagers().get(0).getAnnotations().get(0L).getLatLng().getLatitude(), 0);

        String line = (String) call("addPolyline", map("points", Arrays.asList(30.27, 120.15, 30.28, 120.16),
                "width", 6, "colors", Arrays.asList(0xFFFF0000L, 0xFF00FF00L)));
        assertNotNull(mapboxMap.getStyle().getLayer("LineLayer_" + line));
        call("removePolyline", map("lineId", line));
        // Removing a polyline removes its source as well as its layer.
        assertNull(mapboxMap.getStyle().getSource("LineSource_" + line));
        call("moveCameraPosition", map("latitude", 30.2, "longitude", 120.1, "zoomLevel", 15));
        // A zoom change keeps the target set by the previous camera move.
        call("setCameraZoomLevel", map("zoomLevel", 12));
        assertEquals("Target: LatLng [latitude=30.2, longitude=120.1], Zoom:12.0", mapboxMap.getCameraPosition().toString());
        // A single point moves the target to that point and leaves the zoom at 12.
        call("includePoints", map("points", Arrays.asList(30.25, 120.16)));
        assertEquals("Target: LatLng [latitude=30.25, longitude=120.16], Zoom:12.0", mapboxMap.getCameraPosition().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        call("enableLocation", map());
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.21, 120.11, 2f);
        assertEquals(30.21, ((Map) host.last("onLocationChanged")).get("latitude"));
        call("releaseView", map());
        int sent = host.events.size();
        // Sleeping three seconds advances the clock, so a still-active location listener would
        // send the next fix.
        SystemClock.sleep(3000);
        LocationMethodHandlerTest.fix(RuntimeEnvironment.getApplication(), 30.22, 120.12, 2f);
        assertEquals(sent, host.events.size());

        call("removeMarker", map("markerId", id));
        assertEquals(0, view.getSymbolManagers().get(0).getAnnotations().size());
        platformView.dispose();
        // Disposing the platform view unregisters its method channel.
        assertEquals(0, host.handlers.size());
    }

    @Test
    public void iconsScaleByTheirWidthAndHeightRulesAndShareIdsByContentAndSize() {
        ready();
        Bitmap byWidth = iconOf((String) call("addMarker", marker(ICON, 30, -1)));
        // The 40x20 icon at width 30 with height -1 keeps its aspect ratio: 30 × 20 / 40 = 15.
        assertEquals(Arrays.asList(30, 15), Arrays.asList(byWidth.getWidth(), byWidth.getHeight()));
        Bitmap byHeight = iconOf((String) call("addMarker", marker(ICON, -1, 10)));
        // Height 10 with width -1 gives a width of 10 × 40 / 20 = 20.
        assertEquals(Arrays.asList(20, 10), Arrays.asList(byHeight.getWidth(), byHeight.getHeight()));
        Bitmap both = iconOf((String) call("addMarker", marker(ICON, 24, 24)));
        // When both are given the icon is stretched to exactly 24x24, ignoring its aspect ratio.
        assertEquals(Arrays.asList(24, 24), Arrays.asList(both.getWidth(), both.getHeight()));
        Bitmap kept = iconOf((String) call("addMarker", marker(ICON, 0, 0)));
        // Zero for both keeps the source size.
        assertEquals(Arrays.asList(40, 20), Arrays.asList(kept.getWidth(), kept.getHeight()));
        assertEquals(4, mapboxMap.getStyle().getImages().size());
        call("addMarker", marker(ICON, 30, -1));
        // Same content and size reuse the existing image, so the count stays at 4.
        assertEquals(4, mapboxMap.getStyle().getImages().size());
        // Without an icon no marker is added and the id is null.
        assertNull(call("addMarker", marker(null, 30, -1)));
    }

    @Test
    public void gradientStopsAreSpreadEvenlyInColourOrder() {
        ready();
        String line = (String) call("addPolyline", map("points", Arrays.asList(30.27, 120.15, 30.28, 120.16),
                "width", 6, "colors", Arrays.asList(0xFFFF0000L, 0xFF00FF00L, 0xFF0000FFL, 0x80FFFFFFL)));
        // The expression array holds interpolate, its type and the progress input, then stop and
        // colour pairs, so the stops sit at indexes 3, 5, 7 and 9 with each colour right after.
        Object[] gradient = ((Expression) mapboxMap.getStyle().getLayer("LineLayer_" + line).getProperty("line-gradient")).toArray();
        // With n colours, stop i is at i / n: for four colours that is 0, 0.25, 0.5 and 0.75, so
        // the last colour starts at 0.75 rather than 1.
        assertArrayEquals(new Object[]{0f, 0.25f, 0.5f, 0.75f},
                new Object[]{gradient[3], gradient[5], gradient[7], gradient[9]});
        assertArrayEquals(new Object[]{"rgba", 255, 0, 0, 1.0}, (Object[]) gradient[4]);
        // Alpha becomes a fraction of 255, so 0x80 gives 128 / 255.
        assertArrayEquals(new Object[]{"rgba", 255, 255, 255, 128 / 255.0}, (Object[]) gradient[10]);
    }
}
