// Stand-in for the AMap location SDK's AMapLocation (not served): an Android fix with an error code, the city of
// the nearest place of the stand-in's place list, and the satellites that the fix's extras name.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PlaceList;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation extends Location {
    /** The error code when the app lacks the location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String cityCode = "";
    private int satellites;

    /** A fix from the device. */
    public AMapLocation(Location fix) {
        super(fix);
        PlaceList.Place place = PlaceList.nearest(fix.getLatitude(), fix.getLongitude());
        if (place != null) {
            city = place.city;
            cityCode = place.cityCode;
        }
        if (fix.getExtras() != null) {
            satellites = fix.getExtras().getInt("satellites");
        }
    }

    /** A failure with no position. */
    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public int getSatellites() {
        return satellites;
    }

    /** The fields as JSON text. */
    public String toStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", getLatitude());
            json.put("longitude", getLongitude());
            json.put("accuracy", getAccuracy());
            json.put("altitude", getAltitude());
            json.put("speed", getSpeed());
            json.put("bearing", getBearing());
            json.put("time", getTime());
            json.put("provider", getProvider());
            json.put("city", city);
            json.put("cityCode", cityCode);
            json.put("errorCode", errorCode);
            json.put("errorInfo", errorInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
