/*
 * Shows one site on a map, with its name and address from intent extras in text fields. When a
 * "site_tag" extra is present, the camera is centered on its coordinates at zoom 16 and a
 * non-draggable marker with the site name is placed there with its info window open. The
 * activity's onCreate, onResume, onPause, onSaveInstanceState and onDestroy each forward to the
 * matching MapView method so the map follows the activity's lifecycle.
 */
package com.sellevik.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.evsatro.runfast.R;
import com.umeng.analytics.MobclickAgent;

public class CenterStationMapActivity extends AppCompatActivity{

    private ImageButton btnBack;
    private TextView tvTitle, tvSiteName, tvSiteAddress;
    private MapView mapView;
    private AMap aMap;

    private String site_name, site_address, site_tag;
    private LatLng latLng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_station_map);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mapView = (MapView) findViewById(R.id.map_view);
        // The map view receives the saved state here, before getMap is called further down.
        mapView.onCreate(savedInstanceState);
        tvSiteName = (TextView) findViewById(R.id.tv_site_name);
        tvSiteAddress = (TextView) findViewById(R.id.tv_site_address);

        tvTitle.setText("站点位置");

        aMap = mapView.getMap();
        site_name = getIntent().getStringExtra("site_name");
        site_address = getIntent().getStringExtra("site_address");
        site_tag = getIntent().getStringExtra("site_tag");
        tvSiteName.setText(site_name);
        tvSiteAddress.setText(site_address);

        // Without a tag no marker is added and the camera stays at the map's default position.
        if (!TextUtils.isEmpty(site_tag)) {
            // site_tag is split on commas: index 1 becomes the latitude and index 0 the longitude,
            // since LatLng takes latitude first; for example "120.1,30.2" gives LatLng(30.2,
            // 120.1).
            latLng = new LatLng(Double.parseDouble(site_tag.split(",")[1]), Double.parseDouble(site_tag.split(",")[0]));
            addMarkerInScreenCenter();
        }
    }

    private void addMarkerInScreenCenter() {
        // Camera target is latLng at zoom 16, with tilt 0 and bearing 0.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latLng, 16, 0, 0)));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.center_station));
        Marker marker = aMap.addMarker(markerOptions);
        marker.setTitle(site_name);
        marker.setDraggable(false);
        // Opens the info window, which shows the site name set as the title just above.
        marker.showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
