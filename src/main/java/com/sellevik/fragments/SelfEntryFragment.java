/*
 * Builds a typed delivery order from a form and sends it to the server, while also requesting a
 * price estimate and phone-number suggestions. Party details reach setParty from four places: the
 * merchant at start, pasted text, a chosen phone suggestion and the address search, which goes
 * through setAddress. Each of these ends in calc(), which asks for the fee once both address tags
 * are known. All replies come back through onHttpRequest, keyed by the request code. The
 * isSettingTel flag is shared with TelWatcher so that text written by the form itself does not
 * trigger a hint request.
 */
package com.sellevik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.myview.UserPopWindow;
import com.evsatro.pic.ChoosePic;
import com.evsatro.runfast.R;
import com.sellevik.activities.PasteInfoActivity;
import com.sellevik.activities.SearchAddressActivity;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseFragment;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.UrlConstants;
import com.sellevik.model.MessageEvent;
import com.sellevik.model.UserTelInfo;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手动录单: pickup and delivery party, the optional fields switched on in FieldsSettingActivity,
 * the arrival time and the price; sends the order with CREATE_ORDER.
 */
public class SelfEntryFragment extends BaseFragment {
    /**
     * The photo chooser whose results MainActivity forwards; the form that last asked for a photo
     * puts its own chooser here.
     */
    public static ChoosePic mChoosePic;

    /**
     * Request codes given to doHttp and handed back to onHttpRequest to tell replies apart;
     * HINT_GET and HINT_CUSTOMER also decide which phone field the suggestion popup is anchored to
     * and which party type ("0" or "1") it carries.
     */
    private static final int GET_CALC_RULE = 1;
    private static final int CALC = 2;
    private static final int CREATE_ORDER = 3;
    private static final int HINT_GET = 4;
    private static final int HINT_CUSTOMER = 5;

    private TextView tvGetAddress, tvCustomerAddress, tvOverTime, tvCalcRule, tvPrice;
    private EditText etGetName, etGetTel, etCustomerName, etCustomerTel;
    private EditText etOrderContent, etOrderNote, etOrderFrom, etOrderMark, etOrderNo, etOrderPrice;
    private LinearLayout llCustomerName, llOrderContent, llOrderNote, llOrderFrom, llOrderMark, llOrderNo, llAddPic, llPics;
    private CheckBox cbPayStatus;
    private Button btnSend;

    private ChoosePic picker;
    private UserPopWindow telPopWindow;
    /**
     * Location tags of the chosen pickup and delivery addresses; an empty tag means no address has
     * been chosen, and both calc and sendOrder refuse to act on it.
     */
    private String getTag = "";
    private String customerTag = "";
    /**
     * Empty until a slot is picked in the popup; it is sent as-is, so an order may go out with no
     * arrival time.
     */
    private String overTime = "";
    /**
     * Server paths of the uploaded photos, in the order they were added; they are sent
     * comma-joined and shown in the same order in llPics.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * True while the form itself writes a phone number, so the hint request is not sent for it.
     */
    private boolean isSettingTel = false;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_self_entry, container, false);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below only
        // receive events while the fragment exists.
        EventBus.getDefault().register(this);
        tvGetAddress = view.findViewById(R.id.tv_get_address);
        tvGetAddress.setOnClickListener(v -> searchAddress(0));
        etGetName = view.findViewById(R.id.et_get_name);
        etGetTel = view.findViewById(R.id.et_get_tel);
        // Each phone field gets its own watcher, carrying the request code that routes its
        // suggestions back to that field.
        etGetTel.addTextChangedListener(new TelWatcher(HINT_GET));
        view.findViewById(R.id.tv_get_paste).setOnClickListener(v -> paste(0));
        tvCustomerAddress = view.findViewById(R.id.tv_customer_address);
        tvCustomerAddress.setOnClickListener(v -> searchAddress(1));
        etCustomerTel = view.findViewById(R.id.et_customer_tel);
        etCustomerTel.addTextChangedListener(new TelWatcher(HINT_CUSTOMER));
        etCustomerName = view.findViewById(R.id.et_customer_name);
        view.findViewById(R.id.tv_customer_paste).setOnClickListener(v -> paste(1));
        llCustomerName = view.findViewById(R.id.ll_customer_name);
        llOrderContent = view.findViewById(R.id.ll_order_content);
        etOrderContent = view.findViewById(R.id.et_order_content);
        llOrderNote = view.findViewById(R.id.ll_order_note);
        etOrderNote = view.findViewById(R.id.et_order_note);
        llOrderFrom = view.findViewById(R.id.ll_order_from);
        etOrderFrom = view.findViewById(R.id.et_order_from);
        llOrderMark = view.findViewById(R.id.ll_order_mark);
        etOrderMark = view.findViewById(R.id.et_order_mark);
        llOrderNo = view.findViewById(R.id.ll_order_no);
        etOrderNo = view.findViewById(R.id.et_order_no);
        llAddPic = view.findViewById(R.id.ll_add_pic);
        llPics = view.findViewById(R.id.ll_pics);
        view.findViewById(R.id.btn_add_pic).setOnClickListener(v -> {
            // The chooser is claimed before picking because addPic only accepts results while
            // mChoosePic is this form's picker; the photo form claims the same static when its add
            // button is tapped.
            mChoosePic = picker;
            picker.getPic();
        });
        etOrderPrice = view.findViewById(R.id.et_order_price);
        cbPayStatus = view.findViewById(R.id.cb_pay_status);
        tvOverTime = view.findViewById(R.id.tv_over_time);
        // overTimes() is rebuilt on every tap; the chosen slot comes back through setOverTime.
        tvOverTime.setOnClickListener(v -> new UserPopWindow(mActivity, true, overTimes(), 0).showPopWindow(tvOverTime));
        tvCalcRule = view.findViewById(R.id.tv_calc_rule);
        tvPrice = view.findViewById(R.id.tv_price);
        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(v -> sendOrder());
    }

    @Override
    protected void initVariables() {
        // The form starts as the photo owner; setMerchantAsPickup writes into the views, so the
        // views must already be bound by initViews.
        picker = new ChoosePic(mActivity, null, "order", 1);
        mChoosePic = picker;
        setMerchantAsPickup();
    }

    @Override
    protected void fetchData() {
        doHttp(GET_CALC_RULE, HttpMethod.GET, UrlConstants.GET_CALC_RULE, new HashMap<>(), SelfEntryFragment.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are re-read on every resume, so switches changed in FieldsSettingActivity
        // take effect on return; a missing key counts as false and hides the row.
        showFields();
    }

    /**
     * Shows the optional fields switched on in FieldsSettingActivity.
     */
    private void showFields() {
        llCustomerName.setVisibility(SharedPreferenceUtil.getBoolean("field_customer_name", false) ? View.VISIBLE : View.GONE);
        llOrderContent.setVisibility(SharedPreferenceUtil.getBoolean("field_order_content", false) ? View.VISIBLE : View.GONE);
        llOrderNote.setVisibility(SharedPreferenceUtil.getBoolean("field_order_note", false) ? View.VISIBLE : View.GONE);
        llOrderFrom.setVisibility(SharedPreferenceUtil.getBoolean("field_order_from", false) ? View.VISIBLE : View.GONE);
        llOrderMark.setVisibility(SharedPreferenceUtil.getBoolean("field_order_mark", false) ? View.VISIBLE : View.GONE);
        llOrderNo.setVisibility(SharedPreferenceUtil.getBoolean("field_order_no", false) ? View.VISIBLE : View.GONE);
        llAddPic.setVisibility(SharedPreferenceUtil.getBoolean("field_add_pic", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * The merchant is the pickup party until another one is chosen.
     */
    private void setMerchantAsPickup() {
        if (RunFastApplication.mMerchant != null) {
            setParty("0", RunFastApplication.mMerchant.getMerchant_name(), RunFastApplication.mMerchant.getTel(), RunFastApplication.mMerchant.getAddress(), RunFastApplication.mMerchant.getTag());
        }
    }

    /**
     * When the merchant's city name equals either of the two listed strings, the province name is
     * passed to the address search instead.
     */
    private static String city() {
        String city = RunFastApplication.mMerchant.getCity_name();
        return !"市辖区".equals(city) && !"县".equals(city) ? city : RunFastApplication.mMerchant.getProvince_name();
    }

    /**
     * type 0 picks the pickup address, 1 the delivery address.
     */
    private void searchAddress(int type) {
        Intent intent = new Intent(mActivity, SearchAddressActivity.class);
        intent.putExtra("city", city());
        intent.putExtra("type", type);
        intent.putExtra("from", "SelfEntryFragment");
        startActivity(intent);
    }

    private void paste(int type) {
        Intent intent = new Intent(mActivity, PasteInfoActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Ten-minute slots of a day, "00:00" to "23:50", as UserPopWindow cuts them from the time now.
     */
    static String[] overTimes() {
        // 24 hours times 6 ten-minute slots gives 144 entries. Entry i has hour i / 6 and minute
        // (i % 6) * 10; for example, i = 13 gives "02:10" and i = 143 gives "23:50".
        String[] times = new String[24 * 6];
        for (int i = 0; i < times.length; i++) {
            times[i] = String.format("%02d:%02d", i / 6, i % 6 * 10);
        }
        return times;
    }

    private void calc() {
        // Both tags are needed. Right after start only the merchant's tag is set, so no fee
        // request is sent until a delivery address is chosen.
        if (TextUtils.isEmpty(getTag) || TextUtils.isEmpty(customerTag)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("get_tag", getTag);
        params.put("customer_tag", customerTag);
        doHttp(CALC, HttpMethod.GET, UrlConstants.CALC, params, SelfEntryFragment.class);
    }

    private void sendOrder() {
        String customerTel = etCustomerTel.getText().toString().trim();
        // The checks run pickup, delivery, then phone, and the first one that fails shows its
        // toast and stops. Each address needs both its displayed text and its tag.
        if (TextUtils.isEmpty(tvGetAddress.getText()) || TextUtils.isEmpty(getTag)) {
            CommonUtils.toast("请选择取货地址");
            return;
        }
        if (TextUtils.isEmpty(tvCustomerAddress.getText()) || TextUtils.isEmpty(customerTag)) {
            CommonUtils.toast("请选择收货地址");
            return;
        }
        if (TextUtils.isEmpty(customerTel)) {
            CommonUtils.toast("请输入收货人电话");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("get_name", etGetName.getText().toString().trim());
        params.put("get_tel", etGetTel.getText().toString().trim());
        params.put("get_address", tvGetAddress.getText().toString());
        params.put("get_tag", getTag);
        params.put("customer_name", etCustomerName.getText().toString().trim());
        params.put("customer_tel", customerTel);
        params.put("customer_address", tvCustomerAddress.getText().toString());
        params.put("customer_tag", customerTag);
        // The optional fields are sent whether or not their rows are shown, so a hidden row still
        // sends whatever text it holds.
        params.put("order_content", etOrderContent.getText().toString().trim());
        params.put("order_note", etOrderNote.getText().toString().trim());
        params.put("order_from", etOrderFrom.getText().toString().trim());
        params.put("order_mark", etOrderMark.getText().toString().trim());
        params.put("order_no", etOrderNo.getText().toString().trim());
        params.put("order_price", etOrderPrice.getText().toString().trim());
        params.put("pay_status", cbPayStatus.isChecked() ? "1" : "0");
        params.put("over_time", overTime);
        params.put("photos", TextUtils.join(",", photos));
        // The button stays disabled until onHttpRequest gets the CREATE_ORDER reply, so one tap
        // sends one order.
        btnSend.setEnabled(false);
        showProgressDialog();
        doHttp(CREATE_ORDER, HttpMethod.POST, UrlConstants.CREATE_ORDER, params, SelfEntryFragment.class);
    }

    /**
     * After an order is sent the delivery side and the order's own fields are emptied; the pickup
     * party stays for the next order.
     */
    private void clearForm() {
        // The flag keeps the watcher from treating the cleared phone field as typing.
        isSettingTel = true;
        etCustomerTel.setText("");
        isSettingTel = false;
        etCustomerName.setText("");
        tvCustomerAddress.setText("");
        // Emptying the tag stops calc from pricing the old route until a new delivery address is
        // chosen.
        customerTag = "";
        etOrderContent.setText("");
        etOrderNote.setText("");
        etOrderFrom.setText("");
        etOrderMark.setText("");
        etOrderNo.setText("");
        etOrderPrice.setText("");
        cbPayStatus.setChecked(false);
        overTime = "";
        tvOverTime.setText("");
        tvPrice.setText("");
        photos.clear();
        llPics.removeAllViews();
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject json) {
        if (requestCode == CREATE_ORDER) {
            // The dialog and button are restored before the null check, so a failed or missing
            // reply still gives the button back.
            dismissProgressDialog();
            btnSend.setEnabled(true);
        }
        if (json == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        if (json.getIntValue("code") != 200) {
            // A failed fee request puts the server's message where the price would be, and also
            // shows it as a toast below.
            if (requestCode == CALC) {
                tvPrice.setText(json.getString("message"));
            }
            // Failures of suggestion requests are not shown as toasts, since these are sent while
            // the user types.
            if (requestCode != HINT_GET && requestCode != HINT_CUSTOMER) {
                CommonUtils.toast(json.getString("message"));
            }
            return;
        }
        switch (requestCode) {
            case GET_CALC_RULE:
                tvCalcRule.setText(json.getJSONObject("data").getString("desc"));
                break;
            case CALC:
                JSONObject data = json.getJSONObject("data");
                tvPrice.setText("配送费：￥" + data.getString("delivery_fee") + "（距离" + data.getString("distance") + "km）");
                break;
            case CREATE_ORDER:
                CommonUtils.toast("发单成功");
                clearForm();
                EventBus.getDefault().post(new MessageEvent("OrdersFragment.refreshOrders", "0"));
                break;
            case HINT_GET:
            case HINT_CUSTOMER:
                ArrayList<UserTelInfo> list = new ArrayList<>(JSON.parseArray(json.getString("data"), UserTelInfo.class));
                // Any earlier popup is closed first, so an empty result leaves no stale
                // suggestions on screen.
                if (telPopWindow != null) {
                    telPopWindow.dismiss();
                }
                if (list.size() > 0) {
                    // Choosing an entry comes back as a setInfoByTel event, with "0" for pickup
                    // and "1" for delivery.
                    telPopWindow = new UserPopWindow(mActivity, true, list, requestCode == HINT_GET ? "0" : "1");
                    telPopWindow.showPopWindow(requestCode == HINT_GET ? etGetTel : etCustomerTel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the parties formerly sent with a phone number like the one being typed.
     */
    private class TelWatcher implements TextWatcher {
        private final int requestCode;

        TelWatcher(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Three or fewer characters send nothing. Typing "1381" sends a request, and each
            // further keystroke sends another one with the full text.
            if (isSettingTel || s.length() < 4) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tel", s.toString());
            params.put("type", requestCode == HINT_GET ? "0" : "1");
            doHttp(requestCode, HttpMethod.GET, UrlConstants.GET_HINT_BY_TEL, params, SelfEntryFragment.class);
        }
    }

    /**
     * type "0" fills the pickup side and any other value fills the delivery side. A null tag
     * becomes "", so calc and sendOrder read it as "no address".
     */
    private void setParty(String type, String name, String tel, String address, String tag) {
        // On Android, setText calls TextWatcher synchronously, so the flag set around the writes
        // keeps these programmatic phone values from sending hint requests.
        isSettingTel = true;
        if ("0".equals(type)) {
            etGetName.setText(name);
            etGetTel.setText(tel);
            tvGetAddress.setText(address);
            getTag = tag == null ? "" : tag;
        } else {
            etCustomerName.setText(name);
            etCustomerTel.setText(tel);
            tvCustomerAddress.setText(address);
            customerTag = tag == null ? "" : tag;
        }
        isSettingTel = false;
        calc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAddress(MessageEvent event) {
        if ("SelfEntryFragment.setAddress".equals(event.action)) {
            // The address text is s1 followed by s2 when s2 is non-empty; s3 is the location tag,
            // and s0 "0" means pickup.
            String address = event.s1 + (TextUtils.isEmpty(event.s2) ? "" : event.s2);
            if ("0".equals(event.s0)) {
                tvGetAddress.setText(address);
                getTag = event.s3;
            } else {
                tvCustomerAddress.setText(address);
                customerTag = event.s3;
            }
            calc();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPasteInfo(MessageEvent event) {
        // Types 0 and 1 are this form's pickup and delivery; 2 and 3 belong to CustomerGetInfoActivity.
        if ("setPasteInfo".equals(event.action) && ("0".equals(event.s0) || "1".equals(event.s0))) {
            setParty(event.s0, event.s1, event.s2, event.s3, event.s4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setInfoByTel(MessageEvent event) {
        if ("SelfEntryFragment.setInfoByTel".equals(event.action)) {
            // This event carries the phone in s1 and the name in s2, the reverse of setPasteInfo,
            // so the arguments are swapped here.
            setParty(event.s0, event.s2, event.s1, event.s3, event.s4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOverTime(MessageEvent event) {
        if ("SelfEntryFragment.setOverTime".equals(event.action)) {
            overTime = event.s0;
            tvOverTime.setText(overTime);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPic(MessageEvent event) {
        // The photo form subscribes to the same event, so both receive every photo; addPic keeps
        // only those for the chooser currently in mChoosePic.
        addPic(event, picker, photos, llPics);
    }

    /**
     * ChoosePic posts every photo under this fragment's name; each form takes the ones its own
     * chooser asked for, keeping the uploaded path and showing the photo in llPics.
     */
    static void addPic(MessageEvent event, ChoosePic picker, List<String> photos, LinearLayout llPics) {
        if ("SelfEntryFragment.setPic".equals(event.action) && mChoosePic == picker) {
            // An empty path means the upload failed. Nothing is added, so photos and the shown
            // images stay the same length.
            if (TextUtils.isEmpty(event.s0)) {
                CommonUtils.toast("图片上传失败");
                return;
            }
            photos.add(event.s0);
            // The item layout is inflated with llPics as its parent for layout parameters but not
            // attached, then added explicitly so it appears after earlier photos.
            ImageView imageView = (ImageView) LayoutInflater.from(llPics.getContext()).inflate(R.layout.item_order_pic, llPics, false);
            imageView.setImageBitmap(event.bitmap);
            llPics.addView(imageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
