/*
 * Signs a merchant in with a phone number and password through the base class's doHttp, and
 * handles the reply in onHttpRequest by request type. On a 200 reply it stores the token, merchant
 * JSON, phone number and topics both in SharedPreferences and in static fields of
 * RunFastApplication, then opens MainActivity and finishes. The login button is made unclickable
 * while the request is pending and reset at the start of every onHttpRequest. The other two
 * buttons open the password-reset and registration screens.
 */
package com.sellevik.activities;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.HttpMethod;
import com.sellevik.model.Merchant;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatEditText etPhone;
    private AppCompatEditText etPassword;
    private Button btnLogin;
    private Button btnFindPassword;
    private Button btnRegister;

    /**
     * Request type passed to doHttp and matched in onHttpRequest's switch.
     */
    private final int LOGIN = 1;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);

        etPhone = findViewById(R.id.et_phone);

        etPassword = findViewById(R.id.et_password);

        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        btnFindPassword = findViewById(R.id.btn_find_password);
        btnFindPassword.setOnClickListener(this);

        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void onHttpRequest(int requestType, JSONObject response) {
        // The reset runs first, so the button comes back after every reply, including a null or
        // failed one.
        resetLoginBtn();
        // A null response is reported as a network error and nothing is stored.
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        if (response.getIntValue("code") == 200) {
            switch (requestType) {
                case LOGIN:
                    // "data" is re-parsed from its string form into a fastjson object.
                    JSONObject data = JSON.parseObject(response.getString("data"));
                    SharedPreferenceUtil.putBoolean("jizhulogin", false);
                    SharedPreferenceUtil.putBoolean("is_new_login", false);
                    String token = data.getString("token");
                    RunFastApplication.token = token;
                    RunFastApplication.mMerchant = JSON.parseObject(data.getString("merchant"), Merchant.class);
                    // The delivery area is taken from the merchant object just parsed, so that
                    // object must be present in the reply.
                    RunFastApplication.delivery_area = RunFastApplication.mMerchant.getDelivery_area();
                    SharedPreferenceUtil.putString("merchant", data.getString("merchant"));
                    SharedPreferenceUtil.putString("token", token);
                    // The phone number is stored exactly as typed, without trimming.
                    SharedPreferenceUtil.putString("shouji", etPhone.getText().toString());
                    JSONArray topics = data.getJSONArray("topics");
                    SharedPreferenceUtil.putString("topics", topics.toString());
                    RunFastApplication.topics = topics.toString();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("isFromLogin", true);
                    // MainActivity receives the topics joined with commas. For example, ["a","b"]
                    // becomes "a,b". The full JSON array is also kept in storage.
                    intent.putExtra("topics", TextUtils.join(",", topics));
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            // Any code other than 200 shows the server's "message" text.
            CommonUtils.toast(response.getString("message"));
        }
    }


    private void login() {
        // Only completely empty fields are rejected, so input made only of spaces is still sent.
        if (TextUtils.isEmpty(etPhone.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString())) {
            CommonUtils.toast("请输入账号密码");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("tel", etPhone.getText().toString());
        map.put("password", etPassword.getText().toString());
        doHttp(LOGIN, HttpMethod.POST, "https://api.delivery.example/merchant/merchant/login", map, LoginActivity.class);
        btnLogin.setText("正在登录中...");
        // The button stays unclickable until onHttpRequest calls resetLoginBtn.
        btnLogin.setClickable(false);
    }

    private void resetLoginBtn() {
        btnLogin.setText("登录");
        btnLogin.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_find_password:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, com.evsatro.runfast.ZhuCheActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the login request if the screen closes before the reply arrives.
        OkHttpUtils.getInstance().cancelTag(LoginActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start and resume calls are paired with the page-end and pause calls in onPause.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

}
