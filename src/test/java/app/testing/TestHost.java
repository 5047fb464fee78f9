/*
 * Stands in for the Dart side in tests. Handlers and view factories registered by plugins go into
 * the host's maps, call() makes synchronous calls "from Dart" through them, and every call a
 * plugin sends towards Dart is recorded in events for methods() and last() to read. Static helpers
 * drive the Robolectric environment: the main looper's clock, simulated GPS fixes and the location
 * grant.
 */
package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import app.example.FlutterHost;

import com.amap.api.maps.AMap;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Dart's side for the tests: the example's host, recording each call a plugin makes towards Dart. */
public class TestHost extends FlutterHost {
    /**
     * Calls are kept in arrival order and never removed, so methods() and last() always see the
     * host's whole history.
     */
    public final List<MethodCall> events = new ArrayList<>();

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // No reply is ever given, so a plugin waiting on Dart's answer never gets one.
        events.add(call);
    }

    /**
     * A call from Dart; returns what the handler answered (null also when it has not answered).
     * One argument is the call's arguments as they are; pairs are the keys and values of a map.
     */
    public Object call(String channel, String method, Object... arguments) {
        // A one-slot array lets the anonymous Result write the answer back; the slot stays null if
        // the handler replies later or never.
        Object[] reply = new Object[1];
        // With no trailing arguments Java passes an empty array, so the handler gets an empty map.
        // A lone argument passes as it is, and two or more are paired into a map; null is sent
        // only when a null array is passed explicitly.
        Object sent = arguments == null ? null : arguments.length == 1 ? arguments[0] : map(arguments);
        handlers.get(channel).onMethodCall(new MethodCall(method, sent), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Errors and notImplemented come back as strings, so a test compares them like any
                // other reply.
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    /** The method of each call towards Dart, in order. */
    public List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : events) {
            methods.add(call.method);
        }
        return methods;
    }

    /** The arguments of the last call towards Dart with that method, or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> last(String method) {
        // methods() is built in event order, so the same index picks the event. The arguments are
        // cast unchecked; a non-map argument fails only when a value is read from it.
        int index = methods().lastIndexOf(method);
        return index < 0 ? null : (Map<String, Object>) events.get(index).arguments;
    }

    /** The map's overlays of that type, in the order they were added. */
    public static <T> List<T> overlays(AMap map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object overlay : map.getOverlays()) {
            // isInstance also keeps subclasses of the requested type.
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys must be strings at even positions. With an odd count the last key reads past the
        // end and throws. A repeated key keeps its first position but takes the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A GPS fix of the phone, with 9 satellites. */
    public static void fix(double latitude, double longitude, float speed) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        // Both the wall-clock time and the elapsed-realtime stamp are set, so the fix carries a
        // time on each clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // The satellite count travels in the extras under "satellites"; that is where the location
        // JSON in the view tests gets its 9.
        extras.putInt("satellites", 9);
        location.setExtras(extras);
        shadowOf(manager).simulateLocation(location);
    }

    public static void grantLocation() {
        // Only fine location is granted; coarse location stays as it was.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }
}
