/*
 * A settings screen whose rows open the password, phone number, push setting and help screens, and
 * which handles logout. One onClick switch on the view id handles every click. Logout asks for
 * confirmation, then calls SharedPreferenceUtil.logout, stops JPush if it is running, and opens
 * the login screen with the task cleared. Analytics page tracking is paired in onResume and
 * onPause.
 */
package com.sellevik.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evsatro.runfast.HelpInfoActivity;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private LinearLayout llChangePassword;
    private LinearLayout llChangeTel;
    private LinearLayout llHelpCenter;
    private LinearLayout llPushSetting;
    private Button btnLogout;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        llChangePassword = findViewById(R.id.ll_change_password);
        llChangePassword.setOnClickListener(this);
        llChangeTel = findViewById(R.id.ll_change_tel);
        llChangeTel.setOnClickListener(this);
        llHelpCenter = findViewById(R.id.ll_help_center);
        llHelpCenter.setOnClickListener(this);
        llPushSetting = findViewById(R.id.ll_push_setting);
        llPushSetting.setOnClickListener(this);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        tvTitle.setText("软件设置");
    }

    @Override
    protected void fetchData() {

    }

    //退出登录
    private void logout() {
        // The positive button does the whole logout. The negative button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("确定退出登录？")
                .setPositiveButton("是", (dialog, which) -> {
                    SharedPreferenceUtil.logout();
                    //修改极光推送接收权限
                    if (!JPushInterface.isPushStopped(getApplicationContext())) {
                        JPushInterface.stopPush(getApplicationContext());
                    }
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity already in the
                    // task, so Back from the login screen cannot return to screens from the
                    // logged-in session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    SettingActivity.this.finish();
                })
                .setNegativeButton("否", (dialog, which) -> {
                    dialog.cancel();
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each of the six views given this listener in initView has a case here, and any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.ll_change_tel:
                startActivity(new Intent(this, com.evsatro.runfast.XiugaishoujiActivity.class));
                break;
            case R.id.ll_push_setting:
                startActivity(new Intent(this, PhoneSetUpActivity.class));
                break;
            case R.id.ll_help_center:
                startActivity(new Intent(this, HelpInfoActivity.class));
                break;
            case R.id.btn_logout:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under this screen's name. onPause ends it under the same name.
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
    }
}
