/*
 * Tests the search channel against a local GeocodingServer: each test starts a server, points the
 * static GeocodingApi.baseUrl at it and attaches a SearchPlugin to a TestHost. searchLocation
 * queries the server off the main thread, then posts an onLocationSearchedResult event followed by
 * onLocationSearchedFinally. Places beyond 100 km are dropped, and the rest are sorted nearest
 * first with a distance in metres.
 */
package app.mapbox.channel;

import app.testing.TestHost;

import static app.testing.TestHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import f.i.i.route.GeocodingApi;

import mapbox.sim.GeocodingServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchPluginTest {
    private GeocodingServer server;
    private final TestHost host = new TestHost();

    @Before
    public void setUp() throws Exception {
        server = GeocodingServer.start();
        GeocodingApi.baseUrl = server.baseUrl();
        new SearchPlugin(RuntimeEnvironment.getApplication()).attach(host, "search");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears earlier events, then polls for up to about five seconds of real time, idling the main
     * looper each round so that results posted from the network thread get delivered. It then
     * insists on exactly one result event followed by the finally event.
     */
    private void search(String key, String token) throws InterruptedException {
        host.events.clear();
        host.call("search", "searchLocation", map("key", key, "latitude", 30.2741, "longitude", 120.1551,
                "token", token, "size", 5));
        for (int i = 0; i < 500 && host.last("onLocationSearchedFinally") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("onLocationSearchedResult", "onLocationSearchedFinally"), host.methods());
    }

    @Test
    public void searchSendsPlacesWithin100KmWithDistanceThenFinally() throws Exception {
        search("park", "pk.t");
        // locations is a JSON array string whose elements are themselves JSON object strings,
        // hence getString followed by a new JSONObject.
        JSONArray places = new JSONArray((String) ((Map) host.events.get(0).arguments).get("locations"));
        // Century Park in Shanghai matches too but lies about 170 km away
        assertEquals(2, places.length());
        JSONObject nearest = new JSONObject(places.getString(0));
        assertEquals("Children's Park", nearest.getString("name"));
        assertEquals(30.25, nearest.getDouble("latitude"), 1e-9);
        // Distance is a whole number of metres from the search point, checked with a 5 m
        // tolerance.
        assertEquals(2843, nearest.getInt("distance"), 5);
        assertEquals("Prince Bay Park", new JSONObject(places.getString(1)).getString("name"));

        search("volcano", "pk.t");
        // No match and an empty token both send a null locations entry, yet both still end with
        // the finally event.
        assertNull(((Map) host.events.get(0).arguments).get("locations"));
        search("park", "");
        assertNull(((Map) host.events.get(0).arguments).get("locations"));
        assertNull(host.call("search", "searchReGeocode", map()));
    }

    @Test
    public void placesThatArriveAfterDetachAreDropped() throws Exception {
        SearchPlugin plugin = new SearchPlugin(RuntimeEnvironment.getApplication());
        plugin.attach(host, "late");
        host.call("late", "searchLocation", map("key", "park", "latitude", 30.2741, "longitude", 120.1551,
                "token", "pk.t", "size", 5));
        plugin.detach();
        // Waits until the server has seen the query and the main looper has a pending task, so the
        // result has been posted before the final idle runs it.
        for (int i = 0; i < 500 && (server.lastQuery == null || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The plugin was detached before its result was posted, so nothing is sent.
        assertEquals(0, host.events.size());
    }
}
