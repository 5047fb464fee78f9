// Stand-in for the Mapbox navigation UI's NavigationView (a native map renderer and navigation screen, not served): a
// map view with a summary panel (instruction text and a plain cancel control) and a second panel; once started it runs
// the navigation core's trip along the route and tells the listener and the observers.
package com.mapbox.dlnavigation.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.Collections;

public class v extends FrameLayout implements OnMapReadyCallback {
    private final MapView mapView;
    private final LinearLayout summary;
    private final FrameLayout soundLayout;
    private TextView instruction;
    private final Button cancel;
    private b0 readyCallback;
    private MapboxMap map;
    private boolean styleLoaded;
    private f.i.h.b.a navigation;
    private z options;
    private boolean running;
    private boolean wayNameVisible = true;
    private boolean summaryHideable;

    private final f.i.h.b.u.b.k_2 banner = progress -> {
        LegStep step = progress.route().legs().get(progress.b().b()).steps().get(progress.b().a().e());
        instruction.setText(step.maneuver().instruction() + " (" + Math.round(progress.b().a().a()) + " m)");
        if (map != null) {
            map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(
                    step.maneuver().location().latitude(), step.maneuver().location().longitude())).build());
        }
    };

    public v(Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView);
        summary = new LinearLayout(context);
        summary.setId(f.i.g.f_2.P);
        instruction = new TextView(context);
        cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> {
            if (options != null && options.navigationListener != null) {
                options.navigationListener.b();
            }
        });
        summary.addView(instruction);
        summary.addView(cancel);
        addView(summary);
        soundLayout = new FrameLayout(context);
        soundLayout.setId(f.i.g.f_2.r0);
        addView(soundLayout);
    }

    /** onCreate */
    public void c1(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    /** initialize: the map, then its style, then the callback. */
    public void H0(b0 callback) {
        readyCallback = callback;
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        map = mapboxMap;
        mapboxMap.setStyle("mapbox://styles/mapbox/navigation-guidance-day-v4", style -> {
            styleLoaded = true;
            if (readyCallback != null) {
                readyCallback.e(running);
            }
        });
    }

    /** retrieveNavigationMapboxMap: null until the style has loaded. */
    public MapboxMap l1() {
        return styleLoaded ? map : null;
    }

    /** retrieveMapboxNavigation: null until started. */
    public f.i.h.b.a k1() {
        return navigation;
    }

    /** recenter: the camera back on the current step. */
    public void z() {
        if (navigation != null && map != null && !navigation.g().isEmpty()) {
            LegStep step = navigation.g().get(0).legs().get(0).steps().get(0);
            map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(
                    step.maneuver().location().latitude(), step.maneuver().location().longitude())).build());
        }
    }

    public void setWayNameVisibility(boolean visible) {
        wayNameVisible = visible;
    }

    public void setSummaryBehaviorHideable(boolean hideable) {
        summaryHideable = hideable;
    }

    /** startNavigation */
    public void o1(z options) {
        stopRunning();
        this.options = options;
        navigation = f.i.h.b.c_2.b() ? f.i.h.b.c_2.c()
                : f.i.h.b.c_2.a(new f.i.h.a.d.d_2.a(getContext()).a(Mapbox.getAccessToken()).b());
        navigation.setRoutes(Collections.singletonList(options.route));
        navigation.registerRouteProgressObserver(banner);
        if (options.progressObserver != null) {
            navigation.registerRouteProgressObserver(options.progressObserver);
        }
        if (options.arrivalObserver != null) {
            navigation.registerArrivalObserver(options.arrivalObserver);
        }
        running = true;
        if (options.navigationListener != null) {
            options.navigationListener.c();
        }
        navigation.startTripSession(options.simulate, getContext());
    }

    private void stopRunning() {
        if (running) {
            running = false;
            navigation.stopTripSession();
            navigation.unregisterObservers();
            if (options.navigationListener != null) {
                options.navigationListener.a();
            }
        }
    }

    /** onDestroy: a running navigation is finished. */
    public void d1() {
        stopRunning();
        mapView.onDestroy();
    }

    /** onPause */
    public void e1() {
        mapView.onPause();
    }

    /** onResume */
    public void f1() {
        mapView.onResume();
    }

    /** onStart */
    public void g1() {
        mapView.onStart();
    }

    /** onStop */
    public void h1() {
        mapView.onStop();
    }

    public Button getCancelButton() {
        return cancel;
    }
}
