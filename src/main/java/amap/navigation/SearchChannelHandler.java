/*
 * Runs two asynchronous AMap searches for Dart: a keyword POI search near a point and a reverse
 * geocode of a point. Each request replies success immediately, before any result exists. The
 * outcome comes later from a search listener and is pushed back through sendLocations or
 * sendAddress as an onLocationSearchedResult or onReGeocodeSearchedResult call. A null result from
 * either search sends nothing, so Dart receives no event for it. The channel field is the only
 * state shared between requests and callbacks.
 */
package amap.navigation;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import amap.util.PoiJsonUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SearchChannelHandler implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context context;

    public SearchChannelHandler(Context context) {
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
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("searchLocation")) {
            String keyword = (String)((Map)call.arguments).get("key");
            double latitude = (Double) ((Map) call.arguments).get("latitude");
            double longitude = (Double) ((Map) call.arguments).get("longitude");
            int size = (Integer) ((Map) call.arguments).get("size");
            Log.v("AMapPlugin","key:" + keyword + ",latitude:" + latitude + ",longitude:" + longitude + ",size:" + size);
            PoiSearch.Query query = new PoiSearch.Query(keyword, "");
            LatLonPoint center = new LatLonPoint(latitude, longitude);
            // Only the single page set here is requested, with size as the page size; no further
            // page is fetched.
            query.setPageSize(size);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int code) {
                    if (poiResult != null) {
                        // Each POI is converted with PoiJsonUtil and all are sent as one JSON
                        // array string. The code argument is not read, and an empty list is sent
                        // as the string [].
                        ArrayList<PoiItem> pois = poiResult.getPois();
                        JSONArray array = new JSONArray();
                        Log.v("AMapPlugin","onPoiSearched pois:" + pois.size());
                        for(PoiItem item : pois) {
                            array.put(PoiJsonUtil.toJson(item));
                        }
                        sendLocations(array.toString());
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                }
            });
            // The bound around the caller's point is set after the listener and before the
            // asynchronous search starts, so it applies to this search.
            poiSearch.setBound(new PoiSearch.SearchBound(center, 100000, true));
            poiSearch.searchPOIAsyn();
            result.success(null);
        } else if (call.method.equals("searchReGeocode")) {
            double latitude = (Double) ((Map) call.arguments).get("latitude");
            double longitude = (Double) ((Map) call.arguments).get("longitude");
            // Each request gets its own GeocodeSearch and listener, so overlapping requests each
            // report separately.
            GeocodeSearch geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    // Only the formatted address string is forwarded, and a missing address sends
                    // nothing.
                    if (regeocodeResult!=null&& regeocodeResult.getRegeocodeAddress()!=null) {
                        sendAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            LatLonPoint point = new LatLonPoint(latitude, longitude);
            RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
            geocoderSearch.getFromLocationAsyn(query);
            result.success(null);
        }
    }

    /**
     * Runs from an asynchronous callback. A result that arrives after detach is dropped.
     */
    private void sendLocations(String locations) {
        Map<String, Object> data = new HashMap<>();
        data.put("locations", locations);
        if (channel != null) {
            channel.invokeMethod("onLocationSearchedResult", data);
        }
    }

    /**
     * Follows the same delivery rule as sendLocations: the result is dropped once detach has
     * cleared the channel.
     */
    private void sendAddress(String addr) {
        Map<String, Object> data = new HashMap<>();
        data.put("address", addr);
        if (channel != null) {
            channel.invokeMethod("onReGeocodeSearchedResult", data);
        }
    }
}
