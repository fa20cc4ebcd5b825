/*
 * Lets the user pick an address from nearby map points, typed-in input tips or server-stored
 * history, and sends the chosen name and coordinates back to the calling screen through EventBus.
 * onCreate reads the caller, city and type from the intent, binds the views and calls initMap.
 * Location fixes and list picks go through getWeiZhi, which stores the centre in latLng, reloads
 * nearby POIs via getAddress and moves the camera under a fixed pin. Coordinates travel as
 * "longitude,latitude" strings in each entry's "tag" key and are split back into LatLng values
 * when chosen. The isSearch and isClickItem flags keep a programmatic change from starting a
 * second search, and when type is 1, picks outside the delivery polygon are refused.
 */
package com.sellevik.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SearchAddressActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private MapView mapView;
    private CheckedTextView tvNearby;
    private CheckedTextView tvHistory;
    private ListView lvAddress;
    private ListView lvAddressHistory;
    private AMap aMap;
    private EditText etAddress;
    private Button btnCancel;
    /**
     * Centre for the nearby POI search; set by getWeiZhi and by camera moves, and read by
     * getAddress and addMarkerInScreenCenter.
     */
    private LatLng latLng;
    /**
     * Starts true, so the first camera-settle event after launch or after typing is skipped;
     * onCameraChangeFinish then sets it false, so later user pans reload nearby results.
     */
    private boolean isSearch = true;
    /**
     * Passed to the input-tips query, which is limited to this city.
     */
    private String city = "";
    /**
     * Set just before an item click writes the entry name into etAddress, so the afterTextChanged
     * call that follows skips the search once and resets the flag.
     */
    private boolean isClickItem = false;
    /**
     * Backs lvAddress; each map holds "name", "address" and "tag", the tag being
     * "longitude,latitude" or empty when the source had no point.
     */
    private List<HashMap<String, String>> nearbyAddress = new ArrayList<>();
    /**
     * Backs lvAddressHistory and is filled once from the server; its tags are parsed in the same
     * longitude-first order.
     */
    private List<HashMap<String, String>> historyAddress = new ArrayList<>();
    private LinearLayout llSelect;
    private LinearLayout llAddressDetail;
    private Button btnConfirm;
    private EditText etAddressDetails;
    private int type; //0=取货  1=送货
    /**
     * Caller identifier from the intent; confirm picks the event to post from it, and for
     * PersonalInfoActivity the detail field and history tab are hidden.
     */
    private String from;
    /**
     * The entry chosen from either list; cleared on every user edit, so confirm refuses until a
     * list item is picked again.
     */
    private HashMap<String, String> address = new HashMap<>();
    /**
     * Created on the first addMarkerInScreenCenter call only, then pinned by screen pixels.
     */
    Marker screenMarker = null;
    /**
     * Stays null unless type is 1 and the application holds delivery-area points; the click
     * handlers only range-check when it is set.
     */
    private Polygon polygon;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        city = getIntent().getStringExtra("city");
        type = getIntent().getIntExtra("type", 0);
        from = getIntent().getStringExtra("from");
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etAddress = (EditText) findViewById(R.id.et_address);
        etAddressDetails = (EditText) findViewById(R.id.et_address_details);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView needs onCreate forwarded before initMap calls getMap; the lifecycle
        // overrides below forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        tvNearby = (CheckedTextView) findViewById(R.id.tv_nearby);
        tvNearby.setOnClickListener(this);
        tvHistory = (CheckedTextView) findViewById(R.id.tv_history);
        tvHistory.setOnClickListener(this);
        lvAddress = (ListView) findViewById(R.id.lv_address);
        lvAddressHistory = (ListView) findViewById(R.id.lv_address_history);
        tvTitle.setText("地址信息");
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        llSelect = (LinearLayout) findViewById(R.id.ll_select);
        llAddressDetail = (LinearLayout) findViewById(R.id.ll_address_detail);
        // Tapping the field switches to the search layout: map, tabs and detail box hidden, cancel
        // button shown.
        etAddress.setOnClickListener((v) -> {
            mapView.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            llSelect.setVisibility(View.GONE);
            llAddressDetail.setVisibility(View.GONE);
        });
        etAddress.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mapView.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                llSelect.setVisibility(View.GONE);
                llAddressDetail.setVisibility(View.GONE);
            } else {
                // Losing focus restores the map layout and dismisses the keyboard, the same as the
                // cancel button does.
                mapView.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                llSelect.setVisibility(View.VISIBLE);
                llAddressDetail.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //隐藏软键盘
                imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
            }
        });
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user edits reach this branch; a list pick sets isClickItem first, so its
                // setText lands in the else branch.
                if (!isClickItem) {
                    // With isSearch true, the next camera settle, such as the one caused by
                    // getWeiZhi after a pick, skips its own POI reload, since getWeiZhi has
                    // already requested one.
                    isSearch = true;
                    address.clear();
                    String newText = s.toString().trim();          //输入文字 匹配地点
                    // Each edit fires one asynchronous tips request with the trimmed text.
                    InputtipsQuery inputquery = new InputtipsQuery(newText, city);
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener((tipList, rcode) -> {
                        // Results with any other code are dropped, and the list keeps its previous
                        // contents.
                        if (rcode == 1000) {
                            List<HashMap<String, String>> listString = new ArrayList<>();
                            for (int i = 0; i < tipList.size(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                Tip tip = tipList.get(i);
                                map.put("name", tip.getName());
                                map.put("address", tip.getDistrict() + tip.getAddress());
                                // Tips without a point get an empty tag, which the item click
                                // handler refuses with a toast.
                                map.put("tag", tip.getPoint() == null ? "" : tip.getPoint().getLongitude() + "," + tip.getPoint().getLatitude());
                                listString.add(map);
                            }
                            nearbyAddress = listString;
                            //查询后重新加载adapter
                            SimpleAdapter adapter = new SimpleAdapter(
                                    SearchAddressActivity.this,
                                    nearbyAddress,
                                    R.layout.item_layout,
                                    new String[]{"name", "address"},
                                    new int[]{R.id.poi_field_id, R.id.poi_value_id});
                            lvAddress.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    inputTips.requestInputtipsAsyn();
                    // Switches to the nearby tab so the tips list is visible.
                    changeCheck(true);
                } else {
                    isClickItem = false;
                }
            }
        });
        // Runs after all views are bound, since its callbacks write into lvAddress.
        initMap();
        lvAddress.setOnItemClickListener((parent, view, position, id) -> {
            if (TextUtils.isEmpty(nearbyAddress.get(position).get("tag"))) {
                CommonUtils.toast("该地址无坐标，请重新选择一个地址");
                return;
            }
            // Example: tag "120.15,30.28" splits into longitude 120.15 at index 0 and latitude
            // 30.28 at index 1, giving LatLng(30.28, 120.15).
            LatLng latLng = new LatLng(Double.parseDouble(nearbyAddress.get(position).get("tag").split(",")[1]),
                    Double.parseDouble(nearbyAddress.get(position).get("tag").split(",")[0]));
            // With no polygon (type 0 or no area data), any point is accepted.
            if (polygon != null) {
                if (!polygon.contains(latLng)) {
                    CommonUtils.toast("选择的地址不在配送范围内");
                    return;
                }
            }
            // Must be set before setText so the text watcher ignores this change.
            isClickItem = true;
            etAddress.setText(nearbyAddress.get(position).get("name"));
            address = nearbyAddress.get(position);
            mapView.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            llSelect.setVisibility(View.VISIBLE);
            llAddressDetail.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //隐藏软键盘
            imm.hideSoftInputFromWindow(lvAddress.getWindowToken(), 0);
            // A parsing error is only logged; the text and selection stay as set above.
            try {
                getWeiZhi(new LatLonPoint(Double.parseDouble(address.get("tag").split(",")[1]), Double.parseDouble(address.get("tag").split(",")[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Same range check and selection flow as the nearby list, using historyAddress.
        lvAddressHistory.setOnItemClickListener((parent, view, position, id) -> {
            LatLng latLng = new LatLng(Double.parseDouble(historyAddress.get(position).get("tag").split(",")[1]),
                    Double.parseDouble(historyAddress.get(position).get("tag").split(",")[0]));
            if (polygon != null) {
                if (!polygon.contains(latLng)) {
                    CommonUtils.toast("选择的地址不在配送范围内");
                    return;
                }
            }
            isClickItem = true;
            etAddress.setText(historyAddress.get(position).get("name"));
            address = historyAddress.get(position);
            try {
                getWeiZhi(new LatLonPoint(Double.parseDouble(address.get("tag").split(",")[1]), Double.parseDouble(address.get("tag").split(",")[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // History is fetched only for callers other than PersonalInfoActivity, whose history tab
        // is hidden below.
        if (!from.equals("PersonalInfoActivity")){
            getHistoryAddress();
        }
        if (from.equals("PersonalInfoActivity")) {
            etAddressDetails.setVisibility(View.INVISIBLE);
            etAddressDetails.setEnabled(false);
            etAddressDetails.setFocusable(false);
            tvHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for saved addresses of this type, sending the CommonUtils headers and
     * tagging the request with this class.
     */
    private void getHistoryAddress() {
        OkHttpUtils.get()
                .url("https://api.delivery-service.example/merchant/customer/getHistoryAddress")
                .addParams("type", String.valueOf(type))
                .headers(CommonUtils.getHeader())
                .tag(SearchAddressActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("获取历史地址失败");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // Any code other than 200 shows the server's message and leaves the
                            // list empty.
                            if (response.getIntValue("code") != 200) {
                                CommonUtils.toast(response.getString("message"));
                            } else {
                                List<JSONObject> mlist = JSON.parseArray(response.getString("data"), JSONObject.class);
                                for (JSONObject jsonObject : mlist) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("name", jsonObject.getString("customer_address"));
                                    map.put("tag", jsonObject.getString("customer_tag"));
                                    // An empty address keeps the second text row blank, since the
                                    // adapter maps "address" to poi_value_id.
                                    map.put("address", "");
                                    // Entries are appended, not replaced; the method runs once per
                                    // screen from onCreate.
                                    historyAddress.add(map);
                                }
                                SimpleAdapter adapter = new SimpleAdapter(
                                        SearchAddressActivity.this,
                                        historyAddress,
                                        R.layout.item_layout,
                                        new String[]{"name", "address"},
                                        new int[]{R.id.poi_field_id, R.id.poi_value_id});
                                lvAddressHistory.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            // A body that fails to parse also ends in the failure toast.
                            CommonUtils.toast("获取历史地址失败");
                        }
                    }
                });
    }

    private void initMap() {
        aMap = mapView.getMap();
        //屏幕中心点的坐标 < - > 经纬度坐标之间的转换
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // When the user pans, the new map centre, where the marker is pinned, is read.
                // Nearby POIs are then reloaded around it.
                if (!isSearch) {
                    latLng = cameraPosition.target;
                    getAddress();
                }
                // Reset after every camera settle, so only the first settle after isSearch was set
                // is ignored.
                isSearch = false;
            }
        });
        // Location updates are requested, but the default location dot is hidden, since the pin
        // marks the chosen centre.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);//不显示定位蓝点
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Every location fix recentres on it through getWeiZhi, reloading POIs and moving the
        // camera.
        aMap.setOnMyLocationChangeListener((location) -> {
            getWeiZhi(new LatLonPoint(location.getLatitude(), location.getLongitude()));
        });
        // Only deliveries (type 1) get a delivery-area polygon and with it a range check.
        if (type == 1) {
            addDeliveryArea();
        }
    }

    private void addDeliveryArea() {
        if (RunFastApplication.delivery_area != null && RunFastApplication.delivery_area.size() > 0) {
            PolygonOptions polygonOptions = new PolygonOptions();
            // Each point string is "longitude,latitude", the same order as POI tags; points are
            // added in list order, which traces the outline.
            for (String a : RunFastApplication.delivery_area) {
                LatLng latLng = new LatLng(Double.parseDouble(a.split(",")[1]), Double.parseDouble(a.split(",")[0]));
                polygonOptions.add(latLng);
            }
            // Stroke and fill alpha are low (50 and 1 out of 255), so the area shows as a faint
            // outline.
            polygonOptions.strokeWidth(5) //轮廓线宽度
                    .strokeColor(Color.argb(50, 1, 1, 1))//轮廓线颜色
                    .fillColor(Color.argb(1, 1, 1, 1));//多边形填充色
            polygon = aMap.addPolygon(polygonOptions);
        }
    }

    private void getAddress() {
        if (latLng != null) {
            // An empty keyword, type and city mean any POI within the bound qualifies.
            PoiSearch.Query query = new PoiSearch.Query("", "", "");
            // Only the first page of up to 30 results is requested.
            query.setPageSize(30);
            query.setPageNum(1);
            PoiSearch poiSearch = new PoiSearch(this, query);
            // Circular bound of radius 3000 around latLng.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 3000));
            poiSearch.searchPOIAsyn();
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int i) {
                    // nearbyAddress is replaced, not refilled, so a new adapter is built over the
                    // new list.
                    if (result != null && nearbyAddress != null) {
                        // Empties the list the current adapter still holds before the new list
                        // replaces it.
                        nearbyAddress.clear();
                        List<HashMap<String, String>> listString = new ArrayList<>();
                        for (PoiItem poiItem : result.getPois()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", poiItem.getTitle());
                            map.put("address", poiItem.getSnippet());
                            // Same "longitude,latitude" tag format as the input tips, empty when
                            // the POI has no point.
                            map.put("tag", poiItem.getLatLonPoint() == null ? "" : poiItem.getLatLonPoint().getLongitude() + "," + poiItem.getLatLonPoint().getLatitude());
                            listString.add(map);
                        }
                        nearbyAddress = listString;
                        //查询后重新加载adapter
                        SimpleAdapter adapter = new SimpleAdapter(
                                SearchAddressActivity.this,
                                nearbyAddress,
                                R.layout.item_layout,
                                new String[]{"name", "address"},
                                new int[]{R.id.poi_field_id, R.id.poi_value_id});
                        lvAddress.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
        }
    }

    /**
     * Called with a location fix or a picked point; latLng must be set first, since getAddress and
     * addMarkerInScreenCenter both read it.
     */
    private void getWeiZhi(LatLonPoint amapLocation) {
        double latitude = amapLocation.getLatitude();
        double longitude = amapLocation.getLongitude();
        latLng = new LatLng(latitude, longitude);
        getAddress();
        addMarkerInScreenCenter();
    }

    //添加Marker覆盖物
    private void addMarkerInScreenCenter() {
        // 移动镜头到该坐标
        aMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
        // After 1000 ms, once the camera move has applied, the camera target is projected to
        // screen pixels for the pin.
        new Handler().postDelayed(() -> {
            CameraPosition cameraPosition = aMap.getCameraPosition();
            LatLng latLng = cameraPosition.target;
            Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
            // Added once only; later calls just move the map under the existing pin.
            if (screenMarker == null) {
                screenMarker = aMap.addMarker(new MarkerOptions()
                        //设置Marker覆盖物的锚点比例，默认（0.5, 1）水平居中，垂直下对齐
                        .anchor(0.5f, 0.5f)
                        //设置Marker覆盖物的图标，相同图案的可以只创建一个BitmapDescriptor的对象
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.purple_pin)));
                //设置Marker在屏幕上,不跟随地图移动
                screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
            }
        }, 1000);

    }

    /**
     * true shows the nearby list and bolds its tab; false does the same for history.
     */
    private void changeCheck(boolean t) {
        tvNearby.setChecked(t);
        tvHistory.setChecked(!t);
        if (t) {
            tvNearby.setTypeface(Typeface.DEFAULT_BOLD);
            tvHistory.setTypeface(Typeface.DEFAULT);
            lvAddress.setVisibility(View.VISIBLE);
            lvAddressHistory.setVisibility(View.GONE);
        } else {
            tvHistory.setTypeface(Typeface.DEFAULT_BOLD);
            tvNearby.setTypeface(Typeface.DEFAULT);
            lvAddress.setVisibility(View.GONE);
            lvAddressHistory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void fetchData() {
    }

    /**
     * Posts the selection to the screen named by from and closes; an unknown from closes without
     * posting.
     */
    private void confirm() {
        String name = address.get("name");
        String tag = address.get("tag");
        // address is emptied on each edit and only filled by a list pick, so typed text alone
        // cannot be confirmed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tag)) {
            CommonUtils.toast("请从下方列表中选择一个地址");
            return;
        }
        switch (from) {
            case "SelfEntryFragment":
                // SelfEntryFragment also gets the type as a string, so it can tell pickup from
                // delivery.
                EventBus.getDefault().post(new MessageEvent("SelfEntryFragment.setAddress", String.valueOf(type), name,
                        etAddressDetails.getText().toString().trim(), tag));
                break;
            case "CustomerGetInfoActivity":
                EventBus.getDefault().post(new MessageEvent("CustomerGetInfoActivity.setAddress", name,
                        etAddressDetails.getText().toString().trim(), tag));
                break;
            case "PersonalInfoActivity":
                // No detail text is sent here, matching the hidden detail field for this caller.
                EventBus.getDefault().post(new MessageEvent("PersonalInfoActivity.setAddress", name, tag));
                break;
            case "AddAddressActivity":
                EventBus.getDefault().post(new MessageEvent("AddAddressActivity.setAddress", name,
                        etAddressDetails.getText().toString().trim(), tag));
                break;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Same layout restore as when the address field loses focus.
                mapView.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                llSelect.setVisibility(View.VISIBLE);
                llAddressDetail.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //隐藏软键盘
                imm.hideSoftInputFromWindow(btnCancel.getWindowToken(), 0);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
            case R.id.tv_nearby:
                changeCheck(true);
                break;
            case R.id.tv_history:
                changeCheck(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Map lifecycle calls are forwarded in each override, paired with MobclickAgent page and
        // session tracking.
        mapView.onResume();
        MobclickAgent.onPageStart("SearchAddressActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("SearchAddressActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state along with the activity.
        mapView.onSaveInstanceState(outState);
    }
}
