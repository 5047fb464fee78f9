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
                                  LatLng origin, LatLng dest, f.i.h.b.l.a.RoutesRequestCallback callback) {
    // Origin must come before destination, because the list order is the route order.
    List<Point> pointList = new ArrayList<>();
    pointList.add(GeoUtils.toPoint(origin));
    pointList.add(GeoUtils.toPoint(dest));

    f.i.h.b.MapboxNavigation navigation = BaseMapActivity.createNavigation(context, token);
    // Without a navigation instance, the callback's onRoutesRequestFailure is called with two nulls.
    // NavigationPlugin handles that as a failed request.
    if (navigation != null) {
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
      navigation.requestRoutes(builder.build(), callback);
    } else {
      callback.onRoutesRequestFailure(null, null);
    }
  }

}
