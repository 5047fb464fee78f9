// Stand-in for the Flutter engine's PlatformView: a native view shown inside a Flutter screen.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
