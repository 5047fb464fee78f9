/*
 * Runs a nearby place search from a text box and hands the results to a callback. setLocation must
 * be called first, because until a location is stored, taps on the search button do nothing. A tap
 * with at least two characters builds a query in the location's city, limited to a 5000 meter
 * circle around it. It then starts an asynchronous search and swaps the button for a spinning
 * loading icon. When the search reports back, non-empty results go to the callback, and the icon
 * is stopped and the button restored on the UI thread.
 */
package amap.poi;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import app.plugin.NavigationIds;
import app.plugin.ViewIds;

import java.util.ArrayList;

public class PoiSearchPanel {
    private AMapLocation location;
    private Button searchButton;
    private EditText searchInput;
    private ImageView loadingIcon;
    private Animation rotateAnimation;
    private Activity activity;
    private PoiResultCallback callback;
    private View rootView;

    public PoiSearchPanel(final Activity activity, View rootView, PoiResultCallback callback){
        this.activity = activity;
        this.rootView = rootView;
        rootView.setVisibility(View.VISIBLE);
        this.callback = callback;

        bindViews();
    }

    private void bindViews(){
        //load loadingAnimation
        rotateAnimation = AnimationUtils.loadAnimation(activity, NavigationIds.navigationId);

        loadingIcon =  (ImageView) rootView.findViewById(ViewIds.loadingIcon);
        searchButton =  (Button) rootView.findViewById(ViewIds.searchButton);
        searchInput =  (EditText) rootView.findViewById(ViewIds.searchInput);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = searchInput.getText().toString();
                // Input shorter than two characters only shows a short toast, and no search
                // starts.
                if (address.length() < 2) {
                    Toast.makeText(activity, "地址名称太短", Toast.LENGTH_SHORT).show();
                } else {
                    // Returns silently, because without a stored location there is no city or
                    // center point to search around.
                    if (location == null){
                        return;
                    }
                    // The keyword search is scoped to the current location's city.
                    PoiSearch.Query query = new PoiSearch.Query(address, "", location.getCity());
                    LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(),location.getLongitude());
                    // Only the first page, of up to ten results, is requested.
                    query.setPageSize(10);
                    query.setPageNum(0);
                    PoiSearch poiSearch = new PoiSearch(activity, query);
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int code) {
                            if (poiItem != null) {
                                Log.v("edtest", "onPoiItemSearched:" + poiItem.toString() + ",i=" + code);
                            }
                        }

                        @Override
                        public void onPoiSearched(PoiResult poiResult, int i) {
                            // A null result skips the callback but still falls through to restore
                            // the button below.
                            if (poiResult != null) {
                                Log.v("edtest", "onPoiSearched:" + poiResult.toString());
                                ArrayList<PoiItem> pois = poiResult.getPois();
                                Log.v("edtest", "onPoiSearched pois:" + pois.size());
                                for (PoiItem poiItem : pois) {
                                    Log.v("edtest", "onPoiSearched getTitle:" + poiItem.getTitle());
                                    Log.v("edtest", "onPoiSearched getLatLonPoint:" + poiItem.getLatLonPoint().toString());
                                    Log.v("edtest", "onPoiSearched getDistance:" + poiItem.getDistance());
                                }
                                // The callback only fires when at least one place came back; an
                                // empty result just resets the UI.
                                if(pois.size()>0) {
                                    callback.onPoiResult(poiResult);
                                }
                            }
                            // Posted through runOnUiThread so that the view changes happen on the
                            // main thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rotateAnimation.cancel();
                                    loadingIcon.clearAnimation();
                                    loadingIcon.setVisibility(View.GONE);
                                    searchButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                    // Sets a 5000 meter radius around the current point; the bound is set before
                    // the search starts.
                    PoiSearch.SearchBound bound = new PoiSearch.SearchBound(latLonPoint, 5000, true);
                    poiSearch.setBound(bound);
                    poiSearch.searchPOIAsyn();
                    // The loading state is set right after the async call, and the listener undoes
                    // it by hiding the icon and showing the button again.
                    loadingIcon.startAnimation(rotateAnimation);
                    searchButton.setVisibility(View.GONE);
                    loadingIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setLocation(AMapLocation location){
        this.location = location;
    }

}
