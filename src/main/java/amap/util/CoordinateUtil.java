/*
 * Copies a search-result point's latitude and longitude into a map LatLng.
 */
package amap.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class CoordinateUtil {

    public static LatLng toLatLng(LatLonPoint latLonPoint){
        return new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
    }
}
