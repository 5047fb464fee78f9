/*
 * Connects one NativeNavigationView to a Flutter method channel in both directions. attach
 * registers this object with the view, so the view can push cancel, arrival, map-ready, progress
 * and location events through the send methods. It then opens the channel that receives
 * startNavigation, setLayoutVisible, stopNavigation and moveToUserLocation. detach undoes both
 * steps. Every send method goes through the channel field, which is set only between attach and
 * detach.
 */
package app.mapbox.channel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.mapbox.plugin.NativeNavigationView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin method host for the navigation view
 */

public class NavigationViewChannel implements MethodChannel.MethodCallHandler {

  private MethodChannel channel;
  private NativeNavigationView navigationView;

  public NavigationViewChannel(Context context, NativeNavigationView view) {
    navigationView = view;
  }

  /**
   * The event methods without data send an empty map, so Dart receives a non-null argument.
   */
  public void sendCancelNavigation() {
    channel.invokeMethod("cancelNavigation", new HashMap<>());
  }

  public void sendArriveDestination() {
    channel.invokeMethod("arriveDestination", new HashMap<>());
  }

  public void sendMapReady() {
    Log.v("MapboxPlugin", "channel navigationView onNavigationReady");
    channel.invokeMethod("onMapReadyCallBack", new HashMap<>());
  }

  /**
   * Each value is sent under its parameter's name, duration as "durationRemaining".
   */
  public void sendNavigationInfo(int remainDistance,
                                 String curIconType,
                                 int curStepRemainDistance,
                                 String nextIconType,
                                 int nextStepDistance,
                                 String currentRoad,
                                 String nextRoad,
                                 int duration) {
    Map<String, Object> settings = new HashMap<>();
    settings.put("remainDistance", remainDistance);
    settings.put("curIconType", curIconType);
    settings.put("curStepRemainDistance", curStepRemainDistance);
    settings.put("nextIconType", nextIconType);
    settings.put("nextStepDistance", nextStepDistance);
    settings.put("currentRoad", currentRoad);
    settings.put("nextRoad", nextRoad);
    settings.put("durationRemaining", duration);
    channel.invokeMethod("onNavigationInfo", settings);
  }

  /**
   * 返回当前的定位信息
   */
  public void sendLocationChanged(int satellites, double latitude, double longitude, double speed) {
    Map<String, Object> location = new HashMap<>();
    location.put("satellites", satellites);
    location.put("latitude", latitude);
    location.put("longitude", longitude);
    location.put("speed", speed);
    channel.invokeMethod("onLocationChanged", location);
  }

  /**
   * Add the Flutter method channel.
   */
  public void attach(BinaryMessenger messenger, String channelName) {

    // The view is linked first and the channel opened second; detach reverses the same two steps.
    navigationView.setMethodChannel(this);
    this.channel = new MethodChannel(messenger, channelName);
    this.channel.setMethodCallHandler(this);
  }

  /**
   * Remove the Flutter method channel.
   */
  public void detach() {
    // The view is unlinked even when no channel is held, so it stops pushing events through this
    // object.
    navigationView.setMethodChannel(null);
    if (this.channel != null) {
      this.channel.setMethodCallHandler(null);
      this.channel = null;
    }
  }

  /**
   * Handles method calls from Flutter.
   */
  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    if ("startNavigation".equals(call.method)) {
      Log.v("MapboxPlugin", "startNavigation");
      // The casts unbox, so "enableTts" and "simulation" must be present booleans;
      // "directionRoute" is passed on as a string.
      boolean enableTts = (boolean) ((Map) call.arguments)
              .get("enableTts");
      boolean simulation = (boolean) ((Map) call.arguments)
              .get("simulation");
      String directionRoute = (String) ((Map) call.arguments)
              .get("directionRoute");
      Log.v("MapboxPlugin", "startNavigation enableTts:" + enableTts + ",simulation:" + simulation);
      // The third argument is the negation of enableTts: enableTts true passes false.
      navigationView.startNavigation(directionRoute, simulation, !enableTts);
      result.success(null);
    } else if ("setLayoutVisible".equals(call.method)) {
      // Hidden views use INVISIBLE, so they keep their layout space.
      boolean settingsVisible = (boolean) ((Map) call.arguments)
              .get("visible");
      // Both views are looked up by resource id and may be absent from the layout; each one is
      // changed only if found.
      View setting = navigationView.findViewById(f.i.g.f_2.P);
      if (setting != null) {
        setting.setVisibility(settingsVisible ? View.VISIBLE : View.INVISIBLE);
      }
      View settingsLayout = navigationView.findViewById(f.i.g.f_2.r0);
      if (settingsLayout != null) {
        settingsLayout.setVisibility(settingsVisible ? View.VISIBLE : View.INVISIBLE);
      }
      result.success(null);
    } else if ("stopNavigation".equals(call.method)) {
      Log.v("MapboxPlugin", "stopNavigation");
      // Flutter receives whatever stopNavigation returns, the same boolean that the factory's
      // dispose checks.
      result.success(navigationView.stopNavigation());
    } else if ("moveToUserLocation".equals(call.method)) {
      Log.v("MapboxPlugin", "moveToUserLocation");
      navigationView.moveToUserLocation();
      result.success(true);
    }
  }
}
