/*
 * Checks that PoiJsonUtil.toJson turns a PoiItem into a JSON object with exactly nine keys, using
 * the names that the Dart side reads.
 */
package amap.util;

import static org.junit.Assert.assertEquals;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiJsonUtilTest {

    @Test
    public void theNineFieldsGoUnderDartsKeys() throws Exception {
        PoiItem item = new PoiItem("West Lake", new LatLonPoint(30.259, 120.1388), "330106", "Xihu District",
                "0571", "Hangzhou", "info@lake.example", 350);
        JSONObject json = new JSONObject(PoiJsonUtil.toJson(item));
        // Nine keys and no more, so an added field would break this test.
        assertEquals(9, json.length());
        // The distance is the last constructor argument, 350.
        assertEquals(350, json.getInt("distance"));
        assertEquals("West Lake", json.getString("title"));
        assertEquals("330106", json.getString("adcode"));
        assertEquals("Xihu District", json.getString("adname"));
        assertEquals("0571", json.getString("citycode"));
        assertEquals("Hangzhou", json.getString("city"));
        assertEquals("info@lake.example", json.getString("email"));
        // The LatLonPoint is split into two separate keys, lat and lon.
        assertEquals(30.259, json.getDouble("lat"), 0);
        assertEquals(120.1388, json.getDouble("lon"), 0);
    }
}
