// Stand-in for the Mapbox navigation core's RouteProgressObserver (not served).
package f.i.h.b.u.b;

public interface k_2 {
    /** onRouteProgressChanged */
    void b(f.i.h.a.h.a.b_2 routeProgress);
}
