/*
 * Hosts a turn-by-turn navigation view and relays what happens in it to a NavigationViewChannel.
 * initNavigationView passes this view to initialize as the ready callback; onNavigationReady then
 * creates the navigation object, sends map-ready and starts location updates. startNavigation
 * takes a route as a JSON string. The arrival, route-progress and location callbacks each post a
 * Message to one handler, keyed by what: 0 carries progress as a JSON string, 1 carries a
 * [satellites, latitude, longitude, speed] array, and 2 marks arrival. The handler forwards each
 * one to the channel only when the channel is set. stopNavigation stops the updates and tears the
 * view down.
 */
package app.mapbox.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.dlnavigation.ui.NavigationView;
import com.mapbox.dlnavigation.ui.NavigationViewOptions;
import com.mapbox.dlnavigation.ui.OnNavigationReadyCallback;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.cycling.plugin.MapboxPlugin;
import app.mapbox.channel.NavigationViewChannel;
import f.i.i.location.LocationClientBean;
import app.mapbox.ui.BaseMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生NavigationView
 */
public class NativeNavigationView extends NavigationView implements OnNavigationReadyCallback {

    private Activity activity;
    /**
     * Always refers to this same instance.
     */
    private NavigationView navigationView;
    /**
     * Assigned in onMapReady; moveToUserLocation does nothing while it is null.
     */
    private MapboxMap mapboxMap;
    private String accessToken;
    /**
     * Parsed from the JSON in startNavigation and passed to the view options.
     */
    private DirectionsRoute route;
    /**
     * Non-null only while location updates are being requested; stopNavigation uses it as the sign
     * that teardown is still needed.
     */
    private LocationEngine locationEngine;

    /**
     * Created at most once, in onNavigationReady.
     */
    private f.i.h.b.MapboxNavigation navigation;
    private NavigationViewChannel methodChannel;

    //到达监听
    private f.i.h.b.k.ArrivalObserver arrivalListener = new f.i.h.b.k.ArrivalObserver() {
        @Override
        public void onNextRouteLegStart(f.i.h.a.h.a.RouteLegProgress legProgress) {

        }

        @Override
        public void onFinalDestinationArrival(f.i.h.a.h.a.RouteProgress routeProgress) {
            Log.v("MapboxPlugin", "onFinalDestinationArrival");
            // Only final arrival is reported; reaching the start of the next leg does nothing.
            handler.sendEmptyMessage(2);
        }
    };

    //路线进度回调
    private f.i.h.b.u.b.RouteProgressObserver routeProgressListener = new f.i.h.b.u.b.RouteProgressObserver() {

        @Override
        public void onRouteProgressChanged(f.i.h.a.h.a.RouteProgress routeProgress) {
            if (routeProgress == null) {
                return;
            }
            // Steps are read from the current leg of the first route, and curStepIndex from
            // stepProgress, which counts within that leg, is used as an index into that list.
            List<LegStep> stepList = new ArrayList<LegStep>(); //线路节点列表
            //获取节点列表数据
            List<DirectionsRoute> routes = navigationView.retrieveMapboxNavigation().getRoutes();
            if (routes != null && routes.size() > 0) {
                // The current leg index picks a leg of the first route, and that leg's steps
                // become the list.
                RouteLeg leg = routes.get(0).legs().get(routeProgress.currentLegProgress().legIndex());
                stepList = leg.steps();
            }
            f.i.h.a.h.a.RouteStepProgress stepProgress = routeProgress.currentLegProgress().currentStepProgress();//当前步骤
            // Distances and duration are truncated to whole units by the int casts.
            int remainDistance = (int) routeProgress.distanceRemaining(); //路起点到终点剩余距离
            int stepRemainDistance = (int) stepProgress.distanceRemaining();//当前步骤节点到下个节点剩余距离
            int curStepIndex = stepProgress.stepIndex(); //当前步骤节点位置
            String currentRoad = stepList.get(curStepIndex).name(); //当前道路
            int nextStepIndex = curStepIndex + 1; //下个步骤节点位置
            String curIconType;//当前图标
            // On the last step there is no following step, so the last step's modifier is used
            // again. For a 5-step leg with curStepIndex 4, nextStepIndex 5 is out of range and
            // step 4's modifier is used.
            if (nextStepIndex >= stepList.size()) {
                curIconType = stepList.get(stepList.size() - 1).maneuver().modifier();
            } else {
                curIconType = stepList.get(nextStepIndex).maneuver().modifier();
            }
            //下个图标
            String nextIconType = null;
            // The icon after next exists only when two more steps remain. With 5 steps and
            // curStepIndex 3, index 5 is out of range, so nextIconType stays null.
            if ((curStepIndex + 2) < stepList.size()) {
                nextIconType = stepList.get(curStepIndex + 2).maneuver().modifier();
            }
            //下个剩余步骤距离
            int nextStepDistance = -1;
            String nextRoad = ""; //下个道路
            // With no following step, the distance stays -1 and the road stays "", which the
            // receiver sees as markers for no next step.
            if (nextStepIndex < stepList.size()) {
                nextStepDistance = (int) stepList.get(nextStepIndex).distance();
                nextRoad = stepList.get(nextStepIndex).name();
            }
            int durationRemaining = (int) routeProgress.durationRemaining(); //剩余转程时间
            //发送消息
            sendNavigationUpdate(remainDistance, curIconType, stepRemainDistance, nextIconType, nextStepDistance, currentRoad, nextRoad, durationRemaining);
        }
    };

    //导航事件监听
    private com.mapbox.dlnavigation.ui.j0.NavigationListener navigationEventListener = new com.mapbox.dlnavigation.ui.j0.NavigationListener() {
        @Override
        public void onNavigationFinished() {
            Log.v("MapboxPlugin", "onNavigationFinished");
            // Both finishing and cancelling close the page through the channel. A disposed view
            // finishes its navigation without a channel.
            if (methodChannel != null) {
                methodChannel.sendCancelNavigation(); //关闭页面
            }
        }

        @Override
        public void onCancelNavigation() {
            Log.v("MapboxPlugin", "onCancelNavigation");
            // Unlike onNavigationFinished, this dereferences the channel directly, so it expects a
            // channel to be set.
            methodChannel.sendCancelNavigation(); //关闭页面
        }

        @Override
        public void onNavigationRunning() {
            Log.v("MapboxPlugin", "onNavigationRunning");
        }
    };

    // 定位回调
    private LocationEngineCallback locationEngineCallback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            if (result == null) {
                return;
            }
            Location location = result.getLastLocation();
            Log.v("MapboxPlugin", "NativeNavigationView mLocationEngineCallback location");
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double speed = location.getSpeed();
                Bundle extras = location.getExtras();
                int satellites = 0;
                if (extras != null) {
                    satellites = extras.getInt("satellites", 0);
                }
                Log.v("MapboxPlugin", "NativeNavigationView mLocationEngineCallback(" + latitude + "," + longitude + ");speed = " + speed + ";satellites = " + satellites);

                //位置数据
                Message message = new Message();
                // The what value 1 is used here so these messages don't collide with progress
                // updates, which use 0.
                message.what = 1;
                double[] locationData = new double[]{satellites, latitude, longitude, speed};
                message.obj = locationData;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onFailure(Exception exception) {

        }
    };


    //主线程消息Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // The progress update arrives as a JSON string. Any missing key read with
                    // getInt or getString throws, and the whole update is then logged and dropped.
                    JSONObject jsonObject = new JSONObject((String)msg.obj);
                    int remainDistance = jsonObject.getInt("remainDistance");
                    String curIconType = jsonObject.getString("curIconType");
                    int curStepRemainDistance = jsonObject.getInt("curStepRemainDistance");
                    // 最后两个步骤时没有下个图标
                    String nextIconType = jsonObject.optString("nextIconType", null);
                    int nextStepDistance = jsonObject.getInt("nextStepDistance");
                    String currentRoad = jsonObject.getString("currentRoad");
                    String nextRoad = jsonObject.getString("nextRoad");
                    int durationRemaining = jsonObject.getInt("durationRemaining");

                    if (methodChannel != null) {
                        methodChannel.sendNavigationInfo(remainDistance, curIconType, curStepRemainDistance, nextIconType, nextStepDistance, currentRoad, nextRoad, durationRemaining);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                //位置数据data: [satellites,latitude,longitude,speed]
                double[] locationData = (double[]) msg.obj;
                // The order matches the array built in locationEngineCallback.
                int satellites = (int) locationData[0];
                double latitude = locationData[1];
                double longitude = locationData[2];
                double speed = locationData[3];

                if (methodChannel != null) {
                    methodChannel.sendLocationChanged(satellites, latitude, longitude, speed);
                }
            } else if (msg.what == 2) {
                if (methodChannel != null) {
                    methodChannel.sendArriveDestination();
                }
            }
        }
    };

    public NativeNavigationView(String accessToken) {
        // The plugin's activity serves both as the view's context and as the context for
        // navigation and location setup.
        super(MapboxPlugin.getActivity());
        this.activity = MapboxPlugin.getActivity();
        this.navigationView = this;
        this.accessToken = accessToken;
        Log.v("MapboxPlugin", "NativeNavigationView new");
    }

    /**
     * 导航数据转为JSON后发送到主线程
     */
    private void sendNavigationUpdate(int remainDistance, String curIconType, int curStepRemainDistance, String nextIconType, int nextStepDistance, String currentRoad, String nextRoad, int durationRemaining) {
        // The eight values are packed into one JSON string so a single Message object can carry
        // them to the handler.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("remainDistance", remainDistance);
            jsonObject.put("curIconType", curIconType);
            jsonObject.put("curStepRemainDistance", curStepRemainDistance);
            // Putting a null value removes the key instead of storing JSON null, so nextIconType
            // is absent on the last two steps.
            jsonObject.put("nextIconType", nextIconType);
            jsonObject.put("nextStepDistance", nextStepDistance);
            jsonObject.put("currentRoad", currentRoad);
            jsonObject.put("nextRoad", nextRoad);
            jsonObject.put("durationRemaining", durationRemaining);
            Message message = new Message();
            message.what = 0;
            message.obj = jsonObject.toString();
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // The superclass handles the map first; this class then keeps the map and sets the minimum
        // zoom to 4 and hides the logo.
        super.onMapReady(mapboxMap);
        this.mapboxMap = mapboxMap;
        mapboxMap.setMinZoomPreference(4); //设置最小缩放倍数
        mapboxMap.setLogoEnabled(false); //取消显示Mapbox标识
    }

    @Override
    public void onDestroy() {
        Log.v("MapboxPlugin", "onDestroy");
        super.onDestroy();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onNavigationReady(boolean running) {
        Log.v("MapboxPlugin", "onNavigationReady");
        try {
            if (navigationView.retrieveNavigationMapboxMap() != null) {
                navigationView.retrieveNavigationMapboxMap();
                // The null check keeps a second ready callback from creating another navigation
                // instance.
                if (navigation == null) {
                    // 初始化navigation
                    navigation = BaseMapActivity.createNavigation(activity, accessToken);
                }
                Log.v("MapboxPlugin", "navigationView onNavigationReady");
                // sendMapReady needs the channel to be set already. A failure anywhere in this
                // block is logged, and location setup below still runs.
                methodChannel.sendMapReady();
                navigationView.setAccessibilityLiveRegion(0);
                navigationView.setForceDarkAllowed(true);
                navigationView.setWayNameVisibility(false);
                navigationView.recenter();
                navigationView.setSummaryBehaviorHideable(true);

                navigationView.setHasTransientState(false);
            }
        } catch (Exception ex) {
            Log.v("MapboxPlugin", "Exception:" + ex.toString());
        }
        // 启动定位
        if (mapboxMap != null && mapboxMap.getLocationComponent() != null) {
            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            LocationComponentActivationOptions.Builder activationBuilder = LocationComponentActivationOptions.builder(activity, mapboxMap.getStyle());
            activationBuilder.useDefaultLocationEngine(true);
            locationComponent.activateLocationComponent(activationBuilder.build()); // 设置定位配置

            LocationEngineRequest request = LocationClientBean.defaultRequest();
            if (locationComponent.getLocationEngine() != null) {
                locationEngine = mapboxMap.getLocationComponent().getLocationEngine();
                // Updates are delivered on the main looper to locationEngineCallback, which posts
                // them to the handler with what 1.
                locationEngine.requestLocationUpdates(request, locationEngineCallback, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onPause() {
        Log.v("MapboxPlugin", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.v("MapboxPlugin", "onResume");
        super.onResume();
    }


    public void startMap() {
        onStart();
    }

    public void resumeMap() {
        onResume();
    }

    @Override
    public void onStart() {
        Log.v("MapboxPlugin", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.v("MapboxPlugin", "onStop");
        super.onStop();
    }

    /**
     * 设置通道
     */
    public void setMethodChannel(NavigationViewChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    public void initNavigationView() {
        navigationView.onCreate(null);
        navigationView.initialize(this);
    }

    /**
     * Returns true only when location updates were active. Only in that case are onPause, onStop
     * and onDestroy run, in that order.
     */
    public boolean stopNavigation() {
        Log.v("MapboxPlugin", "navigationView stopNavigation");
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(locationEngineCallback);
            // Clearing the engine first means a repeated call returns false and does not destroy
            // the view twice.
            locationEngine = null;
            navigationView.onPause();
            navigationView.onStop();
            navigationView.onDestroy();
            return true;
        }
        return false;
    }

    /**
     * Moves the camera to the location component's last fix, when it has one.
     */
    public void moveToUserLocation() {
        if (mapboxMap == null) {
            return;
        }
        // Only the target is set, so the camera centres on the last fix.
        Location location = mapboxMap.getLocationComponent().getLastKnownLocation();
        if (location != null) {
            mapboxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).build());
        }
    }

    public void startNavigation(String data, boolean simulating, boolean muted) {
        Log.v("MapboxPlugin", "navigationView startNavigation");
        // The route must be a complete directions route in JSON; whatever fromJson throws on bad
        // input goes to the caller.
        route = DirectionsRoute.fromJson(data); //转换Route数据
        // Progress, navigation events and arrival are wired to the listeners above, so every
        // update reaches the channel through the handler. Feedback and route refresh are turned
        // off, and simulation and muting come from the caller.
        NavigationViewOptions.Builder builder = NavigationViewOptions.builder(activity)
                .directionsRoute(route)
                .shouldSimulateRoute(simulating) //是否模拟导航
                .routeProgressObserver(routeProgressListener) //地图路径进度回调
                .navigationListener(navigationEventListener)
                .muted(muted) //是否语音通知
                .feedback(false)
                .arrivalObserver(arrivalListener) //目的地到达监听
                .routeRefresh(false)
                .camera(new com.mapbox.dlnavigation.ui.g0.SimpleCamera());
        // Navigation is started on this view with the options built above.
        navigationView.startNavigation(builder.build()); //启动导航
    }

}
