/*
 * Shows one location on a map given either coordinates or an address, and fills in the other
 * through the asynchronous geocoder. Coordinates are marked at once and reverse-geocoded for the
 * address label; an address is shown as text at once and forward-geocoded before a marker is
 * placed. Both replies come back through this activity's listener methods. Each lifecycle callback
 * forwards to the matching MapView method, as the map view requires.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one place on the map: a point given as "lo" (longitude) and "ln" (latitude) doubles, or
 * an address given as "address" (or "dizhi"), which is looked up first.
 */
public class DaoHangActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    private AMap aMap;
    private TextView addressTextView;
    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dao_hang);
        mapView = (MapView) findViewById(R.id.daohang_map);
        // The map view must get onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("位置");
        addressTextView = (TextView) findViewById(R.id.daohang_address);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Only the presence of "lo" picks this branch; a missing "ln" falls back to 0.
        if (getIntent().hasExtra("lo")) {
            // LatLonPoint takes latitude first, so "ln" goes first and "lo" second.
            LatLonPoint point = new LatLonPoint(getIntent().getDoubleExtra("ln", 0), getIntent().getDoubleExtra("lo", 0));
            showPoint(point);
            // The result arrives later in onRegeocodeSearched; the pin is already shown.
            geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
        } else {
            String address = getIntent().getStringExtra("address");
            // "dizhi" is read only when "address" is absent or empty.
            if (TextUtils.isEmpty(address)) {
                address = getIntent().getStringExtra("dizhi");
            }
            addressTextView.setText(address);
            geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, ""));
        }
    }

    private void showPoint(LatLonPoint point) {
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        // Camera at zoom 16 with no tilt or bearing.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        // Each call adds a marker; each branch of onCreate leads to at most one call.
        aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 with a result replaces the label; other replies leave the text already
        // shown.
        if (rCode == 1000 && result != null) {
            addressTextView.setText(result.getRegeocodeAddress().getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first match is marked; no match or another code shows a toast and leaves the
        // map unmarked.
        if (rCode == 1000 && result != null && result.getGeocodeAddressList().size() > 0) {
            showPoint(result.getGeocodeAddressList().get(0).getLatLonPoint());
        } else {
            CommonUtils.toast("无法定位该地址");
        }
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
