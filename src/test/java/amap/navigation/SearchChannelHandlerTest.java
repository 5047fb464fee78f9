/*
 * Runs a keyword search and a reverse geocode through the search handler. Results reach Dart as
 * strings: a JSON array of POIs under onLocationSearchedResult, and an address under
 * onReGeocodeSearchedResult. Results that arrive after detach must never reach the host.
 */
package amap.navigation;

import app.testing.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchChannelHandlerTest {

    @Test
    public void searchSendsThePoisWithin100KmAndReGeocodeSendsTheAddress() throws Exception {
        TestHost host = new TestHost();
        new SearchChannelHandler(RuntimeEnvironment.getApplication()).attach(host, "search");
        host.call("search", "searchLocation", "key", "bike", "latitude", 30.259, "longitude", 120.15, "size", 10);
        TestHost.idle(10);
        JSONArray pois = new JSONArray((String) host.last("onLocationSearchedResult").get("locations"));
        assertTrue(pois.length() > 0);
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = new JSONObject(pois.getString(i));
            // The distance limit is 100000, the 100 km of the test's name, and each title must
            // contain the keyword regardless of case.
            assertTrue(poi.getInt("distance") <= 100000);
            assertTrue(poi.getString("title").toLowerCase().contains("bike"));
        }

        host.call("search", "searchReGeocode", "latitude", 30.2592, "longitude", 120.139);
        TestHost.idle(10);
        assertTrue(((String) host.last("onReGeocodeSearchedResult").get("address")).contains("Longjing Road"));
    }

    @Test
    public void resultsArrivingAfterDetachAreDropped() {
        TestHost host = new TestHost();
        SearchChannelHandler handler = new SearchChannelHandler(RuntimeEnvironment.getApplication());
        handler.attach(host, "search");
        host.call("search", "searchLocation", "key", "bike", "latitude", 30.259, "longitude", 120.15, "size", 10);
        host.call("search", "searchReGeocode", "latitude", 30.2592, "longitude", 120.139);
        // Both requests are in flight when detach runs; only the idle afterwards lets their
        // results come back.
        handler.detach();
        TestHost.idle(10);
        // Neither result is forwarded to the host once the handler is detached.
        assertEquals(0, host.events.size());
    }
}
