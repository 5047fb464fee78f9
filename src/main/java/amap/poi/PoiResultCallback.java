/*
 * Receives the result of a finished place search.
 */
package amap.poi;

import com.amap.api.services.poisearch.PoiResult;

public interface PoiResultCallback {
    void onPoiResult(PoiResult poiResult);
}
