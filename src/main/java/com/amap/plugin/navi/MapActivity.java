/*
 * Map screen that shows the user's location, searches points of interest, plans a riding route to
 * a chosen one and opens navigation. The activity is the map's location source: activate starts a
 * LocationService that reports to onLocationChanged, which keeps lastLocation and feeds the
 * location dot and the search panel. Search results reach poiSearchListener, which fills the list
 * and markers. Picking an item asks AMapNavi for a ride route, and routeCalcCallback draws the
 * result and offers a button that starts RouteNaviActivity. selectedPoi links the pick to the
 * route result and is cleared on failure or when navigation starts.
 */
package com.amap.plugin.navi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import com.amap.plugin.navi.callback.NaviListenerProxy;
import com.amap.plugin.navi.callback.RouteCalcCallback;

import app.plugin.LayoutIds;
import app.plugin.MarkerIds;
import app.plugin.PermissionActivity;
import app.plugin.ViewIds;

import app.location.LocationService;

import amap.poi.PoiInfoPanel;
import amap.poi.PoiItemCallback;
import amap.poi.PoiListView;
import amap.poi.PoiResultCallback;
import amap.poi.PoiSearchPanel;

import amap.util.CoordinateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends PermissionActivity
        implements LocationSource, AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Callback the map supplies in activate; null after deactivate, when fixes are still stored
     * but not shown on the map.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Non-null while location updates run; activate creates it only if null, and deactivate and
     * onDestroy stop and clear it.
     */
    private LocationService locationHelper;
    /**
     * Last fix with error code 0; while it is null, picking a POI plans no route.
     */
    private AMapLocation lastLocation;

    private PoiInfoPanel routePanel;
    private PoiListView poiPanel;
    private PoiSearchPanel locationPanel;

    /**
     * The drawn route, if any; it is removed before a new route is drawn and when new search
     * results arrive.
     */
    private Polyline routePolyline;

    private boolean simulation = false;
    private boolean mute = false;
    /**
     * onCreate replaces this default with the intent extra, which Intent.getStringExtra returns as
     * null when absent.
     */
    private String ttsAppId = "";

    private List<Marker> poiMarkers = new ArrayList<>();

    /**
     * POI whose route is being planned or shown; route results are ignored while it is null.
     */
    private PoiItem selectedPoi = null;
    private PoiItemCallback poiSelectListener = new PoiItemCallback() {
        @Override
        public void onPoiItemSelected(PoiItem item) {
            // Without a fix the pick is ignored and selectedPoi keeps its old value.
            if(lastLocation == null) {
                return;
            }
            NaviLatLng startPoint = new NaviLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            NaviLatLng endPoint = new NaviLatLng(
                    item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            // Only the destination is passed. The outcome is handled by routeCalcCallback, which
            // onCreate sets on NaviListenerProxy.
            AMapNavi.getInstance(activity).calculateRideRoute(endPoint);
            selectedPoi = item;
        }
    };

    private RouteCalcCallback routeCalcCallback = new RouteCalcCallback() {
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
            // Clearing the pick makes a later success callback return early.
            selectedPoi = null;
            Toast.makeText(activity, "规划路线失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            // Ignores route results that arrive with no pending pick, such as after a failure or
            // after navigation was started.
            if(selectedPoi == null) {
                return;
            }
            Log.v("AMapPlugin", "onCalculateRouteSuccess !!!");
            int[] ids = result.getRouteid();
            Log.v("AMapPlugin", "onCalculateRouteSuccess routeIds size:" + ids.length);
            AMapNavi mapNavi = AMapNavi.getInstance(activity);
            HashMap<Integer, AMapNaviPath> paths = mapNavi.getNaviPaths();
            Log.v("AMapPlugin", "naviPaths size:" + paths.size());
            if(paths.size() <= 0) {
                return;
            }
            // Uses whichever entry the HashMap iteration yields first, which is not ordered by
            // route id.
            AMapNaviPath path = paths.entrySet().iterator().next().getValue();
            List<NaviLatLng> naviPath = path.getCoordList();
            List<LatLng> latLngs = new ArrayList<>();
            for(NaviLatLng naviLatLng: naviPath) {
                latLngs.add(new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude()));
            }
            // The bounds cover every route point, and the padding of 80 keeps the route away from
            // the screen edges.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for(LatLng latLng: latLngs) {
                boundsBuilder.include(latLng);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 80));
            // Only one route line is kept: the old one is removed before the new one is added,
            // drawn 10 wide with alpha 200 of 255.
            if(routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
            routePolyline = aMap.addPolyline(new PolylineOptions().
                    addAll(latLngs).width(10f).color(Color.argb(200, 1, 1, 240)));

            routePanel.show(selectedPoi.getTitle(),
                    String.valueOf(path.getAllLength()), String.valueOf(path.getAllTime()));

            // Replaces any earlier click listener, so the button follows the latest route.
            routePanel.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    routePanel.hide();
                    selectedPoi = null;
                    // The extras pass on the settings this activity read from its own intent;
                    // RouteNaviActivity reads simulation with a default of true.
                    Intent naviIntent = new Intent(MapActivity.this, RouteNaviActivity.class);
                    naviIntent.putExtra("simulation", simulation);
                    naviIntent.putExtra("ttsAppId", ttsAppId);
                    naviIntent.putExtra("mute", mute);
                    startActivity(naviIntent);
                }
            });
        }
    };

    private PoiResultCallback poiSearchListener = new PoiResultCallback() {

        @Override
        public void onPoiResult(PoiResult result) {
            // List, markers and route line are reset so that the map shows only the new results.
            poiPanel.setPois(result.getPois());
            for(Marker marker: poiMarkers) {
                marker.remove();
            }
            poiMarkers.clear();
            if(routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
            for(PoiItem item: result.getPois()) {
                LatLonPoint point = item.getLatLonPoint();
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(point.getLatitude(), point.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(getResources(), MarkerIds.markerIcon)))
                        .draggable(true));
                poiMarkers.add(marker);
            }
            // The camera bounds include every result plus the last fix, if there is one, with a
            // padding of 40.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(PoiItem poiItem: result.getPois()) {
                builder.include(CoordinateUtil.toLatLng(poiItem.getLatLonPoint()));
            }
            if(lastLocation != null) {
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                builder.include(latLng);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
        }
    };

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // 设置定位监听
        locationListener = onLocationChangedListener;
        // Reusing an existing helper avoids a second location service on repeated activation;
        // startLocation gets this activity as the listener that receives fixes.
        if (locationHelper == null) {
            locationHelper = new LocationService(this);
            //设置定位回调监听
            locationHelper.startLocation(this, 5000, false, null, null);
        }
        // Each activation resets the zoom to level 13.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
    }

    @Override
    public void deactivate() {
        locationListener = null;
        // Clearing the helper lets the next activate create a new one.
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.navigationLayout);
        Intent intent = getIntent();
        if(intent != null) {
            simulation = intent.getBooleanExtra("simulation", false);
            ttsAppId = intent.getStringExtra("ttsAppId");
            mute = intent.getBooleanExtra("mute", false);
        }

        mapView = (MapView) findViewById(ViewIds.mapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setTrafficEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // With this activity as location source, enabling my-location makes the map call activate
        // and deactivate on it.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // The list and the search panel report back through poiSelectListener and
        // poiSearchListener.
        routePanel = new PoiInfoPanel(this, findViewById(ViewIds.routePanel));
        poiPanel = new PoiListView(this, findViewById(ViewIds.poiList), poiSelectListener);
        locationPanel = new PoiSearchPanel(this, findViewById(ViewIds.searchPanel),
                poiSearchListener);

        // Registers the proxy as navigation listener and sends its route results to
        // routeCalcCallback; onDestroy undoes this.
        AMapNavi.getInstance(activity).addAMapNaviListener(NaviListenerProxy.getInstance(activity));
        NaviListenerProxy.getInstance(activity).setRouteCallback(routeCalcCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper = null;
        }
        // The listener is removed before the navigation instance is destroyed, and clearInstance
        // is called on the proxy after that.
        AMapNavi.getInstance(activity).removeAMapNaviListener(NaviListenerProxy.getInstance(activity));
        AMapNavi.getInstance(activity).destroy();
        NaviListenerProxy.clearInstance();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 is stored. A failed or null fix never counts as the last
        // location for POI picks, searches and camera bounds.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            lastLocation = aMapLocation;
            locationPanel.setLocation(aMapLocation);
        }
        // Fixes reach the map only while a listener is set; failed fixes are logged with code and
        // message instead.
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
            aMapLocation.getCityCode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        Log.v("AMapPlugin", "MapActivity:onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        Log.v("AMapPlugin", "MapActivity:onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
