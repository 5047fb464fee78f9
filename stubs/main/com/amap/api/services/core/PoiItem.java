// Stand-in for the AMap search SDK's PoiItem (not served): one place found by a POI search.
package com.amap.api.services.core;

/**
 * Lacks the POI id, snippet, type description and phone number that AMap's PoiItem gives.
 */
public class PoiItem {
    private final String title;
    private final LatLonPoint latLonPoint;
    private final String adCode;
    private final String adName;
    private final String cityCode;
    private final String cityName;
    private final String email;
    private final int distance;

    /** distance: metres from the search centre, -1 when the search had no centre. */
    public PoiItem(String title, LatLonPoint latLonPoint, String adCode, String adName, String cityCode,
                   String cityName, String email, int distance) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.adCode = adCode;
        this.adName = adName;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.email = email;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getEmail() {
        return email;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return title;
    }
}
