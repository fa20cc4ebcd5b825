/*
 * Hosts a WebView that shows one of two third-party pages, chosen by the "isapi" intent extra:
 * either a fixed page loaded directly, or a login page whose query string is first fetched on a
 * background thread. A shared main-thread Handler turns load errors and offline events into toasts
 * and dismisses the loading dialog that init shows. A connectivity broadcast receiver keeps
 * haveNet current, and the WebViewClient reads it on each resource request. onCreate must run init
 * before registerHandler and setWebView, because they use the views, dialog and isApi it sets. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatro.updatehelper.Global;
import com.evsatro.updatehelper.HttpGetUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方对接接口
 */

public class WenDangActivity extends Activity implements View.OnClickListener {

	/**
	 * Its click is routed through onClick, which finishes the activity.
	 */
	private ImageButton backButton;
	private TextView headTextView;

	final int LOAD_ING = 99; // 正在加载
	final int LOAD_COMPLETE = 100; // 加载结束，不论成功或者失败
	/**
	 * LOAD_ERROR makes the handler show a toast chosen by current connectivity and dismiss the
	 * loading dialog.
	 */
	final int LOAD_ERROR = 101;
	final int LOAD_REWORK = 102;
	/**
	 * Request code passed to startActivityForResult by the file chooser and matched again in
	 * onActivityResult.
	 */
	public final int FILECHOOSER_RESULTCODE = 5173;

	private WebView webView;
	/**
	 * Regular expressions tested against each finished page's lowercased URL; a match clears the
	 * back history, and a null array skips the check.
	 */
	private String[] clearHisUrls;
	private Dialog mdialog;
	/**
	 * The receiver is registered for this action and checks it again in onReceive.
	 */
	private final String netAction = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Pending callback for the page's file input; openFileChooser sets it, and onActivityResult
	 * answers it and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Starts true, so requests made before the first connectivity broadcast are not reported as
	 * offline.
	 */
	private boolean haveNet = true;
	/**
	 * Defaults to true and is overwritten from the intent extra in init.
	 */
	private boolean isApi = true;
	private Handler handler;
	private NetChangeReceiver netChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wendang);
		init();
		registerHandler();
		netChangeReceiver = new NetChangeReceiver();
		registerReceiver(netChangeReceiver, new IntentFilter(netAction));
		try {
			setWebView();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setWebView() throws PackageManager.NameNotFoundException {
		webView.setFadingEdgeLength(0);
		// 设置WebView属性，能够执行Javascript脚本
		WebSettings settings = webView.getSettings();
		// 是否使用 javascript
		settings.setJavaScriptEnabled(true);
		// 是否允许 javascript 脚本运行在新的窗口中
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置布局算法
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 开启应用缓存
		settings.setAppCacheEnabled(true);
		// 文件管理
		settings.setAllowFileAccess(true);
		// 开启localStorage存储
		settings.setDomStorageEnabled(true);
		// 是否开启定位
		settings.setGeolocationEnabled(true);
		// 设置字符编码
		settings.setDefaultTextEncodingName("UTF-8");
		// 是否保存表单
		settings.setSaveFormData(false);
		if (Build.VERSION.SDK_INT >= 21) { // Android L 以上禁止混合模式
			// LOLLIPOP(5.0)以上并且targetSdkVersion是21或者以上版本默认是禁止加载混合内容的。
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 始终禁止https网页加载http内容（混合内容）。
		}
		// Appends a marker to the platform's default user agent, so pages can tell they are
		// running inside this app.
		settings.setUserAgentString(
				settings.getUserAgentString() + " /APPBT_ANDROID");

		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 设置滚动条的样式
		webView.setVerticalFadingEdgeEnabled(true);// 垂直方向渐隐边缘
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// When isApi is true the page is loaded at once; otherwise the login page's query string
		// must first come from the merchant endpoint.
		if (isApi) {
			webView.loadUrl("https://www.3cfood.com/mobile/keloop/keloop"); // 第三方对接接口

		} else {
			// The HTTP call runs off the main thread. The load goes back through runOnUiThread and
			// errors go through the handler, because the WebView and toasts must be used on the
			// main thread.
			new Thread(() -> {
				String response = HttpGetUtils
						.getRequestGet("https://www.delivery-service.example/api/merchant/getYPrinterUrl");
				// A null or empty response, a non-200 code or a reply that is not JSON reports
				// LOAD_ERROR.
				if (response != null && !response.isEmpty()) {
					try {
						final JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optInt("code") == 200) {
							// The data field is appended raw as the query string; for example,
							// data "a=1&b=2" gives a URL ending in "apiLogin?a=1&b=2", and a
							// missing field appends the text "null".
							runOnUiThread(
									() -> webView.loadUrl("https://www.yprinter.com/mobile/login/apiLogin?"
											+ jsonObject
													.opt("data")));
						} else {
							handler.sendEmptyMessage(LOAD_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(LOAD_ERROR);
					}
				} else {
					handler.sendEmptyMessage(LOAD_ERROR);
				}
			}).start();
		}

		PackageManager manager = getPackageManager();
		PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		final String version = info.versionName;

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// The three overloads narrow to the three-argument form, passing null for any argument
			// not given.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, null, null);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType) {
				openFileChooser(valueCallback, acceptType, null);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType, String capture) {
				// Stored so that onActivityResult can hand the picked file back to the page.
				mUploadMessage = valueCallback;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// A null accept type becomes the wildcard MIME type, so the chooser offers files
				// of any type.
				i.setType(acceptType == null ? "*/*" : acceptType);
				startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			@SuppressWarnings("unused")
			public ValueCallback<Uri> getValueCallback() {
				return mUploadMessage;
			}

			// Returning true tells the WebView this dialog handles the alert, so the JsResult must
			// be settled on each way out: by the positive button or by cancelling with back.
			@SuppressLint("NewApi")
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
						view.getContext(),
						android.app.AlertDialog.THEME_HOLO_LIGHT);
				b.setTitle(Global.appName);
				b.setMessage(message);
				b.setPositiveButton("确定",
						(dialog, which) -> {
							result.confirm();
							dialog.dismiss();
						});
				b.setOnCancelListener(dialog -> {
					result.cancel();
					dialog.dismiss();
				});
				b.setIcon(R.drawable.ic_luacher28);
				b.create().show();

				return true;
			}

			// The script's confirm() gets true from the positive button and false from the neutral
			// button or a back-press cancel.
			@SuppressLint("NewApi")
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
						view.getContext(),
						android.app.AlertDialog.THEME_HOLO_LIGHT);
				b.setTitle(Global.appName);
				b.setMessage(message);
				b.setPositiveButton("确定",
						(dialog, which) -> {
							result.confirm();
							dialog.dismiss();

						});
				b.setNeutralButton("取消",
						(dialog, which) -> {
							result.cancel();
							dialog.dismiss();
						});
				b.setOnCancelListener(dialog -> {
					result.cancel();
					dialog.dismiss();
				});
				b.setIcon(R.drawable.ic_luacher28);
				b.create().show();
				return true;
			}

		});
		webView.setWebViewClient(new WebViewClient() {

			// 无网络时提示
			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					final String url) {

				// The request is never blocked; returning null lets the WebView fetch it normally,
				// and the offline toast is posted once per resource requested.
				if (!haveNet) {// 无网络连接
					handler.sendEmptyMessage(2015);
				}
				return null;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				handler.sendEmptyMessage(LOAD_ING);
			}


			/**
			 * 拨号链接交给系统处理；无网络时拦截并提示；其余返回 false 由当前 WebView 加载。
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer rather than loading in the page; the link is consumed
				// even when no dialer exists and ActivityNotFoundException is swallowed.
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse(url);
						intent.setData(data);
						startActivity(intent);
					} catch (ActivityNotFoundException e1) {

					}
					return true;
				}
				// Checks live connectivity rather than haveNet; returning true cancels the
				// navigation.
				if (!HttpGetUtils.isOpenNetwork(WenDangActivity.this)) {// 无网络连接
					handler.sendEmptyMessage(2015);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Flushes the WebView's cookies to storage after each page.
				CookieSyncManager.getInstance().sync();
				super.onPageFinished(view, url);
				handler.sendEmptyMessage(LOAD_COMPLETE);

				if (clearHisUrls != null) {
					for (String u : clearHisUrls) {
						if (url.toLowerCase().matches(u)) {
							webView.clearHistory();
							break;
						}
					}

				}
				mdialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				handler.sendEmptyMessage(LOAD_ERROR);
				super.onReceivedError(view, errorCode, description, failingUrl);
				mdialog.dismiss();
			}
		});

	}

	private void registerHandler() {
		// Built without a Looper, so it binds to the thread running onCreate, the main thread;
		// returning false leaves the Handler's own handleMessage to run too.
		handler = new Handler(msg -> {
			switch (msg.what) {
			case LOAD_ERROR:
				// Connectivity is checked when the message is handled, not when it was sent, to
				// pick the toast text.
				if (!HttpGetUtils.isOpenNetwork(WenDangActivity.this)) {
					Toast.makeText(WenDangActivity.this, "没有网络连接，请连接网络",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WenDangActivity.this, "网络错误，请重试",
							Toast.LENGTH_SHORT).show();
				}
				mdialog.dismiss();
				break;
			case 2015: // 没有网络连接
				Toast.makeText(WenDangActivity.this, "网络错误，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 20:
				mdialog.dismiss();
				break;
			default:
				break;
			}
			return false;
		});
	}

	/**
	 * 初始化View
	 * 
	 */
	private void init() {
		// A missing extra keeps the default of true, the fixed-page mode.
		isApi = getIntent().getBooleanExtra("isapi", true);
		backButton = (ImageButton) findViewById(R.id.head_back_button);
		headTextView = (TextView) findViewById(R.id.head_titleView);
		backButton.setOnClickListener(this);
		if (isApi) {
			headTextView.setText("聚合接收平台订单");
		} else {
			headTextView.setText("第三方对接");
		}

		webView = (WebView) findViewById(R.id.wendang_webview);
		mdialog = new Dialog(this, R.style.mydialog);
		mdialog.setContentView(R.layout.mydialog);
		// Shown before any load starts; page finish, a load error and message 20 dismiss it.
		mdialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// Cancelling or returning no intent gives null, which is still delivered; clearing
			// afterwards stops a later result from reaching the same callback.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	private class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the connectivity action updates haveNet; on loss an offline toast is posted if
			// the handler already exists.
			if (intent.getAction().equals(netAction)) {
				if (!HttpGetUtils.isOpenNetwork(WenDangActivity.this)) {
					haveNet = false;
					if (handler != null) {
						handler.sendEmptyMessage(2015);
					}
				} else {// 网络连接
					haveNet = true;
				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_button:
			finish();
			break;

		default:
			break;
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
		// Pairs with registerReceiver in onCreate; without it the destroyed activity would stay
		// registered.
		unregisterReceiver(netChangeReceiver);
	}

}
