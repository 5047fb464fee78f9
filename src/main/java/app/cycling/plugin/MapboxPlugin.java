/*
 * Connects the cycling map features to a Flutter engine: attaching to an engine registers the map
 * and navigation view factories and opens the navigation, location and search method channels on
 * that engine's messenger, and detaching from the engine closes those channels. Separate activity
 * callbacks keep a static activity reference, which other code reads through getActivity. The
 * engine and activity lifecycles are independent, so the activity can be null while the channels
 * are still live.
 */
package app.cycling.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.mapbox.channel.LocationMethodHandler;
import app.mapbox.channel.NavigationPlugin;
import app.mapbox.channel.SearchPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Registers two platform views and three method channels; each engine's plugin instance keeps its
 * own channel handlers.
 */
public class MapboxPlugin implements FlutterPlugin, ActivityAware {

    /**
     * Static so getActivity works without an instance; detaching from the activity clears it.
     */
    private static Activity activity;
    private NavigationPlugin navigationPlugin;
    private LocationMethodHandler locationPlugin;
    private SearchPlugin searchPlugin;

    /**
     * Returns null before the first activity attach and after onDetachedFromActivity, so callers
     * must handle null.
     */
    public static Activity getActivity() {
        return activity;
    }

    /**
     * Does nothing, so getActivity keeps returning the old activity until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {}

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        // Reuses the normal attach path so the static reference points at the recreated activity.
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Log.v("MapboxPlugin", "onAttachedToActivity");
        // Reattaching after a config change comes here too, with the new activity.
        this.activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        Log.v("MapboxPlugin", "onDetachedFromActivity");
        activity = null;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {

        // The application context is used because no activity is guaranteed to be attached when
        // the engine attaches.
        Context context = flutterPluginBinding.getApplicationContext();

        Log.v("MapboxPlugin", "onAttachedToEngine");

        // The view type string must match the one the Dart side uses to create this platform view,
        // or the view cannot be built.
        flutterPluginBinding.getPlatformViewRegistry()
                .registerViewFactory("plugins.flutter.io/mapbox_cycling_view", new app.mapbox.channel.MapViewFactory(flutterPluginBinding.getBinaryMessenger()));

        flutterPluginBinding.getPlatformViewRegistry()
                .registerViewFactory("plugins.flutter.io/mapbox_navigation_cycling_view",
                        new app.mapbox.channel.NavigationViewFactory(flutterPluginBinding.getBinaryMessenger()));

        // The handlers are bound to this engine's messenger.
        if (navigationPlugin == null) {
            navigationPlugin = new NavigationPlugin(context);
            navigationPlugin.attach(flutterPluginBinding.getBinaryMessenger(), "com.mapbox.cycling.navigation.plugin");
        }

        if (locationPlugin == null) {
            locationPlugin = new LocationMethodHandler(context);
            // The location handler is opened with startListening and closed with stopListening
            // rather than attach and detach, and its channel name must match the Dart side.
            locationPlugin.startListening(flutterPluginBinding.getBinaryMessenger(), "com.mapbox.cycling.location.plugin");
        }

        if (searchPlugin == null) {
            searchPlugin = new SearchPlugin(context);
            searchPlugin.attach(flutterPluginBinding.getBinaryMessenger(), "com.mapbox.cycling.search.plugin");
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.v("MapboxPlugin", "onDetachedFromEngine");
        // Only this engine's handlers are torn down; resetting to null lets the next attach
        // rebuild them.
        if (navigationPlugin != null) {
            navigationPlugin.detach();
            navigationPlugin = null;
        }
        if (locationPlugin != null) {
            locationPlugin.stopListening();
            locationPlugin = null;
        }
        if (searchPlugin != null) {
            searchPlugin.detach();
            searchPlugin = null;
        }
    }
}
