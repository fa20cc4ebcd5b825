/*
 * Shows, on an AMap map, the latest position reported for the courier of one order. The order id
 * comes from the launching intent. Each onResume and each tap on the refresh button fetches the
 * latest point and time, moves the camera there, and one second later adds a pin at the screen
 * centre and reverse-geocodes the point into an address. latLng is the shared state: getWeiZhi's
 * callback writes it, and addMarkerInScreenCenter and getAddress read it. The MapView's lifecycle
 * methods are called from the matching activity lifecycle methods.
 */
package com.sellevik.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.base.BaseActivity;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹地图
 */
public class GuiJiActivity extends BaseActivity implements View.OnClickListener,
        AMap.InfoWindowAdapter {

    private ImageButton btnBack;
    private TextView tvTitle;
    /**
     * Sent to the server as "order_id". It is null if the intent has no "orderId" extra.
     */
    private String orderId;
    private Button btnZuixin;
    private TextView tvTime;
    // 地图
    private MapView mapView;
    private AMap aMap;
    /**
     * Null until the first reply with code 200. addMarkerInScreenCenter returns early while it is
     * null.
     */
    private LatLng latLng;
    private String time = "";
    private String address = "";
    private TextView addressTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, because a window feature cannot be added once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiji);
        mapView = (MapView) findViewById(R.id.guiji_map);
        // The MapView must receive onCreate with the saved state before use. Its onResume,
        // onPause, onSaveInstanceState and onDestroy are called from the matching methods below.
        mapView.onCreate(savedInstanceState);

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View v) -> finish());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("位置监控");
        orderId = getIntent().getStringExtra("orderId");
        btnZuixin = (Button) findViewById(R.id.guiji_zuixin);
        btnZuixin.setOnClickListener(this);

        tvTime = (TextView) findViewById(R.id.guiji_time);
        addressTextView = (TextView) findViewById(R.id.guiji_address);

        if (aMap == null) {
            aMap = mapView.getMap();
            // This activity acts as the info-window adapter. It returns null from both methods,
            // which leaves the map's default info window in use.
            aMap.setInfoWindowAdapter(this);
        }
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void fetchData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Fetching on each resume means the position is refreshed whenever the screen comes back
        // to the front.
        getWeiZhi();
        MobclickAgent.onPageStart("GuiJiActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("GuiJiActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guiji_zuixin:
                getWeiZhi();
                break;

            default:
                break;
        }
    }

    /**
     * Created on the first placement and reused afterwards, so refreshes never add a second pin.
     */
    Marker screenMarker = null;

    private void addMarkerInScreenCenter() {
        if (latLng == null || aMap == null) {
            return;
        }
        // Centres on the courier at zoom 16 with no tilt and no rotation.
        aMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        // 等待地图移动完成后在屏幕中心添加标记
        new Handler().postDelayed(() -> {
            // The delayed task can run after the user has left, so it stops if the activity is
            // already destroyed.
            if (isDestroyed())
                return;
            // Takes the camera target after the move and converts it to screen pixels, which
            // places the pin exactly at the map's centre point.
            LatLng latLng = aMap.getCameraPosition().target;
            Point screenPosition = aMap.getProjection().toScreenLocation(
                    latLng);
            if (screenMarker == null) {
                screenMarker = aMap
                        .addMarker(new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.purple_pin)));
                screenMarker.setPositionByPixels(screenPosition.x,
                        screenPosition.y);
            }
            getAddress();
        }, 1000);
    }

    /**
     * Starts an asynchronous reverse geocode of latLng, searching within 200 metres. The listener
     * writes the formatted address into the address label.
     */
    private void getAddress() {
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Any result code other than 1000, or a null result, leaves the label unchanged.
                if (rCode != 1000 || result == null)
                    return;
                address = result.getRegeocodeAddress().getFormatAddress();
                if (address != null)
                    addressTextView.setText("最新位置：" + address);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    private void getWeiZhi() {
        if (HttpGetUtils.isOpenNetwork(this)) {
            OkHttpUtils.get()
                    .url("https://api.delivery.example/merchant/courier/getCourierTag")
                    .headers(CommonUtils.getHeader())
                    .addParams("order_id", orderId)
                    .tag(GuiJiActivity.class)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    addressTextView.setText("最新位置：无法获取配送员当前位置");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("code") == 200) {
                            JSONObject mData = object
                                    .getJSONObject("data");
                            time = mData.optString("latest_time");
                            // 坐标格式为 "经度,纬度"
                            String zuobiao = mData.optString("latest_point");
                            // The value is split on the comma, and index 1 becomes latitude while
                            // index 0 becomes longitude. For example, "116.40,39.90" gives
                            // latitude 39.90 and longitude 116.40. A malformed value throws, and
                            // the general catch then shows the failure text.
                            latLng = new LatLng(Double.valueOf(zuobiao
                                    .split(",")[1]), Double.valueOf(zuobiao
                                    .split(",")[0]));
                            tvTime.setText("更新时间：" + time);
                        }
                        // This also runs when the code is not 200. The map then recentres on the
                        // previous latLng, or does nothing if none has been received yet.
                        addMarkerInScreenCenter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        addressTextView.setText("最新位置：无法获取配送员当前位置");
                    } catch (Exception e) {
                        addressTextView.setText("最新位置：无法获取配送员当前位置");
                    }
                }
            });

        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state alongside the activity's.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancels pending position requests so their callbacks do not update views after
        // destruction.
        OkHttpUtils.getInstance().cancelTag(GuiJiActivity.class);
    }
}
