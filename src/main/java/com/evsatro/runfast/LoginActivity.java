/*
 * Logs a merchant in by phone and password. On success it saves the token and phone number and
 * opens the main screen. Tapping login disables the button and shows a busy label before any
 * check. Every outcome sets the button back: empty fields do it directly, while no network,
 * network error, non-200 code, JSON failure and success each send message 520. Both fields are
 * trimmed for the emptiness check and again when sent. The register and forgot-password links just
 * start their activities.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.activities.FindPwdActivity;
import com.sellevik.activities.MainActivity;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{
	private TextView zhuchetextView,wangjiTextView;
	private Button login;
	private EditText phone,mima;
	private CheckBox jizhumima;
	private boolean isGetZhanghao;
	// message 520 restores the login button
	Handler mHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==520) {
				login.setText("登录");
				login.setClickable(true);;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanghulogin);
		init();
	}
	private void init() {
		zhuchetextView = (TextView) findViewById(R.id.login_zhuche);
		wangjiTextView=(TextView) findViewById(R.id.login_wangjimima);
		zhuchetextView.setOnClickListener(this);
		wangjiTextView.setOnClickListener(this);
		login=(Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		jizhumima=(CheckBox) findViewById(R.id.login_jizhu);
		jizhumima.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		phone=(EditText) findViewById(R.id.login_phone);
		mima=(EditText) findViewById(R.id.login_mima);
		// Sets password input, so the typed characters are masked.
		mima.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				login.setText("正在登录中...");
				login.setClickable(false);
				String userName = phone.getText().toString().trim();
				String userPassword = mima.getText().toString().trim();
				// If either trimmed field is empty, the button is restored at once and no request
				// is sent. A field holding only spaces counts as empty.
				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
					login();
				} else {
					login.setText("登录");
					login.setClickable(true);
					Toast.makeText(this, "请把信息填写完整！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.login_zhuche:
				startActivity(new Intent(this, ZhuCheActivity.class));
				break;
			case R.id.login_wangjimima:
				startActivity(new Intent(this, FindPwdActivity.class));
				break;
		}
	}
	private void login() {
		if(HttpGetUtils.isOpenNetwork(this)){
			HashMap<String, String> params=new HashMap<>();
			params.put("tel",phone.getText().toString().trim());
			params.put("password", mima.getText().toString().trim());
			OkHttpUtils.post().url("https://www.merchant.example/merchant/merchant/login")
			.headers(CommonUtils.getHeader())
			.params(params)
			.tag(LoginActivity.class)
			.build().execute(new StringCallback() {
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						if (jsonObject.getInt("code")==200) {
							// The button is restored before parsing continues. If data or its
							// token is missing, getJSONObject or getString throws and the catch
							// sends message 520 again. In that case the user stays on this screen
							// after the success toast.
							mHandler.sendEmptyMessage(520);
							CommonUtils.toast("登录成功");
							JSONObject obj_data=jsonObject.getJSONObject("data");
							// jizhulogin is saved as the opposite of the checkbox: checked stores
							// false, unchecked stores true.
							if (jizhumima.isChecked()) {
								SharedPreferenceUtil.putBoolean("jizhulogin", false);
							} else {
								SharedPreferenceUtil.putBoolean("jizhulogin", true);
							}
							if(obj_data!=null){
								SharedPreferenceUtil.putString("token",obj_data.getString("token"));
							}
							// Stores the raw field text, not the trimmed value sent as tel.
							SharedPreferenceUtil.putString("shouji", phone.getText().toString());
							Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(mainIntent);
							// finish removes this screen, so going back from the main screen does
							// not return to login.
							finish();
						}else{
							mHandler.sendEmptyMessage(520);
							CommonUtils.toast(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(520);
						CommonUtils.toast("网络异常");
					}
				}
				@Override
				public void onError(Call call, Exception e, int id) {
					mHandler.sendEmptyMessage(520);
					CommonUtils.toast("网络异常");
				}
			});
		}else{
			mHandler.sendEmptyMessage(520);
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a login request still pending under this class's tag.
		OkHttpUtils.getInstance().cancelTag(LoginActivity.class);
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
}
