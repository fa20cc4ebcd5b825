/*
 * Lets a signed-in merchant replace the account phone number. The current number is filled in
 * read-only from the application's merchant, and an image captcha is fetched a second after start.
 * The captcha answer unlocks an SMS code request, and the SMS code plus a new number typed twice
 * are posted to the account update endpoint. Clicks never do network work directly: they post
 * message codes to a main-looper handler, which calls the matching request method. The vid
 * returned with each captcha is shared state that the SMS request sends, and a successful update
 * logs the user out and restarts at the login screen.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evsatro.fragment.MineFragement;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.sellevik.views.TimeView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick switches on the view id to handle the back,
 * captcha image, send-SMS and submit views.
 */
public class XiugaishoujiActivity extends Activity implements View.OnClickListener{


	private SharedPreferences msPreferences;
	private EditText phonenuber, yanzhengEditText, duanxin, mima, chongfumima;
	private ImageButton backButton;
	private ImageView codeButton;
	private Handler mHandler;
	private TimeView sendduanxin;
	private Button zhaohui;

	private String getCode = null;
	private String jiaoYanMa;
	private String getcode;
	/**
	 * Captcha id from the last image fetch; it starts as the empty literal, and sendShortMessage
	 * checks it before building the SMS request.
	 */
	private String vid = "";
	private String phoneNumber, shortMessage, passWord;
	/**
	 * Message codes dispatched by mHandler; code 520 is posted inline and only restores the submit
	 * button.
	 */
	private final int GET_JIAOYAN = 101;
	private final int GET_MESSAGE = 102;
	private final int GET_ZHUCHE = 104;
	/**
	 * Current number, read once in init from the application's merchant; the submit path validates
	 * and sends this field rather than re-reading the EditText.
	 */
	private String shouJi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaishouji);
		init();
		// The handler must exist before the delayed message below is posted, so this call has to
		// stay ahead of it.
		inithandler();
		// After 1000 ms the handler calls sendJiaoYanMa, so the first captcha loads without a tap.
		mHandler.sendEmptyMessageDelayed(GET_JIAOYAN, 1000);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		backButton = (ImageButton) findViewById(R.id.xiugaishouji_back);
		codeButton = (ImageView) findViewById(R.id.xiugaishouji_code);
		backButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		phonenuber = (EditText) findViewById(R.id.xiugaishouji_yuan);
		yanzhengEditText = (EditText) findViewById(R.id.xiugaishouji_jiaoyan);
		zhaohui = (Button) findViewById(R.id.xiugaishouji);
		zhaohui.setOnClickListener(this);
		duanxin = (EditText) findViewById(R.id.xiugaishouji_duanxin);
		mima = (EditText) findViewById(R.id.xiugaishouji_mima);
		chongfumima = (EditText) findViewById(R.id.xiugaishouji_chongfu);
		sendduanxin = (TimeView) findViewById(R.id.xiugaishouji_sendmessage);
		sendduanxin.setOnClickListener(this);
		msPreferences = this.getSharedPreferences("runfast", Context.MODE_PRIVATE);
		// Needs RunFastApplication.mMerchant to be set already; the number shown here is the one
		// later sent as tel.
		shouJi = com.sellevik.app.RunFastApplication.mMerchant.getTel();
		phonenuber.setText(shouJi);
		// Not focusable in touch mode, so the user cannot edit the current number.
		phonenuber.setFocusableInTouchMode(false);
	}

	/***
	 * 初始化消息传递通道
	 */
	private void inithandler() {
		// Bound to the main looper, so every dispatched method runs on the UI thread and may touch
		// views.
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
				case GET_ZHUCHE:
					xiugaishoujiPwd();
					break;
				// Posted after every outcome of the submit path to undo the disabled state that
				// onClick sets.
				case 520:
					zhaohui.setText("修改手机号");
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
		case R.id.xiugaishouji_back:
			this.finish();
			break;
		case R.id.xiugaishouji_code:
			mHandler.sendEmptyMessage(GET_JIAOYAN);
			break;
		case R.id.xiugaishouji_sendmessage:
			mHandler.sendEmptyMessage(GET_MESSAGE);
			break;
		// The button is disabled before GET_ZHUCHE is posted; every branch of xiugaishoujiPwd
		// posts 520, or the button would stay unclickable.
		case R.id.xiugaishouji:
			zhaohui.setText("正在修改手机号...");
			zhaohui.setClickable(false);
			mHandler.sendEmptyMessage(GET_ZHUCHE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取图片验证码
	 */
	private void sendJiaoYanMa() {
		if (!HttpGetUtils.isOpenNetwork(this)) {
			CommonUtils.toast("无网络连接，请连接网络后重试！");
		} else {
			// Tagging the request with the class lets onDestroy cancel it with the other requests
			// from this screen.
			OkHttpUtils.get().url("http://www.merchant-api.example/Api/Verify/getImageVerify").headers(CommonUtils.getHeader()).tag(XiugaishoujiActivity.class).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					CommonUtils.toast("沒有获取数据，请重新获取！");
				}

				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject jsonObject1 = new JSONObject(response);
						JSONObject jsonObject = jsonObject1.getJSONObject("data");
						if (jsonObject != null) {
							String string = jsonObject.getString("image");
							if (!string.equals("")) {
								// 去掉 data URI 前缀，只留 Base64 内容
								string = string.substring(22, string.length());
								getPic(string);
							}
							// vid is cleared before the read so that, if the key is missing and
							// getString throws, it stays empty instead of keeping the id of an
							// earlier captcha.
							vid = "";
							vid = jsonObject.getString("vid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void getPic(String string) {
		// Decodes the Base64 payload to image bytes; BitmapFactory returns null for bytes it
		// cannot read as an image, which leaves the view with no image.
		final byte[] input = Base64.decode(string, Base64.DEFAULT);
		final Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
		// Posted to the UI thread so getPic works whatever thread calls it.
		runOnUiThread(() -> codeButton.setImageBitmap(bitmap));
	}

	/***
	 * 发送短信
	 */
	private void sendShortMessage() {
		if (HttpGetUtils.isOpenNetwork(this)) {
			// Reads the locked field, so this is the merchant number set in init.
			String shouJi = phonenuber.getText().toString().trim();
			String jiaoyanMa = yanzhengEditText.getText().toString().trim();
			if(jiaoyanMa.equals("")){
				CommonUtils.toast("请填写图形校验码！");
			}else{
				if (vid != "") {
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("tel", shouJi);		
					parms.put("vid", vid);
					parms.put("image_code", jiaoyanMa);
					parms.put("mess_type", "2");
					parms.put("login_terminal", "2");
					OkHttpUtils.post().url("http://www.merchant-api.example/Api/Verify/sendMessage").headers(CommonUtils.getHeader()).params(parms).tag(XiugaishoujiActivity.class).build().execute(new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								// Only code 200 counts as sent and starts the countdown on the
								// send view; any other code shows the server's message instead.
								if (code == 200) {
									CommonUtils.toast("短信发送成功");
									sendduanxin.daoJiShi();
								} else {
									CommonUtils.toast(jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							CommonUtils.toast("网络异常");
						}
					});
				}
			}
		} else {
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}



	/***
	 * 修改手机号
	 */
	private void xiugaishoujiPwd(){
		// Checks run in order and stop at the first failure, each posting 520 before its toast:
		// any empty field, current number not 11 characters, new number and repeat differing, then
		// new number not 11 characters. A matching pair of 10-digit entries passes the match check
		// and fails the last one.
		if(HttpGetUtils.isOpenNetwork(this)){
			String jiaoyanMa = yanzhengEditText.getText().toString().trim();
			String duanxinMa = duanxin.getText().toString().trim();
			// In this method mima and chongfumima hold the new number and its repeat.
			String huanPhone = mima.getText().toString().trim();
			String chongfuPhone = chongfumima.getText().toString().trim();
			if(jiaoyanMa.equals("") || shouJi.equals("") || duanxinMa.equals("") || huanPhone.equals("") || chongfuPhone.equals("")){
				mHandler.sendEmptyMessage(520);
				CommonUtils.toast("请把信息填写完整");
			}else{
				if(shouJi.length() != 11){
					mHandler.sendEmptyMessage(520);
					Toast.makeText(this, "电话号码格式不对，请重新输入!", Toast.LENGTH_SHORT).show();
				}else{
					if(!huanPhone.equals(chongfuPhone)){
						mHandler.sendEmptyMessage(520);
						Toast.makeText(this, "两次手机号不匹配，请重新输入！", Toast.LENGTH_SHORT).show();
					}else{
						if(huanPhone.length() != 11){
							mHandler.sendEmptyMessage(520);
							Toast.makeText(this, "手机号码长度需为11位！", Toast.LENGTH_SHORT).show();
						}else{
							Map<String, String> params = new HashMap<String, String>();
							// The SMS code is posted with both the old and the new number; the
							// image captcha answer only has to be non-empty and is not sent.
							params.put("tel", shouJi);		
							params.put("new_tel", huanPhone);
							params.put("code", duanxinMa);
							params.put("login_terminal", "2");
							OkHttpUtils.post().url("http://www.merchant-api.example/Api/Auth/updateAccount").headers(CommonUtils.getHeader()).params(params).tag(XiugaishoujiActivity.class).build().execute(new StringCallback() {
								@Override
								public void onResponse(String response, int id) {
									try {
										JSONObject j = new JSONObject(response);
										int code = j.getInt("code");
										if(code == 200){
											mHandler.sendEmptyMessage(520);
											CommonUtils.toast("手机号码修改成功！");
											// quitLogin ends the current session and moves to the
											// login screen after the success toast.
											quitLogin();
										}else{
											mHandler.sendEmptyMessage(520);
											CommonUtils.toast(j.getString("message"));
										}
									} catch (JSONException e) {
										// A body that is not JSON or lacks code also restores the
										// button and shows a network error.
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
						}
					}
				}
			}
		}else{
			mHandler.sendEmptyMessage(520);
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	
	/**
	 * Clears the stored login, stops JPush only if it is running, then starts login with NEW_TASK
	 * and CLEAR_TASK so every activity in the task is removed and back cannot return here.
	 */
	private void quitLogin() {
		SharedPreferenceUtil.logout();
		if (!JPushInterface.isPushStopped(this.getApplicationContext())) {
			JPushInterface.stopPush(this.getApplicationContext());
		}
		Intent intent = new Intent(this, com.sellevik.activities.LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this class so their responses are dropped once the
		// screen is gone.
		OkHttpUtils.getInstance().cancelTag(XiugaishoujiActivity.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause to mark this page's session for Umeng
		// analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
