/*
 * Drives MapboxPlugin through the Flutter engine and activity lifecycle against a TestHost that
 * records registered view factories and channel handlers. Attaching to an engine registers two
 * platform view types and three method channels on that engine's host, and detaching removes the
 * channels from that host only. The activity is read through the static MapboxPlugin.getActivity,
 * so it is shared by every plugin instance and follows attach, config-change reattach and detach.
 */
package app.cycling.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.testing.TestHost;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapboxPluginTest {
    @Test
    public void attachRegistersViewsAndChannelsAndDetachClearsTheChannels() {
        TestHost host = new TestHost();
        // The same host fills two binding roles, so one object records both factories and
        // handlers.
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), host, host);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapboxPlugin plugin = new MapboxPlugin();
        plugin.onAttachedToEngine(binding);
        // A lambda stands in for the activity binding; only the activity it returns is used here.
        plugin.onAttachedToActivity(() -> activity);

        // These compare key order, so they also pin the order in which views and channels are
        // registered, relying on the host keeping insertion order.
        assertEquals(Arrays.asList("plugins.flutter.io/mapbox_cycling_view",
                "plugins.flutter.io/mapbox_navigation_cycling_view"), Arrays.asList(host.factories.keySet().toArray()));
        assertEquals(Arrays.asList("com.mapbox.cycling.navigation.plugin", "com.mapbox.cycling.location.plugin",
                "com.mapbox.cycling.search.plugin"), Arrays.asList(host.handlers.keySet().toArray()));
        assertSame(activity, MapboxPlugin.getActivity());

        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(binding);
        // Only the channel handlers are checked after detach.
        assertTrue(host.handlers.isEmpty());
    }

    @Test
    public void eachEngineKeepsItsChannelsAndTheActivityFollowsConfigChanges() {
        TestHost first = new TestHost(), second = new TestHost();
        FlutterPlugin.FlutterPluginBinding firstBinding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), first, first);
        MapboxPlugin firstPlugin = new MapboxPlugin(), secondPlugin = new MapboxPlugin();
        firstPlugin.onAttachedToEngine(firstBinding);
        secondPlugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), second, second));
        assertEquals(3, second.handlers.size());
        // Detaching the first engine must not unregister channels on the second engine's host.
        firstPlugin.onDetachedFromEngine(firstBinding);
        assertEquals(3, second.handlers.size());

        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        Activity after = Robolectric.buildActivity(Activity.class).setup().get();
        secondPlugin.onAttachedToActivity(() -> before);
        // Across a config-change detach and reattach, the activity becomes the one the reattach
        // binding supplies.
        secondPlugin.onDetachedFromActivityForConfigChanges();
        secondPlugin.onReattachedToActivityForConfigChanges(() -> after);
        assertSame(after, MapboxPlugin.getActivity());
        secondPlugin.onDetachedFromActivity();
        // A full detach clears the shared activity to null.
        assertNull(MapboxPlugin.getActivity());
    }
}
