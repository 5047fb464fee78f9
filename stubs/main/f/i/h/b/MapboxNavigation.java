// Stand-in for the Mapbox navigation core's MapboxNavigation (not served): answers route requests with a real
// DirectionsRoute (mapbox-sdk-services) ridden from the request's coordinates, and runs a trip along the route, simulated
// or following the device's fixes, telling the progress and arrival observers.
package f.i.h.b;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.api.directions.v5.models.StepManeuver;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MapboxNavigation {
    /** A rider's pace, metres a second. */
    public static final double RIDING_SPEED = 4.5;
    /** A simulated ride runs this many times faster than a real one, one update a second. */
    public static final int SIMULATION_SPEEDUP = 20;
    private static final double ARRIVAL_METERS = 15;
    private static final String[] COMPASS = {"North", "East", "South", "West"};

    private final f.i.h.a.d.NavigationOptions options;
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<DirectionsRoute> routes = new ArrayList<>();
    private final List<f.i.h.b.u.b.RouteProgressObserver> progressObservers = new ArrayList<>();
    private final List<f.i.h.b.k.ArrivalObserver> arrivalObservers = new ArrayList<>();
    private List<Point> line;
    private double[] along;
    private double[] stepEnds;
    /** Each step's leg and its index within that leg, the steps of all legs in order. */
    private int[] stepLegs, stepIndices;
    private double travelled;
    private boolean tripRunning;
    private LocationEngine engine;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advanceTo(travelled + RIDING_SPEED * SIMULATION_SPEEDUP);
            if (tripRunning) {
                main.postDelayed(this, 1000);
            }
        }
    };

    private final LocationEngineCallback<LocationEngineResult> fixes = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            Location fix = result.getLastLocation();
            if (fix != null && tripRunning) {
                advanceTo(snap(fix.getLongitude(), fix.getLatitude()));
            }
        }

        @Override
        public void onFailure(Exception exception) {
        }
    };

    MapboxNavigation(f.i.h.a.d.NavigationOptions options) {
        this.options = options;
    }

    /** Answered on the main thread; a route that can be ridden becomes this navigation's route. */
    public void requestRoutes(final RouteOptions routeOptions, final f.i.h.b.l.a.RoutesRequestCallback callback) {
        // No request goes to the Directions API: ride builds the route locally, and when start and
        // end coincide the callback gets an empty list while the earlier routes stay.
        main.post(() -> {
            DirectionsRoute route;
            try {
                route = ride(routeOptions);
            } catch (RuntimeException e) {
                callback.onRoutesRequestFailure(e, routeOptions);
                return;
            }
            List<DirectionsRoute> found = route == null
                    ? Collections.<DirectionsRoute>emptyList() : Collections.singletonList(route);
            if (route != null) {
                routes = found;
            }
            callback.onRoutesReady(found);
        });
    }

    public List<DirectionsRoute> getRoutes() {
        return routes;
    }

    public void setRoutes(List<DirectionsRoute> routes) {
        this.routes = routes;
    }

    public void registerRouteProgressObserver(f.i.h.b.u.b.RouteProgressObserver observer) {
        progressObservers.add(observer);
    }

    public void registerArrivalObserver(f.i.h.b.k.ArrivalObserver observer) {
        arrivalObservers.add(observer);
    }

    public void unregisterObservers() {
        progressObservers.clear();
        arrivalObservers.clear();
    }

    /** Starts along the first route: simulated, or following the device's fixes. */
    @SuppressWarnings("MissingPermission")
    public void startTripSession(boolean simulate, Context context) {
        // The line, the distances along it and the step ends are fixed here from the first route,
        // so setRoutes during a trip changes only the route and duration that advanceTo reports,
        // not the geometry followed.
        stopTripSession();
        DirectionsRoute route = routes.get(0);
        line = LineString.fromPolyline(route.geometry(), 6).coordinates();
        along = new double[line.size()];
        for (int i = 1; i < line.size(); i++) {
            along[i] = along[i - 1] + meters(line.get(i - 1), line.get(i));
        }
        int count = 0;
        for (RouteLeg leg : route.legs()) {
            count += leg.steps().size();
        }
        stepEnds = new double[count];
        stepLegs = new int[count];
        stepIndices = new int[count];
        double end = 0;
        for (int leg = 0, k = 0; leg < route.legs().size(); leg++) {
            List<LegStep> steps = route.legs().get(leg).steps();
            for (int i = 0; i < steps.size(); i++, k++) {
                end += steps.get(i).distance();
                stepEnds[k] = end;
                stepLegs[k] = leg;
                stepIndices[k] = i;
            }
        }
        travelled = 0;
        tripRunning = true;
        if (simulate) {
            // A simulated ride moves RIDING_SPEED times SIMULATION_SPEEDUP, 4.5 times 20 = 90 m,
            // along the line each second, and device fixes are not read.
            main.postDelayed(tick, 1000);
        } else {
            engine = LocationEngineProvider.getBestLocationEngine(context);
            engine.requestLocationUpdates(new LocationEngineRequest.Builder(1000).build(), fixes, Looper.getMainLooper());
        }
    }

    public void stopTripSession() {
        tripRunning = false;
        main.removeCallbacks(tick);
        if (engine != null) {
            engine.removeLocationUpdates(fixes);
            engine = null;
        }
    }

    public boolean isTripRunning() {
        return tripRunning;
    }

    private void advanceTo(double distance) {
        DirectionsRoute route = routes.get(0);
        double total = along[along.length - 1];
        travelled = Math.min(Math.max(distance, travelled), total);
        int step = 0;
        while (step < stepEnds.length - 1 && travelled >= stepEnds[step]) {
            step++;
        }
        double remaining = total - travelled;
        double duration = total > 0 ? route.duration() * remaining / total : 0;
        f.i.h.a.h.a.RouteProgress progress = new f.i.h.a.h.a.RouteProgress(route, new f.i.h.a.h.a.RouteLegProgress(stepLegs[step],
                new f.i.h.a.h.a.RouteStepProgress(stepIndices[step], (float) Math.max(0, stepEnds[step] - travelled))), (float) remaining, duration);
        for (f.i.h.b.u.b.RouteProgressObserver observer : new ArrayList<>(progressObservers)) {
            observer.onRouteProgressChanged(progress);
        }
        if (remaining <= ARRIVAL_METERS) {
            // Arrival within 15 m also stops the trip session, which the navigation core leaves
            // running after arrival.
            stopTripSession();
            for (f.i.h.b.k.ArrivalObserver observer : new ArrayList<>(arrivalObservers)) {
                observer.onFinalDestinationArrival(progress);
            }
        }
    }

    /** The distance along the route of the route's point nearest to the fix. */
    private double snap(double longitude, double latitude) {
        double best = Double.MAX_VALUE, at = 0;
        for (int i = 1; i < line.size(); i++) {
            Point p = line.get(i - 1), q = line.get(i);
            double k = Math.cos(Math.toRadians(latitude));
            double dx = (q.longitude() - p.longitude()) * k, dy = q.latitude() - p.latitude();
            double fx = (longitude - p.longitude()) * k, fy = latitude - p.latitude();
            double length2 = dx * dx + dy * dy;
            double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, (fx * dx + fy * dy) / length2));
            double ex = fx - t * dx, ey = fy - t * dy;
            double d2 = ex * ex + ey * ey;
            if (d2 < best) {
                best = d2;
                at = along[i - 1] + t * (along[i] - along[i - 1]);
            }
        }
        return at;
    }

    /**
     * A ride from the first coordinate to the last: along the first one's latitude, then along the last one's
     * longitude (one street if they share either). Null when start and end are the same place.
     */
    static DirectionsRoute ride(RouteOptions routeOptions) {
        // Coordinates between the first and the last are ignored: waypoints give no extra legs,
        // where the Directions API makes one leg for each pair of waypoints.
        List<Point> coordinates = routeOptions.coordinates();
        if (coordinates == null || coordinates.size() < 2) {
            throw new IllegalArgumentException("At least two coordinates are needed for a route");
        }
        Point start = coordinates.get(0), end = coordinates.get(coordinates.size() - 1);
        if (meters(start, end) < 1) {
            return null;
        }
        Point corner = Point.fromLngLat(end.longitude(), start.latitude());
        List<Point> turns = meters(start, corner) < 1 || meters(corner, end) < 1
                ? Arrays.asList(start, end) : Arrays.asList(start, corner, end);
        List<LegStep> steps = new ArrayList<>();
        double total = 0, bearingBefore = 0;
        String name = "";
        for (int i = 1; i < turns.size(); i++) {
            Point from = turns.get(i - 1), to = turns.get(i);
            double distance = meters(from, to), bearing = bearing(from, to);
            // Street names come from the heading, not from map data: a bearing of 80 divided by 90
            // rounds to 1, which gives East Road.
            name = COMPASS[(int) Math.round(bearing / 90) % 4] + " Road";
            String type = i == 1 ? "depart" : "turn";
            String modifier = i == 1 ? "straight" : turn(bearingBefore, bearing);
            String instruction = i == 1 ? "Head " + name.split(" ")[0].toLowerCase() + " on " + name
                    : "Turn " + modifier + " onto " + name;
            steps.add(step(from, Arrays.asList(from, to), distance, name, bearingBefore, bearing, type, modifier, instruction));
            total += distance;
            bearingBefore = bearing;
        }
        steps.add(step(end, Arrays.asList(end, end), 0, name, bearingBefore, 0, "arrive", "straight",
                "You have arrived at your destination"));
        String geometry = LineString.fromLngLats(turns).toPolyline(6);
        // Durations assume a steady 4.5 m/s with no traffic or map data, so 900 m gives 200 s.
        RouteLeg leg = RouteLeg.builder().distance(total).duration(total / RIDING_SPEED).summary(name).steps(steps).build();
        return DirectionsRoute.builder().distance(total).duration(total / RIDING_SPEED).geometry(geometry)
                .weight(total / RIDING_SPEED).weightName("cyclability").legs(Collections.singletonList(leg))
                .routeOptions(routeOptions).voiceLanguage("en").build();
    }

    private static LegStep step(Point at, List<Point> points, double distance, String name, double bearingBefore,
                                double bearingAfter, String type, String modifier, String instruction) {
        StepManeuver maneuver = StepManeuver.builder().rawLocation(new double[]{at.longitude(), at.latitude()})
                .bearingBefore(bearingBefore).bearingAfter(bearingAfter).instruction(instruction)
                .type(type).modifier(modifier).build();
        return LegStep.builder().distance(distance).duration(distance / RIDING_SPEED).weight(distance / RIDING_SPEED)
                .geometry(LineString.fromLngLats(points).toPolyline(6)).name(name).mode("cycling")
                .drivingSide("right").maneuver(maneuver).build();
    }

    private static String turn(double before, double after) {
        double change = ((after - before) % 360 + 540) % 360 - 180;
        if (Math.abs(change) < 20) {
            return "straight";
        }
        return change > 0 ? "right" : "left";
    }

    private static double bearing(Point from, Point to) {
        double f1 = Math.toRadians(from.latitude()), f2 = Math.toRadians(to.latitude());
        double dl = Math.toRadians(to.longitude() - from.longitude());
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double meters(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude() - a.latitude());
        double dLon = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude()))
                * Math.cos(Math.toRadians(b.latitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
