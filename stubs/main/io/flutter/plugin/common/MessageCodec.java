// Stand-in for the Flutter engine's MessageCodec; objects travel as they are, so it encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
