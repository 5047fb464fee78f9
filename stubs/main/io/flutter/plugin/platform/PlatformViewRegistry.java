// Stand-in for the Flutter engine's PlatformViewRegistry; the host part implements it.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
