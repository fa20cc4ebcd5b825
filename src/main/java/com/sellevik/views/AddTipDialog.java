/*
 * Reads the order id and list type from the arguments, lets the user type a tip or fill in a
 * preset, and posts the tip with the shared header. A success shows a toast, broadcasts a refresh
 * request for the given list over EventBus and closes the dialog. Errors show a toast and leave
 * the dialog open for another try.
 */
package com.sellevik.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
 * 追加小费: adds a tip to an order (arguments "orderId", and "orderType", the list to refresh
 * afterwards).
 */
public class AddTipDialog extends DialogFragment {
    private EditText etTip;
    private String orderId;
    private String orderType;

    /**
     * The arguments must hold "orderId" and "orderType". onCreateView reads them with no default,
     * so a missing key gives null.
     */
    public static AddTipDialog newInstance(Bundle args) {
        AddTipDialog dialog = new AddTipDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_tip, container, false);
        orderId = getArguments().getString("orderId");
        orderType = getArguments().getString("orderType");
        etTip = view.findViewById(R.id.et_tip);
        // The presets only fill the field; nothing is sent until confirm is pressed.
        view.findViewById(R.id.tv_tip_2).setOnClickListener(v -> etTip.setText("2"));
        view.findViewById(R.id.tv_tip_5).setOnClickListener(v -> etTip.setText("5"));
        view.findViewById(R.id.tv_tip_10).setOnClickListener(v -> etTip.setText("10"));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> addTip());
        return view;
    }

    private void addTip() {
        String tip = etTip.getText().toString().trim();
        // Only emptiness is checked here; any other text is sent as it is, and the server's code
        // decides the outcome.
        if (TextUtils.isEmpty(tip)) {
            CommonUtils.toast("请输入小费金额");
            return;
        }
        // The class tag lets onDestroy cancel this request if the dialog goes away first.
        OkHttpUtils.post().url(UrlConstants.ADD_TIP).headers(CommonUtils.getHeader()).tag(AddTipDialog.class)
                .addParams("order_id", orderId).addParams("tip", tip).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                if (json == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                // Any code other than 200 shows the server's message and keeps the dialog open.
                if (json.getIntValue("code") != 200) {
                    CommonUtils.toast(json.getString("message"));
                    return;
                }
                CommonUtils.toast("追加成功");
                EventBus.getDefault().post(new MessageEvent("OrdersFragment.refreshOrders", orderType));
                // Allows state loss because the reply can arrive after the host has saved its
                // state, when a plain dismiss() would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(AddTipDialog.class);
    }
}
