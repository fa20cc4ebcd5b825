/*
 * Changes the signed-in account's password. On confirm, the two new-password fields are compared
 * after trimming, and only if they match are the old and new values posted with the common
 * headers. A 200 response clears the local login through SharedPreferenceUtil.logout, stops push
 * if it is running, and opens LoginActivity in a fresh task, so the user has to sign in with the
 * new password. Requests are tagged with this class, and onDestroy cancels them by that tag.
 */
package com.sellevik.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改密码页
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton btnBack;
    private TextView tvTitle;

    private EditText etOldPassword, etNewPassword, etNewPasswordRepeat;
    private Button btnConfirm;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_password);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etNewPasswordRepeat = (EditText) findViewById(R.id.et_new_password_repeat);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        tvTitle.setText("修改密码");
    }

    /**
     * 在服务器端修改密码
     */
    private void changePassword() {
        // Fields are trimmed before comparing and before sending, so surrounding spaces never
        // count; "abc " and "abc" match. Two empty new-password fields also pass this check.
        if (!etNewPassword.getText().toString().trim().equals(etNewPasswordRepeat.getText().toString().trim())) {
            CommonUtils.toast("两次输入的新密码不相同");
            return;
        }
        // Shown only after the match check, so a mismatch returns with no dialog open.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("old_password", etOldPassword.getText().toString().trim());
        params.put("new_password", etNewPassword.getText().toString().trim());
        OkHttpUtils.post().url("https://api.delivery.example/merchant/merchant/modifyPassword")
                .headers(CommonUtils.getHeader())
                .tag(ChangePasswordActivity.class)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null){
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // Any code other than 200 shows the server's message and keeps the user on
                        // this page with the session intact.
                        if (response.getIntValue("code") != 200){
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }else {
                            CommonUtils.toast("修改成功，请重新登录");
                            // Logout runs only after a successful change, so a failed attempt
                            // keeps the current login.
                            logout();
                        }
                    }
                });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {
    }

    /**
     * 登出并跳转到登录页面
     */
    private void logout() {
        SharedPreferenceUtil.logout();
        // Push is stopped only when it is still running.
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.stopPush(getApplicationContext());
        }
        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
        // pressing back on the login page cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                changePassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the tag set in changePassword, so a request still pending when the page closes
        // is cancelled.
        OkHttpUtils.getInstance().cancelTag(ChangePasswordActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面启动统计
        MobclickAgent.onPageStart("ChangePasswordActivity");
        // The page name given to onPageStart must match the one given to onPageEnd in onPause for
        // the two calls to pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面结束统计
        MobclickAgent.onPageEnd("ChangePasswordActivity");
        MobclickAgent.onPause(this);
    }
}
