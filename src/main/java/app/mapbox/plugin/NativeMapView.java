/*
 * Wraps a Mapbox MapView so a method channel can drive it and hear from it. initMap loads the map
 * and then its style asynchronously; once the style is loaded, the location component and symbol
 * manager exist, and sendMapReady is sent on the MapMethodHandler, which must already be set
 * through setMethodChannel. After that, the channel can add markers and gradient or patterned
 * polylines, move or re-icon markers, move the camera and turn on location tracking. Marker ids
 * returned by addMarker are the keys of the markers map, which later calls use. Location fixes go
 * through the handler to the channel as a four-element double array.
 */
package app.mapbox.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.plugins.annotation.Annotation;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import app.mapbox.channel.MapMethodHandler;
import f.i.i.location.LocationClientBean;
import app.mapbox.util.MarkerIds;
import app.mapbox.util.image.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * 原生MapView
 */
public class NativeMapView extends MapView {

    private Context context;
    /**
     * Always refers to this same instance; the MapView lifecycle and annotation calls go through
     * it.
     */
    private MapView mapView;
    private MapMethodHandler methodChannel;
    /**
     * Assigned in onMapReady and null until then; most public methods use it as the readiness
     * check and do nothing, or return null, while it is unset.
     */
    private MapboxMap mapboxMap;
    /**
     * Assigned only after the style loads, so enableLocation must not run before the map-ready
     * signal.
     */
    private LocationComponent locationComponent;
    /**
     * Each key is String.valueOf(symbol.getId()) of an added symbol. This map decides which clicks are
     * reported and which ids moveMarker, updateMarkerIcon and removeMarker will act on.
     */
    private HashMap<String, Symbol> markers;
    /**
     * Also assigned only once the style has loaded; icons, line sources and layers are added to
     * it.
     */
    private Style style;
    /**
     * Created with the loaded style; it creates, updates and deletes the symbols that the markers
     * map points to.
     */
    private SymbolManager annotationManager;
    /**
     * Non-null only between a successful enableLocation and removeLocationCallback, so it also
     * records whether updates are being requested.
     */
    private LocationEngine locationEngine;
    /**
     * disposeMap cancels it when it is non-null.
     */
    private Timer timer;

    //定位回调
    private LocationEngineCallback locationEngineCallback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            // A null result is ignored and nothing reaches the channel.
            if (result == null) {
                return;
            }
            Location location = result.getLastLocation();
            Log.v("MapboxPlugin", "NativeMapView mLocationEngineCallback location");
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double speed = location.getSpeed();
                Bundle extras = location.getExtras();
                // Stays 0 when the fix has no extras or the extras have no "satellites" key.
                int satellites = 0;
                if (extras != null) {
                    satellites = extras.getInt("satellites", 0);
                }
                Log.v("MapboxPlugin", "NativeMapView mLocationEngineCallback(" + latitude + "," + longitude + ");speed = " + speed + ";satellites = " + satellites);

                //位置数据
                Message message = new Message();
                // The handler acts only on what 0 and reads the array by position, so this order
                // must match the unpacking there.
                message.what = 0;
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
                //位置数据data: [satellites,latitude,longitude,speed]
                double[] locationData = (double[]) msg.obj;
                // The satellite count was stored as a whole-number double, so the cast back to int
                // loses nothing.
                int satellites = (int) locationData[0];
                double latitude = locationData[1];
                double longitude = locationData[2];
                double speed = locationData[3];

                // Fixes that arrive before a channel is set are dropped, not queued.
                if (methodChannel != null) {
                    methodChannel.sendLocationChanged(satellites, latitude, longitude, speed);
                }
            }
        }
    };

    public NativeMapView(Context context) {
        super(context);
        this.context = context;
        mapView = this;
        // The map is created here so marker lookups never see a null map, even before the map is
        // ready.
        markers = new HashMap<>();
    }

    /**
     * 初始化地图
     */
    public void initMap() {
        // Starts the MapView lifecycle with no saved state; it has to come before getMapAsync.
        mapView.onCreate(null);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                Log.v("MapboxPlugin", "onMapReady");
                NativeMapView.this.mapboxMap = mapboxMap; //赋值地图
                mapboxMap.setStyle("mapbox://styles/mapbox/light-v10", new Style.OnStyleLoaded() { //加载地图样式
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onStyleLoaded(Style style) {
                        NativeMapView.this.style = style; //赋值样式
                        // Both the location component and the symbol manager need the loaded
                        // Style, so they are built in this callback, not in onMapReady.
                        locationComponent = mapboxMap.getLocationComponent();
                        annotationManager = new SymbolManager(mapView, mapboxMap, style);
                        //标记点事件监听 -> 显示信息窗口
                        annotationManager.addClickListener(new OnSymbolClickListener() {
                            @Override
                            public boolean onAnnotationClick(Annotation annotation) {
                                return handleSymbolClick((Symbol) annotation);
                            }

                            // Only symbols recorded in markers are reported, using the same string
                            // id that addMarker returned. It returns false, so the click is not
                            // marked as handled.
                            public boolean handleSymbolClick(Symbol symbol) {
                                if (symbol != null) {
                                    String markerId = String.valueOf(symbol.getId());
                                    if (markers.containsKey(markerId)) {
                                        //显示信息窗口
                                        methodChannel.sendMarkerClicked(markerId);
                                    }
                                }
                                return false;
                            }
                        });
                        //地图初始化完成回调
                        methodChannel.sendMapReady();
                        Log.v("MapboxPlugin", "onStyleLoaded onMapReadyCallBack");
                    }
                });
            }
        });
    }

    // 启用原生定位
    @SuppressLint("MissingPermission")
    public void enableLocation() {
        // Alpha and tint values of 0 are set on the accuracy circle, foreground and bearing, and a
        // custom foreground drawable is used.
        LocationComponentOptions options = LocationComponentOptions.builder(context)
                .accuracyAlpha(0)
                .foregroundTintColor(0)
                .bearingTintColor(0)
                .foregroundDrawable(f.i.g.h_2.a).build();

        LocationComponentActivationOptions.Builder activationBuilder = LocationComponentActivationOptions.builder(context, style);
        activationBuilder.locationComponentOptions(options);
        LocationComponentActivationOptions activationOptions = activationBuilder.build();

        // The component must be activated with the loaded style before it can be enabled or have
        // its camera and render modes set.
        locationComponent.activateLocationComponent(activationOptions); // 设置定位配置

        locationComponent.setLocationComponentEnabled(true);  //激活定位
        locationComponent.setCameraMode(24); // 设置定位模式
        locationComponent.setRenderMode(4);
        // 设置地图位置回调
        if (mapboxMap != null && mapboxMap.getLocationComponent() != null) {
            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            // Updates come from the component's own engine after activation and are delivered on
            // the main looper to locationEngineCallback. If the component has no engine,
            // locationEngine stays null.
            LocationEngineRequest request = LocationClientBean.defaultRequest();
            if (locationComponent.getLocationEngine() != null) {
                locationEngine = mapboxMap.getLocationComponent().getLocationEngine();
                locationEngine.requestLocationUpdates(request, locationEngineCallback, Looper.getMainLooper());
            }
        }
    }

    /**
     * 结束监听定位
     */
    public void removeLocationCallback() {
        // Nulling the engine makes a second call a no-op.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(locationEngineCallback);
            locationEngine = null;
        }
    }

    /**
     * 释放地图资源
     */
    public void disposeMap() {
        if (timer != null) {
            // A failure while cancelling the timer is printed and does not stop the rest of the
            // teardown.
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (locationComponent != null) {
            // The location component is destroyed whenever it exists, even if the map was never
            // delivered.
            locationComponent.onDestroy(); //禁用定位配置
        }
        // mapView.onDestroy() is only reached once a map has been delivered; before that, only the timer and
        // location component are released.
        if (mapboxMap == null) {
            return;
        }
        mapView.onDestroy();
    }

    /**
     * 添加标记点
     *
     * @param latitude   纬度
     * @param longitude  经度
     * @param iconBase64 图标信息
     * @param height     图标高度
     * @param width      图标宽度
     */
    public String addMarker(double latitude, double longitude, String iconBase64, int width, int height, String address, String name, String textOffset, double textSize, long textColor) {
        // Returns the new marker id, or null when the map is not ready or the icon does not
        // decode.
        Log.v("MapboxPlugin", "addMarker latitude:" + latitude + ",longitude:" + longitude + ",iconBase64:" + iconBase64);
        if (mapboxMap == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decode(iconBase64);
        // 以宽/高为基准缩放图标（默认缩放）
        if (bitmap != null) {
            // A positive width and height give an exact size. If only one side is positive and the
            // other is negative, the other side is derived keeping the aspect ratio in integer
            // math: for a 96x64 image with width 48 and height -1, the height becomes 64*48/96 =
            // 32. Any other mix, including a zero, leaves the bitmap at its decoded size.
            if (width > 0 && height > 0) {
                bitmap = BitmapUtils.scale(bitmap, width, height);
            } else if (width > 0 && height < 0) {
                height = bitmap.getHeight() * width / bitmap.getWidth();
                bitmap = BitmapUtils.scale(bitmap, width, height);
            } else if (width < 0 && height > 0) {
                width = bitmap.getWidth() * height / bitmap.getHeight();
                bitmap = BitmapUtils.scale(bitmap, width, height);
            }
        }
        if (bitmap == null) {
            return null;
        }
        // 增加图标到资源管理器
        String iconId = MarkerIds.generate(iconBase64 + ";width:" + width + ";height:" + height);
        if (style.getImage(iconId) == null) { //当前资源管理器中无该图标数据
            style.addImage(iconId, bitmap); //添加图标到资源管理器
        }
        // 位置信息
        SymbolOptions symbolOptions = new SymbolOptions();
        symbolOptions.withLatLng(new LatLng(latitude, longitude));
        // The address argument is passed through as the icon anchor value, and textOffset is
        // passed through as the text anchor value.
        symbolOptions.withIconAnchor(address);
        // 图标信息
        symbolOptions.withIconImage(iconId);
        // 文字信息
        if (name != null) {
            // Text settings are applied only when a name is given. The long colour is turned into
            // a hex string and given a "#" prefix.
            symbolOptions.withTextField(name);
            symbolOptions.withTextAnchor(textOffset);
            symbolOptions.withTextSize((float) textSize);
            symbolOptions.withTextColor("#" + MarkerIds.colorToHex(textColor));
        }
        //添加标记点
        Symbol symbol = annotationManager.create(symbolOptions);
        String id = String.valueOf(symbol.getId());
        markers.put(id, symbol);
        return id;
    }

    /**
     * 添加折线
     *
     * @param width 线宽
     */
    public String addPolyline(List<LatLng> positions, int width, List<Long> colorList, String iconBase64) {
        // Returns a random UUID that names the line's source and layer, or null before the style
        // is loaded.
        Log.v("MapboxPlugin", "addPolyline");
        if (mapboxMap == null || style == null) {
            return null;
        }
        String lineId = UUID.randomUUID().toString(); //线ID
        String iconId = null;
        //线图标
        if (iconBase64 != null) {
            // If the icon does not decode, iconId stays null and the line falls back to the colour
            // gradient.
            Bitmap bitmap = BitmapUtils.decode(iconBase64);
            //线图标ID
            if (bitmap != null) {
                // Unlike marker icons, the pattern id depends only on the image, because pattern
                // images are not scaled.
                iconId = MarkerIds.generate(iconBase64);
                //当前资源管理器中无该图标数据
                if (style.getImage(iconId) == null) {
                    style.addImage(iconId, bitmap); //添加线图标到资源管理器
                }
            }
        }
        //线坐标
        List<Point> linePoints = new ArrayList<>();
        for (LatLng latlng : positions) {
            // GeoJSON points take longitude first, the opposite of LatLng.
            linePoints.add(Point.fromLngLat(latlng.getLongitude(), latlng.getLatitude()));
        }
        //线资源数据
        FeatureCollection lineFeatureCollection = FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(linePoints)));
        //线样式
        LineLayer lineLayer;
        if (iconId != null) { //使用线图标
            String layerId = "LineLayer_" + lineId;
            String sourceId = "LineSource_" + lineId;
            // The "LineLayer_" and "LineSource_" prefixes plus lineId must match the names that
            // removePolyline rebuilds.
            lineLayer = new LineLayer(layerId, sourceId);
            lineLayer.setProperties(PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    PropertyFactory.lineWidth((float) width),
                    PropertyFactory.linePattern(iconId));
        } else {
            // Color stops are spaced evenly from 0 with step stopStep = 1/n. For example, 4 colors get
            // stops at 0, 0.25, 0.5 and 0.75.
            Expression.Stop[] colorstops = new Expression.Stop[colorList.size()];
            float stopStep = (float) 1 / colorstops.length;
            for (int i = 0; i < colorList.size(); i++) {
                colorstops[i] = Expression.stop(stopStep * i, Expression.color(colorList.get(i).intValue()));
                Log.v("MapboxPlugin", "dd:" + (stopStep * i));
            }
            String layerId = "LineLayer_" + lineId;
            String sourceId = "LineSource_" + lineId;
            lineLayer = new LineLayer(layerId, sourceId);
            // lineProgress only has values when the source is built with line metrics, which is
            // why the source added below uses withLineMetrics(true).
            lineLayer.setProperties(PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    PropertyFactory.lineWidth((float) width),
                    PropertyFactory.lineGradient(Expression.interpolate(
                            Expression.linear(),
                            Expression.lineProgress(),
                            colorstops
                    )));
        }
        //保存线资源到资源管理器
        style.addSource(new GeoJsonSource("LineSource_" + lineId, lineFeatureCollection, new GeoJsonOptions().withLineMetrics(true)));
        //添加线样式
        style.addLayer(lineLayer);
        // The source is added before the layer because the layer refers to it by id.
        return lineId;
    }

    /**
     * 拉近至所有坐标点显示区域
     */
    public void zoomToBounds(List<LatLng> positions) {
        // An empty list leaves the camera unchanged.
        if (mapboxMap == null || positions.isEmpty()) {
            return;
        }
        // Bounds need two points; a single one is only centred.
        if (positions.size() == 1) {
            mapboxMap.setCameraPosition(new CameraPosition.Builder().target(positions.get(0)).build());
            return;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.includes(positions);
        LatLngBounds latLngBounds = boundsBuilder.build();
        // The bounds are fitted with 120 pixels of padding, so markers on the edges are not
        // clipped.
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
    }

    /**
     * 移动地图相机
     */
    public void moveCamera(double latitude, double longitude, int zoom) {
        if (mapboxMap == null) {
            return;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(latitude, longitude));
        // The int zoom is widened to the builder's double, so only whole zoom levels can be set
        // through this method.
        builder.zoom(zoom);
        mapboxMap.setCameraPosition(builder.build());
    }

    /**
     * 移动标记点
     */
    public void moveMarker(String markerId, double latitude, double longitude) {
        if (mapboxMap == null) {
            return;
        }
        Log.v("MapboxPlugin", "moveMarker markerId:" + markerId);
        LatLng position = new LatLng(latitude, longitude);
        // Unknown ids are ignored. The symbol is changed in place and then passed to
        // annotationManager.update.
        if (markers != null && markers.containsKey(markerId)) {
            Symbol symbol = markers.get(markerId);
            symbol.setLatLng(position);
            // The symbol manager redraws the changed symbol only after update is called.
            annotationManager.update(symbol);
        }
    }

    /**
     * 更新标记点图标
     */
    public void updateMarkerIcon(String markerId, String iconBase64, int width, int height) {
        // It runs without checking that the map is ready, and it scales the icon exactly as
        // addMarker does. Because the id formula is the same, an icon and size already used by a
        // marker is not added again.
        Bitmap bitmap = BitmapUtils.decode(iconBase64);
        //以宽/高为基准缩放图标（默认缩放）
        if (bitmap != null) {
            if (width > 0 && height > 0) {
                bitmap = BitmapUtils.scale(bitmap, width, height);
            } else if (width > 0 && height < 0) {
                height = bitmap.getHeight() * width / bitmap.getWidth();
                bitmap = BitmapUtils.scale(bitmap, width, height);
            } else if (width < 0 && height > 0) {
                width = bitmap.getWidth() * height / bitmap.getHeight();
                bitmap = BitmapUtils.scale(bitmap, width, height);
            }
        }
        if (bitmap == null) {
            return;
        }
        //更新图标
        if (markers != null && markers.containsKey(markerId)) {
            //新图标Id
            String iconId = MarkerIds.generate(iconBase64 + ";width:" + width + ";height:" + height);
            //当前资源管理器中无该图标数据
            if (style.getImage(iconId) == null) {
                //添加图标到资源管理器
                style.addImage(iconId, bitmap);
            }
            // The marker keeps its id; only the image it refers to changes.
            Symbol symbol = markers.get(markerId);
            symbol.setIconImage(iconId);
            annotationManager.update(symbol);
        }
    }

    /**
     * 删除标记点
     */
    public void removeMarker(String markerId) {
        if (mapboxMap == null) {
            return;
        }
        Log.v("MapboxPlugin", "removeMarker markerId:" + markerId);
        if (markers != null && markers.containsKey(markerId)) {
            Symbol symbol = markers.get(markerId);
            // The symbol is deleted from the manager before its entry is dropped, and an unknown
            // id does nothing.
            annotationManager.delete(symbol);
            markers.remove(markerId);
        }
    }

    /**
     * 删除线
     */
    public void removePolyline(String lineId) {
        Log.v("MapboxPlugin", "removePolyline");
        if (mapboxMap == null) {
            return;
        }
        // The layer is removed first because a source that a layer still uses cannot be removed. A
        // null id does nothing.
        if (lineId != null) {
            //移除样式
            style.removeLayer("LineLayer_" + lineId);
            //移除资源数据
            style.removeSource("LineSource_" + lineId);
        }
    }

    /**
     * 设置地图相机缩放倍数
     */
    public void setCameraZoomLevel(int zoom) {
        if (mapboxMap == null) {
            return;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(zoom);
        // Only the zoom is set on the new position.
        mapboxMap.setCameraPosition(builder.build());
    }

    /**
     * 设置地图消息通道
     */
    public void setMethodChannel(MapMethodHandler methodChannel) {
        // It must be set before the style finishes loading, because onStyleLoaded calls the
        // channel without a null check.
        this.methodChannel = methodChannel;
    }

    /**
     * These four wrappers just forward to the MapView lifecycle methods, so the host can drive the
     * map through its own calls.
     */
    public void startMap() {
        onStart();
    }

    public void resumeMap() {
        onResume();
    }

    public void pauseMap() {
        onPause();
    }

    public void stopMap() {
        onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
