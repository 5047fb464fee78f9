/*
 * Builds one map platform view for each Flutter request, each with its own native map and its own
 * method channel. The factory keeps only the messenger. create casts the creation arguments to a
 * string-keyed map and passes them to MapPlatformView. Its constructor sets up the SDK with the
 * token, wires a MapMethodHandler to the map, and then runs the map through init, start and
 * resume. dispose reverses this with pause, stop and dispose, and stops listening on the channel
 * last.
 */
package app.mapbox.channel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.mapbox.plugin.NativeMapView;

import com.mapbox.mapboxsdk.Mapbox;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * 地图生成器，每次创建地图都新建生成，各地图所有操作互不影响
 */
public class MapViewFactory extends PlatformViewFactory {
    private BinaryMessenger messenger;

    public MapViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        Log.v("MapboxPlugin", "AMapFlutterViewFactory");
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        Log.v("MapboxPlugin", "AMapFlutterViewFactory create viewId = " + id);
        // The creation arguments are read as a map holding "token" and "viewId"; the platform id
        // is passed separately.
        return new MapPlatformView(context, messenger, id, (Map<String, Object>) args);
    }

    public class MapPlatformView implements PlatformView {
        private Context context;
        private final NativeMapView mapView;
        private MapMethodHandler channel;

        public MapPlatformView(Context context, BinaryMessenger messenger, int viewId,
                               Map<String, Object> params) {
            String token = (String) params.get("token");
            // The channel name is the fixed prefix plus the "viewId" argument from Flutter, not
            // the platform id, so viewId "3" gives the prefix followed by "3", and Dart must open
            // the same name.
            String channelName = "com.mapbox.cycling.plugin.view" + (String) params
                    .get("viewId");

            Log.v("MapboxPlugin", "new MapBoxFlutterView");
            this.context = context;
            Mapbox.getInstance(context,  token);
            mapView = new NativeMapView(context);
            // The handler is created and listening before the map is initialised and started, so
            // Flutter calls have a receiver as soon as the map runs.
            channel = new MapMethodHandler(this.context, mapView);
            channel.startListening(messenger, channelName);
            mapView.initMap();

            mapView.startMap();
            mapView.resumeMap();
        }

        @Override
        public void dispose() {
            Log.v("MapboxPlugin", "AMapFlutterView dispose");
            mapView.pauseMap();
            mapView.stopMap();
            mapView.disposeMap();
            channel.stopListening();
        }

        @Override
        public View getView() {
            Log.v("MapboxPlugin", "AMapFlutterView getView");
            return mapView;
        }

    }
}
