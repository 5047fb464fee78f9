/*
 * Converts map coordinates between SDK types, decodes a route's encoded geometry into points, and
 * measures great-circle distance on a sphere with the haversine formula.
 */
package app.mapbox.plugin.util;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates: points are longitude first.
 */
public class GeoUtils {

    private static final double EARTH_RADIUS_METERS = 6371008.8;

    public static Point toPoint(LatLng latLng) {
        // LatLng is latitude first and Point longitude first, so the values swap places.
        return Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    }

    /**
     * The points of the route's polyline6 geometry; none when it has no geometry.
     */
    public static List<Point> getRoutePoints(DirectionsRoute route) {
        if (route.geometry() == null) {
            return new ArrayList<>();
        }
        // Precision 6 matches polyline6, whose integers are millionths of a degree; decoding with
        // 5 would put every point ten times too far from zero.
        return LineString.fromPolyline(route.geometry(), Constants.PRECISION_6).coordinates();
    }

    /**
     * The great-circle distance in metres between two points given longitude first.
     */
    public static double calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        // a is the haversine of the central angle: sin²(Δlat/2) plus
        // cos(lat1)·cos(lat2)·sin²(Δlon/2).
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, ...) keeps rounding from pushing asin past its domain near antipodal points; one
        // degree of latitude along a meridian gives about 111195 m.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
