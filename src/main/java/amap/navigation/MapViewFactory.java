/*
 * Creates the native map shown inside a Flutter platform view. Each create call builds a
 * MapPlatformView, which makes a CyclingMapView, initialises it, wires it to its own
 * MapChannelHandler on a channel named from the creation parameters, and resumes it. dispose
 * pauses and destroys the view and then detaches the handler. All views made by one factory share
 * the messenger passed to its constructor.
 */
package amap.navigation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import app.plugin.view.CyclingMapView;

import java.util.Map;

public class MapViewFactory extends PlatformViewFactory {
    private BinaryMessenger messenger;

    public MapViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        Log.v("AMapPlugin","AMapFlutterViewFactory");
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Log.v("AMapPlugin","AMapFlutterViewFactory create viewId = " + viewId);
        // The standard codec decodes args, which must be a map. Its viewId entry, not the viewId
        // parameter, names the channel.
        return new MapPlatformView(context, messenger, viewId, (Map<String, Object>)args);
    }

    public class MapPlatformView implements PlatformView {
        private final CyclingMapView mapView;
        private MapChannelHandler mapChannelHandler;
        private Context context;

        public MapPlatformView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> params) {
            Log.v("AMapPlugin","AMapFlutterView");
            // viewId must be a string in the creation map; if the key is missing, the name ends in
            // null.
            String channelName = "com.amap.cycling.plugin.view" + (String) params.get("viewId");
            Log.v("AMapPlugin","messenger channelName:" + channelName);
            this.context = context;
            mapView = new CyclingMapView(this.context);
            // initMap runs before the handler attaches, so the map exists before any command from
            // Dart can reach it.
            mapView.initMap();
            mapChannelHandler = new MapChannelHandler(this.context, mapView);
            mapChannelHandler.attach(messenger, channelName);
            mapView.onResume();
        }

        @Override
        public View getView() {
            Log.v("AMapPlugin","AMapFlutterView getView");
            return mapView;
        }

        @Override
        public void dispose() {
            Log.v("AMapPlugin","AMapFlutterView dispose");
            mapView.onPause();
            mapView.destroy();
            mapChannelHandler.detach();
        }
    }
}
