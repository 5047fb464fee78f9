package app.cycling.plugin;

import static org.junit.Assert.assertEquals;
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
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), host, host);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapboxPlugin plugin = new MapboxPlugin();
        plugin.onAttachedToEngine(binding);
        plugin.onAttachedToActivity(() -> activity);

        assertEquals(Arrays.asList("plugins.flutter.io/mapbox_cycling_view",
                "plugins.flutter.io/mapbox_navigation_cycling_view"), Arrays.asList(host.factories.keySet().toArray()));
        assertEquals(Arrays.asList("com.mapbox.cycling.navigation.plugin", "com.mapbox.cycling.location.plugin",
                "com.mapbox.cycling.search.plugin"), Arrays.asList(host.handlers.keySet().toArray()));
        assertSame(activity, MapboxPlugin.getActivity());

        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(binding);
        assertTrue(host.handlers.isEmpty());
    }
}
