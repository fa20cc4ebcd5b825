/*
 * Fetches the merchant's price rule once on creation and writes it as two lines: the start price
 * within the start distance, and the extra price per kilometre beyond it. Without a network it
 * only shows a toast and sends nothing. The request is tagged with the class so onDestroy cancels
 * it if the screen closes first.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsatro.constant.UrlConstants;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计价规则: the merchant's delivery price rule, a start price within a start distance plus a price
 * for each further kilometre.
 */
public class JiJiaActivity extends BaseActivity implements View.OnClickListener {

    private TextView startTextView;
    private TextView perKmTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jijia);
        Button backButton = (Button) findViewById(R.id.head_back_button);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_titleView)).setText("计价规则");
        startTextView = (TextView) findViewById(R.id.jijia_start);
        perKmTextView = (TextView) findViewById(R.id.jijia_perkm);
        getRule();
    }

    private void getRule() {
        if (!HttpGetUtils.isOpenNetwork(this)) {
            CommonUtils.toast("没有网络连接，请连接网络");
            // Nothing retries later; the screen must be reopened to fetch the rule.
            return;
        }
        OkHttpUtils.get().url(UrlConstants.GET_CALC_RULE).headers(CommonUtils.getHeader())
                .tag(JiJiaActivity.class).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("获取计价规则失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code other than 200 shows the server message; a missing code or data
                    // object throws and shows the same failure toast as a network error.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The distance is computed once and used in both lines, so they always
                        // show the same value; optString gives an empty string for a missing
                        // field.
                        String distance = AllorderFragement.subZeroAndDot(data.optString("start_distance"));
                        startTextView.setText(distance + "公里内：" + AllorderFragement.subZeroAndDot(data.optString("start_price")) + "元");
                        // If subZeroAndDot leaves "3", "8" and "2" as they are, the lines read
                        // 3公里内：8元 and 超过3公里：每公里加2元.
                        perKmTextView.setText("超过" + distance + "公里：每公里加" + AllorderFragement.subZeroAndDot(data.optString("per_km_price")) + "元");
                    } else {
                        CommonUtils.toast(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    CommonUtils.toast("获取计价规则失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back_button) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still running when the screen closes, so its callback does not write
        // to a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(JiJiaActivity.class);
    }
}
