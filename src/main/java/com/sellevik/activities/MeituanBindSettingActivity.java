/*
 * Shows whether the merchant account has a platform binding and lets the user bind, unbind, or
 * read setup help. Each onResume calls getToken, which loads the binding from the server and keeps
 * its six fields twice, in member fields and in SharedPreferences under "meituan_"-prefixed keys;
 * showToken then draws the screen from the token and platType fields. The button label that
 * showToken writes is the state onClick later reads to choose between opening MeituanBindActivity
 * and confirming an unbind. A successful fetch or unbind also posts a MessageEvent on the default
 * EventBus.
 */
package com.sellevik.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for all three tappable views, so onClick dispatches on view id.
 */
public class MeituanBindSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvShopName;
    // 按钮
    private Button btn;
    // 内容
    private LinearLayout llContent;
    // 分隔线
    private View viewLine;

    // token
    private LinearLayout llToken;
    /**
     * Shows either the token or a prompt, and also works as a button: onClick opens the help
     * dialog only while it shows the prompt text.
     */
    private TextView tvToken;

    // 授权token
    private String token = "";
    // 美团门店id
    private String wmPoiId = "";
    // 总账号id
    private String acctId = "";
    // 商家名称
    private String shopName = "";
    // token过期时间
    private String expireTime = "";
    // 平台类型，"2"时需点击获取token参数
    private String platType = "";

    /**
     * Left empty; all state starts as the empty-string field initialisers and is filled by
     * getToken.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_meituan_bind_setting);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvShopName = findViewById(R.id.tv_shop_name);
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
        llContent = findViewById(R.id.ll_content);
        viewLine = findViewById(R.id.view_line);
        llToken = findViewById(R.id.ll_token);
        tvToken = findViewById(R.id.tv_token);
        tvToken.setOnClickListener(this);

        // The title is fixed; the rest of the screen is filled in later by showToken.
        tvTitle.setText("接单设置");
    }

    /**
     * Empty on purpose: loading happens in onResume, so it reruns every time the screen comes back
     * to the front.
     */
    @Override
    protected void fetchData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Fetching here rather than once at creation means that coming back from
        // MeituanBindActivity shows the new binding with no extra callback.
        getToken();
    }

    /**
     * 获取美团token
     */
    private void getToken() {
        // Every exit from the callbacks below dismisses this dialog before anything else,
        // including the null-response and error paths.
        showProgressDialog();
        OkHttpUtils.get()
                .url("https://api.merchant-service.example/merchant/merchant/getMerchantMtToken")
                .headers(CommonUtils.getHeader())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject res, int id) {
                        dismissProgressDialog();
                        // A null parsed body is treated like a network failure; the fields and
                        // stored values stay as they were.
                        if (res == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }

                        // Only code 200 counts as bound. Any other code wipes the binding, so a
                        // rejected request also reads as "not bound".
                        if (res.getIntValue("code") == 200) {
                            JSONObject jsonObject = res.getJSONObject("data");
                            // These reads assume "data" is present whenever code is 200.
                            token = jsonObject.getString("token");
                            wmPoiId = jsonObject.getString("wmPoiId");
                            acctId = jsonObject.getString("acctId");
                            shopName = jsonObject.getString("shopName");
                            expireTime = jsonObject.getString("expireTime");
                            platType = jsonObject.getString("platType");

                            // The same values are written to preferences so that code outside this
                            // screen can read the binding under the meituan_* keys.
                            SharedPreferenceUtil.putString("meituan_token", token);
                            SharedPreferenceUtil.putString("meituan_wmPoiId", wmPoiId);
                            SharedPreferenceUtil.putString("meituan_acctId", acctId);
                            SharedPreferenceUtil.putString("meituan_shopName", shopName);
                            SharedPreferenceUtil.putString("meituan_expireTime", expireTime);
                            SharedPreferenceUtil.putString("meituan_platType", platType);

                            showToken();

                            // Posted after each successful fetch, even if the binding has not
                            // changed, so listeners may get it on every resume.
                            EventBus.getDefault().post(new MessageEvent("showMTAlert"));
                        } else {
                            // The cleared values go to both fields and preferences, so showToken
                            // falls into its empty-token branch.
                            token = "";
                            wmPoiId = "";
                            acctId = "";
                            shopName = "";
                            expireTime = "";
                            platType = "";
                            SharedPreferenceUtil.putString("meituan_token", token);
                            SharedPreferenceUtil.putString("meituan_wmPoiId", wmPoiId);
                            SharedPreferenceUtil.putString("meituan_acctId", acctId);
                            SharedPreferenceUtil.putString("meituan_shopName", shopName);
                            SharedPreferenceUtil.putString("meituan_expireTime", expireTime);
                            SharedPreferenceUtil.putString("meituan_platType", platType);

                            showToken();
                        }
                    }
                });
    }

    /**
     * 显示有无token
     */
    private void showToken() {
        // An empty or null token means "not bound". The label "授权绑定" (authorise binding) set here
        // is the exact string onClick matches to open the bind screen.
        if (TextUtils.isEmpty(token)) {
            tvShopName.setText("请授权绑定商家账号密码");
            btn.setBackgroundResource(R.drawable.bg_corner_30dp_stroke_main);
            btn.setTextColor(getResources().getColor(R.color.main_pure));
            btn.setText("授权绑定");
            llToken.setVisibility(View.GONE);
        } else {
            // platType "2" hides the real token behind the prompt text. For example, platType "1"
            // with token "abc" shows "abc" in grey, while platType "2" shows the tappable prompt
            // in the main colour.
            if (platType.equals("2")) {
                tvShopName.setText(shopName);
                btn.setBackgroundResource(R.drawable.bg_corner_30dp_stroke_red);
                btn.setTextColor(getResources().getColor(R.color.text_red));
                // "解除绑定" (unbind) is the label onClick matches to show the unbind confirmation;
                // both bound branches set it.
                btn.setText("解除绑定");
                llToken.setVisibility(View.VISIBLE);
                tvToken.setText("点击获取token参数");
                tvToken.setTextColor(getResources().getColor(R.color.main_pure));
            } else {
                tvShopName.setText(shopName);
                btn.setBackgroundResource(R.drawable.bg_corner_30dp_stroke_red);
                btn.setTextColor(getResources().getColor(R.color.text_red));
                btn.setText("解除绑定");
                llToken.setVisibility(View.VISIBLE);
                // Here tvToken shows the raw token, so taps on it fall through the prompt check in
                // onClick and do nothing.
                tvToken.setText(token);
                tvToken.setTextColor(getResources().getColor(R.color.text_2));
            }
        }
    }

    /**
     * 美团授权解绑门店
     */
    private void cancelMeituanToken() {
        showProgressDialog();
        // Sends status "2" with the shared request headers. The local state is cleared only if the
        // server answers with code 200.
        OkHttpUtils.post()
                .url("https://api.merchant-service.example/merchant/merchant/cancelMerchantMtToken")
                .headers(CommonUtils.getHeader())
                .addParams("status", "2")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject res, int id) {
                        dismissProgressDialog();
                        if (res == null) {
                            CommonUtils.toast("网络异常");
                            return;
                        }

                        // On success the server message is shown and then the same six fields and
                        // preference keys are cleared as in a failed fetch.
                        if (res.getIntValue("code") == 200) {
                            CommonUtils.toast(res.getString("message"));

                            token = "";
                            wmPoiId = "";
                            acctId = "";
                            shopName = "";
                            expireTime = "";
                            platType = "";
                            SharedPreferenceUtil.putString("meituan_token", token);
                            SharedPreferenceUtil.putString("meituan_wmPoiId", wmPoiId);
                            SharedPreferenceUtil.putString("meituan_acctId", acctId);
                            SharedPreferenceUtil.putString("meituan_shopName", shopName);
                            SharedPreferenceUtil.putString("meituan_expireTime", expireTime);
                            SharedPreferenceUtil.putString("meituan_platType", platType);

                            // Redrawing here switches the button back to "授权绑定" at once, without
                            // waiting for the next onResume.
                            showToken();

                            // Pairs with the "showMTAlert" event sent by getToken; it is sent only
                            // after a successful unbind.
                            EventBus.getDefault().post(new MessageEvent("hideMTAlert"));
                        } else {
                            // On failure nothing local changes; only the server message is shown.
                            CommonUtils.toast(res.getString("message"));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The branches end in break, so one tap handles exactly one view.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn:
                // The decision rests on the label text, not on the token field. Renaming a label
                // in showToken without changing it here would make the button do nothing.
                if (btn.getText().toString().equals("授权绑定")) {
                    startActivity(new Intent(this, MeituanBindActivity.class));
                } else if (btn.getText().toString().equals("解除绑定")) {
                    // The warning says that unbinding stops order fetching for the bound shop. It
                    // needs an explicit confirm because cancelMeituanToken runs without further
                    // checks.
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("解除绑定后，将停止获取当前绑定的美团商家外卖订单。\n请确认是否解除绑定？")
                            .setPositiveButton("确认", (di, i) -> {
                                // The request starts before the dialog closes; its own progress
                                // dialog then covers the screen.
                                cancelMeituanToken();
                                di.dismiss();
                            })
                            .setNegativeButton("取消", (di, i) -> di.dismiss()).show();
                }
                break;
            case R.id.tv_token:
                // Only reacts while the prompt text set in the platType "2" branch is showing.
                if (tvToken.getText().toString().equals("点击获取token参数")) {
                    new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage(Html.fromHtml("<p>按教程操作，通过电脑绑定商户参数，即可直接获取到收货人的电话、地址。否则以上信息会由于美团隐私屏蔽，只能以图片形式展示。</p>" +
                                    "<p><font color='#666666'>请复制教程链接，使用电脑打开进行操作</font></p>" +
                                    "<p><font color='#1c8fe7'>https://news.vendor-site.example/news3454</font></p>"))
                            .setPositiveButton("复制链接", (di, i) -> {
                                // getSystemService may return null, which the check below handles
                                // by showing a failure toast instead of crashing.
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", "https://news.vendor-site.example/news3454");
                                // On a null clipboard the dialog stays open, so the user can still
                                // read the link in the message and copy it by hand.
                                if (clipboard != null) {
                                    clipboard.setPrimaryClip(clip);
                                    CommonUtils.toast("复制成功");
                                    di.dismiss();
                                } else {
                                    CommonUtils.toast("复制失败");
                                }
                            }).setNegativeButton("关闭", (di, i) -> {
                        // Dismissing only closes the dialog; no state changes.
                        di.dismiss();
                    })
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics onResume call so each visit to this screen is timed as a
        // session page.
        MobclickAgent.onPause(this);
    }
}
