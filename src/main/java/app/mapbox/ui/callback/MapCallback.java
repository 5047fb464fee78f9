/*
 * Callbacks for a place search: start, loaded GeocodingApi results, an error message, and finish.
 */
package app.mapbox.ui.callback;

import f.i.i.route.GeocodingApi;

import java.util.List;

public interface MapCallback {

    public void onStarted();

    public void onPlacesLoaded(List<GeocodingApi.SearchResult> places);

    public void onFinished();

    public void onError(String message);
}
