// Stand-in for the Mapbox navigation UI's NavigationViewOptions and its builder (not served).
package com.mapbox.dlnavigation.ui;

import android.content.Context;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public class NavigationViewOptions {
    public final DirectionsRoute route;
    public final boolean simulate;
    public final f.i.h.b.u.b.RouteProgressObserver progressObserver;
    public final f.i.h.b.k.ArrivalObserver arrivalObserver;
    public final com.mapbox.dlnavigation.ui.j0.NavigationListener navigationListener;
    /**
     * muted, feedbackEnabled, routeRefresh and camera are only carried. The NavigationView here
     * reads none of them, so unlike Mapbox's options they change nothing.
     */
    public final boolean muted;
    public final boolean feedbackEnabled;
    public final boolean routeRefresh;
    public final com.mapbox.dlnavigation.ui.g0.SimpleCamera camera;

    NavigationViewOptions(Builder builder) {
        route = builder.route;
        simulate = builder.simulate;
        progressObserver = builder.progressObserver;
        arrivalObserver = builder.arrivalObserver;
        navigationListener = builder.navigationListener;
        muted = builder.muted;
        feedbackEnabled = builder.feedbackEnabled;
        routeRefresh = builder.routeRefresh;
        camera = builder.camera;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private DirectionsRoute route;
        private boolean simulate;
        private f.i.h.b.u.b.RouteProgressObserver progressObserver;
        private f.i.h.b.k.ArrivalObserver arrivalObserver;
        private com.mapbox.dlnavigation.ui.j0.NavigationListener navigationListener;
        private boolean muted;
        private boolean feedbackEnabled;
        private boolean routeRefresh;
        private com.mapbox.dlnavigation.ui.g0.SimpleCamera camera;

        public Builder arrivalObserver(f.i.h.b.k.ArrivalObserver observer) {
            arrivalObserver = observer;
            return this;
        }

        public Builder camera(com.mapbox.dlnavigation.ui.g0.SimpleCamera camera) {
            this.camera = camera;
            return this;
        }

        public Builder directionsRoute(DirectionsRoute route) {
            this.route = route;
            return this;
        }

        public Builder feedback(boolean enabled) {
            feedbackEnabled = enabled;
            return this;
        }

        /** No spoken instructions */
        public Builder muted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder navigationListener(com.mapbox.dlnavigation.ui.j0.NavigationListener listener) {
            navigationListener = listener;
            return this;
        }

        public Builder routeProgressObserver(f.i.h.b.u.b.RouteProgressObserver observer) {
            progressObserver = observer;
            return this;
        }

        public Builder shouldSimulateRoute(boolean simulate) {
            this.simulate = simulate;
            return this;
        }

        public Builder routeRefresh(boolean enabled) {
            routeRefresh = enabled;
            return this;
        }

        public NavigationViewOptions build() {
            return new NavigationViewOptions(this);
        }
    }
}
