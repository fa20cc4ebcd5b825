/*
 * Drives a three-step password reset: fetch an image captcha, request an SMS code with that
 * captcha, then submit the phone number, SMS code and new password. Every step is routed through a
 * Handler on the main looper. initView queues the first captcha fetch, clicks queue the other
 * steps, and message 520 puts the reset button back into its clickable state. The captcha reply's
 * vid is kept in a field and sent with the SMS request, so the SMS step depends on an earlier
 * captcha fetch. OkHttp requests carry the class as tag and are cancelled in onDestroy.
 */
package com.sellevik.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.base.BaseActivity;
import com.sellevik.utils.CommonUtils;
import com.sellevik.views.TimeView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ImageView codeButton;
    private EditText phonenuber;
    private EditText yanzhengEditText;
    private Button zhaohui;
    private EditText duanxin;
    private EditText mima;
    private EditText chongfumima;
    private TimeView sendduanxin;
    private Button btnGoToLogin;

    private String phoneNumber;
    private String jiaoYanMa;
    private String shortMessage;
    private String passWord;
    private String getcode;
    private String getCode = null;// 获取的验证码
    /**
     * Captcha id from the most recent image fetch, sent as "vid" with the SMS request. It stays
     * empty until a fetch returns a data object.
     */
    private String vid = "";
    private Handler mHandler;
    /**
     * Message codes handled by mHandler. Each code maps to one network step, and 520 is the fourth
     * code, used to restore the reset button.
     */
    private final int GET_JIAOYAN = 101;
    private final int GET_MESSAGE = 102;
    private final int GET_ZHAOHUI = 104;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initView() {
        // requestWindowFeature must be called before setContentView, because a window feature
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_findpwd);
        init();
        inithandler();
        // Loads the first captcha one second after the views are ready. This line needs mHandler,
        // so inithandler must run before it.
        mHandler.sendEmptyMessageDelayed(GET_JIAOYAN, 1000);
    }

    @Override
    protected void fetchData() {

    }

    private void init() {
        // 找到控件
        backButton = (ImageButton) findViewById(R.id.find_back);
        codeButton = (ImageView) findViewById(R.id.find_code);

        // 设置点击监听
        backButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        phonenuber = (EditText) findViewById(R.id.find_phone);
        yanzhengEditText = (EditText) findViewById(R.id.find_jiaoyan);
        zhaohui = (Button) findViewById(R.id.find);
        zhaohui.setOnClickListener(this);
        duanxin = (EditText) findViewById(R.id.find_duanxin);
        mima = (EditText) findViewById(R.id.find_mima);
        chongfumima = (EditText) findViewById(R.id.find_chongfu);
        sendduanxin = (TimeView) findViewById(R.id.find_sendmessage);
        sendduanxin.setOnClickListener(this);
        // The password variation masks both password fields as they are typed.
        mima.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        chongfumima.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        btnGoToLogin = (Button)findViewById(R.id.btn_go_to_login);
        btnGoToLogin.setOnClickListener(this);
    }

    private void inithandler() {
        // Binding to the main looper makes handleMessage run on the UI thread whichever thread
        // posts. This lets findPwd's worker thread send 520 and still have zhaohui updated safely
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_JIAOYAN:
                        sendJiaoYanMa();
                        break;
                    case GET_MESSAGE:
                        sendShortMessage();
                        break;
                    case GET_ZHAOHUI:
                        findPwd();
                        break;
                    // Undoes the label change and the setClickable(false) made by the reset click.
                    case 520:
                        zhaohui.setText("重置密码");
                        zhaohui.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_back:
                finish();
                break;

            case R.id.find:
                // The button is made unclickable before the request is queued, so further taps do
                // nothing until a 520 message restores it.
                zhaohui.setText("正在重置中...");
                zhaohui.setClickable(false);
                mHandler.sendEmptyMessage(GET_ZHAOHUI);
                break;

            case R.id.find_code:// 获取验证码
                mHandler.sendEmptyMessage(GET_JIAOYAN);
                break;

            case R.id.find_sendmessage:// 获取短信验证码
                mHandler.sendEmptyMessage(GET_MESSAGE);
                // Moves the cursor to the SMS code field, where the user types the code about to
                // arrive.
                duanxin.requestFocus();
                break;
            case R.id.btn_go_to_login:
                finish();
                break;
        }
    }

    private void sendJiaoYanMa() {
        // When offline, only a toast is shown and no request is made.
        if (HttpGetUtils.isOpenNetwork(FindPwdActivity.this)) {
            OkHttpUtils
                    .get()
                    .url("https://www.delivery.example/Api/Verify/getImageVerify")
                    .headers(CommonUtils.getHeader())
                    .tag(FindPwdActivity.class)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    CommonUtils.toast("沒有获取数据，请重新获取！");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // org.json's getJSONObject throws when "data" is missing, so that case
                        // ends in the catch block rather than at the null check.
                        JSONObject data = obj.getJSONObject("data");
                        if (data != null) {
                            String base64pic = data.getString("image");
                            if (base64pic != "") {
                                // 去掉 data URI 前缀
                                String pic = base64pic.substring(22, base64pic.length());
                                // The Base64 text that remains is decoded and shown on the captcha
                                // image view.
                                getPic(pic);
                            }
                            // Clearing vid first means a reply without a "vid" field leaves it
                            // empty instead of keeping the previous image's id.
                            vid = "";
                            vid = data.getString("vid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            CommonUtils.toast("无网络连接，请连接网络后重试！");
        }
    }

    @SuppressLint("NewApi")
    private void getPic(String string) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(string, Base64.DEFAULT);

        final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);

        // runOnUiThread runs the update at once when already on the UI thread, and otherwise
        // queues it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeButton.setImageBitmap(bitmap);
            }
        });

    }

    /**
     * Reads the phone number and the typed captcha at send time and posts them with vid. The
     * server checks the captcha before sending the SMS.
     */
    private void sendShortMessage() {
        if (HttpGetUtils
                .isOpenNetwork(FindPwdActivity.this)) {
            String url = "https://www.delivery.example/Api/Verify/sendMessage";
            String tel = phonenuber.getText().toString().trim();
            String code = yanzhengEditText.getText().toString().trim();
            OkHttpUtils
                    .post()
                    .url(url)
                    .headers(CommonUtils.getHeader())
                    .addParams("tel", tel)
                    .addParams("vid", vid).addParams("image_code", code)
                    .addParams("mess_type", "2")
                    .addParams("login_terminal", "2")
                    .tag(FindPwdActivity.class)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            // 短信
                            try {
                                JSONObject js = new JSONObject(response);
                                int code = js.getInt("code");
                                // Only a code of 200 starts the TimeView's daoJiShi. Any other
                                // code shows the server's "message" text.
                                if (code == 200) {
                                    Toast.makeText(FindPwdActivity.this, "短信发送成功",
                                            Toast.LENGTH_SHORT).show();
                                    sendduanxin.daoJiShi();
                                } else {
                                    String mess = js.getString("message");
                                    Toast.makeText(FindPwdActivity.this, mess,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                    });

        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }

    }

    /**
     * Checks the form and posts the reset request. Every branch that sends 520 re-enables the
     * reset button.
     */
    private void findPwd() {
        // 找回
        if (HttpGetUtils
                .isOpenNetwork(FindPwdActivity.this)) {
            // The POST runs on a new thread because getURLResponsePost returns the response body
            // synchronously.
            new Thread(() -> {
                // A Looper is needed on this thread for Toast.makeText to work here.
                Looper.prepare();
                String url = "https://www.delivery.example/Api/Auth/forgetPassword";
                String code = yanzhengEditText.getText().toString().trim();
                String number = phonenuber.getText().toString().trim();
                String verify = duanxin.getText().toString().trim();
                String password = mima.getText().toString().trim();
                String repeat = chongfumima.getText().toString().trim();
                // The checks run in order: any empty field, then password mismatch, then length.
                // For example, "abc12" matching itself is rejected for having 5 characters, while
                // "abc123" passes.
                if (code.equals("") || number.equals("") || verify.equals("")
                        || password.equals("") || repeat.equals("")) {
                    mHandler.sendEmptyMessage(520);
                    Toast.makeText(FindPwdActivity.this, "请把信息填写完整",
                            Toast.LENGTH_SHORT).show();
                } else if (!password.equals(repeat)) {
                    mHandler.sendEmptyMessage(520);
                    Toast.makeText(FindPwdActivity.this, "两次密码不匹配，请重新输入！",
                            Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    mHandler.sendEmptyMessage(520);
                    Toast.makeText(FindPwdActivity.this, "密码长度需大于6位！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Uri.encode percent-encodes each value so that '&' or '=' inside it cannot
                    // split the form body. For example, a password "a&b" is sent as "a%26b".
                    String values = "tel=" + Uri.encode(number) + "&password=" + Uri.encode(password)
                            + "&code=" + Uri.encode(verify) + "&login_terminal=2";
                    String result = HttpGetUtils.getURLResponsePost(
                            url, values);
                    if (result != "") {
                        try {
                            JSONObject js = new JSONObject(result);
                            if (js != null) {
                                int replyCode = js.getInt("code");
                                if (replyCode == 200) {// 密码重置成功
                                    mHandler.sendEmptyMessage(520);
                                    Toast.makeText(FindPwdActivity.this, "密码重置成功！",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    mHandler.sendEmptyMessage(520);
                                    String mess = js.getString("message");
                                    Toast.makeText(FindPwdActivity.this, mess,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(520);
                            e.printStackTrace();
                        }
                    }
                }
                // The Handler is bound to this thread's looper. After 4 seconds it ends
                // Looper.loop, which lets the queued toasts show and then lets the thread finish.
                new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                Looper.loop();
            }).start();

        } else {
            // When offline, the button is restored immediately because no thread is started.
            mHandler.sendEmptyMessage(520);
            runOnUiThread(() ->
                    Toast.makeText(FindPwdActivity.this, "没有网络连接，请连接网络",
                            Toast.LENGTH_LONG).show());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops in-flight OkHttp requests tagged with this class so their callbacks do not run
        // against a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(FindPwdActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start and resume calls are paired with the page-end and pause calls in onPause.
        MobclickAgent.onPageStart("FindPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindPwdActivity");
        MobclickAgent.onPause(this);
    }

}
