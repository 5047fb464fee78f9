/*
 * Checks the plugin's engine lifecycle against a recording host. Attaching must register exactly
 * two platform view factories and three method channel handlers under fixed names, and detaching
 * must remove every handler again.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.testing.TestHost;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AMapPluginTest {

    @Test
    public void attachRegistersBothViewsAndTheThreeChannelsAndDetachClearsThem() {
        TestHost host = new TestHost();
        // The one host fills both service slots of the binding, so everything the plugin registers
        // lands in the host's factory and handler maps.
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), host, host);
        AMapPlugin plugin = new AMapPlugin();
        plugin.onAttachedToEngine(binding);
        assertEquals(Set.of("plugins.flutter.io/amap_cycling_view", "plugins.flutter.io/amap_navigation_cycling_view"),
                host.factories.keySet());
        assertEquals(Set.of("com.amap.cycling.navigation.plugin", "com.amap.cycling.location.plugin",
                "com.amap.cycling.search.plugin"), host.handlers.keySet());
        // Only the handler map is checked after detach; the factory map is not inspected.
        plugin.onDetachedFromEngine(binding);
        assertTrue(host.handlers.isEmpty());
    }
}
