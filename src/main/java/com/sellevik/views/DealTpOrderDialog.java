/*
 * Runs a two-step exchange. On opening, it asks CALC_TP_FEE for the fee and an order_key, and only
 * that reply enables confirm. Confirm posts the key back to DEAL_TP_ORDER together with the chosen
 * pay type. The key is the state the two calls share, so confirm stays disabled until it is
 * filled. On success the host is told through OnDealTpOrder, list "1" is asked to refresh over
 * EventBus, and the dialog closes.
 */
package com.sellevik.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.http.JSONCallBack;
import com.sellevik.http.UrlConstants;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 发往配送: quotes the delivery fee of an order not yet sent to a delivery team (CALC_TP_FEE) and
 * hands it over at that price (DEAL_TP_ORDER). Argument "orderId".
 */
public class DealTpOrderDialog extends DialogFragment {
    /**
     * setOnDealTpOrder must be called before a deal succeeds, because the success path calls the
     * listener without a null check.
     */
    public interface OnDealTpOrder {
        void onDealTpOrder();
    }

    private TextView tvFee;
    private RadioButton rbAfter;
    private Button btnConfirm;
    private String orderId;
    /**
     * Filled from the fee reply and sent back unchanged with the deal; confirm stays disabled
     * until then.
     */
    private String orderKey = "";
    private OnDealTpOrder onDealTpOrder;

    public static DealTpOrderDialog newInstance(Bundle args) {
        DealTpOrderDialog dialog = new DealTpOrderDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDealTpOrder(OnDealTpOrder onDealTpOrder) {
        this.onDealTpOrder = onDealTpOrder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_deal_tp_order, container, false);
        orderId = getArguments().getString("orderId");
        tvFee = view.findViewById(R.id.tv_fee);
        rbAfter = view.findViewById(R.id.rb_after);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        // Disabled until getFee succeeds; if the fee cannot be fetched, the user can only cancel.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(v -> dealTpOrder());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        getFee();
        return view;
    }

    private void getFee() {
        OkHttpUtils.get().url(UrlConstants.CALC_TP_FEE).headers(CommonUtils.getHeader()).tag(DealTpOrderDialog.class)
                .addParams("order_id", orderId).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                tvFee.setText("获取配送费失败");
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                // A null body and a non-200 code both end here; the failure text replaces the fee
                // line instead of appearing as a toast.
                if (json == null || json.getIntValue("code") != 200) {
                    tvFee.setText(json == null ? "获取配送费失败" : json.getString("message"));
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                orderKey = data.getString("order_key");
                // For example, pay_fee "8.5" and distance "3.2" show as 配送费：￥8.5（距离3.2km）.
                tvFee.setText("配送费：￥" + data.getString("pay_fee") + "（距离" + data.getString("distance") + "km）");
                btnConfirm.setEnabled(true);
            }
        });
    }

    private void dealTpOrder() {
        // Disabled during the request so a double tap cannot post the order twice; every reply or
        // error enables it again.
        btnConfirm.setEnabled(false);
        // A checked rb_after sends pay_type "2", anything else sends "1"; the key from the fee
        // reply ties the deal to the quoted price.
        OkHttpUtils.post().url(UrlConstants.DEAL_TP_ORDER).headers(CommonUtils.getHeader()).tag(DealTpOrderDialog.class)
                .addParams("order_id", orderId).addParams("order_key", orderKey).addParams("pay_type", rbAfter.isChecked() ? "2" : "1")
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                btnConfirm.setEnabled(true);
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                btnConfirm.setEnabled(true);
                if (json == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (json.getIntValue("code") != 200) {
                    CommonUtils.toast(json.getString("message"));
                    return;
                }
                CommonUtils.toast("发单成功");
                onDealTpOrder.onDealTpOrder();
                // The order now waits for a courier of the delivery team.
                EventBus.getDefault().post(new MessageEvent("OrdersFragment.refreshOrders", "1"));
                // Allows state loss because the reply may come after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending fee or deal request that carries this class's tag.
        OkHttpUtils.getInstance().cancelTag(DealTpOrderDialog.class);
    }
}
