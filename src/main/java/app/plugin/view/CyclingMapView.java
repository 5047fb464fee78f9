/*
 * A map view that wraps the AMap SDK map, draws its own location marker from a location client,
 * and lets a channel handler add, move and remove markers and polylines and move the camera.
 * initMap must run first: it creates the map, routes marker clicks to the channel and registers
 * the compass listener, and most other methods use aMap or uiSettings. enableMyLocation makes the
 * view its own LocationSource, and the SDK then calls activate and deactivate to start and stop
 * the client. Markers are indexed by SDK id and polylines by generated UUID. destroy unregisters
 * the compass, stops location and destroys the map.
 */
package app.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import app.plugin.MarkerIds;
import amap.navigation.MapChannelHandler;
import app.location.LocationService;
import amap.util.BitmapUtils;
import amap.util.CompassSensorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CyclingMapView extends MapView implements LocationSource {
    private AMap aMap;
    private UiSettings uiSettings;
    private MapChannelHandler methodChannel;

    /**
     * Alpha 0 makes the accuracy circle fully invisible.
     */
    private static final int strokeColor = Color.argb(0, 0, 0, 0); // 定位精度范围圆圈颜色
    private static final int fillColor = Color.argb(0, 0, 0, 0); //定位精度范围圆圈填充色
    private static final int colorRgb = Color.argb(180, 3, 145, 255);
    private static final int colorRgb2 = Color.argb(10, 0, 0, 180);

    private Context context;
    private MapView mapView;
    private OnLocationChangedListener locationListener;
    private LocationService locationClient;
    /**
     * Created on the first good fix and afterwards only moved; addLocationMarker never replaces
     * it.
     */
    private Marker locationMarker;
    /**
     * Set on the first good fix so the marker is added and the camera zooms to 18 just once;
     * deactivate does not reset it.
     */
    private boolean hasLocated = false;

    private CompassSensorListener compassListener;

    /**
     * Keyed by the SDK marker id, the same id returned by addMarker and sent on marker clicks.
     */
    private HashMap<String, Marker> markers;
    private HashMap<String, Polyline> polylines;

    public CyclingMapView(Context context) {
        super(context);
        this.context = context;
        this.markers = new HashMap<>();
        this.polylines = new HashMap<>();
        // mapView is this view itself; initMap and destroy drive its lifecycle through it.
        this.mapView = this;
    }

    /**
     * A client already running is kept, so repeated activates start only one. Each fix with error
     * code 0 updates the marker and camera, then goes to the SDK listener and, if set, the
     * channel.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new LocationService(context);
            locationClient.startLocation(aMapLocation -> {
                // Fixes that arrive after deactivate has cleared the listener are dropped.
                if (locationListener != null  && aMapLocation != null) {
                    if (aMapLocation != null
                            && aMapLocation.getErrorCode() == 0) {
                        LatLng curPos = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // The first fix adds the marker, hands it and the map to the compass
                        // listener and jumps to zoom 18. Later fixes only move the marker and
                        // recentre with changeLatLng, which keeps the current zoom.
                        if (!hasLocated) {
                            hasLocated = true;
                            addLocationMarker(curPos);
                            // compassListener is created in initMap, so initMap must have run
                            // before the first fix.
                            compassListener.setMarker(locationMarker);
                            compassListener.attachMap(aMap);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, 18.f));
                        } else {
                            locationMarker.setPosition(curPos);
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(curPos));
                        }
                        locationListener.onLocationChanged(aMapLocation);
                        if (methodChannel != null) {
                            methodChannel.sendLocationChanged(aMapLocation);
                        }
                    } else {
                        String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                        Log.v("AMapPlugin", errText);
                    }
                }
            }, 5000, false, null, null);
        }
        // Runs on every activate; the first fix, which arrives later, overrides it with zoom 18.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
    }

    @Override
    public void deactivate() {
        // Clearing the listener first turns any late callback into a no-op. Nulling the client
        // lets the next activate build a new one, which then only moves the existing marker.
        locationListener = null;
        if(locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    public void setMethodChannel(MapChannelHandler methodChannel) {
        this.methodChannel = methodChannel;
    }

    private void addLocationMarker(LatLng curPos) {
        if (locationMarker != null)
            return;
        MarkerOptions markerOptions = new MarkerOptions();
        // The icon resource is scaled to 120 by 120 pixels and centred on the position by the 0.5,
        // 0.5 anchor.
        Bitmap bmp = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), MarkerIds.markerIcon), 120, 120);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(curPos);
        locationMarker = aMap.addMarker(markerOptions);
    }

    public void enableMyLocation() {
        //初始化定位蓝点样式类
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The SDK's own location dot uses the same icon resource, unscaled.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(MarkerIds.markerIcon));// 设置小蓝点的图标
        myLocationStyle.strokeColor(strokeColor);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(fillColor);// 设置圆形的填充颜色
        //设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this view as the source is what makes the SDK call activate.
        aMap.setLocationSource(this);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

    }

    public void stopLocation() {
        Log.v("AMapPlugin", "releaseView");
        // Stops and drops the client but leaves the listener set; a later activate creates a new
        // client.
        if(locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    public void updateMarkerIcon(String markerId, String assetName, int reqWidth, int reqHeight) {
        // Unknown ids are ignored. If the asset does not load, the marker keeps its current icon.
        if (markers != null && markers.containsKey(markerId)) {
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(assetName);
            if (bitmap != null) {
                if (reqWidth > 0 && reqHeight > 0) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, reqWidth, reqHeight);
                } else if (reqWidth > 0 && reqHeight < 0) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, reqWidth, (bitmap.getHeight() * reqWidth / bitmap.getWidth()));
                } else if (reqWidth < 0 && reqHeight > 0) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, (bitmap.getWidth() * reqHeight / bitmap.getHeight()), reqHeight);
                }
            }
            BitmapDescriptor iconDescriptor = null;
            if (bitmap != null) {
                iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
            Marker marker = markers.get(markerId);
            if (iconDescriptor != null) {
                marker.setIcon(iconDescriptor);
            }
        }
    }

    public String addMarker(
            double latitude,
            double longitude,
            String iconNameAsset,
            int width,
            int height,
            double anchorU,
            double anchorV,
            String title,
            String snippet,
            int infoOffsetX,
            int infoOffsetY
    ) {
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(iconNameAsset);
        if (bitmap != null) {
            // Both sizes positive scales to exactly that size. One positive and the other negative
            // keeps the aspect ratio: a 200x100 asset with width 50 and height -1 becomes 50x25
            // (100*50/200, integer division). A zero or two negatives keep the loaded size.
            if (width > 0 && height > 0) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, width, height);
            }
            else if (width > 0 && height < 0) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, width, (bitmap.getHeight() * width / bitmap.getWidth()));
            }
            else if (width < 0 && height > 0) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, (bitmap.getWidth() * height / bitmap.getHeight()), height);
            }
        }

        // With no bitmap, no icon is set on the options.
        BitmapDescriptor iconDescriptor = null;
        if (bitmap != null) {
            iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        MarkerOptions markerOptions = new MarkerOptions();
        if (title != null) {
            markerOptions.title(title);
        }
        if (snippet != null) {
            markerOptions.snippet(snippet);
        }
        markerOptions.setInfoWindowOffset(infoOffsetX, infoOffsetY);
        markerOptions.anchor((float)anchorU, (float)anchorV);
        markerOptions.position(new LatLng(latitude, longitude));
        if (iconDescriptor != null) {
            markerOptions.icon(iconDescriptor);
        }
        markerOptions.setFlat(true);
        Marker marker = aMap.addMarker(markerOptions);
        // A marker with a title or snippet opens its info window at creation, without a tap.
        if (title == null && snippet == null) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        marker.setClickable(true);
        // The index key is the SDK id, so callers must use the returned id for removeMarker,
        // updateMarkerPosition and updateMarkerIcon.
        markers.put(marker.getId(), marker);

        return marker.getId();
    }

    public void removeMarker(String markerId) {
        Log.v("AMapPlugin", "removeMarker:" + markerId);
        // The marker is removed from the map, then from the index; unknown ids only log.
        if (markers != null && markers.containsKey(markerId)) {
            Log.v("AMapPlugin", "removeMarker to remove");
            Marker marker = markers.get(markerId);
            marker.remove();
            markers.remove(markerId);
        }
    }

    public void updateMarkerPosition(String markerId, double latitude, double longitude) {
        // Unknown ids are ignored.
        if (markers != null && markers.containsKey(markerId)) {
            markers.get(markerId).setPosition(new LatLng(latitude, longitude));
        }
    }

    /**
     * A texture that loads overrides the colours. Without one, two or more colours give a gradient,
     * one gives a solid line and none (or no list) leaves the SDK default. Ids are random UUIDs, not
     * SDK ids.
     */
    public String addPolyline(List<LatLng> latLngs, int width, List<Long> colorARGBs, String textureAsset) {
        PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngs).width(width);
        Bitmap texture = BitmapUtils.loadAssetBitmap(textureAsset);
        if (texture != null) {
            BitmapDescriptor customTexture = BitmapDescriptorFactory.fromBitmap(texture);
            polylineOptions.setUseTexture(true);
            polylineOptions.setCustomTexture(customTexture);
        } else {
            int count = colorARGBs == null ? 0 : colorARGBs.size();
            if (count > 1) {
                List<Integer> colors = new ArrayList<>();
                for (int i=0; i<colorARGBs.size(); i++) {
                    // intValue keeps the low 32 bits, so an ARGB value sent as an unsigned long,
                    // such as 0xFF0000FF, becomes the same colour as an int.
                    colors.add(colorARGBs.get(i).intValue());
                }
                polylineOptions.useGradient(true);
                polylineOptions.colorValues(colors);
            } else if (count == 1) {
                Log.v("AMapPlugin", "colorARGBs.get(0):" + String.valueOf(colorARGBs.get(0)));
                // Applies the same narrowing to 32 bits as the gradient branch.
                polylineOptions.color((int)colorARGBs.get(0).longValue());
            }
        }
        Polyline polyline = aMap.addPolyline(polylineOptions);
        String polylineId = UUID.randomUUID().toString();
        polylines.put(polylineId, polyline);
        return polylineId;
    }

    public void removePolyline(String polylineId) {
        Log.v("AMapPlugin", "removePolyline:" + polylineId);
        // The polyline is removed from the map, then from the index; unknown ids only log.
        if (polylines != null && polylines.containsKey(polylineId)) {
            Log.v("AMapPlugin", "removePolyline to remove");
            Polyline polyline = polylines.get(polylineId);
            polyline.remove();
            polylines.remove(polylineId);
        }
    }

    public void initMap() {
        // onCreate with no saved state must come before getMap, and every other map method relies
        // on aMap and uiSettings set here.
        mapView.onCreate(null);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        aMap.setTrafficEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Every marker click, including the location marker, is sent to the channel and reported
        // as handled by returning true. setMethodChannel must therefore be called before the first
        // tap.
        aMap.setOnMarkerClickListener(marker -> {
            methodChannel.sendMarkerClicked(marker.getId());
            return true;
        });
        compassListener = new CompassSensorListener(context);
        if(compassListener != null) {
            compassListener.register();
        }
        // Zoom controls start hidden; setZoomControlsEnabled can show them.
        uiSettings.setZoomControlsEnabled(false);
    }

    public void moveCamera(double latitude, double longitude, int zoom) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Animates to the point at the given integer zoom, whereas location fixes move the camera
        // without animation.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latLng, zoom)));
    }

    public void zoomToBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point:latLngs) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        // Fits every given point in view, with 80 pixels of padding at the edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
    }

    public void setCameraZoomLevel(int zoomLevel) {
        aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    public void setZoomControlsEnabled(boolean enabled) {
        Log.v("AMapPlugin", "setZoomControlsEnabled:" + enabled);
        uiSettings.setZoomControlsEnabled(enabled);
    }

    public void destroy() {
        // The compass and the location client end with the view.
        compassListener.unregister();
        stopLocation();
        mapView.onDestroy();
        // After this, aMap is null and the marker index is empty, so no map method should be
        // called on this view.
        markers.clear();
        aMap = null;
    }
}
