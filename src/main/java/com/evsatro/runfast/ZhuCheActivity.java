/*
 * Registers a new merchant account from a phone number, an SMS code and a password typed twice.
 * Clicks post message codes to a main-looper handler that calls the captcha, SMS and register
 * methods, and code 520 restores the register button. The image captcha is fetched 500 ms after
 * start on a short-lived background thread with its own looper, and it stores vid for the SMS
 * request. The SMS and register requests go through OkHttpUtils, and a successful registration
 * closes this screen.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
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
 * 注册
 *
 */
public class ZhuCheActivity extends Activity implements View.OnClickListener,Handler.Callback {

	private EditText phonenuber,yanzhengEditText,duanxin,mima,chongfumima;
	private ImageButton backButton;
	private ImageView codeButton;
	private Handler mHandler;
	private Button zhucheButton;
	private TimeView sendduanxin;
	
	private String getCode = null;
	private String jiaoYanMa,phonenumber;
	/**
	 * Captcha id from the last image fetch, written by the worker thread in sendJiaoYanMa and read
	 * by sendShortMessage.
	 */
	private String vid = "";
	private String shortMessage, passWord,phoneNumber;
	private TextView login;
	/**
	 * Message codes dispatched by mHandler; 520 is posted inline to restore the register button.
	 */
	private final int GET_JIAOYAN = 101;
	private final int GET_MESSAGE = 102;
	private final int GET_ZHUCHE = 104;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuche);
		init();
		// The handler must exist before the delayed message below is posted.
		inithandler();
		mHandler.sendEmptyMessageDelayed(GET_JIAOYAN, 500);
	}

	/***
	 * 初始化消息传递通道
	 */
	private void inithandler() {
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
					sendZhuChe();
					break;
				case 520:
					zhucheButton.setText("注册");
					zhucheButton.setClickable(true);
					break;
				default:
					break;
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
	private void init() {
		phonenuber = (EditText) findViewById(R.id.zhuce_phone);
		yanzhengEditText = (EditText) findViewById(R.id.zhuche_jiaoyan);
		codeButton = (ImageView) findViewById(R.id.zhuche_code);
		codeButton.setOnClickListener(this);
		zhucheButton = (Button) findViewById(R.id.zhuche);
		zhucheButton.setOnClickListener(this);
		duanxin = (EditText) findViewById(R.id.zhuche_duanxin);
		mima = (EditText) findViewById(R.id.zhuche_mima);
		chongfumima = (EditText) findViewById(R.id.zhuche_chongmima);
		sendduanxin = (TimeView) findViewById(R.id.zhuche_faduanxin);
		sendduanxin.setOnClickListener(this);
		// Masks the typed characters in both password fields.
		mima.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		chongfumima.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		backButton = (ImageButton) findViewById(R.id.zhuce_back);
		backButton.setOnClickListener(this);
		login = (TextView) findViewById(R.id.zhuche_login);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_back:
			this.finish();
			break;
		// The button is disabled before GET_ZHUCHE is posted; every branch of sendZhuChe posts 520
		// to enable it again.
		case R.id.zhuche:
			zhucheButton.setText("正在注册中...");
			zhucheButton.setClickable(false);
			mHandler.sendEmptyMessage(GET_ZHUCHE);
			break;
		case R.id.zhuche_code:
			mHandler.sendEmptyMessage(GET_JIAOYAN);
			break;
		case R.id.zhuche_faduanxin:
			mHandler.sendEmptyMessage(GET_MESSAGE);
			// Focus moves to the SMS code field at once, before the request completes.
			duanxin.requestFocus();
			break;
		case R.id.zhuche_login:
			// Opens login on top of this screen without finishing it.
			startActivity(new Intent(ZhuCheActivity.this, com.sellevik.activities.LoginActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取图片验证码
	 */
	private void sendJiaoYanMa() {
		
		// getRequestGet returns the body synchronously, so the fetch runs on a new thread instead
		// of the main one.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A looper is prepared so Toast.makeText can be called on this worker thread.
				Looper.prepare();
				if (!HttpGetUtils.isOpenNetwork(ZhuCheActivity.this)) {
					Toast.makeText(ZhuCheActivity.this, "无网络连接，请连接网络后重试！", Toast.LENGTH_SHORT).show();
				} else {
					String imageYanzhengma = HttpGetUtils.getRequestGet("http://www.merchant-api.example/Api/Verify/getImageVerify");
					// A null or empty body counts as a failure and only shows a toast.
					if (imageYanzhengma == null || imageYanzhengma.equals("")) {
						Toast.makeText(ZhuCheActivity.this, "沒有获取数据，请重新获取！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject1 = new JSONObject(imageYanzhengma);
							JSONObject jsonObject = jsonObject1.getJSONObject("data");
							if (jsonObject != null) {
								String string = jsonObject.getString("image");
								if (!string.equals("")) {
									// 去掉 data URI 前缀，只留 Base64 内容
									string = string.substring(22, string.length());
									getPic(string);
								}
								// Cleared before the read so that, if getString throws on a
								// missing key, vid stays empty instead of holding an older id.
								vid = "";
								vid = jsonObject.getString("vid");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Looper.myLooper() is evaluated now, binding quitSafely to this thread's looper.
				// After 4000 ms the loop ends, so any toast queued above has time to show before
				// run returns and the thread exits.
				new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
				// Blocks here, processing this thread's messages until the delayed quitSafely
				// runs.
				Looper.loop();
			}
		}).start();
	}

	/***
	 * 发送短信
	 */
	private void sendShortMessage(){
		if(HttpGetUtils.isOpenNetwork(this)){
			// The number is read from the editable field, so the SMS goes to whatever the user
			// typed.
			String shouJi = phonenuber.getText().toString().trim();
			String jiaoyanMa = yanzhengEditText.getText().toString().trim();
			if(jiaoyanMa.equals("")){
				CommonUtils.toast("请填写图形校验码！");
			}else{
				if(vid != ""){
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("tel", shouJi);		
					parms.put("vid", vid);
					parms.put("image_code", jiaoyanMa);
					parms.put("mess_type", "1");
					parms.put("login_terminal", "2");
					OkHttpUtils.post().url("http://www.merchant-api.example/Api/Verify/sendMessage").headers(CommonUtils.getHeader()).tag(ZhuCheActivity.class).params(parms).build().execute(new StringCallback() {
						
						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								// Only code 200 starts the countdown on the send view; other codes
								// show the server's message.
								if(code == 200){
									CommonUtils.toast("短信发送成功");
									sendduanxin.daoJiShi();
								}else{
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
		}else{
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	
	/***
	 * 注册
	 */
	private void sendZhuChe(){
		if(HttpGetUtils.isOpenNetwork(this)){
			String jiaoyanMa = yanzhengEditText.getText().toString().trim();
			String mobile = phonenuber.getText().toString().trim();
			String duanXinMa = duanxin.getText().toString().trim();
			String mimaString = mima.getText().toString().trim();
			String chongfuString = chongfumima.getText().toString().trim();
			// Checks stop at the first failure, each posting 520: any empty field, phone not 11
			// characters, password under 6 characters, then password and repeat differing. A
			// 6-character password passes the length check and a 5-character one does not.
			if(jiaoyanMa.equals("") || mobile.equals("") || duanXinMa.equals("") || mimaString.equals("") || chongfuString.equals("")){
				mHandler.sendEmptyMessage(520);
				Toast.makeText(this, "请把信息填写完整", Toast.LENGTH_SHORT).show();
			}else{
				if(mobile.length() != 11){
					mHandler.sendEmptyMessage(520);
					Toast.makeText(this, "电话号码格式不对，请重新输入!", Toast.LENGTH_SHORT).show();
				}else{
					if(mimaString.length() < 6){
						mHandler.sendEmptyMessage(520);
						Toast.makeText(this, "密码长度需大于6位！", Toast.LENGTH_SHORT).show();
					}else{
						if(!mimaString.equals(chongfuString)){
							mHandler.sendEmptyMessage(520);
							Toast.makeText(this, "两次密码不匹配，请重新输入！", Toast.LENGTH_SHORT).show();
						}else{
							Map<String, String> parms = new HashMap<String, String>();
							parms.put("tel", mobile);
							parms.put("password", mimaString);
							parms.put("code", duanXinMa);
							// The register request sends tel, password and code only; the image
							// captcha answer is checked for being non-empty but not posted.
							OkHttpUtils.post().url("https://www.merchant-api.example/merchant/merchant/register").headers(CommonUtils.getHeader()).params(parms).tag(ZhuCheActivity.class).build().execute(new StringCallback() {
								@Override
								public void onResponse(String response, int id) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										int code = jsonObject.getInt("code");
										if(code == 200){
											mHandler.sendEmptyMessage(520);
											CommonUtils.toast("注册成功");
											// Finishing returns to whichever screen started
											// registration.
											finish();
										}else{
											mHandler.sendEmptyMessage(520);
											CommonUtils.toast(jsonObject.getString("message"));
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
	

	@SuppressLint("NewApi")
	private void getPic(String string) {
		final byte[] input = Base64.decode(string, Base64.DEFAULT);
		final Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
		// Posted to the UI thread because getPic is called from the captcha worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codeButton.setImageBitmap(bitmap);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this class so their responses are dropped once the
		// screen is gone.
		OkHttpUtils.getInstance().cancelTag(ZhuCheActivity.class);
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
	public boolean handleMessage(Message msg) {
		return false;
	}
}
