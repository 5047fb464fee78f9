package f.i.i.route;

import android.content.Context;

import app.mapbox.ui.BaseMapActivity;
import app.mapbox.plugin.util.GeoUtils;

import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Client class for the directions api requests.
 */
public class DirectionsRequester {

  /**
   * Creates a ride request for the given coordinates and returns the result to the given callback.
   * If no navigation instance can be created, the callback's failure method is called with null arguments.
   *
   * @param context app context
   * @param token   mapbox token
   * @param origin  origin coordinate
   * @param dest    destination coordinate
   * @param callback  callback for the generated route sources
   */
  public static void requestRoute(Context context, String token,
                                  LatLng origin, LatLng dest, f.i.h.b.l.a.d_2 callback) {
    // Origin must come before destination, because the list order is the route order.
    List<Point> pointList = new ArrayList<>();
    pointList.add(GeoUtils.toPoint(origin));
    pointList.add(GeoUtils.toPoint(dest));

    f.i.h.b.a mapboxMap = BaseMapActivity.createMap(context, token);
    // Without a map instance, the callback's a is called with two nulls. NavigationPlugin handles
    // that as a failed request.
    if (mapboxMap != null) {
      RouteOptions.Builder builder = RouteOptions.builder();

      builder.baseUrl("https://api.mapbox.com/");
      builder.requestUuid("mapbox");
      builder.user("mapbox");
      builder.steps(true);
      builder.accessToken(token);
      builder.coordinates(pointList);
      builder.geometries("polyline6");
      builder.profile("cycling");
      builder.alternatives(true);
      // Every request uses the fixed strings above, including "cycling" and "polyline6". Nothing
      // here lets a caller change them.
      mapboxMap.w(builder.build(), callback);
    } else {
      callback.a(null, null);
    }
  }

}
