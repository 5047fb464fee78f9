/*
 * Registers two platform view factories with a Flutter engine and attaches three channel handlers
 * to its binary messenger, each under its own channel name. The handlers live in static fields, so
 * they are shared by every instance of this plugin. Attaching creates a handler only when its
 * field is null, and detaching detaches all three and nulls them. While one engine is attached, a
 * second attach therefore keeps the handlers bound to the first engine's messenger.
 */
package app.plugin;

import android.content.Context;
import android.util.Log;

import amap.navigation.LocationChannelHandler;
import amap.navigation.MapViewFactory;
import amap.navigation.NavigationChannelHandler;
import amap.navigation.NavigationViewFactory;
import amap.navigation.SearchChannelHandler;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AMapPlugin implements FlutterPlugin {
    private Context context;
    /**
     * Static, so one handler per process; null means none is attached.
     */
    private static NavigationChannelHandler navigationChannel;
    private static LocationChannelHandler locationChannel;
    private static SearchChannelHandler searchChannel;
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Log.v("AMapPlugin", "onAttachedToEngine");
        // The application context, not an activity, is handed to every handler, so it stays valid
        // for their whole life.
        context = binding.getApplicationContext();
        binding.getPlatformViewRegistry().registerViewFactory("plugins.flutter.io/amap_cycling_view", new MapViewFactory(binding.getBinaryMessenger()));
        binding.getPlatformViewRegistry().registerViewFactory("plugins.flutter.io/amap_navigation_cycling_view", new NavigationViewFactory(binding.getBinaryMessenger()));
        // The null check keeps a repeated attach from building a second handler while one exists.
        if (navigationChannel == null) {
            navigationChannel = new NavigationChannelHandler(context);
            navigationChannel.attach(binding.getBinaryMessenger(), "com.amap.cycling.navigation.plugin");
        }
        if (locationChannel == null) {
            locationChannel = new LocationChannelHandler(context);
            locationChannel.attach(binding.getBinaryMessenger(), "com.amap.cycling.location.plugin");
        }
        if (searchChannel == null) {
            searchChannel = new SearchChannelHandler(context);
            searchChannel.attach(binding.getBinaryMessenger(), "com.amap.cycling.search.plugin");
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Each handler is detached before its field is cleared, so the next attach builds a fresh
        // one.
        if(navigationChannel != null) {
            navigationChannel.detach();
            navigationChannel = null;
        }
        if(locationChannel != null) {
            locationChannel.detach();
            locationChannel = null;
        }
        if(searchChannel != null) {
            searchChannel.detach();
            searchChannel = null;
        }
    }
}
