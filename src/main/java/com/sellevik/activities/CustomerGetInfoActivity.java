/*
 * Collects a contact's phone, name and address, plus an accompanying tag, for either the delivery
 * side (from == 1) or the pickup side (any other value), and returns them as one EventBus event
 * when the user confirms. initVariables reads the intent extras, initView binds the views and
 * registers with EventBus, and fetchData fills the fields from those extras. The fields can be
 * filled by typing, by parsing clipboard text through a server request, by a "setPasteInfo" event,
 * or by a "CustomerGetInfoActivity.setAddress" event. Every path that sets the address also sets
 * tag, and confirm sends both. The registration made in initView is undone in onDestroy.
 */
package com.sellevik.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerGetInfoActivity extends BaseActivity {
    private ImageButton btnBack;
    private TextView tvTitle;
    private EditText etTel, etName;
    private TextView tvAddress, tvPaste, tvClear;
    private Button btnConfirm;

    /**
     * Defaults to 0 when the intent has no "from" extra. paste() sends it as from + 2 in "type".
     */
    private int from;
    /**
     * "送达" when from is 1, otherwise "取单", including the default 0; it is spliced twice into each
     * manual-paste prompt.
     */
    private String fromStr = "";
    /**
     * tag goes wherever the address goes: clear resets it, each address source replaces it, and
     * confirm sends it.
     */
    private String name, tel, address, tag;

    @Override
    protected void initVariables() {
        from = getIntent().getIntExtra("from", 0);
        fromStr = from == 1 ? "送达" : "取单";
        name = getIntent().getStringExtra("name");
        tel = getIntent().getStringExtra("tel");
        address = getIntent().getStringExtra("address");
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_customer_get_info);
        // Registering here lets setPasteInfo and setAddress receive events while this screen is
        // open; onDestroy unregisters.
        EventBus.getDefault().register(this);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etTel = (EditText) findViewById(R.id.et_tel);
        etName = (EditText) findViewById(R.id.et_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setOnClickListener(v -> searchAddress());
        tvPaste = (TextView) findViewById(R.id.tv_paste);
        tvPaste.setOnClickListener(v -> paste());
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(v -> clear());
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> confirm());
    }

    @Override
    protected void fetchData() {
        tvTitle.setText(from == 1?"送达信息":"取单信息");
        etName.setHint(from == 1?"送达名称":"商户名称");
        etTel.setText(TextUtils.isEmpty(tel) ? "" : tel);
        etName.setText(TextUtils.isEmpty(name) ? "" : name);
        // The address is shown only when both the address and tag extras are non-empty, so an
        // address passed without a tag is left blank.
        tvAddress.setText(TextUtils.isEmpty(address)||TextUtils.isEmpty(tag) ? "" : address);
    }

    //粘贴并识别信息
    private void paste() {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // 获取剪贴板的剪贴数据集
        ClipData clipData = cm != null ? cm.getPrimaryClip() : null;
        // Only the first clip item is read; an item with no text gives null text and takes the
        // empty-clipboard branch.
        ClipData.Item item = null;
        if (clipData != null) {
            //从数据集中获取（粘贴）第一条文本数据
            item = clipData.getItemAt(0);
        }
        CharSequence text = item != null ? item.getText() : null;
        String pastedInfo = text != null? text.toString():null;
        // Empty or missing clipboard text skips the request and goes straight to the manual-paste
        // prompt. onError, a null response and a non-200 code all end in that same prompt.
        if (TextUtils.isEmpty(pastedInfo)) {
            new AlertDialog.Builder(this)
                    .setTitle("智能识别")
                    .setMessage("请复制"+fromStr+"信息（"+fromStr+"人姓名，电话，地址）再点击粘贴地址")
                    .setPositiveButton("粘贴地址", (dialog, which) -> {
                        Intent intent = new Intent(this, PasteInfoActivity.class);
                        // For example, from 1 becomes type 3. setPasteInfo only accepts results
                        // with type "2" or "3".
                        intent.putExtra("type", from + 2);
                        startActivity(intent);
                    })
                    .show();
        } else {
            showProgressDialog();
            // The request is tagged with this class so it can be cancelled by tag. The server gets
            // the trimmed text, while the 完善地址 button passes the untrimmed text on.
            OkHttpUtils.get()
                    .url("https://api.delivery.example/merchant/order/parseCustomerInfo")
                    .headers(CommonUtils.getHeader())
                    .tag(CustomerGetInfoActivity.class)
                    .addParams("info", pastedInfo.trim())
                    .build()
                    .execute(new JSONCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            new AlertDialog.Builder(CustomerGetInfoActivity.this)
                                    .setTitle("智能识别")
                                    .setMessage("请复制"+fromStr+"信息（"+fromStr+"人姓名，电话，地址）再点击粘贴地址")
                                    .setPositiveButton("粘贴地址", (dialog, which) -> {
                                        Intent intent = new Intent(CustomerGetInfoActivity.this, PasteInfoActivity.class);
                                        intent.putExtra("type", from + 2);
                                        startActivity(intent);
                                    })
                                    .show();
                        }

                        @Override
                        public void onResponse(JSONObject response, int id) {
                            dismissProgressDialog();
                            if (response == null) {
                                new AlertDialog.Builder(CustomerGetInfoActivity.this)
                                        .setTitle("智能识别")
                                        .setMessage("请复制"+fromStr+"信息（"+fromStr+"人姓名，电话，地址）再点击粘贴地址")
                                        .setPositiveButton("粘贴地址", (dialog, which) -> {
                                            Intent intent = new Intent(CustomerGetInfoActivity.this, PasteInfoActivity.class);
                                            intent.putExtra("type", from + 2);
                                            startActivity(intent);
                                        })
                                        .show();
                                return;
                            }
                            // fastjson's getIntValue returns 0 when "code" is absent, so a
                            // response with no code is treated as a failure.
                            if (response.getIntValue("code") != 200) {
                                new AlertDialog.Builder(CustomerGetInfoActivity.this)
                                        .setTitle("智能识别")
                                        .setMessage("请复制"+fromStr+"信息（"+fromStr+"人姓名，电话，地址）再点击粘贴地址")
                                        .setPositiveButton("粘贴地址", (dialog, which) -> {
                                            Intent intent = new Intent(CustomerGetInfoActivity.this, PasteInfoActivity.class);
                                            intent.putExtra("type", from + 2);
                                            startActivity(intent);
                                        })
                                        .show();
                                return;
                            }
                            JSONObject data = JSON.parseObject(response.getString("data"));
                            String customer_tag = data.getString("customer_tag");
                            String customer_name = data.getString("customer_name");
                            String customer_tel = data.getString("customer_tel");
                            String customer_address = data.getString("customer_address");
                            // 完善地址 opens PasteInfoActivity with the raw pasted text for editing.
                            // 确认使用 writes the parsed values straight into the fields.
                            new AlertDialog.Builder(CustomerGetInfoActivity.this)
                                    .setTitle("智能识别")
                                    .setMessage("名称："+customer_name+"\n\n"
                                            +"电话："+customer_tel+"\n\n"
                                            +"地址："+customer_address+"\n")
                                    .setPositiveButton("完善地址", (dialog, which) -> {
                                        Intent intent = new Intent(CustomerGetInfoActivity.this, PasteInfoActivity.class);
                                        intent.putExtra("info", pastedInfo);
                                        intent.putExtra("type", from + 2);
                                        startActivity(intent);
                                    })
                                    .setNegativeButton("确认使用", (dialog, which) -> {
                                        etName.setText(customer_name);
                                        etTel.setText(customer_tel);
                                        tvAddress.setText(customer_address);
                                        // Updating tag together with the fields makes a later
                                        // confirm send the parsed tag, not the one from the
                                        // earlier address.
                                        tag = customer_tag;
                                    })
                                    .show();
                        }
                    });
        }
    }

    private void clear() {
        etTel.setText("");
        etName.setText("");
        tvAddress.setText("");
        // Resetting tag along with the text means a confirm after clearing cannot send the
        // previous address's tag.
        tag = "";
    }

    //搜索地址
    private void searchAddress() {
        Intent intent = new Intent(this, SearchAddressActivity.class);
        // The merchant's city name is sent unless it is "市辖区" or "县", in which case the province
        // name is sent. For example, a city of "县" in province P sends P.
        intent.putExtra("city", !RunFastApplication.mMerchant.getCity_name().equals("市辖区") && !RunFastApplication.mMerchant.getCity_name().equals("县") ? RunFastApplication.mMerchant.getCity_name() : RunFastApplication.mMerchant.getProvince_name());
        // The search screen gets from itself (0 or 1), not the from + 2 used by the paste screen.
        intent.putExtra("type", from);
        intent.putExtra("from", "CustomerGetInfoActivity");
        startActivity(intent);
    }

    //确认
    private void confirm() {
        // Payload order is from as a string, then tel, name, address and tag. Note that tel comes
        // before name here, while setPasteInfo reads name from s1 and tel from s2.
        EventBus.getDefault().post(new MessageEvent("SendImageOrderFragment.setCustomerGetInfo", String.valueOf(from), etTel.getText().toString(), etName.getText().toString(), tvAddress.getText().toString(), tag));
        finish();
    }

    //接收粘贴识别的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPasteInfo(MessageEvent event) {
        // Both "2" and "3" are accepted whatever this screen's own from is, so a paste result for
        // either side fills these fields.
        if ("setPasteInfo".equals(event.action) && (event.s0.equals("2") || event.s0.equals("3"))) {
            etName.setText(event.s1);
            etTel.setText(event.s2);
            tvAddress.setText(event.s3);
            tag = event.s4;
        }
    }

    //设置地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAddress(MessageEvent event) {
        if ("CustomerGetInfoActivity.setAddress".equals(event.action)) {
            // The two parts are joined with no separator, so "A路" and "3号" give "A路3号".
            tvAddress.setText(String.format("%s%s", event.s0, event.s1));
            tag = event.s2;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the bus would keep delivering to,
        // and holding, the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
