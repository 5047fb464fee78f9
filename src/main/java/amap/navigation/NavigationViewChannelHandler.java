/*
 * Connects one NavigationView to a MethodChannel. After attach, Dart's calls come in through
 * onMethodCall, which unpacks map arguments and drives the view, and the view calls the notify and
 * send methods to push events back over the same channel. attach and detach also hand this handler
 * to the view and take it back, so the view reaches Dart only between the two. Every outgoing
 * event goes through invokeMethod with no result callback.
 */
package amap.navigation;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviLocation;

import amap.util.BitmapUtils;
import app.plugin.view.NavigationView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges a NavigationView and a Flutter method channel. It answers calls from Dart and pushes
 * navigation events back over the same channel.
 */
public class NavigationViewChannelHandler implements MethodChannel.MethodCallHandler{

    /**
     * Set once in the constructor and used by every call and every event.
     */
    private NavigationView navigationView;
    /**
     * Null before attach and after detach.
     */
    private MethodChannel methodChannel;
    /**
     * Only the view is kept. The channel stays null until attach(), so the notify and send methods
     * must not run before attach() or after detach().
     */
    public NavigationViewChannelHandler(Context context, NavigationView navigationView){
        this.navigationView = navigationView;
    }
    public void notifyCancelNavigation(){
        // Dart receives an empty map, not null, as the arguments.
        methodChannel.invokeMethod("cancelNavigation", new HashMap<String, Object>());
    }

    public void notifyArriveDestination(){
        methodChannel.invokeMethod("onArriveDestination", new HashMap<String, Object>());
    }
    /**
     * The prefix is used as the whole channel name. The view receives this handler so that it can
     * push events back.
     */
    public void attach(BinaryMessenger binaryMessenger, String channelPrefix) {
        methodChannel = new MethodChannel(binaryMessenger, channelPrefix);
        // Dart's calls reach onMethodCall only from this line on.
        methodChannel.setMethodCallHandler(this);
        // Handed to the view only after the channel exists, so the view's events can go out at
        // once.
        navigationView.setMethodChannel(this);
    }

    /**
     * This can be called more than once, because the channel is cleared only when it is set. The
     * view is always cleared.
     */
    public void detach() {
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }
        navigationView.setMethodChannel(null);
    }


    /**
     * 发送定位
     */
    public void sendLocation(AMapNaviLocation location){
        // The location goes to Dart as a JSON string under "location", not as a nested map.
        Map<String, Object> arguments = new HashMap<>();
        org.json.JSONObject locationObject = new org.json.JSONObject();
        try {
            //如果不加转的话speed会是km/h
            locationObject.put("lon",location.getCoord().getLongitude());
            locationObject.put("lat",location.getCoord().getLatitude());

            // Converts to m/s, for example 36 km/h becomes 10 m/s.
            locationObject.put("speed",location.getSpeed()/3.6);

        } catch (JSONException e) {
            // If put fails, the fields added so far are still sent.
            e.printStackTrace();
        }
        arguments.put("location", locationObject.toString());
        methodChannel.invokeMethod("onLocationChanged", arguments);
    }

    /**
     * Values are passed through unchanged. pathRemainDistance goes out under the key
     * "remainDistance", and the key names must match the Dart side.
     */
    public void sendNavigationInfo(int pathRemainDistance,int curIconType,int curStepRemainDistance,int nextIconType ,
                                   int nextStepDistance ,String currentRoad ,String nextRoad, int pathRetainTime){
        // A HashMap keeps no key order; the Dart side reads each value by its key.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("remainDistance",pathRemainDistance);
        arguments.put("curIconType",curIconType);
        arguments.put("curStepRemainDistance",curStepRemainDistance);
        arguments.put("nextIconType",nextIconType);
        arguments.put("nextStepDistance",nextStepDistance);
        arguments.put("currentRoad",currentRoad);
        arguments.put("nextRoad",nextRoad);
        arguments.put("pathRetainTime",pathRetainTime);

        methodChannel.invokeMethod("onNavigationInfo", arguments);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each handled method replies with success(null). A method name not listed here gets no
        // reply.
        if ("startNavigation".equals(call.method)) {
            Log.v("AMapPlugin","startNavigation");
            // Arguments must be a map holding Boolean values. A missing key fails when it is
            // unboxed to boolean.
            boolean enableTts = (Boolean) ((Map<String, Object>) call.arguments).get("enableTts");
            // The arguments are cast to a map without a check, so a call that sends no map fails
            // at this cast.
            boolean simulation = (Boolean) ((Map<String, Object>) call.arguments).get("simulation");
            navigationView.startNavigation(enableTts,simulation);

            // Options are read, changed and written back so that the other option values stay as
            // they were. This happens after navigation has started.
            AMapNaviViewOptions options = navigationView.getViewOptions();
            options.setAfterRouteAutoGray(true);
            options.setAutoLockCar(true);

            navigationView.setViewOptions(options);
            result.success(null);
        }else if("enableNavigationTTs".equals(call.method)){
            boolean enableTts = (Boolean) ((Map<String, Object>) call.arguments).get("enableTts");
            navigationView.setSpeakEnabled(enableTts);
            result.success(null);
        }else if("setTrafficEnabled".equals(call.method)){
            boolean enabled = (Boolean) ((Map<String, Object>) call.arguments).get("enabled");

            // Traffic is set on the view's map directly, not through the view options.
            navigationView.getMap().setTrafficEnabled(enabled);
            result.success(null);
        }else if("setMapStyle".equals(call.method)){
            // Each style key is optional. The custom style is enabled even when none of the keys
            // is present.
            Map<String,Object> arguments = (Map<String,Object>) call.arguments;
            // Fresh options on every call, so a style key left out of a later call is not carried
            // over from an earlier one.
            CustomMapStyleOptions mapStyleOptions = new CustomMapStyleOptions();
            mapStyleOptions.setEnable(true);
            if(arguments.containsKey("styleData")){
                // The Base64 text is decoded to bytes by BitmapUtils.decodeBase64.
                mapStyleOptions.setStyleData(BitmapUtils.decodeBase64((String) arguments.get("styleData")));
            }

            if(arguments.containsKey("styleExtraData")){
                mapStyleOptions.setStyleExtraData(BitmapUtils.decodeBase64((String) arguments.get("styleExtraData")));
            }
            if(arguments.containsKey("styleTextureData")){
                mapStyleOptions.setStyleTextureData(BitmapUtils.decodeBase64((String) arguments.get("styleTextureData")));
            }

            navigationView.getMap().setCustomMapStyle(mapStyleOptions);
            result.success(null);
        }else if("setLayoutVisible".equals(call.method)){
            boolean visible = (Boolean) ((Map<String, Object>) call.arguments).get("visible");

            // Same read-modify-write as in startNavigation, so only layout visibility changes.
            AMapNaviViewOptions viewOptions = navigationView.getViewOptions();
            viewOptions.setLayoutVisible(visible);
            navigationView.setViewOptions(viewOptions);
            result.success(null);
        }else if("stopNavigation".equals(call.method)){
            Log.v("AMapPlugin","stopNavigation");
            // Dart asked for the stop itself, so no cancelNavigation event is sent from here.
            navigationView.stopNavigation();
            result.success(null);
        }
    }
}
