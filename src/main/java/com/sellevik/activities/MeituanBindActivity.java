/*
 * Collects a token, wmPoiId, acctId and shop name, checks that token and shop name are filled in,
 * and sends them in one POST request. initView wires the back and confirm buttons to onClick,
 * which routes by view id; bind builds the parameters and shows a progress dialog, and
 * onHttpRequest dismisses it and closes the screen only when the server answers with code 200.
 */
package com.sellevik.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.UrlConstants;
import com.sellevik.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the Meituan store's token details and saves them with UPDATE_MERCHANT_MT_TOKEN; the setting
 * screen then reads them back through getMerchantMtToken.
 */
public class MeituanBindActivity extends BaseActivity implements View.OnClickListener {
    private static final int BIND = 1;
    private EditText etToken;
    private EditText etWmPoiId;
    private EditText etAcctId;
    private EditText etShopName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_meituan_bind);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("授权绑定");
        etToken = findViewById(R.id.et_token);
        etWmPoiId = findViewById(R.id.et_wm_poi_id);
        etAcctId = findViewById(R.id.et_acct_id);
        etShopName = findViewById(R.id.et_shop_name);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                bind();
                break;
            default:
                break;
        }
    }

    /**
     * Token and shop name are required, while wmPoiId and acctId are sent as typed, even when
     * empty. Values are trimmed first, so text made only of spaces counts as empty and stops the
     * request.
     */
    private void bind() {
        String token = etToken.getText().toString().trim();
        String shopName = etShopName.getText().toString().trim();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(shopName)) {
            CommonUtils.toast("请填写店铺名称和token");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wmPoiId", etWmPoiId.getText().toString().trim());
        params.put("acctId", etAcctId.getText().toString().trim());
        params.put("shopName", shopName);
        params.put("platType", "1");
        // The dialog stays up until onHttpRequest dismisses it, which happens before the null
        // check, so it is removed for a null response too.
        showProgressDialog();
        doHttp(BIND, HttpMethod.POST, UrlConstants.UPDATE_MERCHANT_MT_TOKEN, params, MeituanBindActivity.class);
    }

    @Override
    protected void onHttpRequest(int requestType, JSONObject response) {
        // BIND is the only request this screen sends, so requestType is not checked. A null
        // response shows a network error toast and keeps the screen open; otherwise the server's
        // message is shown whatever the code, and only code 200 finishes the screen.
        dismissProgressDialog();
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        CommonUtils.toast(response.getString("message"));
        if (response.getIntValue("code") == 200) {
            finish();
        }
    }
}
