// Stand-in for the Flutter engine's StandardMessageCodec: only its INSTANCE is used.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
