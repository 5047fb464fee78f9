// Stand-in for the AMap search SDK's PoiResult (not served): one page of a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Holds only the page's items, without the page count, query and bound that AMap's PoiResult
 * gives.
 */
public class PoiResult {
    private final ArrayList<PoiItem> pois;

    public PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    @Override
    public String toString() {
        return "PoiResult" + pois;
    }
}
