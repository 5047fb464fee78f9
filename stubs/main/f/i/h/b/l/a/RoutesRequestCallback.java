// Stand-in for the Mapbox navigation core's RoutesRequestCallback (not served).
package f.i.h.b.l.a;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;

import java.util.List;

public interface RoutesRequestCallback {
    void onRoutesRequestFailure(Throwable throwable, RouteOptions routeOptions);

    void onRoutesReady(List<? extends DirectionsRoute> routes);

    void onRoutesRequestCanceled(RouteOptions routeOptions);
}
