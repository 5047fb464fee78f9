// Stand-in for the Mapbox navigation core's RouteProgressObserver (not served).
package f.i.h.b.u.b;

public interface RouteProgressObserver {
    void onRouteProgressChanged(f.i.h.a.h.a.RouteProgress routeProgress);
}
