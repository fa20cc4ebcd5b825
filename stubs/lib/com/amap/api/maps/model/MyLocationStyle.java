// Stand-in for MyLocationStyle of the AMap 3D map SDK: whether the location dot shows and how
// often the location is taken (type 0 = once).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0;
    private boolean showMyLocation = true;
    private int type = 4;

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
