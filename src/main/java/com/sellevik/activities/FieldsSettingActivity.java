/*
 * Lets the user switch seven optional order fields on or off, each stored as a boolean preference
 * under its own "field_" key. fetchData copies every stored value, defaulting to false, into the
 * selected state of its button. Each click flips that state and writes it back at once, so the
 * buttons and preferences stay in step with no separate save step. onResume and onPause report
 * page start and end to the analytics SDK.
 */
package com.sellevik.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * A single onClick handles the back button and all seven toggles, dispatching by view id.
 */
public class FieldsSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private Button btnCustomerName, btnOrderContent, btnOrderNote, btnOrderFrom, btnOrderMark, btnOrderNo, btnAddPic;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fields_setting);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnCustomerName = (Button) findViewById(R.id.btn_customer_name);
        btnCustomerName.setOnClickListener(this);
        btnOrderContent = (Button) findViewById(R.id.btn_order_content);
        btnOrderContent.setOnClickListener(this);
        btnOrderNote = (Button) findViewById(R.id.btn_order_note);
        btnOrderNote.setOnClickListener(this);
        btnOrderFrom = (Button) findViewById(R.id.btn_order_from);
        btnOrderFrom.setOnClickListener(this);
        btnOrderMark = (Button) findViewById(R.id.btn_order_mark);
        btnOrderMark.setOnClickListener(this);
        btnOrderNo = (Button) findViewById(R.id.btn_order_no);
        btnOrderNo.setOnClickListener(this);
        // The picture toggle is looked up by R.id.iv_add_pic, and onClick must match that same id
        // for clicks to reach it.
        btnAddPic = (Button) findViewById(R.id.iv_add_pic);
        btnAddPic.setOnClickListener(this);
        tvTitle.setText("字段设置");
    }

    @Override
    protected void fetchData() {
        setFields();
    }

    //设置字段
    private void setFields() {
        // Keys never written read as false, so on first use every toggle starts unselected.
        btnCustomerName.setSelected(SharedPreferenceUtil.getBoolean("field_customer_name", false));
        btnOrderContent.setSelected(SharedPreferenceUtil.getBoolean("field_order_content", false));
        btnOrderNote.setSelected(SharedPreferenceUtil.getBoolean("field_order_note", false));
        btnOrderFrom.setSelected(SharedPreferenceUtil.getBoolean("field_order_from", false));
        btnOrderMark.setSelected(SharedPreferenceUtil.getBoolean("field_order_mark", false));
        btnOrderNo.setSelected(SharedPreferenceUtil.getBoolean("field_order_no", false));
        btnAddPic.setSelected(SharedPreferenceUtil.getBoolean("field_add_pic", false));
    }

    @Override
    public void onClick(View v) {
        // Only the eight views registered in initView reach this switch, so no default branch is
        // needed.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_customer_name:
                // The state is flipped first and then the new value is read back and saved.
                // Because every click persists immediately, leaving through back loses nothing.
                btnCustomerName.setSelected(!btnCustomerName.isSelected());
                SharedPreferenceUtil.putBoolean("field_customer_name", btnCustomerName.isSelected());
                break;
            case R.id.btn_order_content:
                btnOrderContent.setSelected(!btnOrderContent.isSelected());
                SharedPreferenceUtil.putBoolean("field_order_content", btnOrderContent.isSelected());
                break;
            case R.id.btn_order_note:
                btnOrderNote.setSelected(!btnOrderNote.isSelected());
                SharedPreferenceUtil.putBoolean("field_order_note", btnOrderNote.isSelected());
                break;
            case R.id.btn_order_from:
                btnOrderFrom.setSelected(!btnOrderFrom.isSelected());
                SharedPreferenceUtil.putBoolean("field_order_from", btnOrderFrom.isSelected());
                break;
            case R.id.btn_order_mark:
                btnOrderMark.setSelected(!btnOrderMark.isSelected());
                SharedPreferenceUtil.putBoolean("field_order_mark", btnOrderMark.isSelected());
                break;
            case R.id.btn_order_no:
                btnOrderNo.setSelected(!btnOrderNo.isSelected());
                SharedPreferenceUtil.putBoolean("field_order_no", btnOrderNo.isSelected());
                break;
            case R.id.iv_add_pic:
                btnAddPic.setSelected(!btnAddPic.isSelected());
                SharedPreferenceUtil.putBoolean("field_add_pic", btnAddPic.isSelected());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(FieldsSettingActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must use the same page name, or the visit is
        // not tracked as one page.
        MobclickAgent.onPageStart("FieldsSettingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FieldsSettingActivity");
        MobclickAgent.onPause(this);
    }
}
