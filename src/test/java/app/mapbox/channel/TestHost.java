package app.mapbox.channel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Dart side for the tests: keeps handlers and factories, records each call a plugin makes towards Dart. */
public class TestHost implements BinaryMessenger, PlatformViewRegistry {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    public final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();
    public final List<MethodCall> events = new ArrayList<>();

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        events.add(call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.put(viewTypeId, factory) == null;
    }

    /** Calls the handler; returns what it answered (null also when it has not answered). */
    public Object call(String channel, String method, Object arguments) {
        final Object[] answer = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    public List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : events) {
            methods.add(call.method);
        }
        return methods;
    }

    public MethodCall last(String method) {
        MethodCall found = null;
        for (MethodCall call : events) {
            if (call.method.equals(method)) {
                found = call;
            }
        }
        return found;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
