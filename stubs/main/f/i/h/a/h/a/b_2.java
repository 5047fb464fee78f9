// Stand-in for the Mapbox navigation core's RouteProgress (not served).
package f.i.h.a.h.a;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public class b_2 {
    private final DirectionsRoute route;
    private final a currentLegProgress;
    private final float distanceRemaining;
    private final double durationRemaining;

    public b_2(DirectionsRoute route, a currentLegProgress, float distanceRemaining, double durationRemaining) {
        this.route = route;
        this.currentLegProgress = currentLegProgress;
        this.distanceRemaining = distanceRemaining;
        this.durationRemaining = durationRemaining;
    }

    public DirectionsRoute route() {
        return route;
    }

    /** currentLegProgress */
    public a b() {
        return currentLegProgress;
    }

    /** distanceRemaining, metres */
    public float d() {
        return distanceRemaining;
    }

    /** durationRemaining, seconds */
    public double f() {
        return durationRemaining;
    }
}
