// Stand-in for AMap of the AMap 3D map SDK. It draws nothing: it keeps the camera and listeners,
// makes markers and polygons, calls the camera listener after each move, feeds the framework's
// location fixes to the location listener, and shows info windows as child views of the MapView.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

/**
 * Draws no map tiles, markers, polygons or location dot, unlike the AMap SDK. It only keeps the
 * camera, the listeners and the info window views.
 */
public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MapView view;
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener locationListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private boolean resumed;
    private View infoWindow;
    private final LocationListener locationUpdates = this::onLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        // The camera jumps to the new position at once with no animation, and both listener
        // callbacks are posted together to the main looper.
        final CameraPosition position = update.position;
        camera = position;
        main.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(position);
                cameraListener.onCameraChangeFinish(position);
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Shows the adapter's window for the marker, or its title, over the marker's spot. */
    public void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        view.removeView(infoWindow);
        infoWindow = window;
        android.graphics.Point p = getProjection().toScreenLocation(marker.getPosition());
        window.setTranslationX(p.x - view.getWidth() / 2f);
        window.setTranslationY(p.y - view.getHeight() / 2f);
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocation();
    }

    void destroy() {
        resumed = false;
        updateLocation();
        view.removeView(infoWindow);
    }

    /** Takes location fixes from the framework while the location layer is on and the map resumed. */
    private void updateLocation() {
        // Location fixes come from Android's LocationManager for every enabled provider every 2000
        // ms, unlike the AMap SDK, which locates through its own location service. Without
        // permission this stub only logs a warning.
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationUpdates);
        if (!myLocationEnabled || !resumed) {
            return;
        }
        try {
            Location last = null;
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, 2000, 0, locationUpdates, Looper.getMainLooper());
                if (last == null) {
                    last = lm.getLastKnownLocation(provider);
                }
            }
            if (last != null) {
                final Location fix = last;
                main.post(() -> onLocation(fix));
            }
        } catch (SecurityException e) {
            Log.w("AMap", "no location permission", e);
        }
    }

    private void onLocation(Location location) {
        if (!myLocationEnabled || !resumed) {
            return;
        }
        if (myLocationStyle != null && myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_SHOW) {
            myLocationEnabled = false;
            updateLocation();
        }
        if (locationListener != null) {
            locationListener.onMyLocationChange(location);
        }
    }
}
