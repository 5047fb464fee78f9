// Stand-in for the Mapbox navigation core's ArrivalObserver (not served).
package f.i.h.b.k;

public interface b_2 {
    /** onNextRouteLegStart */
    void a(f.i.h.a.h.a.a legProgress);

    /** onFinalDestinationArrival */
    void d(f.i.h.a.h.a.b_2 routeProgress);
}
