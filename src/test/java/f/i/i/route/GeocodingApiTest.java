/*
 * Checks the coordinate order on both sides of GeocodingApi. A search near a latitude and
 * longitude must send its proximity as longitude then latitude. A result's two-entry center array
 * is read as longitude then latitude, and any other length gives no result.
 */
package f.i.i.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.mapbox.ui.callback.MapCallback;

import mapbox.sim.GeocodingServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeocodingApiTest {
    @Test
    public void proximityIsSentLongitudeFirst() throws Exception {
        GeocodingServer server = GeocodingServer.start();
        // baseUrl is static, so every later GeocodingApi search in the same process also goes to
        // this local server.
        GeocodingApi.baseUrl = server.baseUrl();
        final CountDownLatch done = new CountDownLatch(1);
        GeocodingApi.searchLocations("park", 30.2741, 120.1551, "pk.t", 3, new MapCallback() {
            public void onStarted() {
                done.countDown();
            }

            public void onPlacesLoaded(List<GeocodingApi.SearchResult> places) {
            }

            public void onFinished() {
            }

            public void onError(String message) {
            }
        });
        // The latch falls on onStarted, and await returns after five seconds without failing, so
        // only the query assertion below decides the test.
        done.await(5, TimeUnit.SECONDS);
        server.stop();
        // Latitude 30.2741 and longitude 120.1551 come out as 120.1551%2C30.2741, with the comma
        // percent-encoded; the search text is not part of this query string.
        assertEquals("access_token=pk.t&proximity=120.1551%2C30.2741&limit=3", server.lastQuery);
    }

    @Test
    public void centreIsReadLongitudeFirstAndOnlyAsAPair() throws Exception {
        GeocodingApi.SearchResult result = GeocodingApi.SearchResult.fromJson(new JSONObject(
                "{\"text\":\"Park\",\"place_name\":\"Park, Town\",\"center\":[121.5,31.2]}"));
        assertEquals(31.2, result.latitude, 0);
        assertEquals(121.5, result.longitude, 0);
        // A center with a third entry is rejected outright rather than read by its first two
        // entries.
        assertNull(GeocodingApi.SearchResult.fromJson(new JSONObject(
                "{\"text\":\"Park\",\"place_name\":\"Park, Town\",\"center\":[121.5,31.2,5]}")));
    }
}
