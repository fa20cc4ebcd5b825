/*
 * Builds a popup for resending an order. The user picks a target (a courier, a group or the team),
 * a payment timing, and optionally a tip and a fee, and the choices are then posted to the server.
 * The constructor lays out and dims the screen, wires every control, preselects the target from
 * sectionTag and the order's current courier or group, and loads the team's couriers and groups
 * 100 ms later. The chosen courier or group id travels through UserFragement's static temp ids,
 * which the send request reads. Network work runs on new threads, and results reach the views
 * through runOnUiThread.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 重发订单弹窗
public class ResendPopwindow extends PopupWindow {
	private double orserveMoney;
	private Activity mContext;
	private CheckedTextView team;
	/**
	 * Sent as pay_type. It starts as "2" (the shihou choice), and liji switches it to "1".
	 */
	private String payState = "2";
	/**
	 * Filled by getGroupInfo from the response's team_id.
	 */
	private String tuanduiid = "";
	private String orderid = "";
	/**
	 * Static, so settext can update the chosen name on the most recently created popup.
	 */
	public static TextView nameTextView;
	private CheckedTextView shihouCheckedTextView;
	public static ResendPopwindow instance;
	/**
	 * The two list initializers are replaced with new empty lists in the constructor, so each
	 * popup fills its own lists. The two maps stay the ones shared with UserFragement.
	 */
	private ArrayList<String> peisongyuanList = UserFragement.peisongyuanList;
	private ArrayList<String> peisongqunList = UserFragement.peisongqunList;
	private HashMap<String,String> peisongYuanMap = UserFragement.peisongYuanMap;
	private HashMap<String,String> peisongQunMap = UserFragement.peisongQunMap;
	/**
	 * Kept equal to the tip field's text after every edit, and empty when that field is cleared.
	 */
	private String tip = "";
	/**
	 * Set from the fee picker's peiSongFei when that picker closes; a null value keeps the
	 * previous fee.
	 */
	private String fee = "";

	/**
	 * sectionTag must be non-null, because equals is called on it. orderInfo is read only when
	 * sectionTag is "2" or "3".
	 */
	public ResendPopwindow(final Activity context, final View textView, final String orderId, final AllorderInfo orderInfo, String sectionTag) {
		mContext = context;
		orderid = orderId;
		peisongyuanList = new ArrayList<String>();
		peisongqunList = new ArrayList<String>();
		instance = this;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = inflater.inflate(
				R.layout.chongfa_popwindow, null);
		// The popup takes 7/8 of the display width and 4/7 of its height; for example, 1080 by
		// 1920 gives 945 by 1097.
		int height = context.getWindowManager().getDefaultDisplay().getHeight();
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(popupWindow_view);
		// 设置弹出窗体的宽
		this.setWidth(width * 7 / 8);
		// 设置弹出窗体的高
		this.setHeight(height * 4 / 7);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.update();
		// Dims the whole activity window to alpha 0.3 while the popup is open, and the dismiss
		// listener restores it to 1.
		backgroundAlpha(context, 0.3f);
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});

		// zhipai, faqun and fatuan act as one exclusive choice, and each click handler clears the
		// other two.
		final CheckedTextView zhipai = (CheckedTextView) popupWindow_view.findViewById(R.id.chongfa_zhipai);
		final CheckedTextView faqun = (CheckedTextView) popupWindow_view.findViewById(R.id.chongfa_faqun);
		final CheckedTextView fatuan = (CheckedTextView) popupWindow_view.findViewById(R.id.chongfa_fatuan);
		CheckedTextView shihou = (CheckedTextView) popupWindow_view.findViewById(R.id.chongfa_shihou);
		CheckedTextView liji = (CheckedTextView) popupWindow_view.findViewById(R.id.chongfa_liji);
		final EditText xiaofei = (EditText) popupWindow_view.findViewById(R.id.chongfa_xiaofei);
		team = (CheckedTextView) popupWindow_view.findViewById(R.id.chongfa_teamname);
		shihouCheckedTextView = shihou;
		final TextView feiyong = (TextView) popupWindow_view.findViewById(R.id.chongfa_feiyong);
		Button send = (Button) popupWindow_view.findViewById(R.id.chongfa_send);
		nameTextView = (TextView) popupWindow_view.findViewById(R.id.chongfa_zhiding);
		final TextView name = nameTextView;

		xiaofei.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tip = s.toString();
			}
		});
		
		zhipai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faqun.setChecked(false);
				zhipai.setChecked(true);
				fatuan.setChecked(false);
				// The picker gets peisongyuanList, which stays empty until getGroupInfo has filled
				// it.
				new MyPopWindow(context, peisongyuanList, true, false, false).showPopWindow(textView);
			}
		});
		
		faqun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhipai.setChecked(false);
				faqun.setChecked(true);
				fatuan.setChecked(false);
				new MyPopWindow(context, peisongqunList, false, false, false).showPopWindow(textView);
			}
		});
		
		fatuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhipai.setChecked(false);
				faqun.setChecked(false);
				fatuan.setChecked(true);
				// Sending to the team clears both temp ids, so the request carries an empty
				// group_id and courier_id.
				name.setText("");
				UserFragement.tempPeiSongQunId = "";
				UserFragement.tempPeiSongYuanId = "";
			}
		});
		
		feiyong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MyPopWindow feeWindow = new MyPopWindow(context, false);
				// Keeps the earlier fee when the picker closes without a peiSongFei.
				feeWindow.setOnDismissListener(() -> fee = feeWindow.peiSongFei == null ? fee : feeWindow.peiSongFei);
				feeWindow.showPopWindow(textView);
			}
		});
		
		shihou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				liji.setChecked(false);
				shihou.setChecked(true);
				payState = "2";
			}
		});
		
		liji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shihou.setChecked(false);
				liji.setChecked(true);
				// Paying now also opens the fee picker, so a pay_fee can go with pay_type 1.
				payState = "1";
				final MyPopWindow feeWindow = new MyPopWindow(context, false);
				feeWindow.setOnDismissListener(() -> fee = feeWindow.peiSongFei == null ? fee : feeWindow.peiSongFei);
				feeWindow.showPopWindow(textView);
			}

		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network calls are not allowed on the main thread, so the post runs on a new
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "https://api.orders.example/api/order/merchantResendOrder";
						// Values are joined as they are. With sectionTag "3" and no edits, this
						// gives group_id empty, courier_id the order's courier, tip empty,
						// pay_type 2 and pay_fee empty.
						String detailString = "order_id=" + orderId
								+ "&group_id=" + UserFragement.tempPeiSongQunId
								+ "&courier_id=" + UserFragement.tempPeiSongYuanId
								+"&tip="+tip+"&pay_type="+payState+"&pay_fee="+fee;
						String str = HttpGetUtils.getURLResponsePost(url, detailString);

						// A null response ends the thread with no message.
						if (str != null) {
							try {
								JSONObject resultobject = new JSONObject(str);
								if (resultobject.getInt("code") == 200) {
									context.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(context, "发单成功", Toast.LENGTH_SHORT).show();
											// dismiss also fires the listener that restores the
											// activity's alpha.
											dismiss();
										}
									});
								} else {
									final String message = resultobject.getString("message");
									// 后台线程无 Looper，需在主线程提示
									context.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(context, message, Toast.LENGTH_LONG).show();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
		
		// Any other tag leaves all three choices unchecked and the temp ids as they were.
		if (sectionTag.equals("3")){
			zhipai.setChecked(true);
			faqun.setChecked(false);
			fatuan.setChecked(false);
			UserFragement.tempPeiSongYuanId = orderInfo.getCourier_id();
			UserFragement.tempPeiSongQunId = "";
			name.setText(""+orderInfo.getCourier_name());
		}else if (sectionTag.equals("2")){
			zhipai.setChecked(false);
			faqun.setChecked(true);
			fatuan.setChecked(false);
			UserFragement.tempPeiSongYuanId = "";
			UserFragement.tempPeiSongQunId = orderInfo.getGroup_id();
			name.setText(""+orderInfo.getGroup_name());
		}else if (sectionTag.equals("1")){
			zhipai.setChecked(false);
			faqun.setChecked(false);
			fatuan.setChecked(true);
			UserFragement.tempPeiSongQunId = "";
			UserFragement.tempPeiSongYuanId = "";
		}

		// The Handler is bound to the constructing thread's looper, so the load starts 100 ms
		// later on that thread and then moves to its own worker.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getGroupInfo();
			}
		},100);
	}


	/**
	 * Sets the activity window's alpha attribute and adds FLAG_DIM_BEHIND, then applies both
	 * together through setAttributes.
	 */
	public void backgroundAlpha(Activity mcontext, float bgAlpha) {
		WindowManager.LayoutParams lp = mcontext.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mcontext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mcontext.getWindow().setAttributes(lp);
	}

	/**
	 * Does nothing without a network. On code 200 it stores team_id, shows team_name on the UI
	 * thread, and appends each courier and group name to the lists and maps that the pickers read.
	 */
	public void getGroupInfo() {
		if (HttpGetUtils.isOpenNetwork(mContext)) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					String requesturl = "https://api.orders.example/api/merchant/getTeamMembers?" +
							"order_id=" + orderid;
					String str = HttpGetUtils.getRequestGet(requesturl);
					try {
						final JSONObject reJsonObject = new JSONObject(str);
						if (reJsonObject != null) {
							int code = reJsonObject.optInt("code");
							if (code == 200) {
								JSONObject jsonobject = reJsonObject.optJSONObject("data");
								tuanduiid = jsonobject.optString("team_id");
								if (team != null){
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											team.setText(jsonobject.optString("team_name"));
										}
									});
								}
								JSONArray couriers = jsonobject.optJSONArray("couriers");
								JSONArray groups = jsonobject.optJSONArray("groups");
								for (int i = 0; i < couriers.length(); i++) {
									JSONObject peisongyuan = couriers.optJSONObject(i);
									if (peisongyuan != null) {
										peisongyuanList.add(peisongyuan.optString("user_name"));
										// Keyed by name, so two couriers with the same name keep
										// only the later id, while the list keeps both names.
										peisongYuanMap.put(peisongyuan.optString("user_name"),peisongyuan.optString("user_id"));//以用户名为key,用户id为value保存为map
									}
								}
								for (int i = 0; i < groups.length(); i++) {
									JSONObject qunjson = groups.optJSONObject(i);
									if (qunjson != null) {
										peisongqunList.add(qunjson.optString("group_name"));
										peisongQunMap.put(qunjson.optString("group_name"),qunjson.optString("group_id"));//以群名为key,群id为value保存为map
									}
								}
							} else {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, reJsonObject.optString("message"), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
	/**
	 * Does nothing before any popup is created. The string concatenation shows a null name as
	 * "null".
	 */
	public static void settext(String name){
		if (nameTextView != null){
			nameTextView.setText(""+name);
		}
	}


	/**
	 * 格式化double类型，默认保留两位
	 * */
	public double formatDouble1(double d) {
		// Rounds to the nearest hundredth; for example, 3.14159 becomes 314.159, rounds to 314 and
		// gives 3.14.
		return (double) Math.round(d * 100) / 100;
	}

	/**
	 * Toggles the popup: a second call while it is showing dismisses it. The x offset is half of
	 * the parent's layout width; for example, 200 shifts it 100 px from center.
	 */
	public void showPopWindow(View parent) {
		if (!this.isShowing()) {
			ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
			int width = layoutParams.width;
			this.showAtLocation(parent, Gravity.CENTER, width / 2, 0);
		} else {
			this.dismiss();
		}
	}


}
