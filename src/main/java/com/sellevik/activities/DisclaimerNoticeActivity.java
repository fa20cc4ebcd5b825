/*
 * Shows a fixed disclaimer layout with a title and a back button that closes the screen. Nothing
 * is loaded or sent, so initVariables and fetchData stay empty and all setup happens in initView.
 */
package com.sellevik.activities;

import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;

/** The disclaimer text, opened from the drawer unless is_oem is 1. */
public class DisclaimerNoticeActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_disclaimer_notice);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("免责声明");
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }
}
