/*
 * Creates the native navigation view shown inside a Flutter platform view. Each
 * NavigationPlatformView builds a NavigationView, initialises navigation on it, attaches a
 * NavigationViewChannelHandler and resumes the view. dispose pauses and destroys the view before
 * detaching the handler. The channel name is a constant and does not depend on the view id, so
 * every view made by this factory attaches under the same name.
 */
package amap.navigation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import app.plugin.view.NavigationView;

public class NavigationViewFactory extends PlatformViewFactory {
    private BinaryMessenger messenger;

    public NavigationViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        Log.v("AMapPlugin", "NavigationViewFactory");
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Log.v("AMapPlugin", "NavigationViewFactory create viewId = " + viewId);
        // The creation args are not read; only the context and the factory's messenger are passed
        // on.
        return new NavigationPlatformView(context, messenger);
    }

    public class NavigationPlatformView implements PlatformView {
        private final NavigationView navigationView;
        private NavigationViewChannelHandler navigationChannelHandler;
        private Context context;

        public NavigationPlatformView(Context context, BinaryMessenger messenger) {
            // With a constant name, a second live view registers its handler under the same
            // channel name, and the messenger then routes calls to whichever handler registered
            // last.
            String channelName = "com.amap.cycling.plugin.navigation_view";
            Log.v("AMapPlugin", "messenger channelName:" + channelName);
            this.context = context;
            navigationView = new NavigationView(this.context);
            // Navigation is initialised before the handler attaches, so commands from Dart find it
            // already set up.
            navigationView.initNavigation();
            //channel方式回调
            navigationChannelHandler = new NavigationViewChannelHandler(this.context, navigationView);
            navigationChannelHandler.attach(messenger, channelName);
            navigationView.onResume();
        }

        @Override
        public View getView() {
            Log.v("AMapPlugin", "AMapFlutterView getView");
            return navigationView;
        }

        @Override
        public void dispose() {
            Log.v("AMapPlugin", "AMapFlutterView dispose");
            navigationView.onPause();
            navigationView.onDestroy();
            navigationChannelHandler.detach();
        }
    }
}
