// Stand-in for BitmapDescriptor of the AMap 3D map SDK: the image of a marker, here a drawable id.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
