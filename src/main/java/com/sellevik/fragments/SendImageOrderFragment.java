/*
 * Builds an order from photos: the pickup and delivery parties are edited in
 * CustomerGetInfoActivity and returned by event into the parties array. setParty is the single
 * writer of that array and of the two summary views. sendOrder reads the array and the uploaded
 * photo paths, and onHttpRequest resets the delivery side after a successful send. Photo picking
 * shares SelfEntryFragment's static chooser slot and its addPic helper, so only the form that last
 * tapped its add button receives uploads.
 */
package com.sellevik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.myview.UserPopWindow;
import com.evsatro.pic.ChoosePic;
import com.evsatro.runfast.R;
import com.sellevik.activities.CustomerGetInfoActivity;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseFragment;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.UrlConstants;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍照发单: photos of the order, the pickup and delivery party from CustomerGetInfoActivity and the
 * arrival time; sends the order with CREATE_IMG_ORDER.
 */
public class SendImageOrderFragment extends BaseFragment {
    private static final int CREATE_IMG_ORDER = 1;

    private TextView tvGetInfo, tvCustomerInfo, tvOverTime;
    private LinearLayout llPics;
    private Button btnSend;

    private ChoosePic picker;
    /**
     * name, tel, address, tag of the pickup party [0] and of the delivery party [1].
     */
    private final String[][] parties = {{"", "", "", ""}, {"", "", "", ""}};
    private String overTime = "";
    private final List<String> photos = new ArrayList<>();

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_image_order, container, false);
        EventBus.getDefault().register(this);
        tvGetInfo = view.findViewById(R.id.tv_get_info);
        tvGetInfo.setOnClickListener(v -> getInfo(0));
        tvCustomerInfo = view.findViewById(R.id.tv_customer_info);
        tvCustomerInfo.setOnClickListener(v -> getInfo(1));
        tvOverTime = view.findViewById(R.id.tv_over_time);
        tvOverTime.setOnClickListener(v -> new UserPopWindow(mActivity, true, SelfEntryFragment.overTimes(), 1).showPopWindow(tvOverTime));
        llPics = view.findViewById(R.id.ll_pics);
        view.findViewById(R.id.btn_add_pic).setOnClickListener(v -> {
            SelfEntryFragment.mChoosePic = picker;
            picker.getPic();
        });
        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(v -> sendOrder());
    }

    @Override
    protected void initVariables() {
        // Unlike the typed form, this picker is not put into SelfEntryFragment.mChoosePic here, so
        // this form takes no photos until its own add button is tapped.
        picker = new ChoosePic(mActivity, null, "order", 1);
    }

    @Override
    protected void fetchData() {
        // The merchant is set as the pickup party; without a merchant the pickup side stays empty
        // and the order can still be sent.
        if (RunFastApplication.mMerchant != null) {
            setParty(0, RunFastApplication.mMerchant.getMerchant_name(), RunFastApplication.mMerchant.getTel(), RunFastApplication.mMerchant.getAddress(), RunFastApplication.mMerchant.getTag());
        }
    }

    /**
     * from 0 edits the pickup party, 1 the delivery party.
     */
    private void getInfo(int from) {
        Intent intent = new Intent(mActivity, CustomerGetInfoActivity.class);
        intent.putExtra("from", from);
        // The current values are passed so CustomerGetInfoActivity opens pre-filled with the party
        // being edited.
        intent.putExtra("name", parties[from][0]);
        intent.putExtra("tel", parties[from][1]);
        intent.putExtra("address", parties[from][2]);
        intent.putExtra("tag", parties[from][3]);
        startActivity(intent);
    }

    private void setParty(int from, String name, String tel, String address, String tag) {
        parties[from] = new String[]{name == null ? "" : name, tel == null ? "" : tel, address == null ? "" : address, tag == null ? "" : tag};
        TextView tv = from == 0 ? tvGetInfo : tvCustomerInfo;
        // A party with neither phone nor address shows nothing; otherwise the summary is name, two
        // spaces, phone, a newline, then the address.
        if (TextUtils.isEmpty(parties[from][1]) && TextUtils.isEmpty(parties[from][2])) {
            tv.setText("");
        } else {
            tv.setText(parties[from][0] + "  " + parties[from][1] + "\n" + parties[from][2]);
        }
    }

    private void sendOrder() {
        // Photos and a delivery address with its tag are required. The pickup party is not
        // checked, so it may be sent empty.
        if (photos.isEmpty()) {
            CommonUtils.toast("请添加订单照片");
            return;
        }
        // Index 2 is the address and index 3 the tag.
        if (TextUtils.isEmpty(parties[1][2]) || TextUtils.isEmpty(parties[1][3])) {
            CommonUtils.toast("请填写送达信息");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("get_name", parties[0][0]);
        params.put("get_tel", parties[0][1]);
        params.put("get_address", parties[0][2]);
        params.put("get_tag", parties[0][3]);
        params.put("customer_name", parties[1][0]);
        params.put("customer_tel", parties[1][1]);
        params.put("customer_address", parties[1][2]);
        params.put("customer_tag", parties[1][3]);
        params.put("over_time", overTime);
        params.put("photos", TextUtils.join(",", photos));
        // Disabled until the reply arrives, so one tap sends one order.
        btnSend.setEnabled(false);
        showProgressDialog();
        doHttp(CREATE_IMG_ORDER, HttpMethod.POST, UrlConstants.CREATE_IMG_ORDER, params, SendImageOrderFragment.class);
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject json) {
        // This form sends only CREATE_IMG_ORDER, so every reply restores the dialog and the button
        // without checking requestCode.
        dismissProgressDialog();
        btnSend.setEnabled(true);
        if (json == null || json.getIntValue("code") != 200) {
            // Missing or failed replies are handed to BaseFragment.onHttpRequest, and the form
            // keeps its content so the user can try again.
            super.onHttpRequest(requestCode, json);
            return;
        }
        CommonUtils.toast("发单成功");
        // Only the delivery party is cleared; the pickup party stays for the next order.
        setParty(1, "", "", "", "");
        overTime = "";
        tvOverTime.setText("");
        photos.clear();
        llPics.removeAllViews();
        EventBus.getDefault().post(new MessageEvent("OrdersFragment.refreshOrders", "0"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCustomerGetInfo(MessageEvent event) {
        // CustomerGetInfoActivity sends the phone before the name.
        if ("SendImageOrderFragment.setCustomerGetInfo".equals(event.action)) {
            // s0 "1" selects the delivery party and any other value selects pickup; s3 is the
            // address and s4 the tag.
            setParty("1".equals(event.s0) ? 1 : 0, event.s2, event.s1, event.s3, event.s4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOverTime(MessageEvent event) {
        if ("SendImageOrderFragment.setOverTime".equals(event.action)) {
            overTime = event.s0;
            tvOverTime.setText(overTime);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPic(MessageEvent event) {
        // The helper checks that SelfEntryFragment.mChoosePic is this picker, so photos picked
        // from the typed form are ignored here.
        SelfEntryFragment.addPic(event, picker, photos, llPics);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
