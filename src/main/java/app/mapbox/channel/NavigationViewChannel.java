package app.mapbox.channel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.mapbox.plugin.NativeNavigationView;

import i.a.c.a.b_2;
import i.a.c.a.i_2;
import i.a.c.a.j_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin method host for the navigation view
 */

public class NavigationViewChannel implements j_2.c_2 {

  private j_2 channel;
  private NativeNavigationView navigationView;

  public NavigationViewChannel(Context context, NativeNavigationView view) {
    navigationView = view;
  }

  /**
   * The senders below need a prior attach. After detach, channel is null.
   */
  public void sendCancelNavigation() {
    channel.c("cancelNavigation", new HashMap<>());
  }

  public void sendArriveDestination() {
    channel.c("arriveDestination", new HashMap<>());
  }

  public void sendMapReady() {
    Log.v("MapboxPlugin", "channel navigationView onNavigationReady");
    channel.c("onMapReadyCallBack", new HashMap<>());
  }

  /**
   * Parameter names differ from the keys sent. mKilometer becomes "remainDistance", mTurnIconType
   * becomes "nextIconType", and mRoadRemainDistance becomes "nextStepDistance".
   */
  public void sendNavigationInfo(int mKilometer,
                                 String mCurIcon,
                                 int mCurRoadRemainDistance,
                                 String mTurnIconType,
                                 int mRoadRemainDistance,
                                 String mCurRoadName,
                                 String mNextRoadName,
                                 int duration) {
    Map<String, Object> settings = new HashMap<>();
    settings.put("remainDistance", mKilometer);
    settings.put("curIconType", mCurIcon);
    settings.put("curStepRemainDistance", mCurRoadRemainDistance);
    settings.put("nextIconType", mTurnIconType);
    settings.put("nextStepDistance", mRoadRemainDistance);
    settings.put("currentRoad", mCurRoadName);
    settings.put("nextRoad", mNextRoadName);
    settings.put("durationRemaining", duration);
    channel.c("onNavigationInfo", settings);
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
    channel.c("onLocationChanged", location);
  }

  /**
   * Add the Flutter method channel.
   */
  public void attach(b_2 messenger, String channelName) {

    // The view gets its back-reference before the handler is registered, so it can send as soon as
    // calls arrive.
    navigationView.setMethodChannel(this);
    this.channel = new j_2(messenger, channelName);
    this.channel.e(this);
  }

  /**
   * Remove the Flutter method channel.
   */
  public void detach() {
    // The reference is cleared first, so the view stops sending through this instance before
    // channel becomes null.
    navigationView.setMethodChannel(null);
    if (this.channel != null) {
      this.channel.e(null);
      this.channel = null;
    }
  }

  /**
   * Handles method calls from Flutter.
   */
  @Override
  public void onMethodCall(i_2 call, final j_2.d_2 result) {
    // Method names not matched here get no reply.
    if ("startNavigation".equals(call.a)) {
      Log.v("MapboxPlugin", "startNavigation");
      // The boolean casts need non-null values. A missing key throws NullPointerException.
      boolean enableTts = (boolean) ((Map) call.b)
              .get("enableTts");
      boolean simulation = (boolean) ((Map) call.b)
              .get("simulation");
      String odirectionRoute = (String) ((Map) call.b)
              .get("directionRoute");
      Log.v("MapboxPlugin", "startNavigation enableTts:" + enableTts + ",simulation:" + simulation);
      // The third argument is the inverse of enableTts, so it is true when speech is off.
      navigationView.startNavigation(odirectionRoute, simulation, !enableTts);
      result.a(null);
    } else if ("setLayoutVisible".equals(call.a)) {
      // This branch never calls result. Hidden views use INVISIBLE, so they keep their layout
      // space.
      boolean settingsVisible = (boolean) ((Map) call.b)
              .get("visible");
      View setting = navigationView.findViewById(f.i.g.f_2.P);
      if (setting != null) {
        setting.setVisibility(settingsVisible ? View.VISIBLE : View.INVISIBLE);
      }
      View settingsLayout = navigationView.findViewById(f.i.g.f_2.r0);
      if (settingsLayout != null) {
        settingsLayout.setVisibility(settingsVisible ? View.VISIBLE : View.INVISIBLE);
      }
    } else if ("stopNavigation".equals(call.a)) {
      Log.v("MapboxPlugin", "stopNavigation");
      // The value returned by stopNavigation is the reply to Flutter.
      result.a(navigationView.stopNavigation());
    } else if ("moveToUserLocation".equals(call.a)) {
      Log.v("MapboxPlugin", "moveToUserLocation");
      navigationView.moveToUserLocation();
      result.a(true);
    }
  }
}
