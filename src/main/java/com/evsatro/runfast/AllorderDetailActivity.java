/*
 * Shows every field of one order passed as a serialized extra, appending one inflated text row per
 * field to a container in a fixed order. Coded fields are turned into words first; numbers and
 * possibly null values are joined with "" into strings, and addField shows "-" for empty or "null"
 * text. The photo row loads its image only when the order has a non-empty photo address, and is
 * removed from layout otherwise.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.updatehelper.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单详情: every field of the order passed as the extra "orderdetail".
 */
public class AllorderDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout fieldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allorder_detail);
        Button backButton = (Button) findViewById(R.id.head_back_button);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_titleView)).setText("订单详情");
        fieldLayout = (LinearLayout) findViewById(R.id.allorderdetail_fields);
        // The caller must put the order under this key; every row below reads from it.
        AllorderInfo info = (AllorderInfo) getIntent().getSerializableExtra("orderdetail");
        addField("订单编号", info.getOrder_no());
        // The status is turned into a string first; for example 6 gives "6" and then 已送达, and an
        // unknown code is shown as it is.
        addField("订单状态", statusName("" + info.getStatus()));
        addField("订单来源", "" + info.getOrder_from());
        addField("商户来源", "" + info.getMerchant_order_from());
        addField("下单时间", info.getOrder_time());
        addField("发单时间", info.getSend_time());
        addField("送达要求", info.getOrder_send());
        // Only a pre_mark that prints as "1" gives 是; anything else, null included, gives 否.
        addField("预订单", "1".equals("" + info.getPre_mark()) ? "是" : "否");
        addField("客户姓名", info.getCustomer_name());
        addField("客户电话", info.getCustomer_tel());
        addField("客户地址", info.getCustomer_address());
        addField("客户坐标", info.getCustomer_tag());
        addField("订单内容", info.getOrder_content());
        addField("订单备注", info.getOrder_note());
        addField("订单标识", info.getOrder_mark());
        // A pay_status of "0" adds 已支付; any other value, null included, adds 货到付.
        addField("订单金额", "￥" + AllorderFragement.subZeroAndDot("" + info.getOrder_price())
                + ("0".equals(info.getPay_status()) ? " 已支付" : " 货到付"));
        addField("配送费", "￥" + AllorderFragement.subZeroAndDot("" + info.getMerchant_pay_fee()) + payTypeName(info.getPay_type()));
        addField("配送团队", info.getTeam_name());
        addField("配送群", info.getGroup_name());
        addField("配送员", info.getCourier_name());
        addField("配送员电话", info.getCourier_tel());
        ImageView photo = (ImageView) findViewById(R.id.allorderdetail_photo);
        if (info.getOrder_photo() != null && !info.getOrder_photo().isEmpty()) {
            new ImageLoader(this).displayImg(info.getOrder_photo(), photo);
        } else {
            photo.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one "label：value" row; an empty value shows "-".
     */
    private void addField(String label, String value) {
        // Inflating with the container but not attaching gives the row the container's layout
        // params; addView then attaches it.
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.allorder_detail_field, fieldLayout, false);
        // The "null" check covers values that became "null" when joined with "".
        textView.setText(label + "：" + (value == null || value.isEmpty() || value.equals("null") ? "-" : value));
        fieldLayout.addView(textView);
    }

    private String statusName(String status) {
        switch (status) {
            case "1":
                return "待发单";
            case "2":
                return "待抢单";
            case "3":
                return "待收单";
            case "4":
                return "取单中";
            // Codes "0" and "5" both show 配送中.
            case "0":
            case "5":
                return "配送中";
            case "6":
                return "已送达";
            case "7":
                return "已撤销";
            default:
                return status;
        }
    }

    private String payTypeName(String payType) {
        if ("1".equals(payType)) {
            return " 已支付";
        } else if ("2".equals(payType)) {
            return " 事后结";
        } else if ("3".equals(payType)) {
            return " 扣储值";
        }
        // Any other pay type, null included, adds no suffix.
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back_button) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
