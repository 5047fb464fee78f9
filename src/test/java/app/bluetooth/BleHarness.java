/*
 * Stands in for Flutter's BinaryMessenger. Attaching the plugin here makes its channel register
 * its handler in this class, and every call the plugin sends towards Dart is recorded in events.
 * call() invokes that handler as Dart would and waits for the reply. waitFor sleeps for real while
 * advancing the main looper, so both the bike threads and main-thread work make progress. A local
 * HTTP server, created on first use, serves firmware images for upgrades. The query helpers filter
 * events by state and command ordinals.
 */
package app.bluetooth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.bluetooth.sim.Bike;
import app.bluetooth.util.BleUtils;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The plugin attached as Flutter attaches it, with what it sends towards Dart recorded. */
class BleHarness implements BinaryMessenger {
    /**
     * The same key goes to every simulated bike and, as skey, to connectTo, so both sides encrypt
     * alike.
     */
    static final String KEY = "00112233445566778899AABBCCDDEEFF";
    final Application application = RuntimeEnvironment.getApplication();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final BlePlugin plugin = new BlePlugin();
    /**
     * The bike and manager threads add to this list while the test thread reads it; states() holds
     * its lock while iterating, as a synchronized list requires.
     */
    final List<MethodCall> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by setMessageHandler while onAttachedToEngine runs; call() fails before that.
     */
    private MethodChannel.MethodCallHandler handler;
    private final List<Bike> bikes = new ArrayList<>();
    private HttpServer server;
    /**
     * Written on the test thread and read on the server thread, hence volatile.
     */
    private volatile byte[] served;

    BleHarness() throws Exception {
        // the manager is a process-wide singleton: each test starts with a new one
        Field instance = BikeBleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // This harness is the messenger, so the plugin's channel hands its handler to
        // setMessageHandler below.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, this, null));
        // The activity is attached after the engine so that permission requests have an activity
        // to go to.
        plugin.onAttachedToActivity(() -> activity);
    }

    Bike bike(String mac, int protocol) {
        // For "AA:BB:CC:DD:EE:11", substring(15) is "11", so the bike is named "Bike-11".
        Bike bike = new Bike(application, mac, "Bike-" + mac.substring(15), BleUtils.hexToBytes(KEY), protocol);
        bikes.add(bike);
        return bike;
    }

    void grant() {
        shadowOf(application).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
    }

    /** A call from Dart; its reply, once given. */
    Object call(String method, Map<String, Object> arguments) throws InterruptedException {
        // The harness itself marks "no reply yet", because null can be a real reply; error or
        // notImplemented leave the mark, so waitFor fails after 1000 ms.
        Object[] reply = { this };
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
            }

            public void notImplemented() {
            }
        });
        waitFor(() -> reply[0] != this, 1000);
        return reply[0];
    }

    /** Connects through connectTo and waits for the token. */
    void connect(Bike bike) throws InterruptedException {
        grant();
        // Counting token replies first means a second connect waits for its own token, not an
        // earlier bike's.
        int tokens = tokens();
        // The channel expects the MAC without colons.
        call("connectTo", Map.of("autoReconnect", true, "skey", KEY, "mac", bike.mac.replace(":", "")));
        waitFor(() -> tokens() > tokens, 3000);
    }

    private int tokens() {
        // The cmd value in the event is the command's ordinal, not its name.
        return (int) states(BleState.sendCmdSuccess).stream().filter(m -> m.get("cmd").equals(Command.getToken.ordinal())).count();
    }

    /** Serves the file on 127.0.0.1 and asks for the upgrade, with the file's SHA-1 unless hash is given. */
    void ota(Command command, byte[] file, String fileName, String hash) throws Exception {
        // One server per harness; later uploads only swap the served bytes.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The length announced in the header is always that of the current image.
                exchange.sendResponseHeaders(200, served.length);
                exchange.getResponseBody().write(served);
                exchange.close();
            });
            server.start();
        }
        served = file;
        // A caller's hash, such as "00", is passed on unchanged to force a mismatch; otherwise the
        // lowercase hex SHA-1 of the file is sent.
        if (hash == null) {
            StringBuilder sha1 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
                sha1.append(String.format("%02x", b));
            }
            hash = sha1.toString();
        }
        call("ota", Map.of("cmdDes", command.name(), "fileName", fileName, "hash", hash,
                "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName));
    }

    /** A made-up firmware image. */
    static byte[] firmware(int size) {
        byte[] firmware = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps: for i = 37, 259 becomes 3.
            firmware[i] = (byte) (i * 7);
        }
        return firmware;
    }

    /** The values that the states' cmdResult maps hold under key, in order. */
    List<Object> values(BleState state, String key) {
        List<Object> values = new ArrayList<>();
        states(state).forEach(m -> values.add(((Map<?, ?>) m.get("cmdResult")).get(key)));
        return values;
    }

    /** The stateListener maps of a state, in order. */
    List<Map<String, Object>> states(BleState state) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (events) {
            for (MethodCall call : events) {
                // A stateListener call matches when its state equals the BleState's ordinal.
                if (call.method.equals("stateListener") && ((Map<?, ?>) call.arguments).get("state").equals(state.ordinal())) {
                    found.add((Map<String, Object>) call.arguments);
                }
            }
        }
        return found;
    }

    /** The last cmdResult of a state for a command, or null. */
    Map<String, Object> result(BleState state, Command command) {
        Map<String, Object> last = null;
        for (Map<String, Object> map : states(state)) {
            // Integer.valueOf(...).equals copes with maps that have no cmd key, where map.get
            // returns null.
            if (Integer.valueOf(command.ordinal()).equals(map.get("cmd"))) {
                last = (Map<String, Object>) map.get("cmdResult");
            }
        }
        return last;
    }

    /** Sends a command and waits for its decoded reply. */
    Map<String, Object> command(Command command, Integer... params) throws InterruptedException {
        // Both conditions are needed: an older reply to the same command would satisfy the second
        // alone, so the total count must have grown as well.
        int before = states(BleState.sendCmdSuccess).size();
        call("sendCommand", params.length == 0 ? Map.of("cmd", command.name())
                : Map.of("cmd", command.name(), "params", new ArrayList<>(List.of(params))));
        waitFor(() -> states(BleState.sendCmdSuccess).size() > before && result(BleState.sendCmdSuccess, command) != null, 2000);
        return result(BleState.sendCmdSuccess, command);
    }

    /** Runs the main looper and lets the bike's and the manager's threads go on until done holds. */
    void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Each round sleeps 10 ms of real time and then runs 10 ms of main-looper time, so posted
        // work and delayed tasks keep pace with the other threads.
        for (long waited = 0; !done.getAsBoolean(); waited += 10) {
            // An assertion, not an exception, so a timeout shows up as a test failure.
            assertTrue("timed out", waited < ms);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    void pause(long ms) throws InterruptedException {
        // pause measures wall-clock time but still pumps the looper; the extra 1000 ms only keeps
        // waitFor from asserting first.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    void close() {
        if (server != null) {
            server.stop(0);
        }
        for (Bike bike : bikes) {
            bike.powerOff();
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // The channel name and the reply are ignored; every outgoing call is kept in order.
        events.add(call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        this.handler = handler;
    }
}
