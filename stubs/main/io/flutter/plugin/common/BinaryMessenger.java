// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host program, not served here).
// Objects travel as they are, with no byte codec; the host part of the example implements it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A plugin's invokeMethod on the channel: the call reaches the host, whose answer reaches reply (may be null). */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** A plugin's setMethodCallHandler: the host's calls on the channel go to handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
