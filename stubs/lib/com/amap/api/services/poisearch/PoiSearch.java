// Stand-in for PoiSearch of the AMap search SDK: the shipped places matching the keyword, within the
// bound's radius (nearest first) or else within the query's city, one page at a time.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        /**
         * The category argument is ignored, so results are not narrowed by type, unlike the AMap
         * SDK, where it limits the search to that kind of place.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        String keyword = query.keyword == null ? "" : query.keyword;
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : Places.all()) {
            boolean inArea = bound != null ? Places.distance(bound.center, p.getLatLonPoint()) <= bound.radius : Places.inCity(p, query.city);
            if (inArea && (p.getTitle().contains(keyword) || p.getSnippet().contains(keyword))) {
                found.add(p);
            }
        }
        if (bound != null) {
            Collections.sort(found, Comparator.comparingDouble(p -> Places.distance(bound.center, p.getLatLonPoint())));
        }
        int from = Math.min(found.size(), (Math.max(query.pageNum, 1) - 1) * query.pageSize);
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
        Places.deliver(context, () -> {
            if (listener != null) {
                listener.onPoiSearched(result, Places.SUCCESS);
            }
        });
    }
}
