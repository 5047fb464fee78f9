// Stand-in for the Flutter engine's ActivityPluginBinding; the host part implements it.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Flutter's binding also adds activity-result and permission listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
