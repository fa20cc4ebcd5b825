/*
 * Shows daily order statistics in a ViewPager of 31 pages, with page 0 for thirty days ago through
 * page 30 for today. addPages inflates every page up front and marks each one unloaded. When the
 * pager makes a page primary, setPrimaryItem starts getorderdata for it unless that page is
 * already loaded. getorderdata turns the position into a date with setData, requests that day's
 * stats off the main thread, parses them with Gson, and hands them to setOrderData on the UI
 * thread. setOrderData fills the page and labels it from the shared starttime and isToday fields.
 */
package com.evsatro.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.OrderInfo;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter {

	private LayoutInflater mInflater;
	/**
	 * Date set by the last setData call, formatted yyyy-MM-dd with zero-padded month and day. It
	 * stays empty until the first fetch runs.
	 */
	private String starttime = ""; // 查询的日期
	private String endtime = "";
	public Context mContext;
	public int mIndex;
	/**
	 * True when the last setData offset landed on the current date. setOrderData reads it to
	 * choose the page label.
	 */
	private boolean isToday;

	/**
	 * Maps each page view to whether its stats have loaded. setPrimaryItem fetches only while the
	 * value is false, so addPages must fill it before the pager shows pages.
	 */
	public HashMap<View,Boolean> loadTag = new HashMap<View,Boolean>();
	/**
	 * One inflated page per position, in pager order, filled by addPages.
	 */
	private List<View> listViews = new ArrayList<>();
	public MyViewPagerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears the map first, so afterwards it holds exactly the current pages, all mapped to tag.
	 * With no pages it stays empty.
	 */
	public void setLoadTag(boolean tag){
		loadTag.clear();
		if ( listViews != null&&listViews.size()>0){
			for ( View view:listViews){
				loadTag.put(view, tag);
			}
		}
	}

	@Override
	public int getCount() {
		// Fixed at 31 to match the 31 views built in addPages and the day offset 30 - position in
		// getorderdata.
		return 31;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, as returned by instantiateItem, so an identity
		// comparison is enough.
		return view == object;
	}


	@Override
	public Object instantiateItem(View container, int position) {
		// destroyItem never removes pages, so a view instantiated again still has a parent and
		// addView throws IllegalStateException. The catch leaves the attached view where it is.
		try {
			((ViewPager) container).addView(listViews.get(position % listViews.size()), 0);
		}catch (Exception e){

		}
		return listViews.get(position%listViews.size());
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// 页面常驻，不移除
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// With 31 pages and a count of 31, the modulo leaves the position unchanged; for example,
		// position 12 gives index 12.
		mIndex = position % listViews.size();
		// Unboxes the stored flag, so the page must already be a key in loadTag. A true flag skips
		// the network call.
		if (!loadTag.get(listViews.get(mIndex))){
			getorderdata(mContext,position,1);
		}
	}

	public void addPages() {

		for(int i=0;i<31;i++){
			listViews.add(setView());
		}
		// Pages are marked unloaded before the pager refreshes, so the first setPrimaryItem finds
		// a false flag and fetches.
		setLoadTag(false);
		notifyDataSetChanged();
	}

	/**
	 * Runs the request on a new thread. Looper.prepare lets Toast be shown from this thread, and
	 * the looper quits 4 s later, once such a toast has been shown and hidden, so the thread ends.
	 */
	private void getorderdata(final Context context, final int position, final int isRefresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Looper.prepare();
				final String day;
				// Writes the shared fields starttime and isToday, which setOrderData later reads.
				// Position 30 gives offset 0 (today); position 0 gives 30 days back. The lock keeps
				// another page's fetch from changing them before this one has read them.
				synchronized (MyViewPagerAdapter.this) {
					setData(30-position);
					// The date is copied under the lock, so the query uses this page's date even
					// if another page's fetch runs setData right after.
					day = starttime;
				}
				if (HttpGetUtils.isOpenNetwork(context)) {
					// For position 28, setData(2) gives the date two days back, so the query is
					// day=yyyy-MM-dd&force=1.
					String detailString = "day=" + day + "&force=" + isRefresh;
					String str = HttpGetUtils.getRequestGet("http://www.orders.example/api/merchant/getOrderStatByDay?" + detailString);
					JSONObject reJsonObject;
					try {
						reJsonObject = new JSONObject(str);
						if (reJsonObject != null) {
							int code = reJsonObject.getInt("code");
							if (code == 200) {
								// The data object is turned back into a string so Gson can map it
								// onto OrderInfo.
								String mdata = reJsonObject.getJSONObject("data").toString().trim();
								Gson gson = new Gson();
								final OrderInfo morderInfo = gson.fromJson(mdata, OrderInfo.class);
								if (morderInfo != null){
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											synchronized (MyViewPagerAdapter.this) {
												// setData runs again because another page's fetch
												// may have changed starttime and isToday since this
												// thread read them. Holding the lock across both
												// calls makes setOrderData label this page with its
												// own date.
												setData(30-position);
												setOrderData(position, morderInfo,false,"");
											}
											// The flag is set only after the page is filled. A
											// failed or non-200 response therefore leaves it
											// false, and the page fetches again the next time it
											// becomes primary.
											loadTag.put(listViews.get(position), true);
										}
									});
								}
							} else {
								String errormsg = reJsonObject.getString("message");
								// Showing a toast from this worker thread relies on the Looper
								// prepared above.
								Toast.makeText(context, errormsg, Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(context, "沒有网络连接，请连接网络！", Toast.LENGTH_LONG).show();
				}
				new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Counts back through Calendar, which rolls over month and year ends; for example, five days
	 * before the 3rd lands in the previous month. MONTH is zero-based, hence the +1, and month 3
	 * with day 7 becomes 03 and 07.
	 */
	private void setData(int daynumber) { // 计算 daynumber 天前的日期
		Calendar cal = Calendar.getInstance();
		int year1 = cal.get(Calendar.YEAR);
		int month1 = cal.get(Calendar.MONTH) + 1;
		int day1 = cal.get(Calendar.DATE);

		cal.add(Calendar.DAY_OF_MONTH, -daynumber);
		int syear = cal.get(Calendar.YEAR);
		int smonth = cal.get(Calendar.MONTH) + 1;
		int sday = cal.get(Calendar.DATE);
		starttime = syear + "-" + ((smonth >= 10) ? "" + smonth : "0" + smonth) + "-" + ((sday >= 10) ? "" + sday : "0" + sday);

		// Compares year, month and day of now with the computed date, so an offset of zero marks
		// today.
		if (year1 == syear && month1 == smonth && day1 == sday) {
			isToday = true;
		}else {
			isToday = false;
		}

	}


	@SuppressLint("NewApi")
	private View setView() {
		
		ViewPagerHolder vp = new ViewPagerHolder();

		View dialog = mInflater.inflate(R.layout.orderdataitem, null);

		vp.ordernumber = (TextView) dialog.findViewById(R.id.mine_ordernumber);
		vp.daishoudan = (TextView) dialog.findViewById(R.id.mine_daishoudan);
		vp.qudanzhong = (TextView) dialog.findViewById(R.id.mine_qudanzhong);
		vp.peisongzhong = (TextView) dialog.findViewById(R.id.mine_peisongzhong);
		vp.beicehui = (TextView) dialog.findViewById(R.id.mine_beichehui);
		vp.yisongda = (TextView) dialog.findViewById(R.id.mine_yisongda);
		vp.daikuan = (TextView) dialog.findViewById(R.id.mine_daikuan);
		vp.zaixian = (TextView) dialog.findViewById(R.id.mine_zaixian);
		vp.daishou = (TextView) dialog.findViewById(R.id.mine_daishou);
		vp.orderzaixianmoney = (TextView) dialog.findViewById(R.id.mine_orderzaixianmoney);
		vp.ordertime = (TextView) dialog.findViewById(R.id.mine_ordertime);
		vp.yunfeireserve = (TextView) dialog.findViewById(R.id.mine_yunfeireserve);
		vp.yunfeiafter = (TextView) dialog.findViewById(R.id.mine_yunfeiafter);
		
		return dialog;
	}

	private class ViewPagerHolder {

		private TextView ordernumber; // 订单数量
		private TextView refresh;

		private TextView daishoudan;
		private TextView qudanzhong;
		private TextView peisongzhong;
		private TextView beicehui;
		private TextView yisongda;

		private TextView daikuan;
		private TextView zaixian;
		private TextView daishou;

		private TextView orderzaixianmoney;
		private TextView ordertime; // 日期

		private TextView yunfeireserve; // 运费保留
		private TextView yunfeiafter;
	}

	/**
	 * Fills page position with the counts from order, suffixed with 单, and with amounts passed
	 * through AllorderFragement.subZeroAndDot. When isTody is true the date label is the date
	 * argument; otherwise it comes from starttime, so setData must have run for this page first.
	 */
	public void setOrderData(int position, OrderInfo order, boolean isTody, String date) {

		// A null order leaves the page as it was.
		if (order!= null) {
			View rootView = listViews.get(position);
			TextView ordernumber = (TextView) rootView.findViewById(R.id.mine_ordernumber);
			TextView daishoudan = (TextView) rootView.findViewById(R.id.mine_daishoudan);
			TextView qudanzhong = (TextView) rootView.findViewById(R.id.mine_qudanzhong);
			TextView peisongzhong = (TextView) rootView.findViewById(R.id.mine_peisongzhong);
			TextView beicehui = (TextView) rootView.findViewById(R.id.mine_beichehui);
			TextView yisongda = (TextView) rootView.findViewById(R.id.mine_yisongda);
			TextView daikuan = (TextView) rootView.findViewById(R.id.mine_daikuan);
			TextView zaixian = (TextView) rootView.findViewById(R.id.mine_zaixian);
			TextView daishou = (TextView) rootView.findViewById(R.id.mine_daishou);
			TextView orderzaixianmoney = (TextView) rootView.findViewById(R.id.mine_orderzaixianmoney);
			TextView ordertime = (TextView) rootView.findViewById(R.id.mine_ordertime);
			TextView yunfeireserve = (TextView) rootView.findViewById(R.id.mine_yunfeireserve);
			TextView yunfeiafter = (TextView) rootView.findViewById(R.id.mine_yunfeiafter);

			ordernumber.setText(order.getOrder_count()+"单");
			daishoudan.setText(order.getWait_get_count()+"单");
			qudanzhong.setText(order.getGet_count()+"单");
			peisongzhong.setText(order.getSend_count()+"单");
			beicehui.setText(order.getRepeal_count()+"单");
			yisongda.setText(order.getOver_count()+"单");
			daikuan.setText(AllorderFragement.subZeroAndDot(order.getOrder_total()));
			zaixian.setText(AllorderFragement.subZeroAndDot(order.getOnline_total())+"元");
			daishou.setText(AllorderFragement.subZeroAndDot(order.getAgent_total())+"元");
			orderzaixianmoney.setText(AllorderFragement.subZeroAndDot(order.getAll_fee_total()));
			yunfeireserve.setText(AllorderFragement.subZeroAndDot(order.getDc_fund_fee())+"元");
			yunfeiafter.setText(AllorderFragement.subZeroAndDot(order.getDc_after_fee())+"元");
			if (isTody){
				ordertime.setText(date);
			}else {
				// An empty starttime, before any setData call, leaves the date label unchanged.
				if (!starttime.isEmpty()){
					if (isToday){
						ordertime.setText("今日");
					}else {
						// Drops the year and its dash, so yyyy-MM-dd becomes MM-dd. split keeps
						// the whole string because setData puts no space in it.
						ordertime.setText(starttime.split(" ")[0].substring(5));
					}
				}
			}
		}
	}

}
