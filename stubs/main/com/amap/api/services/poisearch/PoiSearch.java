// Stand-in for the AMap search SDK's PoiSearch (a client of AMap's search server, not served): answers from the
// stand-in's place list by keyword, type, city and bound, one page at a time, on the main thread after the call.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    /** The search server's success code. */
    private static final int SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type) {
            this(keyword, type, "");
        }

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }

    /**
     * The whole search runs on the calling thread over the local place list, whereas AMap's client
     * sends the query to its server. The code passed on is always 1000, with no failure path.
     */
    private PoiResult search() {
        String keyword = query.keyword.toLowerCase(Locale.ROOT);
        List<PoiItem> found = new ArrayList<>();
        for (PlaceList.Place place : PlaceList.all()) {
            boolean matches = place.name.toLowerCase(Locale.ROOT).contains(keyword)
                    || place.type.toLowerCase(Locale.ROOT).contains(keyword);
            // Here the type must equal a single value, ignoring case, and the city must match the
            // place's name or city code. AMap also accepts several types joined by "|" and takes
            // an adcode as the city.
            if (!matches || (!query.type.isEmpty() && !place.type.equalsIgnoreCase(query.type))
                    || (!query.city.isEmpty() && !query.city.equalsIgnoreCase(place.city)
                    && !query.city.equals(place.cityCode))) {
                continue;
            }
            int distance = -1;
            if (bound != null) {
                distance = Math.round(place.distanceFrom(bound.center.getLatitude(), bound.center.getLongitude()));
                if (distance > bound.radius) {
                    continue;
                }
            }
            found.add(new PoiItem(place.name, new LatLonPoint(place.latitude, place.longitude), place.adCode,
                    place.adName, place.cityCode, place.city, place.email, distance));
        }
        if (bound != null && bound.distanceSort) {
            found.sort((a, b) -> Integer.compare(a.getDistance(), b.getDistance()));
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            page.add(found.get(i));
        }
        return new PoiResult(page);
    }
}
