/*
 * Sends feedback text and a contact number as form fields after checking that the text is
 * non-empty and a network is up. The send button is disabled when a post starts and re-enabled by
 * either callback, so the button cannot start a second post while one runs. Requests are tagged
 * with the class so onDestroy cancels any still running.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatro.constant.UrlConstants;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: sends the merchant's feedback text and a contact number.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEditText;
    private EditText telEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Button backButton = (Button) findViewById(R.id.head_back_button);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_titleView)).setText("意见反馈");
        contentEditText = (EditText) findViewById(R.id.feedback_content);
        telEditText = (EditText) findViewById(R.id.feedback_tel);
        sendButton = (Button) findViewById(R.id.feedback_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.feedback_send:
                // Trimming makes text of only spaces count as empty.
                String content = contentEditText.getText().toString().trim();
                if (content.isEmpty()) {
                    CommonUtils.toast("请填写反馈内容");
                } else if (!HttpGetUtils.isOpenNetwork(this)) {
                    CommonUtils.toast("没有网络连接，请连接网络");
                } else {
                    // The number is not checked and may be sent empty.
                    send(content, telEditText.getText().toString().trim());
                }
                break;
        }
    }

    private void send(String content, String tel) {
        sendButton.setEnabled(false);
        OkHttpUtils.post().url(UrlConstants.BASE_URL_WITHOUT_API + "/Api/Common/feedback")
                .headers(CommonUtils.getHeader())
                .addParams("content", content)
                .addParams("tel", tel)
                .tag(FeedbackActivity.class).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                sendButton.setEnabled(true);
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(String response, int id) {
                // Re-enabling before parsing means every reply, malformed ones included, frees the
                // button.
                sendButton.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 counts as success and closes the screen; a missing code throws
                    // and shows 提交失败.
                    if (jsonObject.getInt("code") == 200) {
                        CommonUtils.toast("反馈提交成功，感谢您的意见！");
                        finish();
                    } else {
                        // optString gives an empty string when the reply has no message.
                        CommonUtils.toast(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    CommonUtils.toast("提交失败");
                }
            }
        });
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
        // Cancels the post if the screen closes before it finishes, so no callback runs after
        // destroy.
        OkHttpUtils.getInstance().cancelTag(FeedbackActivity.class);
    }
}
