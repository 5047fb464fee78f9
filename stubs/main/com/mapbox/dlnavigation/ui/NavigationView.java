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

public class NavigationView extends FrameLayout implements OnMapReadyCallback {
    private final MapView mapView;
    private final LinearLayout summary;
    private final FrameLayout soundLayout;
    private TextView instruction;
    private final Button cancel;
    private OnNavigationReadyCallback readyCallback;
    private MapboxMap map;
    private boolean styleLoaded;
    private f.i.h.b.MapboxNavigation navigation;
    private NavigationViewOptions options;
    private boolean running;
    private boolean wayNameVisible = true;
    private boolean summaryHideable;

    private final f.i.h.b.u.b.RouteProgressObserver banner = progress -> {
        LegStep step = progress.route().legs().get(progress.currentLegProgress().legIndex()).steps()
                .get(progress.currentLegProgress().currentStepProgress().stepIndex());
        // The text is the raw maneuver instruction plus the remaining metres, with no unit
        // formatting or banner views like Mapbox's instruction view.
        instruction.setText(step.maneuver().instruction() + " (" + Math.round(progress.currentLegProgress().currentStepProgress().distanceRemaining()) + " m)");
        if (map != null) {
            map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(
                    step.maneuver().location().latitude(), step.maneuver().location().longitude())).build());
        }
    };

    public NavigationView(Context context) {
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
                options.navigationListener.onCancelNavigation();
            }
        });
        summary.addView(instruction);
        summary.addView(cancel);
        addView(summary);
        soundLayout = new FrameLayout(context);
        soundLayout.setId(f.i.g.f_2.r0);
        addView(soundLayout);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    /** The map, then its style, then the callback. */
    public void initialize(OnNavigationReadyCallback callback) {
        readyCallback = callback;
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        map = mapboxMap;
        mapboxMap.setStyle("mapbox://styles/mapbox/navigation-guidance-day-v4", style -> {
            styleLoaded = true;
            if (readyCallback != null) {
                readyCallback.onNavigationReady(running);
            }
        });
    }

    /** Null until the style has loaded. */
    public MapboxMap retrieveNavigationMapboxMap() {
        return styleLoaded ? map : null;
    }

    /** Null until started. */
    public f.i.h.b.MapboxNavigation retrieveMapboxNavigation() {
        return navigation;
    }

    /** The camera back on the current step. */
    public void recenter() {
        // This always targets the first step of the first leg of the first route, whatever the
        // progress. Mapbox's recenter instead resumes tracking the user's location.
        if (navigation != null && map != null && !navigation.getRoutes().isEmpty()) {
            LegStep step = navigation.getRoutes().get(0).legs().get(0).steps().get(0);
            map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(
                    step.maneuver().location().latitude(), step.maneuver().location().longitude())).build());
        }
    }

    /**
     * Only stores the flag and nothing here reads it, whereas Mapbox's view shows or hides its
     * way-name label.
     */
    public void setWayNameVisibility(boolean visible) {
        wayNameVisible = visible;
    }

    /**
     * Only stores the flag, whereas Mapbox's view makes its summary bottom sheet hideable with it.
     */
    public void setSummaryBehaviorHideable(boolean hideable) {
        summaryHideable = hideable;
    }

    public void startNavigation(NavigationViewOptions options) {
        stopRunning();
        this.options = options;
        navigation = f.i.h.b.MapboxNavigationProvider.isCreated() ? f.i.h.b.MapboxNavigationProvider.retrieve()
                : f.i.h.b.MapboxNavigationProvider.create(
                new f.i.h.a.d.NavigationOptions.Builder(getContext()).accessToken(Mapbox.getAccessToken()).build());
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
            options.navigationListener.onNavigationRunning();
        }
        navigation.startTripSession(options.simulate, getContext());
    }

    private void stopRunning() {
        if (running) {
            running = false;
            navigation.stopTripSession();
            navigation.unregisterObservers();
            if (options.navigationListener != null) {
                options.navigationListener.onNavigationFinished();
            }
        }
    }

    /** A running navigation is finished. */
    public void onDestroy() {
        stopRunning();
        mapView.onDestroy();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onStart() {
        mapView.onStart();
    }

    public void onStop() {
        mapView.onStop();
    }

    public Button getCancelButton() {
        return cancel;
    }
}
