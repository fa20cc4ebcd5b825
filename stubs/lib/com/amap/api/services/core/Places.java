// Part of the stand-in for the AMap search SDK (not an SDK class): the places it answers from, read
// from /places.json on the class path, and the lookups the search classes share. Results are handed
// over on the main thread, as the SDK's asynchronous calls do.
package com.amap.api.services.core;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Places {
    public static final int SUCCESS = 1000;
    private static List<PoiItem> places;

    public static synchronized List<PoiItem> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray list = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    PoiItem p = new PoiItem(new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")),
                            o.getString("name"), o.getString("address"));
                    p.setCityName(o.getString("city"));
                    p.setAdName(o.getString("district"));
                    places.add(p);
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read /places.json", e);
            }
        }
        return places;
    }

    /** Same city, with or without the trailing 市; an empty city matches any. */
    public static boolean inCity(PoiItem p, String city) {
        return city == null || city.isEmpty() || p.getCityName().replace("市", "").equals(city.replace("市", ""));
    }

    public static String formatAddress(PoiItem p) {
        return p.getCityName() + p.getAdName() + p.getSnippet();
    }

    /** Distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double la = Math.toRadians(a.getLatitude());
        double lb = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((lb - la) / 2), 2)
                + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        for (PoiItem p : all()) {
            if (best == null || distance(point, p.getLatLonPoint()) < distance(point, best.getLatLonPoint())) {
                best = p;
            }
        }
        return best;
    }

    /** The place whose full address shares the longest run of characters with the text (at least 2). */
    public static PoiItem bestMatch(String text, String city) {
        PoiItem best = null;
        int bestLength = 1;
        for (PoiItem p : all()) {
            int length = inCity(p, city) ? commonRun(text, formatAddress(p) + p.getTitle()) : 0;
            if (length > bestLength) {
                best = p;
                bestLength = length;
            }
        }
        return best;
    }

    private static int commonRun(String a, String b) {
        int best = 0;
        int[] prev = new int[b.length() + 1];
        for (int i = 1; i <= a.length(); i++) {
            int[] cur = new int[b.length() + 1];
            for (int j = 1; j <= b.length(); j++) {
                if (a.charAt(i - 1) == b.charAt(j - 1)) {
                    cur[j] = prev[j - 1] + 1;
                    best = Math.max(best, cur[j]);
                }
            }
            prev = cur;
        }
        return best;
    }

    public static void deliver(Context context, Runnable result) {
        new Handler(context.getMainLooper()).post(result);
    }
}
