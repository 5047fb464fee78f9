// Stand-in helper for the AMap SDK's servers (not served): the small place list (places.json beside it) that the
// stand-in's searches, reverse geocoding and locations answer from.
package com.amap.api.services.core;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {
    /** One place: what a POI, an address or a fix's city is made of. */
    public static final class Place {
        public final String name, type, adCode, adName, cityCode, city, email, address;
        public final double latitude, longitude;

        Place(JSONObject json) {
            name = json.optString("name");
            type = json.optString("type");
            latitude = json.optDouble("lat");
            longitude = json.optDouble("lon");
            adCode = json.optString("adcode");
            adName = json.optString("adname");
            cityCode = json.optString("citycode");
            city = json.optString("city");
            email = json.optString("email");
            address = json.optString("address");
        }

        /** Metres from the given point to this place. */
        public float distanceFrom(double latitude, double longitude) {
            float[] result = new float[1];
            Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, result);
            return result[0];
        }
    }

    private static List<Place> places;

    private PlaceList() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> loaded = new ArrayList<>();
            try (InputStream in = PlaceList.class.getResourceAsStream("places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    loaded.add(new Place(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.json missing from the class path", e);
            }
            places = Collections.unmodifiableList(loaded);
        }
        return places;
    }

    /** The place nearest to the point, or null when the list is empty. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        for (Place place : all()) {
            if (best == null || place.distanceFrom(latitude, longitude) < best.distanceFrom(latitude, longitude)) {
                best = place;
            }
        }
        return best;
    }
}
