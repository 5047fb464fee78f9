// Stand-in for the AMap search SDK's GeocodeSearch (a client of AMap's geocoding server, not served): a reverse
// geocode answers with the address of the nearest place of the stand-in's list within the query's radius (none
// when no place is that near), on the main thread after the call.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

public class GeocodeSearch {
    /** The search server's success code. */
    private static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        double latitude = query.point.getLatitude();
        double longitude = query.point.getLongitude();
        // The address comes from a local place list, looked up on the calling thread, not from
        // AMap's server. Only the callback is posted, always with code 1000, and the query's
        // coordinate type is not read.
        PlaceList.Place place = PlaceList.nearest(latitude, longitude);
        RegeocodeAddress address = place != null && place.distanceFrom(latitude, longitude) <= query.radius
                ? new RegeocodeAddress(place.address) : null;
        final RegeocodeResult result = new RegeocodeResult(address);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, SUCCESS);
            }
        });
    }
}
