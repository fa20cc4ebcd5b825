// Stand-in for Polygon of the AMap 3D map SDK; contains() is a ray-casting point-in-polygon test.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of the corners and answers only contains(), unlike the SDK's Polygon, which also
 * offers getPoints and setters.
 */
public class Polygon {
    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    public boolean contains(LatLng p) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
