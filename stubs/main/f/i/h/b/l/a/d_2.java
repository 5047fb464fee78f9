// Stand-in for the Mapbox navigation core's RoutesRequestCallback (not served).
package f.i.h.b.l.a;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;

import java.util.List;

public interface d_2 {
    /** onRoutesRequestFailure */
    void a(Throwable throwable, RouteOptions routeOptions);

    /** onRoutesReady */
    void b(List<? extends DirectionsRoute> routes);

    /** onRoutesRequestCanceled */
    void c(RouteOptions routeOptions);
}
