/*
 * Shows one order in two tabs: detail rows built from the GET_ORDER response, and a
 * DeliveryRouteFragment given the same orderId. initVariables reads the orderId extra, attaches
 * the adapter and adds the fragment; fetchData sends the request with that id, so it depends on
 * initVariables having run. onHttpRequest turns the order JSON into typed rows through addRow and
 * addAddress, converts them to ExpandInfo and refills the list the adapter holds.
 */
package com.sellevik.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.adapters.ExpandAdapter;
import com.sellevik.base.BaseActivity;
import com.sellevik.fragments.DeliveryRouteFragment;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.UrlConstants;
import com.sellevik.model.ExpandInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情: the order named by the "orderId" extra as rows of ExpandAdapter, and its delivery log
 * (DeliveryRouteFragment).
 */
public class OrderDetailActivity extends BaseActivity {
    private static final int GET_ORDER = 1;
    /**
     * Indexed by the numeric status; entry 0 is empty, and onHttpRequest caps the index at 8 so
     * any higher status reads 历史订单.
     */
    private static final String[] STATUS = {"", "待后台调度指派", "待配送员抢单", "待配送员接单", "已接单", "配送中", "已送达", "订单已撤销", "历史订单"};

    private CheckedTextView tvDetail, tvRoute;
    private ListView lvExpand;
    private FrameLayout flRoute;
    private String orderId;
    /**
     * The adapter holds this same instance, so results are cleared and added into it rather than
     * assigned.
     */
    private final ArrayList<ExpandInfo> infos = new ArrayList<>();
    private ExpandAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        tvDetail = findViewById(R.id.tv_detail);
        tvDetail.setOnClickListener(v -> switchTab(true));
        tvRoute = findViewById(R.id.tv_route);
        tvRoute.setOnClickListener(v -> switchTab(false));
        lvExpand = findViewById(R.id.lv_expand);
        flRoute = findViewById(R.id.fl_route);
    }

    @Override
    protected void initVariables() {
        orderId = getIntent().getStringExtra("orderId");
        adapter = new ExpandAdapter(this, infos);
        lvExpand.setAdapter(adapter);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        DeliveryRouteFragment fragment = new DeliveryRouteFragment();
        fragment.setArguments(bundle);
        // Added once; switchTab only toggles the container's visibility, so the fragment is not
        // recreated when the tabs change.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_route, fragment).commit();
        switchTab(true);
    }

    @Override
    protected void fetchData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        showProgressDialog();
        doHttp(GET_ORDER, HttpMethod.GET, UrlConstants.GET_ORDER, params, OrderDetailActivity.class);
    }

    /**
     * Exactly one tab label is checked and its pane shown, while the other pane is GONE.
     */
    private void switchTab(boolean detail) {
        tvDetail.setChecked(detail);
        tvRoute.setChecked(!detail);
        lvExpand.setVisibility(detail ? View.VISIBLE : View.GONE);
        flRoute.setVisibility(detail ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject response) {
        dismissProgressDialog();
        super.onHttpRequest(requestCode, response);
        // On a missing response or any code other than 200 the previously shown rows stay.
        if (response == null || response.getIntValue("code") != 200) {
            return;
        }
        JSONObject order = response.getJSONObject("data");
        JSONArray rows = new JSONArray();
        addRow(rows, "1", "订单编号", order.getString("order_id"));
        // For example status 9 gives min(9, 8) = 8, so the row reads 历史订单.
        addRow(rows, "1", "订单状态", STATUS[Math.min(order.getIntValue("status"), 8)]);
        addRow(rows, "1", "下单时间", order.getString("create_time"));
        addRow(rows, "6", "期望送达", order.getString("over_time"));
        addRow(rows, "6", "取货名称", order.getString("get_name"));
        addRow(rows, "6", "取货电话", order.getString("get_tel"));
        addAddress(rows, "取货地址", order.getString("get_address"), order.getString("get_tag"));
        addRow(rows, "6", "收货名称", order.getString("customer_name"));
        addRow(rows, "6", "收货电话", order.getString("customer_tel"));
        addAddress(rows, "收货地址", order.getString("customer_address"), order.getString("customer_tag"));
        addRow(rows, "1", "配送距离", order.getString("distance") + "km");
        // pay_type "2" adds 事后结; any other value, null included, adds 扣储值.
        addRow(rows, "1", "配送费", "￥" + order.getString("merchant_pay_fee") + ("2".equals(order.getString("pay_type")) ? "（事后结）" : "（扣储值）"));
        // A tip of "0" yields an empty value, which addRow then drops because the row is type "6".
        addRow(rows, "6", "小费", "0".equals(order.getString("tip")) ? "" : "￥" + order.getString("tip"));
        // pay_status "0" marks the goods amount as paid, and any other value as cash on delivery.
        addRow(rows, "6", "商品金额", "0".equals(order.getString("order_price")) ? "" : "￥" + order.getString("order_price") + ("0".equals(order.getString("pay_status")) ? "（已支付）" : "（货到付款）"));
        JSONObject courier = order.getJSONObject("courier");
        // With both courier fields empty the text is a single space, which addRow trims to empty
        // and drops.
        addRow(rows, "6", "配送员", courier.getString("courier_name") + " " + courier.getString("courier_tel"));
        addRow(rows, "6", "订单内容", order.getString("order_content"));
        addRow(rows, "6", "订单备注", order.getString("order_note"));
        addRow(rows, "6", "订单来源", order.getString("order_from"));
        addRow(rows, "6", "订单标识", order.getString("order_mark"));
        addRow(rows, "6", "订单号", order.getString("order_no"));
        JSONArray photos = order.getJSONArray("photos");
        // Photo rows are type "3", numbered from 照片1.
        for (int i = 0; i < photos.size(); i++) {
            addRow(rows, "3", "照片" + (i + 1), photos.getString(i));
        }
        infos.clear();
        // Round-tripping through a JSON string lets fastjson map the type, name and value keys
        // onto ExpandInfo.
        infos.addAll(JSON.parseArray(rows.toJSONString(), ExpandInfo.class));
        adapter.notifyDataSetChanged();
    }

    /**
     * Type "6" rows are shown only with a value, so they are left out when empty.
     */
    private static void addRow(JSONArray rows, String type, String name, String value) {
        // A null value counts as empty here; rows of other types are kept even when blank.
        if ("6".equals(type) && TextUtils.isEmpty(value == null ? null : value.trim())) {
            return;
        }
        JSONObject row = new JSONObject();
        row.put("type", type);
        row.put("name", name);
        row.put("value", value);
        rows.add(row);
    }

    /**
     * Type "2": the address with its point, which ExpandAdapter opens on the map.
     */
    private static void addAddress(JSONArray rows, String name, String address, String tag) {
        // No address means no row; a null tag becomes an empty string so both keys are always
        // present.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        JSONObject value = new JSONObject();
        value.put("address", address);
        value.put("tag", tag == null ? "" : tag);
        // Being type "2", the row bypasses the blank check in addRow; its value is the JSON text.
        addRow(rows, "2", name, value.toJSONString());
    }
}
