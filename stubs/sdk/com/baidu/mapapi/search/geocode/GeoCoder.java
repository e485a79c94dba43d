// Stand-in for the Baidu search SDK (not served here): geocodes against the places in
// <bx.stubdata, default stubs/data>/baidu/poi.json. geocode finds a place of the city whose name
// or address holds the text; reverseGeoCode gives the address of the nearest place within 5 km.
// Results go to the listener on the main thread, as the SDK does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class GeoCoder {
    private static final double REVERSE_RADIUS_METRES = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Searches only the local poi.json on the main looper, unlike the SDK, which sends the query
     * to Baidu's geocoding service; an unreadable file throws IllegalStateException inside the
     * posted runnable.
     */
    public boolean geocode(final GeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Best match: the name is the text, then the name holds it, then the address does.
                JSONObject best = null;
                int bestScore = 0;
                JSONArray places = places();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.optJSONObject(i);
                    String name = place.optString("name");
                    int score = name.equals(option.address) ? 3 : name.contains(option.address) ? 2
                            : place.optString("address").contains(option.address) ? 1 : 0;
                    if (score > bestScore && sameCity(option.city, place.optString("city"))) {
                        best = place;
                        bestScore = score;
                    }
                }
                GeoCodeResult result = new GeoCodeResult();
                if (best == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.address = best.optString("address");
                    result.location = new LatLng(best.optDouble("lat"), best.optDouble("lng"));
                }
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject nearest = null;
                double nearestDistance = REVERSE_RADIUS_METRES;
                JSONArray places = places();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.optJSONObject(i);
                    double d = distance(option.location, place.optDouble("lat"), place.optDouble("lng"));
                    if (d <= nearestDistance) {
                        nearest = place;
                        nearestDistance = d;
                    }
                }
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                if (nearest == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.address = nearest.optString("address");
                    result.location = option.location;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** An empty city matches every city; "上海" and "上海市" are the same city. */
    private static boolean sameCity(String wanted, String city) {
        return wanted == null || wanted.isEmpty() || wanted.replace("市", "").equals(city.replace("市", ""));
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLng from, double lat, double lng) {
        double dLat = Math.toRadians(lat - from.latitude);
        double dLng = Math.toRadians(lng - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JSONArray places() {
        File file = new File(System.getProperty("bx.stubdata", "stubs/data"), "baidu/poi.json");
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
