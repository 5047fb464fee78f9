/*
 * Bridges a Flutter method channel to a LocationService that is created only when first needed.
 * startLocation, stopLocation and getLastKnownLocation requests arrive through onMethodCall. Each
 * location fix comes back through onLocationChanged, which sends it on the same channel as an
 * onLocationChanged call carrying the fix as a JSON string. The locationService field is the only
 * state shared between incoming requests and the listener callback, and detach clears both the
 * channel and that service.
 */
package amap.navigation;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import app.location.LocationService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChannelHandler  implements MethodChannel.MethodCallHandler, AMapLocationListener {
    private MethodChannel channel;
    private Context context;
    /**
     * Null until a startLocation or getLastKnownLocation request creates it, and set back to null
     * by stopLocation and detach, so the next request builds a fresh service.
     */
    private LocationService locationService;

    public LocationChannelHandler(Context context) {
        this.context = context;
    }

    public void attach(BinaryMessenger messenger, String channelName) {
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);
    }

    public void detach() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        // Locating stops with the engine, so no fix arrives for a channel that is gone.
        if (locationService != null) {
            locationService.stopLocation();
            locationService = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location from the service is ignored.
        if (aMapLocation == null) {
            return;
        }
        String json = "";
        try {
            // The fix's toStr text is parsed as JSON so the satellite count can be added to it; if
            // parsing fails the exception is only printed and an empty string is sent as the
            // location.
            JSONObject jsonObject = new JSONObject(aMapLocation.toStr());
            jsonObject.put("satellites",aMapLocation.getSatellites());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> data = new HashMap<>();
        data.put("location", json);
        // Needs attach to have run, because channel is null otherwise. detach stops the fixes.
        channel.invokeMethod("onLocationChanged", data);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("startLocation".equals(call.method)) {
            // The arguments must be a map. The casts unbox directly, so a missing interval or
            // enableBackground key throws a NullPointerException, while the two notification
            // strings may be null, which LocationService treats as no background notification.
            int interval = (Integer)((Map)call.arguments).get("interval");
            boolean enableBackground = (Boolean)((Map)call.arguments).get("enableBackground");
            String title = (String)((Map)call.arguments).get("notificationTitle");
            String content = (String)((Map)call.arguments).get("notificationContent");
            // An existing service is reused, so a second startLocation reconfigures the same
            // client instead of creating another.
            if(locationService == null)
                locationService = new LocationService(context);
            locationService.startLocation(this,interval, enableBackground, title, content);
            result.success(null);
        } else if ("stopLocation".equals(call.method)) {
            if(locationService != null) {
                locationService.stopLocation();
                locationService = null;
            }
            result.success(null);
        }
        else if ("getLastKnownLocation".equals(call.method)) {
            Log.v("AMapPlugin","getLastKnownLocation");
            if(locationService == null)
                locationService = new LocationService(context);
            // The reply is the raw toStr text, without the satellites field that onLocationChanged
            // adds, or null when the client returns no location.
            AMapLocation aMapLocation = locationService.getLastLocation();
            if(aMapLocation != null) {
                result.success(aMapLocation.toStr());
            } else {
                result.success(null);
            }
        }
    }
}
