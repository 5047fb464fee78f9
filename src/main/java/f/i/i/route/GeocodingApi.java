package f.i.i.route;

import android.util.Log;

import app.mapbox.ui.callback.MapCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call the Mapbox geocoding api and delivers the result to the ui.
 */
public class GeocodingApi {

  /**
   * The geocoding host, ending in "/"; a run against a local server sets it.
   */
  public static String baseUrl = "https://api.mapbox.com/";

  /**
   * Performs a geocoding search. The results are returned in the given {@code MapCallback}.
   *
   * @param key       the text to search for
   * @param latitude  latitude used for proximity biasing
   * @param longitude longitude used for proximity biasing
   * @param token     the mapbox token
   * @param size      the maximum number of results to return
   * @param callback  callback for the search results
   */
  public static void searchLocations(String key, final double latitude, final double longitude, String token, int size,
                                     final MapCallback callback) {
    // The search text, followed by ".json", is one encoded path segment.
    String routeUrl = baseUrl + "geocoding/v5/mapbox.places/";
    Log.v("MapboxPlugin", "searchLocations routeUrl:" + routeUrl + key + ".json");
    Request.Builder builder = new Request.Builder();
    final HttpUrl.Builder httpUrl = HttpUrl.get(routeUrl).newBuilder().addPathSegment(key + ".json");
    httpUrl.addQueryParameter("access_token", token);

    // Proximity is written longitude first, then latitude. For example, latitude 31.2 and
    // longitude 121.5 give "121.5,31.2".
    httpUrl.addQueryParameter("proximity", longitude + "," + latitude);
    httpUrl.addQueryParameter("limit", String.valueOf(size));
    builder.url(httpUrl.build());
    final Request request = builder.build();
    final OkHttpClient client = new OkHttpClient();
    // The request and all callbacks run on this new thread, not the caller's. Receivers must hand
    // results over to their own thread.
    new Thread() {
      @Override
      public void run() {
        try {
          Response response = client.newCall(request).execute();
          Log.v("MapboxPlugin", "generateRoute response:" +
                  response.code());
          // Every branch below ends with onStarted after the outcome callback. Callers use it as
          // the last signal of a search.
          if (response.code() != 200) {
            response.close();
            callback.onError(response.message());
            callback.onStarted();
          } else {
            List<SearchResult> lists = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response.body().string());
            Log.v("MapboxPlugin", "json:" + jsonObject.toString());
            JSONArray features = jsonObject.getJSONArray("features");
            // Features for which fromJson returns null are skipped. An empty or all-skipped list
            // goes to onFinished rather than onPlacesLoaded.
            if (features != null && features.length() > 0) {
              for (int i = 0; i < features.length(); i++) {
                SearchResult result = SearchResult.fromJson(features.getJSONObject(i));
                if (result != null) {
                  lists.add(result);
                }
              }
            }
            if (lists.size() <= 0) {
              callback.onFinished();
              callback.onStarted();
            } else {
              callback.onPlacesLoaded(lists);
              callback.onStarted();
            }

          }
        } catch (IOException e) {
          e.printStackTrace();
          callback.onError(e.toString());
          callback.onStarted();
        } catch (JSONException e) {
          e.printStackTrace();
          callback.onError(e.toString());
          callback.onStarted();
        }
      }
    }.start();
  }

  public static class SearchResult {
    public String name;
    public String address;
    public double latitude, longitude;
    public int distance = 0;

    /**
     * A missing "text", "place_name" or "center" throws JSONException and ends the whole search.
     */
    public static SearchResult fromJson(JSONObject json) throws JSONException {
      String name = json.getString("text");
      String address = json.getString("place_name");
      JSONArray array = json.getJSONArray("center");
      // "center" is read as [longitude, latitude]. For example, [121.5, 31.2] gives latitude 31.2.
      // Any length other than 2 returns null.
      if (array != null && array.length() == 2) {
        double latitude = array.getDouble(1);
        double longitude = array.getDouble(0);
        SearchResult result = new SearchResult();
        result.name = name;
        result.address = address;
        result.latitude = latitude;
        result.longitude = longitude;
        return result;
      }
      return null;
    }

    /**
     * distance stays 0 unless a caller sets it before serialising. On JSONException, the fields
     * put so far are still returned.
     */
    public String toJson() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("name", name);
        jsonObject.put("address", address);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("distance", distance);
        return jsonObject.toString();
      } catch (JSONException e) {
        e.printStackTrace();
        return jsonObject.toString();
      }
    }

  }
}
