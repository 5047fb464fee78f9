/*
 * Creates navigation platform views for Flutter, each with its own NativeNavigationView and
 * NavigationViewChannel. Every navigation view uses one fixed channel name, so creating a view
 * moves that name to the newest view's channel, and the factory records that view in attached. The
 * constructor sets up the SDK with the token, attaches the channel, then initialises, starts and
 * resumes the view. dispose detaches or unlinks the channel, then stops navigation or tears the
 * view down itself.
 */
package app.mapbox.channel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.mapbox.plugin.NativeNavigationView;

import com.mapbox.mapboxsdk.Mapbox;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class NavigationViewFactory extends PlatformViewFactory {
    private BinaryMessenger messenger;
    /** The newest view: the one that the shared channel name reaches. */
    private NavigationPlatformView attached;


    public NavigationViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        Log.v("MapboxPlugin", "AMapFlutterViewFactory");
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        Log.v("MapboxPlugin", "AMapFlutterViewFactory create viewId = " +
                id);
        // The creation arguments are cast to a string-keyed map, of which the constructor reads
        // "token".
        return new NavigationPlatformView(context, messenger, id, (Map<String, Object>) args);
    }

    public class NavigationPlatformView implements PlatformView {
        private Context context;
        private final NativeNavigationView navigationView;
        private NavigationViewChannel channel;

        public NavigationPlatformView(final Context context, BinaryMessenger messenger, int viewId,
                                      Map<String, Object> params) {
            String token = (String) params.get("token");

            Log.v("MapboxPlugin", "new MapBoxNavigationFlutterView");
            this.context = context;
            Mapbox.getInstance(context,  token);
            // The native view is built from the token alone; the Flutter context goes to the SDK
            // setup and the channel.
            navigationView = new NativeNavigationView(token);
            channel = new NavigationViewChannel(this.context,
                    navigationView);
            channel.attach(messenger, "com.mapbox.cycling.plugin.navigation_view");
            // Set after attach, so attached names the view whose channel last claimed the shared
            // name.
            attached = this;
            navigationView.initNavigationView();

            navigationView.startMap();
            navigationView.resumeMap();
        }

        @Override
        public void dispose() {
            Log.v("MapboxPlugin", "MapBoxNavigationFlutterView dispose");
            // The view stops sending first. Only the newest view detaches the channel, so an older
            // view's dispose leaves the live view reachable.
            if (attached == this) {
                channel.detach();
            } else {
                // Detaching here would clear the handler registered on the shared name and cut off
                // the newer view.
                navigationView.setMethodChannel(null);
            }
            // Stopping navigation pauses, stops and destroys the view when location updates ran;
            // otherwise that is done here.
            if (!navigationView.stopNavigation()) {
                navigationView.onPause();
                navigationView.onStop();
                navigationView.onDestroy();
            }

        }

        @Override
        public View getView() {
            Log.v("MapboxPlugin", "MapBoxNavigationFlutterView getView");
            return navigationView;
        }
    }
}
