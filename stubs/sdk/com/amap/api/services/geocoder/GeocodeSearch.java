/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which is not served here (geocoding is
 * a server). It looks addresses and points up in a small table of known places kept beside it
 * (places.tsv: address, latitude, longitude). An address matches a place whose address contains
 * it or is contained in it; a point matches the nearest place within the query's radius. A known
 * place gives its point or address, an unknown one no result. The async calls answer on the main
 * thread with code 1000.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";
    /** 查询成功的返回码 */
    public static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static List<GeocodeAddress> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** 同步查询地址，找不到时为空列表 */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) {
        String name = query == null ? null : query.getLocationName();
        if (TextUtils.isEmpty(name)) {
            return Collections.emptyList();
        }
        String city = query.getCity();
        List<GeocodeAddress> result = new ArrayList<>();
        for (GeocodeAddress place : places()) {
            String address = place.getFormatAddress();
            boolean inCity = TextUtils.isEmpty(city) || address.contains(city);
            if (inCity && (address.contains(name) || name.contains(address))) {
                result.add(place);
            }
        }
        return result;
    }

    /**
     * Unlike the real SDK, which runs the lookup away from the calling thread and reports codes
     * other than 1000 on failures such as network errors, this stub searches its table on the
     * caller's thread. It only posts the callback, and the callback always carries 1000, even when
     * the list is empty.
     */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> list = getFromLocationName(query);
        handler.post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(query, list), CODE_SUCCESS);
            }
        });
    }

    /** 同步逆地理编码：半径内最近的已知地点，找不到时为 null */
    private RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        // The real SDK offers this synchronous reverse lookup as a public method. In this stub it
        // is private, so callers can reach it only through getFromLocationAsyn.
        LatLonPoint point = query.getPoint();
        GeocodeAddress nearest = null;
        float best = query.getRadius();
        float[] distance = new float[1];
        for (GeocodeAddress place : places()) {
            LatLonPoint p = place.getLatLonPoint();
            Location.distanceBetween(point.getLatitude(), point.getLongitude(), p.getLatitude(), p.getLongitude(), distance);
            if (distance[0] <= best) {
                best = distance[0];
                nearest = place;
            }
        }
        return nearest == null ? null : new RegeocodeAddress(nearest.getFormatAddress());
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address = getFromLocation(query);
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, address), CODE_SUCCESS);
            }
        });
    }

    private static synchronized List<GeocodeAddress> places() {
        if (places == null) {
            List<GeocodeAddress> list = new ArrayList<>();
            try (InputStream in = GeocodeSearch.class.getResourceAsStream("places.tsv")) {
                if (in == null) {
                    throw new IllegalStateException("places.tsv is missing beside GeocodeSearch");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] cols = line.split("\t");
                    list.add(new GeocodeAddress(cols[0],
                            new LatLonPoint(Double.parseDouble(cols[1]), Double.parseDouble(cols[2]))));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.tsv", e);
            }
            places = list;
        }
        return places;
    }
}
