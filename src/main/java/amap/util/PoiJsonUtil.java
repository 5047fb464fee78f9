/*
 * Flattens one place into a JSON string with its distance, title, area and city codes and names,
 * email, and coordinates split into lat and lon.
 */
package amap.util;

import com.amap.api.services.core.PoiItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiJsonUtil {

    public static String toJson(PoiItem item){
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("distance",item.getDistance());
            object.put("title",item.getTitle());
            object.put("adcode",item.getAdCode());
            object.put("adname",item.getAdName());
            object.put("citycode",item.getCityCode());
            object.put("city",item.getCityName());
            object.put("email",item.getEmail());
            object.put("lat",item.getLatLonPoint().getLatitude());
            object.put("lon",item.getLatLonPoint().getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  object.toString();
    }
}
