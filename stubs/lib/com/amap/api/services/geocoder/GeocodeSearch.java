// Stand-in for GeocodeSearch of the AMap search SDK, answering from the shipped places: a point gets
// the full address of the nearest place within the query's radius, beyond it that place's city and
// district only; an address gets the point of the best-matching place.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem p = Places.nearest(query.point);
        String address = Places.distance(query.point, p.getLatLonPoint()) > query.radius ? p.getCityName() + p.getAdName() : Places.formatAddress(p);
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
        Places.deliver(context, () -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, Places.SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        PoiItem p = Places.bestMatch(query.locationName, query.city);
        final List<GeocodeAddress> found = new ArrayList<>();
        if (p != null) {
            found.add(new GeocodeAddress(Places.formatAddress(p), p.getLatLonPoint()));
        }
        Places.deliver(context, () -> {
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(found), Places.SUCCESS);
            }
        });
    }
}
