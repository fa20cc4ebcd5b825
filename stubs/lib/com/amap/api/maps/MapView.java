// Stand-in for MapView of the AMap 3D map SDK: a plain view that holds the AMap, forwards the
// lifecycle to it and keeps the camera across a saved state.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * A plain FrameLayout that renders no map, unlike the AMap MapView. Only the camera is kept in a
 * saved state, and the lifecycle calls only switch location updates.
 */
public class MapView extends FrameLayout {
    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle state) {
        if (state != null && state.containsKey("amap.zoom")) {
            getMap().camera = new CameraPosition(new LatLng(state.getDouble("amap.lat"), state.getDouble("amap.lng")),
                    state.getFloat("amap.zoom"), state.getFloat("amap.tilt"), state.getFloat("amap.bearing"));
        }
    }

    public void onSaveInstanceState(Bundle out) {
        CameraPosition camera = getMap().getCameraPosition();
        out.putDouble("amap.lat", camera.target.latitude);
        out.putDouble("amap.lng", camera.target.longitude);
        out.putFloat("amap.zoom", camera.zoom);
        out.putFloat("amap.tilt", camera.tilt);
        out.putFloat("amap.bearing", camera.bearing);
    }

    public void onResume() {
        getMap().setResumed(true);
    }

    public void onPause() {
        getMap().setResumed(false);
    }

    public void onDestroy() {
        getMap().destroy();
    }
}
