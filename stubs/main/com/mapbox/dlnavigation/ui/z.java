// Stand-in for the Mapbox navigation UI's NavigationViewOptions and its builder (not served).
package com.mapbox.dlnavigation.ui;

import android.content.Context;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public class z {
    public final DirectionsRoute route;
    public final boolean simulate;
    public final f.i.h.b.u.b.k_2 progressObserver;
    public final f.i.h.b.k.b_2 arrivalObserver;
    public final com.mapbox.dlnavigation.ui.j0.d_2 navigationListener;
    public final boolean muted;
    public final boolean feedbackEnabled;
    public final boolean routeRefresh;
    public final com.mapbox.dlnavigation.ui.g0.k_2 camera;

    z(a builder) {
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

    /** builder */
    public static a d(Context context) {
        return new a();
    }

    public static class a {
        private DirectionsRoute route;
        private boolean simulate;
        private f.i.h.b.u.b.k_2 progressObserver;
        private f.i.h.b.k.b_2 arrivalObserver;
        private com.mapbox.dlnavigation.ui.j0.d_2 navigationListener;
        private boolean muted;
        private boolean feedbackEnabled;
        private boolean routeRefresh;
        private com.mapbox.dlnavigation.ui.g0.k_2 camera;

        /** arrivalObserver */
        public a a(f.i.h.b.k.b_2 observer) {
            arrivalObserver = observer;
            return this;
        }

        /** camera */
        public a c(com.mapbox.dlnavigation.ui.g0.k_2 camera) {
            this.camera = camera;
            return this;
        }

        /** directionsRoute */
        public a d(DirectionsRoute route) {
            this.route = route;
            return this;
        }

        /** feedback */
        public a e(boolean enabled) {
            feedbackEnabled = enabled;
            return this;
        }

        /** muted: no spoken instructions */
        public a g(boolean muted) {
            this.muted = muted;
            return this;
        }

        /** navigationListener */
        public a i(com.mapbox.dlnavigation.ui.j0.d_2 listener) {
            navigationListener = listener;
            return this;
        }

        /** routeProgressObserver */
        public a k(f.i.h.b.u.b.k_2 observer) {
            progressObserver = observer;
            return this;
        }

        /** shouldSimulateRoute */
        public a l(boolean simulate) {
            this.simulate = simulate;
            return this;
        }

        /** route refresh */
        public a m(boolean enabled) {
            routeRefresh = enabled;
            return this;
        }

        /** build */
        public z b() {
            return new z(this);
        }
    }
}
