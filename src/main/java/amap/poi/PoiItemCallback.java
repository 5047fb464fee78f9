/*
 * Receives the place a user picked from the result list.
 */
package amap.poi;

import com.amap.api.services.core.PoiItem;

public interface PoiItemCallback {
    void onPoiItemSelected(PoiItem poiItem);
}
