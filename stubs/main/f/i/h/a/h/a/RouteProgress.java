// Stand-in for the Mapbox navigation core's RouteProgress (not served).
package f.i.h.a.h.a;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public class RouteProgress {
    private final DirectionsRoute route;
    private final RouteLegProgress currentLegProgress;
    private final float distanceRemaining;
    private final double durationRemaining;

    public RouteProgress(DirectionsRoute route, RouteLegProgress currentLegProgress, float distanceRemaining, double durationRemaining) {
        this.route = route;
        this.currentLegProgress = currentLegProgress;
        this.distanceRemaining = distanceRemaining;
        this.durationRemaining = durationRemaining;
    }

    public DirectionsRoute route() {
        return route;
    }

    public RouteLegProgress currentLegProgress() {
        return currentLegProgress;
    }

    /** Metres */
    public float distanceRemaining() {
        return distanceRemaining;
    }

    /** Seconds */
    public double durationRemaining() {
        return durationRemaining;
    }
}
