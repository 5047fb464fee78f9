/*
 * Takes the engine's place for the plugins. As messenger it keeps each channel's handler and
 * answers every outgoing call at once; as view registry it keeps the factories, both in
 * registration order. The script reaches the plugins only through callFromDart, which looks up the
 * channel's handler and prints the reply whenever the plugin gives it, keeping the latest success
 * value in lastReply for `$reply`. fromJson and show convert between the script's JSON text and
 * the values the plugins receive and print.
 */
package app.example;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of the Flutter engine for the example: it keeps each channel's handler and each
 * view factory that the plugins register, hands the script's calls to them, and prints every reply
 * and every call that a plugin makes towards Dart.
 */
public class FlutterHost implements BinaryMessenger, PlatformViewRegistry {
    /**
     * One handler per channel; setting a handler again for the same channel replaces the earlier
     * one.
     */
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    public final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();
    /** The value of the latest success reply, for a script's `$reply`. */
    public Object lastReply;

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        System.out.println("event " + channel + " " + call.method + " " + show(call.arguments));
        // Dart answers nothing of its own: the plugins read no value from these replies.
        if (reply != null) {
            // Every outgoing call is answered at once with success(null), so a plugin that waits
            // on the reply continues before the next script line.
            reply.success(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A null handler removes the channel, so later calls to it print "no handler".
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // True only when the view type had no factory before; a second registration still replaces
        // the first.
        return factories.put(viewTypeId, factory) == null;
    }

    /** A call from Dart: its reply is printed when the plugin gives it, now or later. */
    public void callFromDart(final String channel, final String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            System.out.println("reply " + channel + " " + method + " no handler");
            return;
        }
        // Each reply method prints when it is called, so a plugin that answers late prints after
        // the line that asked, and one that never answers prints nothing.
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Only success updates lastReply; error and notImplemented leave the earlier value
                // in place.
                lastReply = result;
                System.out.println("reply " + channel + " " + method + " success " + show(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("reply " + channel + " " + method + " error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println("reply " + channel + " " + method + " notImplemented");
            }
        });
    }

    /** JSON text as Dart's codec would hand it over: ints stay int where they fit, numbers with a point are double. */
    public static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are converted recursively, and the LinkedHashMap keeps keys in the order
                // that org.json's iterator gives them.
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through as
        // org.json parsed them.
        return json == JSONObject.NULL ? null : json;
    }

    public static String show(Object value) {
        if (value instanceof byte[]) {
            // byte arrays print their values, so a map holding one prints as {a=[1, 2]}; anything
            // not handled below goes through String.valueOf, which prints null as "null".
            return Arrays.toString((byte[]) value);
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A length above 1 means something follows the opening brace, so the separator
                // goes only between entries.
                text.append(text.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(show(entry.getValue()));
            }
            return text.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                text.append(text.length() > 1 ? ", " : "").append(show(item));
            }
            return text.append(']').toString();
        }
        return String.valueOf(value);
    }
}
