/*
 * Shows a notification guide titled 推送设置 whose button opens the system notification settings for
 * this app. onClick routes the back and settings buttons by view id; nothing is loaded, so
 * initVariables and fetchData are empty.
 */
package com.sellevik.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;

/**
 * Push setting: how to let the app's notifications through, with a button to the system's
 * notification settings for this app.
 */
public class PhoneSetUpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_phone_set_up);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("推送设置");
        findViewById(R.id.btn_open_notification).setOnClickListener(this);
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
            case R.id.btn_open_notification:
                Intent intent;
                // From Android 8.0 the per-app notification settings screen exists and takes the
                // package through EXTRA_APP_PACKAGE; older versions open the app's details page
                // instead, addressed by a package: URI built from the package name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                }
                // Either intent targets this app's own package, so the settings screen opens for
                // this app alone.
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
