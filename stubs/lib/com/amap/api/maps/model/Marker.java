// Stand-in for Marker of the AMap 3D map SDK. A marker pinned by pixels stays at that screen spot,
// so its position is whatever point of the map lies under it.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private Point pixels;
    private String title;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : options.position;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
