// Stand-in for BitmapDescriptor of the AMap 3D map SDK: the image of a marker, which nothing here draws.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
