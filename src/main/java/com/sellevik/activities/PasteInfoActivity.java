/*
 * Lets the user paste free text, sends it to a parse endpoint, and displays the customer name,
 * phone and address that come back. On confirm, these values, the tag and the screen's type are
 * posted through EventBus as a "setPasteInfo" MessageEvent, and the screen closes. initVariables
 * reads the intent's type and text and pre-fills the editor, so it relies on initView having bound
 * the views first. The four string fields are the state shared by the recognition callback, the
 * clear action and confirm.
 */
package com.sellevik.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class PasteInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent type: 0 or 2 shows the start marker, 1 or 3 the end marker. It is sent back as a
     * string in the confirm event.
     */
    private int type;
    private ImageButton btnBack;
    private TextView tvTitle;
    private EditText etContent;
    private TextView tvClear;
    private TextView tvRecognition;
    private ImageView ivPoint;
    private TextView tvName;
    private TextView tvTel;
    private TextView tvAddress;
    private Button btnConfirm;
    /**
     * These values start empty, so confirming before any recognition posts empty strings.
     */
    private String info = "";
    private String name = "";
    private String address = "";
    private String tel = "";
    private String tag = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_paste_info);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        etContent = findViewById(R.id.et_content);
        tvClear = findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
        tvRecognition = findViewById(R.id.tv_recognition);
        tvRecognition.setOnClickListener(this);
        ivPoint = findViewById(R.id.iv_point);
        tvName = findViewById(R.id.tv_name);
        tvTel = findViewById(R.id.tv_tel);
        tvAddress = findViewById(R.id.tv_address);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        tvTitle.setText("粘贴智能识别");
    }

    @Override
    protected void initVariables() {
        type = getIntent().getIntExtra("type", 0);
        info = getIntent().getStringExtra("info");
        etContent.setText(info);
        // A type outside 0–3 leaves the marker image as the layout sets it.
        if (type == 0 || type == 2) {
            ivPoint.setImageResource(R.drawable.start_point);
        } else if (type == 1 || type == 3) {
            ivPoint.setImageResource(R.drawable.end_point);
        }
    }

    private void recognition() {
        showProgressDialog();
        // GET request with the trimmed editor text as "info", headers from CommonUtils, and this
        // class as the tag that onDestroy cancels by.
        OkHttpUtils.get()
                .url("https://api.delivery.example/merchant/order/parseCustomerInfo")
                .headers(CommonUtils.getHeader())
                .tag(PasteInfoActivity.class)
                .addParams("info", etContent.getText().toString().trim())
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
                        // A null response gets the same network-error toast as onError.
                        if (response == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // On a non-200 code the server message is shown, and any earlier
                        // recognized values stay in place.
                        if (response.getIntValue("code") != 200) {
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }
                        // "data" is read as a string and parsed again into an object before its
                        // customer fields are taken.
                        JSONObject data = JSON.parseObject(response.getString("data"));
                        name = data.getString("customer_name");
                        tvName.setText("名称：" + name);
                        tel = data.getString("customer_tel");
                        tvTel.setText("电话：" + tel);
                        address = data.getString("customer_address");
                        tvAddress.setText("地址：" + address);
                        // The tag is never displayed, but it is forwarded with the other values on
                        // confirm.
                        tag = data.getString("customer_tag");
                    }
                });
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Clears both the shown text, with hints restored, and the stored values, so a confirm
            // right after clearing posts empty strings.
            case R.id.tv_clear:
                etContent.setText("");
                name = "";
                tvName.setText("");
                tvName.setHint("名称");
                tel = "";
                tvTel.setText("");
                tvTel.setHint("电话");
                address = "";
                tvAddress.setText("");
                tvAddress.setHint("地址");
                tag = "";
                break;
            case R.id.tv_recognition:
                recognition();
                break;
            case R.id.btn_confirm:
                // Receivers match on "setPasteInfo"; the type goes as a string so the caller can
                // tell which point the values belong to.
                EventBus.getDefault().post(new MessageEvent("setPasteInfo", String.valueOf(type), name, tel, address, tag));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight parse request so its callback does not update views after this
        // screen is gone.
        OkHttpUtils.getInstance().cancelTag(PasteInfoActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PasteInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PasteInfoActivity");
        MobclickAgent.onPause(this);
    }
}
