/*
 * Shows a paged list of delivery orders fetched from the order API, with filter tabs, a search
 * box, pull-to-refresh and load-more, and lets the user archive or cancel an order and animate its
 * row away. Control runs through mHandler: the first load, refreshes, searches and load-mores all
 * become messages that call setOrder, which fills tempList from the response and then either swaps
 * it into the adapter (SHIPEI) or appends it. The tab buttons only rewrite the request filters
 * (status, file, searchOrder, isGuiDang) before sending SEARCH. A Timer posts a tick every 10 s so
 * rows redraw their elapsed delivery time. The static list, list view, adapter and itemPosition
 * are shared by the static deleteItem and the animation listener, so itemPosition must be set to
 * the row's position before deleteItem runs.
 */
package com.evsatro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.myview.CustomProgressDialog;
import com.evsatro.myview.DragListView;
import com.evsatro.myview.DragListView.OnRefreshLoadingMoreListener;
import com.evsatro.myview.ResendPopwindow;
import com.evsatro.runfast.AllorderDetailActivity;
import com.evsatro.runfast.MainOldActivity;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.activities.GuiJiActivity;
import com.sellevik.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllorderFragement extends Fragment implements OnClickListener,
		OnRefreshLoadingMoreListener {
	/**
	 * Same object as the adapter's list: AllorderAdapter keeps the reference it is given and
	 * setData/addData mutate it in place, so removing from this list in anil removes the row from
	 * the adapter.
	 */
	private static ArrayList<AllorderInfo> allorderlist;
	private Activity mContext;
	private Handler mHandler;
	private EditText searchEditText;
	private Button searchButton;
	/**
	 * Static so the static deleteItem and anil can reach it; replaced each time onCreateView
	 * inflates a new view.
	 */
	private static DragListView allorderListView;
	private Button qudanButton;
	private Button peisongButton;
	private Button allButton;
	private Button sendoverButton;
	private Button msiSpinner;
	private Button moreButton;
	/**
	 * getView overwrites this with the seconds elapsed since the last bound row's send time, and
	 * the tick handler adds 10 to it.
	 */
	private long time = 60 * 1000;
	/**
	 * One Timer per fragment; it is cancelled in onDestroy and cannot be scheduled again after
	 * that.
	 */
	private Timer timer = new Timer();
	/** 当前页码 */
	private int startPage = 1;
	/**
	 * Message codes read by mHandler: 1 is the timer tick, SHUAXIN and SEARCH load page 1 and
	 * replace the list, JIAZAI loads the next page and appends, SHIPEI swaps tempList into the
	 * adapter, ORDERSTATE archives one order.
	 */
	private final int SHUAXIN = 2;
	private final int JIAZAI = 3;
	private final int SEARCH = 4;
	private final int ZHUANGTAI = 5;
	private String stype = "0";
	private String searchOrder = "";
	/**
	 * Holds one page of parsed orders; setOrder clears it before each request and the response
	 * fills it before it is shown.
	 */
	private ArrayList<AllorderInfo> tempList;
	
	// 全部配送状态
	private final int DAISHOULI = 11;
	private final int QUDANZHONG = 12;
	private final int PEISONGZHONG = 13;
	private final int YISONGDA = 14;
	private final int BEICHEHUI = 15;
	// 待抢单状态
	private final int DAIQIANGDAN = 16;
	// 刷新列表数据
	private final int SHIPEI = 17;
	/**
	 * Tells MyAsyncTask which message to send when it finishes: this one maps to SHUAXIN,
	 * LOADMORE_INDEX to JIAZAI.
	 */
	private final static int DRAG_INDEX = 1;
	private CustomProgressDialog progDialog = null;
	private TimerTask timerTask;
	private final static int LOADMORE_INDEX = 2;
	
	private MyReceiver mMyReceiver;
	/**
	 * Comma-separated status codes sent as the "status" request parameter; the default "1,2,3"
	 * matches the "all" tab.
	 */
	private String status = "1,2,3";
	private final int ORDERSTATE = 18;
	/**
	 * Sent as the "file" parameter: "1" on the archive tab, "0" on every other tab.
	 */
	private String file = "0";
	/**
	 * Guards timer.schedule so it runs once; scheduling the same TimerTask a second time throws
	 * IllegalStateException.
	 */
	private int timeer=0;
	/**
	 * True only on the archive tab; getOrderState uses it to show status 6 and 7 rows as already
	 * archived.
	 */
	private boolean isGuiDang = false;
	private boolean isone = true;
	/**
	 * Read from data.count of each response and compared with startPage to decide whether more
	 * pages exist; it is 0 when the field is missing.
	 */
	private int count = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		String[] shangpinname = { "全部（执行中）", "团队中--待发单", "配送群--待抢单",
				"配送员--待收单", "配送员--取单中", "配送员--配送中", "配送员--已送达", "配送单--已撤销",
				"已归档（送达+撤销）"};
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_allorderfragment, null);

		// The handler must exist before the TimerTask and the delayed first-load message below use
		// it.
		initHanlder();
		allorderListView = (DragListView) view.findViewById(R.id.allorder_listview);

		//设置刷新
		allorderListView.setOnRefreshListener(this);
		
		
		// Runs on the Timer's own thread, so it only posts message 1 and lets the handler redraw
		// on the main thread.
		timerTask = new TimerTask() {
			@Override
			public void run() {

				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		};
		msiSpinner = (Button) view.findViewById(R.id.allorder_more);
		msiSpinner.setOnClickListener(this);
		allButton = (Button) view.findViewById(R.id.allorder_allorder);
		allButton.setOnClickListener(this);
		qudanButton = (Button) view.findViewById(R.id.allorder_qudanzhong);
		qudanButton.setOnClickListener(this);
		peisongButton = (Button) view.findViewById(R.id.allorder_peisongzhong);
		peisongButton.setOnClickListener(this);
		// Same view as msiSpinner, so both fields point to the one "more" button and its listener
		// is this fragment either way.
		moreButton = (Button) view.findViewById(R.id.allorder_more);
		moreButton.setOnClickListener(this);
		sendoverButton = (Button) view.findViewById(R.id.allorder_send_over);
		sendoverButton.setOnClickListener(this);
		searchButton = (Button) view.findViewById(R.id.allorder_search);
		searchButton.setOnClickListener(this);
		searchEditText = (EditText) view.findViewById(R.id.allorder_searchedittext);
		//注册广播接收器
		// Registered once per fragment, however often its view is made again, and unregistered
		// in onDestroy, not onDestroyView.
		if (mMyReceiver == null) {
			mMyReceiver = new MyReceiver();
			mContext.registerReceiver(mMyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		// 订单数据
		allorderlist = new ArrayList<AllorderInfo>();
		
		mAdapter = new AllorderAdapter(allorderlist);
		allorderListView.setAdapter(mAdapter);
		//暂存请求到的订单
		tempList = new ArrayList<AllorderInfo>();
		//delay以后更新数据
		mHandler.sendEmptyMessageDelayed(SHUAXIN,700);

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only the creation is guarded by the if; setCanceledOnTouchOutside and show run on every
	 * call, reusing the existing dialog.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new CustomProgressDialog(mContext, R.style.dialog);
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private void initHanlder() {
		synchronized (this) {
			// Handler() with no Looper argument binds to the current thread's looper; onCreateView
			// calls this on the main thread, so every case below runs there.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// 定时刷新配送时间
					case 1:
						// Redrawing makes getView recompute each row's elapsed time from its send
						// time, so the shown durations move forward once per tick.
						if(mAdapter.getCount()>0 && mAdapter!=null){
							time += 10;
							mAdapter.notifyDataSetChanged();
						}
						break;
					//首次进入和下拉刷新时加载
					case SHUAXIN:
						// Refresh restarts at page 1 and passes isFresh=true so the response
						// replaces the list rather than appending.
						startPage = 1;	
						setOrder(true);
						break;
					//加载更多
					case JIAZAI:
						// The page is advanced before the request; loadFailed steps it back if the
						// request does not succeed.
						startPage ++;	
						setOrder(false);
						break;
					
					// The filter fields were already set by onClick, so a search is just a refresh
					// from page 1 with them.
					case SEARCH:
						startPage = 1;
						setOrder(true);
						break;
					//用新数据替换列表
					case SHIPEI:
						if (tempList != null) {
							// setData copies tempList's contents into the adapter's list, so the
							// next setOrder can clear tempList without emptying the rows on
							// screen.
							mAdapter.setData(tempList);
						}
						// Ends the pull-to-refresh indicator whether or not new data arrived.
						allorderListView.onRefreshComplete();
						break;
					case ORDERSTATE:
						final String orderid = (String) msg.obj;
						// getURLResponsePost returns the response body directly, so the request is
						// made on a new thread rather than on the handler's main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Looper.prepare lets Toast.makeText be called on this worker
								// thread, and Looper.loop below runs the queue that shows it
								// until the looper quits 4 s later.
								Looper.prepare();
				                if(HttpGetUtils.isOpenNetwork(mContext)){
									final String arrivesend = "https://www.orderhub.example/Api/Order/updateOrder";
									// Archiving sends status 6 with file 1 for this one order id.
									String param = "order_id="+orderid+"&file="+"1"+"&status="+"6";
									String result =  HttpGetUtils.getURLResponsePost(arrivesend,
											param);
									JSONObject object;
									try {
										// A response that is not a JSON object throws
										// JSONException, which is caught and printed, so nothing
										// is shown for it.
										object = new JSONObject(result);
										if (object != null) {
											int stateCode = object.getInt("code");
											if(stateCode == 200){
												if(mContext == null){
													return;
												}
												// deleteItem touches list views, so it is posted to
												// the main thread; the toast after it runs on this
												// thread's prepared looper.
												mContext.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														deleteItem();
													}
												});
												Toast.makeText(getActivity(), "订单归档成功！", Toast.LENGTH_LONG).show();
											}else{
												String message = object.getString("message");
												Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
											}
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									if(mContext == null){
										return;
									}
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dissmissProgressDialog();
											Toast.makeText(getActivity(), "没有网络连接，请连接网络", Toast.LENGTH_LONG).show();
										}
									});
								}
								// This Handler is bound to the worker's own looper, so the quit is
								// queued behind the toast and ends Looper.loop, letting the thread
								// finish.
								new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
								Looper.loop();
							}
						}).start();
						break;
					default:
						break;
					}

				}
			};

		}
	}
	/**
	 * 请求数据
	 * @param isFresh   首次加载和下拉刷新时的标志
	 */
	private void setOrder(final boolean isFresh){
		// The dialog is dismissed again on each of the three exits: request error, response
		// handled, or no network.
		showProgressDialog();
		if(tempList!=null){
			tempList.clear();
		}
		
		// The page, search text, status and file filter all come from fields set by the handler
		// and onClick before this call.
		if(HttpGetUtils.isOpenNetwork(mContext)){
			final String getOrderurl = "https://www.orderhub.example/Api/Order/getOrder";

			OkHttpUtils
					.get()
					.url(getOrderurl)
					.headers(CommonUtils.getHeader())
					.addParams("page", String.valueOf(startPage))
					.addParams("search", searchOrder)
					.addParams("status", status)
					.addParams("file", file)
					.tag(MainOldActivity.class)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							dissmissProgressDialog();
							loadFailed(isFresh);
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.getInt("code") == 200)// 成功
								{
									JSONObject data = object.getJSONObject("data");
									JSONArray array = data.getJSONArray("list");
									// Example: count 3 with startPage 3 marks loading as finished
									// below; a missing count reads as 0, so any page counts as the
									// last one.
									count = data.optInt("count");
									if (array != null) {
										// Parsed orders go into tempList; a non-200 code leaves it
										// empty and shows the server's message instead.
										getOrderArray(array);
									}
								}else {
									CommonUtils.toast(object.optString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}finally {
								// A size is never negative, so this block runs after every
								// response, including ones whose JSON failed to parse.
								if(tempList.size()>=0){
									// A refresh replaces the rows through the SHIPEI message; a
									// load-more appends the page straight away, and both of the
									// size branches append the same way.
									if(isFresh){
										mHandler.sendEmptyMessage(SHIPEI);
									}else if (tempList.size() < 10) {
										mAdapter.addData(tempList);
									} else {
										mAdapter.addData(tempList);
									}
									// Passing true tells the list there are no further pages to
									// load.
									if(startPage >= count){
										allorderListView.onLoadMoreComplete(true);
									}else{
										allorderListView.onLoadMoreComplete(false);
									}
									// First tick after 1 s, then every 10 s; the guard keeps a
									// second successful load from scheduling the task again.
									if(timeer==0){
										timer.schedule(timerTask, 1000,10000);
										timeer++;
									}
								}
								dissmissProgressDialog();
							}
						}
					});
		}else{
			// Without a network no request is made; the refresh or load-more is ended through
			// loadFailed so the list does not stay in its loading state.
			dissmissProgressDialog();
			CommonUtils.toast("没有网络连接，请连接网络");
			loadFailed(isFresh);
		}
	}
	/**
	 * Ends a refresh or load-more whose page did not come; a load-more asks for the same page
	 * again next time.
	 */
	private void loadFailed(boolean isFresh) {
		if (isFresh) {
			allorderListView.onRefreshComplete();
		} else {
			// Example: a failed load of page 3 puts startPage back to 2, so the next JIAZAI asks
			// for page 3 again.
			startPage--;
			allorderListView.onLoadMoreComplete(false);
		}
	}
	/**
	 * Each array element is turned back into JSON text and mapped by Gson onto AllorderInfo; a
	 * malformed element is skipped and the rest of the page is still added.
	 */
	private void getOrderArray(JSONArray array) {
		if (array != null) {
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				AllorderInfo mAllorderInfo;
				try {
					mAllorderInfo = gson.fromJson(array.get(i).toString(),AllorderInfo.class);
					tempList.add(mAllorderInfo);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// MyAsyncTask waits 500 ms off the main thread and then sends SHUAXIN, so the drag gesture
		// finishes before the reload starts.
		new MyAsyncTask(mContext, DRAG_INDEX).execute();
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		new MyAsyncTask(getActivity(), LOADMORE_INDEX).execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Drops trailing zeros and then a bare trailing dot, only when a dot appears after the first
	 * character: "12.50" gives "12.5", "12.00" gives "12", "100" and ".50" stay unchanged. s must
	 * not be null.
	 */
	public static String subZeroAndDot(String s) {
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");// 去掉后面无用的零
			s = s.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
		}
		return s;
	}

	/**
	 * Each tab highlights its own button (the "more" tab only clears the others), sets the status
	 * and file filters, clears the search text, sets isGuiDang, and reloads page 1 through SEARCH.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allorder_allorder:
			allButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			qudanButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setTextColor(Color.BLACK);
			allButton.setTextColor(0xff0b7db5);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(Color.BLACK);
			status = "1,2,3";	
			file="0";
			searchOrder = "";
			isGuiDang = false;
			mHandler.sendEmptyMessage(SEARCH);
			break;

		case R.id.allorder_qudanzhong:
			qudanButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			allButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setTextColor(Color.BLACK);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(0xff0b7db5);
			peisongButton.setTextColor(Color.BLACK);
			status = "4";
			file="0";
			searchOrder = "";
			isGuiDang=false;
			mHandler.sendEmptyMessage(SEARCH);
			break;

		case R.id.allorder_peisongzhong:
			peisongButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			qudanButton.setBackgroundColor(Color.WHITE);
			allButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setTextColor(Color.BLACK);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(0xff0b7db5);
			status = "5";
			file="0";
			searchOrder = "";
			isGuiDang=false;
			mHandler.sendEmptyMessage(SEARCH);
			break;
		case R.id.allorder_more:
			sendoverButton.setBackgroundColor(Color.WHITE);
			qudanButton.setBackgroundColor(Color.WHITE);
			allButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setTextColor(Color.BLACK);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(Color.BLACK);
			// Archive tab: delivered and cancelled orders ("6,7") from the archived set (file
			// "1"), shown with isGuiDang so their rows cannot be archived again.
			status = "6,7";
			file="1";
			searchOrder = "";
			isGuiDang=true;
			mHandler.sendEmptyMessage(SEARCH);
			break;
		case R.id.allorder_send_over:
			sendoverButton.setBackgroundResource(R.drawable.biankuang_onlybottom_blue);
			qudanButton.setBackgroundColor(Color.WHITE);
			allButton.setBackgroundColor(Color.WHITE);
			peisongButton.setBackgroundColor(Color.WHITE);
			sendoverButton.setTextColor(0xff0b7db5);
			allButton.setTextColor(Color.BLACK);
			qudanButton.setTextColor(Color.BLACK);
			peisongButton.setTextColor(Color.BLACK);
			status = "6";
			file="0";
			searchOrder = "";
			isGuiDang=false;
			mHandler.sendEmptyMessage(SEARCH);
			break;
		case R.id.allorder_search:
			// An empty box is ignored; a search keeps the current tab's status and file filter,
			// and the next tab click clears it.
			String orderid = searchEditText.getText().toString();
			if (!TextUtils.isEmpty(orderid)) {
				searchOrder = orderid;
				startPage = 1;
				mHandler.sendEmptyMessage(SEARCH);
			}
			break;
		default:
			break;
		}
	}

	/** 要删除的列表条目位置 */
	private static int itemPosition;

	private static AllorderAdapter mAdapter;

	/**
	 * Collapses or expands v by stepping its layout height. With h=400 and show=false, an
	 * interpolated time of 0.25 sets the height to 400-100=300. At the end a hidden view becomes
	 * GONE and a shown one returns to WRAP_CONTENT. h=0 uses the view's measured height, and
	 * time=0 jumps straight to the final state.
	 */
	public static void animHideShowView(final View v,
			final Animation.AnimationListener anim, int h, final boolean show, int time) {
		final int height = h == 0 ? v.getMeasuredHeight() : h;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1f) {
					v.setVisibility(show ? View.VISIBLE : View.GONE);
					// A shown row gets its own height back.
					if (show) {
						v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						v.requestLayout();
					}
				} else {
					int tmpHeight = show ? (int) (height * interpolatedTime)
							: height - (int) (height * interpolatedTime);
					v.getLayoutParams().height = tmpHeight;
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (anim != null) {
			a.setAnimationListener(anim);
		}
		a.setDuration(time);
		v.startAnimation(a);
	}

	/**
	 * Runs after a row's collapse: removes the order at itemPosition and then expands the child
	 * now at that slot with no duration, because the list reuses the collapsed GONE child for the
	 * next order and getView does not reset its height or visibility.
	 */
	private static Animation.AnimationListener anil = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			allorderlist.remove(itemPosition);
			mAdapter.notifyDataSetChanged();

			if (allorderListView.getChildCount() == 0) {
				return;
			}
			// Child index is the data position plus one minus the first visible position; e.g.
			// itemPosition 4 with first visible 2 gives child 3.
			View v = allorderListView.getChildAt(itemPosition + 1 - allorderListView.getFirstVisiblePosition());
			if (v != null) {
				animHideShowView(v, null, 400, true, 0);

			}

		}
	};

	/**
	 * Removes the row at itemPosition with a 200 ms collapse; if that row has no on-screen child,
	 * v is null and nothing is animated or removed.
	 */
	public static void deleteItem() {
		View v = allorderListView.getChildAt(itemPosition + 1- allorderListView.getFirstVisiblePosition());
		if (allorderListView != null && v!=null) {
			animHideShowView(v, anil, 400, false, 200);
		}
	}
	/**
	 *线程请求（下拉刷新，加载更多时间）
	 *
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private int index;

		public MyAsyncTask(Context context, int index) {
			this.context = context;
			this.index = index;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (index == DRAG_INDEX) {
				//下拉刷新
				mHandler.sendEmptyMessage(SHUAXIN);
			} else if (index == LOADMORE_INDEX) {
				//加载更多
				mHandler.sendEmptyMessage(JIAZAI);
			
			}
		}
	}
	
//=====================================================ListView Adapter=====================================================
	
	public class AllorderAdapter extends BaseAdapter implements OnClickListener {
		private ArrayList<AllorderInfo> list;

		public AllorderAdapter(ArrayList<AllorderInfo> list) {
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clears and refills the existing list rather than swapping the reference, which keeps
		 * allorderlist and the adapter on the same object.
		 */
		private void setData(ArrayList<AllorderInfo> list) {
			if (list != null) {
				this.list.clear();
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}
		
		private void addData(ArrayList<AllorderInfo> list){
			if (list != null) {
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}

		/**
		 * Uses the ViewHolder stored in the row's tag so recycled rows skip findViewById; every
		 * listener is rebuilt per bind around this position's order.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.allorder_new, null);
				
				holder.peisongcall = (Button) convertView.findViewById(R.id.allorder_callnumber);
				holder.kehucall = (Button) convertView.findViewById(R.id.allorder_kehucallnumber);
				holder.mlLayout = ((ImageView) convertView.findViewById(R.id.allorder_linear));
				holder.timeView = ((TextView) convertView.findViewById(R.id.allorder_timeview));
				holder.weizhijiankong = ((Button) convertView.findViewById(R.id.allorder_weizhijiankong));
				//配送员姓名
				holder.peisongyuan = ((TextView) convertView.findViewById(R.id.allorder_peisongyuan));
				//顾客姓名
				holder.kehuname = ((TextView) convertView.findViewById(R.id.allorder_kehuname));
				//应收金额
				holder.allmoney = ((TextView) convertView.findViewById(R.id.allorder_allmoney));
				holder.paystate = ((TextView) convertView.findViewById(R.id.allorder_paystate));
				holder.yunfeitype = ((TextView) convertView.findViewById(R.id.allorder_yunfeitype));
				//配送费
				holder.yunfeimon = ((TextView) convertView.findViewById(R.id.allorder_yunfeimoney));
				holder.laiyuan = ((TextView) convertView.findViewById(R.id.allorder_laiyuan));
				holder.dizhiTextView = ((TextView)convertView.findViewById(R.id.allorderitem_kehuzuobiao));
				holder.marker = ((TextView) convertView.findViewById(R.id.allorder_markerbutton));
				holder.orderstate = ((TextView)convertView.findViewById(R.id.allorder_orderstate));
				holder.cricle = ((Button)convertView.findViewById(R.id.imageView1));
				holder.prepare = ((Button) convertView.findViewById(R.id.allorder_pre));
				holder.tip = ((Button)convertView.findViewById(R.id.allorder_tip));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AllorderInfo allorderInfo = list.get(position);
			holder.allmoney.setText("￥"
					+ subZeroAndDot(allorderInfo.getOrder_price()));
			
			// Only pay_status "0" is shown as paid. Any other value, or none, shows cash on delivery.
			if ("0".equals(allorderInfo.getPay_status())) // 已支付
			{
				holder.paystate.setText("  -已支付");
				holder.paystate.setTextColor(0xff009966);
			} else // 货到付款
			{
				holder.paystate.setText("  -货到付");
				holder.paystate.setTextColor(0xffff0000);
			}
				
			String mark = allorderInfo.getOrder_mark();
			if(mark == null || mark.isEmpty()){
				holder.marker.setVisibility(View.GONE);
			}else{
				holder.marker.setText("#"+allorderInfo.getOrder_mark());
				holder.marker.setVisibility(View.VISIBLE);
			}
			// Fee text is set only for pay_type 1, 2 or 3; each shows ￥0 when the fee is null,
			// empty or exactly "0.00", otherwise the trimmed fee, e.g. "5.50" shows as ￥5.5.
			String orderpayfee = allorderInfo.getMerchant_pay_fee();
			if(allorderInfo.getPay_type().equals("1")){
				if(orderpayfee == null || orderpayfee.isEmpty()||orderpayfee.equals("0.00"))
				{
					holder.yunfeimon.setText("￥0");
					holder.yunfeitype.setText("  -已支付");					
				}else 
				{
					holder.yunfeitype.setText("  -已支付");
					holder.yunfeimon.setText("￥" + subZeroAndDot(orderpayfee));
				}
			}else if(allorderInfo.getPay_type().equals("2")){
				if(orderpayfee == null || orderpayfee.isEmpty()||orderpayfee.equals("0.00"))
				{
					holder.yunfeimon.setText("￥0");
					holder.yunfeitype.setText("  -事后结");					
				}else 
				{
					holder.yunfeitype.setText("  -事后结");
					holder.yunfeimon.setText("￥"
							+ subZeroAndDot(orderpayfee));
				}
			}else if(allorderInfo.getPay_type().equals("3")){
				if(orderpayfee == null || orderpayfee.isEmpty()||orderpayfee.equals("0.00"))
				{
					holder.yunfeimon.setText("￥0");
					holder.yunfeitype.setText("  -扣储值");					
				}else 
				{
					holder.yunfeitype.setText("  -扣储值");
					holder.yunfeimon.setText("￥"
							+ subZeroAndDot(orderpayfee));
				}
			}
			
			
			
			// 订单来源
			holder.laiyuan.setText(""+ allorderInfo.getMerchant_order_from());
			// The click opens navigation: a non-empty customer_tag is split on its comma and the
			// two parts are passed as doubles "lo" and "ln"; otherwise MineFragement.shanghuDizhi
			// plus the address is passed as "dizhi".
			final String address = allorderInfo.getCustomer_address();
			if (address != null && !address.isEmpty()) {
				holder.dizhiTextView.setText(""+address);
				holder.dizhiTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = allorderInfo.getCustomer_tag();
						if(tag == null || tag.isEmpty()){
							Intent in = new Intent(mContext, DaoHangActivity.class);
							in.putExtra("dizhi", MineFragement.shanghuDizhi+address);
							mContext.startActivity(in);
						}else{
							Intent in = new Intent(mContext, DaoHangActivity.class);
							in.putExtra("lo", Double.parseDouble(tag.split(",")[0]));
							in.putExtra("ln", Double.parseDouble(tag.split(",")[1]));
							mContext.startActivity(in);
						}
					}
				});
			} else {
				holder.dizhiTextView.setText("-");
				// The listener is cleared so a recycled row does not keep the previous order's
				// navigation target.
				holder.dizhiTextView.setOnClickListener(null);
			}
			//客户名字
			if (allorderInfo.getCustomer_name() != null
					&& !allorderInfo.getCustomer_name().isEmpty()) {
				holder.kehuname.setText(allorderInfo.getCustomer_name());
			} else {
				holder.kehuname.setText("-");
			}
			// 客户电话
			if (allorderInfo.getCustomer_tel() != null
					&& !allorderInfo.getCustomer_tel().isEmpty()) {
				holder.kehucall.setVisibility(View.VISIBLE);
			} else {
				holder.kehucall.setVisibility(View.GONE);
			}
			//配送员电话
			if (allorderInfo.getCourier_tel() != null
					&& !allorderInfo.getCourier_tel().isEmpty()) {
				holder.peisongcall.setVisibility(View.VISIBLE);
			}else
			{
				holder.peisongcall.setVisibility(View.GONE);
			}
			// Prefixing "" turns a null mark into the text "null", so equals can be called without
			// a null check.
			String pre = ""+allorderInfo.getPre_mark();
			if(pre.equals("1")){
				holder.prepare.setVisibility(View.VISIBLE);
			}else{
				holder.prepare.setVisibility(View.GONE);
			}
			//配送员名字
			holder.peisongyuan.setText(allorderInfo.getCourier_name());
			//去详情页面
			holder.mlLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent nextintent = new Intent(mContext,AllorderDetailActivity.class);
					nextintent.putExtra("orderdetail", allorderInfo);
					mContext.startActivity(nextintent);
				}
			});
			/** 配送的时间差 */
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date shorderTime;
			try {
				shorderTime = format.parse(allorderInfo.getSend_time());
				time = calLastedTime(shorderTime);
				long day = time / (24 * 60 * 60);// 天
				long hour = (time / (60 * 60)) % 24;// 小时
				long minute = (time / 60) % 60;// 分钟
				long second = (time / 1) % 60;// 秒

				if (day >= 1) {
					holder.timeView.setText("超过一天");
				} else if (hour == 0 && minute == 0) {
					holder.timeView.setText(second + "秒");
				} else if (hour == 0 && minute != 0) {
					holder.timeView.setText(minute + "分" + second + "秒");
				} else {
					holder.timeView.setText(hour + "时" + minute + "分" + second
							+ "秒");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 状态切换
			String groupName = allorderInfo.getGroup_name();
			String teamName = allorderInfo.getTeam_name();

			String type = allorderInfo.getStatus();
			//途中监控
			final Button weizhijiankong = holder.weizhijiankong;
			//抢单和继续抢单
			final Button jixu = holder.tip;
			final String orderid = allorderInfo.getOrder_id();
			final String couriertel = allorderInfo.getCourier_tel();
			//配送员
			final TextView name = holder.peisongyuan;
			TextView orderState = holder.orderstate;
			Button circleone = holder.cricle;
			// Sets the status label, the state circle, the resend button and the action button for
			// this row's status.
			getOrderState(type, weizhijiankong,jixu,orderid,couriertel,name,groupName,teamName,position,allorderInfo,orderState,circleone);

			final String peisongyuanphone = "" + allorderInfo.getCourier_tel();
			final String kehuphone = "" + allorderInfo.getCustomer_tel();

			holder.peisongcall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callnumer(peisongyuanphone);
				}
			});

			holder.kehucall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callnumer(kehuphone);

				}
			});

			return convertView;
		}
		/**
		 *popupwindow关闭时，设置背景弹框逐渐显示
		 * @param activity 弹框的Activity
		 * @param alpha 弹框的透明度
		 */
		public void backgroundAlpha(Activity activity,float alpha){
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alpha;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			activity.getWindow().setAttributes(lp);
		}

		/**
		 * 获取订单状态
		 * @param type 订单状态
		 * @param jiankong 监控/归档按钮
		 * @param cuidan 催单和抢单按钮
		 * @param orderid 订单ID
		 * @param peiTel 配送员电话
		 * @param name 配送员TextView
		 * @param groupName 配送群名称
		 * @param teamName 团队名称
		 * @param position ListView的下标
		 * @param allorderInfo bean类
		 * @param orderState 状态TextView
		 * @param circle 状态圆标
		 * @return 状态文字
		 */
		@SuppressLint("NewApi")
		private String getOrderState(String type, final Button jiankong,final Button cuidan, final String orderid, final String peiTel, final TextView name, String groupName, String teamName, final int position,final AllorderInfo allorderInfo,TextView orderState,final Button circle){
			String guijiInfo = "";
			// Statuses 1 to 3 show the resend button; its popup reloads page 1 50 ms after it
			// closes, so the list reflects any change made in it.
			if(type.equals("1")||type.equals("2")||type.equals("3")){
				cuidan.setVisibility(View.VISIBLE);
				cuidan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ResendPopwindow resendPopWindow = new ResendPopwindow(mContext, jiankong, orderid,allorderInfo,type);
				   		resendPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				   			//设置背景逐渐显示
				   			@Override
				   			public void onDismiss() {
				   				backgroundAlpha(mContext,1.0f);
				   				mHandler.sendEmptyMessageDelayed(SHUAXIN, 50);
				   			}
				   		});
				   		resendPopWindow.showPopWindow(jiankong);
					}
				});
			}else{
				cuidan.setVisibility(View.GONE);
			}
			// Statuses "5" and "0" render the same in-delivery row; a status not listed here
			// leaves the label and buttons as they were set before.
			switch (type) {
			case "1":
				//待发单
				guijiInfo = "待发单";
				name.setText(teamName);
				circle.setText("团");
				orderState.setVisibility(View.VISIBLE);
				orderState.setText("待发单");
				orderState.setTextColor(0xff00cc00);
				jiankong.setText("撤销归档");
				jiankong.setBackgroundResource(R.drawable.buttonbeichehui);
				jiankong.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is stored before the dialog opens so that deleteItem, run after
					// a successful cancel, removes this row.
					itemPosition = position;
					canCelOrderDialog(mContext, orderid);
				}
				});
				break;
			case "2":
				//待抢单
				guijiInfo = "待抢单";
				name.setText(groupName);
				circle.setText("群");
				orderState.setVisibility(View.VISIBLE);
				orderState.setText("待抢单");
				orderState.setTextColor(0xff0b7db5);
				jiankong.setText("撤销归档");
				jiankong.setBackgroundResource(R.drawable.buttonbeichehui);
				jiankong.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemPosition = position;
						canCelOrderDialog(mContext, orderid);
					}
				});
				break;
			case "3":
				//待收单
				guijiInfo = "待收单";
				circle.setText("配");
				orderState.setVisibility(View.VISIBLE);
				orderState.setText("待收单");
				orderState.setTextColor(0xffff0000);
				jiankong.setText("撤销归档");
				jiankong.setBackgroundResource(R.drawable.buttonbeichehui);
				jiankong.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemPosition = position;
						canCelOrderDialog(mContext, orderid);
					}
				});
				break;
			case "4":
				//取单中
				guijiInfo = "取单中";
				orderState.setVisibility(View.GONE);
				jiankong.setText("位置监控");
				jiankong.setBackgroundResource(R.drawable.buttonqudan);
				jiankong.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, GuiJiActivity.class);
						intent.putExtra("orderId", orderid);
						mContext.startActivity(intent);
					}
				});
				break;
			case "5":
			case "0":
				//配送中
				guijiInfo = "配送中";
				orderState.setVisibility(View.GONE);
				jiankong.setText("位置监控");
				jiankong.setBackgroundResource(R.drawable.buttonpeisong);
				jiankong.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, GuiJiActivity.class);
						intent.putExtra("orderId", orderid);
						mContext.startActivity(intent);
					}
				});
				break;
			case "6":
				//送达归档
				guijiInfo = "已送达";
				// In the archive view the button reads "已归档"; in the other views it offers "完成归档".
				if(isGuiDang){
					jiankong.setText("已归档");
					jiankong.setClickable(false);
					jiankong.setBackgroundResource(R.drawable.buttonbeichehui);
					orderState.setVisibility(View.VISIBLE);
					orderState.setText("已送达");
					orderState.setTextColor(0xff00cc00);	
				}else{
					orderState.setVisibility(View.GONE);
					jiankong.setText("完成归档");
					jiankong.setClickable(true);
					jiankong.setBackgroundResource(R.drawable.buttonsongda);
				}
				// setOnClickListener makes the view clickable again, so the isGuiDang check inside
				// the click is what keeps archived rows from sending the request.
				jiankong.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isGuiDang){
							itemPosition = position;
							//送达归档
							Message msg = Message.obtain();
							msg.what = ORDERSTATE;
							msg.obj = orderid;
							mHandler.sendMessage(msg);
						}
					}
				});
				break;
			case "7":
				//已撤销归档
				guijiInfo = "已撤销";
				orderState.setVisibility(View.GONE);
				// Outside the archive view a cancelled order can be archived the same way as a
				// delivered one, through the ORDERSTATE message.
				if(!isGuiDang){
					jiankong.setClickable(true);
					jiankong.setText("完成归档");
					jiankong.setBackgroundResource(R.drawable.buttonsongda);
					jiankong.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemPosition = position;
							//送达归档
							Message msg = Message.obtain();
							msg.what = ORDERSTATE;
							msg.obj = orderid;
							mHandler.sendMessage(msg);
						}
					});
				}else{
					orderState.setVisibility(View.VISIBLE);
					orderState.setText("已撤销");
					orderState.setTextColor(0xff00cc00);
					jiankong.setClickable(false);
					jiankong.setText("已归档");
					jiankong.setBackgroundResource(R.drawable.buttonbeichehui);
				}
				break;
			}
			
			return guijiInfo;
		}
		/**
		 * 撤销归档
		 * @param mContext
		 * @param orderid
		 */
		private void canCelOrderDialog(Context mContext, final String orderid) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("确定归档订单？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OkHttpUtils.post().url("https://www.orderhub.example/Api/Order/updateOrder")
							.headers(CommonUtils.getHeader())
							.addParams("order_id",orderid)
							.addParams("status","7")
							.addParams("file","1")
							.tag(MainOldActivity.class)
							.build()
							.execute(new StringCallback() {
								@Override
								public void onResponse(String response, int id) {
									// 成功，失败会在onError 方法中回调
									try {
										JSONObject object = new JSONObject(response);
										if (object.getInt("code") == 200)// 成功
										{
											CommonUtils.toast("订单撤销成功");
											deleteItem();
										}else{
											CommonUtils.toast(object.getString("message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(Call call, Exception e, int id) {

								}
							});
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.create();
			builder.show();
		}

		/** 计算配送的时间 */
		private int calLastedTime(Date shortDate) {
			long shortstorenum = shortDate.getTime();
			Date shortDate1 = new Date(System.currentTimeMillis());
			long allshortnum = shortDate1.getTime();
			long shortTime = (allshortnum - shortstorenum) / 1000;
			return (int) shortTime;
		}

		/**
		 * ACTION_CALL dials the number at once after the user confirms, which needs the CALL_PHONE
		 * permission at runtime.
		 */
		private void callnumer(final String number) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("是否拨打电话？").setMessage("电话号码：" + number)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface v, int which) {

							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + number));
							getActivity().startActivity(intent);
						}
					})

					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			dialog.create();
			dialog.show();

		}

		@Override
		public void onClick(View v) {
			v.getId();
		}

		/**
		 * One per row view, stored in its tag by getView.
		 */
		private class ViewHolder {
			private ImageView tupian;
			public TextView peisongyuan;
			/** 配送时长 */
			public TextView timeView;
			/** 订单金额 */
			public TextView allmoney;
			/** 客户电话 */
			public Button kehucall;
			public Button peisongcall;
			public Button weizhijiankong;
			/** 订单详情入口 */
			public ImageView mlLayout;
			public TextView kehuname;
			public TextView yunfeimon;
			public TextView yunfeitype;
			public TextView dizhiTextView;
			public TextView paystate;
			public TextView laiyuan;
			public TextView marker;
			public TextView orderstate;
			public Button cricle;
			public Button prepare;
			public Button tip;
		}
	}

	/**
	 * Cancelling stops the 10 s ticks; unregistering pairs with the single registration made in
	 * onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
		//注销网络广播接收器
		mContext.unregisterReceiver(mMyReceiver);
	}
//===========================================广播接收器==============================================================
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				HttpGetUtils.isOpenNetwork(mContext);
			}
		}
		
	}
	
}
