// Stand-in for the Mapbox navigation core's ArrivalObserver (not served).
package f.i.h.b.k;

public interface ArrivalObserver {
    void onNextRouteLegStart(f.i.h.a.h.a.RouteLegProgress legProgress);

    void onFinalDestinationArrival(f.i.h.a.h.a.RouteProgress routeProgress);
}
