/*
 * Shows a pull-to-refresh list of collection records, one row per team and courier, and lets the
 * user reclaim each row's amount. onCreate builds an empty list and adapter, then posts the first
 * fetch 500 ms later. Pull-to-refresh runs the same fetch again. Each fetch is a tagged GET whose
 * JSON data object becomes DaiShou records, which are handed to the adapter through runOnUiThread.
 * A row's button asks for confirmation and then POSTs the team, courier and total. On code 200
 * that record is removed from the adapter. Every request carries the class as its tag, so
 * onDestroy can cancel whatever is still pending.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.DaiShou;
import com.evsatro.myview.DragListView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LineMoneyActivity extends BaseActivity implements DragListView.OnRefreshLoadingMoreListener{
	private Button back;
	private TextView titleTextView;
	private DragListView mListView;
	/**
	 * Only seeds the adapter. setData later swaps in a new list, so after the first load this
	 * field no longer refers to the rows on screen.
	 */
	private ArrayList<DaiShou> daishouList;
	private DaishoukuanAdapter daishouAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linemoney);
		back=(Button) findViewById(R.id.head_back_button);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView=(TextView) findViewById(R.id.head_titleView);
		titleTextView.setText("线下代收款记录");
		mListView=(DragListView) findViewById(R.id.linemoney_listview);
		mListView.setOnRefreshListener(this);
		mListView.onLoadMoreComplete(true);	
		daishouList=new ArrayList<>();
		daishouAdapter=new DaishoukuanAdapter(daishouList);
		mListView.setAdapter(daishouAdapter);
		// The Handler is created on the main thread in onCreate, so the first getdaijiao call also
		// runs there, 500 ms after the layout is set.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getdaijiao();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onRefresh() {
		getdaijiao();
	}
	
	/**
	 * With no network, only a toast is shown and no request is made.
	 */
	private void getdaijiao() {
		if(HttpGetUtils.isOpenNetwork(this)){
			OkHttpUtils.get().url("http://www.merchant.example/Api/Merchant/getAgency").headers(CommonUtils.getHeader()).tag(LineMoneyActivity.class).build().execute(new StringCallback() {
				
				@Override
				public void onResponse(String response, int id) {
						try {
							JSONObject json=new JSONObject(response);
							// Only code 200 fills the list; any other code shows a toast. A
							// malformed response only prints its stack trace.
							if(json.getInt("code")==200){
								String data=json.getJSONObject("data").toString();
								setdaishouData(data);
							}else{
								CommonUtils.toast("请求数据失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					CommonUtils.toast("网络异常");
					mListView.onRefreshComplete();
				}
			});
		}else{
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	// "data" is an object whose every value is one record
	private void setdaishouData(String data) {
		// tempList is created here and is never null, so the finally block always replaces the
		// adapter's list with the records read before any JSONException. For example, if the third
		// value is not an object, the first two records in key order are still shown.
		final ArrayList<DaiShou> tempList=new ArrayList<DaiShou>();
		try {
			JSONObject json = new JSONObject(data);
			Iterator<?> it = json.keys();
			while (it.hasNext()) {
				Gson gson = new Gson();
				DaiShou order= gson.fromJson(json.getJSONObject(it.next().toString()).toString(), DaiShou.class);
				tempList.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The adapter update and the end of the refresh go through runOnUiThread, whichever
			// thread delivered the response.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (tempList != null) {
						daishouAdapter.setData(tempList);
						mListView.onRefreshComplete();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending request tagged with this class, covering both list fetches and
		// reclaim posts.
		OkHttpUtils.getInstance().cancelTag(LineMoneyActivity.class);
	}
	/**
	 * Keeps a reference to whichever list it was last given, without copying it. removeItem
	 * removes the first element that equals the record from that current list.
	 */
	private class DaishoukuanAdapter extends BaseAdapter{
		private ArrayList<DaiShou> list;
		public DaishoukuanAdapter(ArrayList<DaiShou> list) {
			this.list=list; 
		}
		private void setData(ArrayList<DaiShou> list){
			this.list=list;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		private void removeItem(DaiShou item){
			list.remove(item);
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever rows before it are removed.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHodler holder;
			// A new row is inflated only when there is no recycled view. Otherwise the holder
			// stored in the view's tag supplies the child views without another findViewById.
			if(convertView==null){
				holder=new ViewHodler();
				convertView=LayoutInflater.from(LineMoneyActivity.this).inflate(R.layout.daishouitem, null);
				holder.tuandui=(TextView) convertView.findViewById(R.id.daishou_tuandui);
				holder.money=(TextView) convertView.findViewById(R.id.daishou_money);
				holder.peisongyuan=(TextView) convertView.findViewById(R.id.daishou_peisongyuan);
				holder.rightLayout=(RelativeLayout) convertView.findViewById(R.id.daishou_right);
				holder.getMoneyButton=(Button) convertView.findViewById(R.id.daishou_shouhui);
				convertView.setTag(holder);
			}else{
				holder=(ViewHodler) convertView.getTag();
			}
			final DaiShou msDaiShou=list.get(position);
			// When the record at this position is null, a recycled row keeps the text and
			// listeners from the item it showed last.
			if(msDaiShou!=null){
				holder.tuandui.setText("团队："+msDaiShou.getTeam_name());
				holder.peisongyuan.setText("配送员："+msDaiShou.getCourier_name());
				holder.money.setText("￥"+AllorderFragement.subZeroAndDot(msDaiShou.getOrder_total()));
				// listeners are rebound on every call so a recycled row acts on its current item
				holder.rightLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in=new Intent(LineMoneyActivity.this,LineMoneyDetailActivity.class);
						// The key "curierid" must match the extra that LineMoneyDetailActivity
						// reads for its query.
						in.putExtra("curierid", msDaiShou.getCourier_id());
						startActivity(in);
					}
				});
				holder.getMoneyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(LineMoneyActivity.this);
					builder.setTitle("确定收回？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							if(HttpGetUtils.isOpenNetwork(LineMoneyActivity.this)){
								// The POST sends the row's team id, courier id and its whole order
								// total as money, using the record captured for this row.
								OkHttpUtils.post().url("http://www.merchant.example/Api/Merchant/agency")
								.headers(CommonUtils.getHeader())
								.addParams("team_id", msDaiShou.getTeam_id())
								.addParams("courier_id", msDaiShou.getCourier_id())
								.addParams("money", msDaiShou.getOrder_total())
								.tag(LineMoneyActivity.class)
								.build().execute(new StringCallback() {
									@Override
									public void onResponse(String response, int id) {
										try {
											JSONObject json=new JSONObject(response);
											// On code 200 the captured record is removed by
											// equality rather than by position, so a shifted list
											// still loses the right row. Any other code toasts the
											// server's message.
											if(json.getInt("code")==200){
												removeItem(msDaiShou);
												CommonUtils.toast("收回成功");
												dialog.dismiss();
											}else{
												CommonUtils.toast(json.optString("message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}

									@Override
									public void onError(Call call,
											Exception e, int id) {
										CommonUtils.toast("网络异常");
									}
								});
							}else{
								CommonUtils.toast("没有网络连接，请连接网络");
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create();
					builder.show();
				}
				});
			}
			return convertView;
		}
		private class ViewHodler{
			private  TextView tuandui,money,peisongyuan;
			private RelativeLayout rightLayout;
			private Button getMoneyButton;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session here; onPause ends it, and the two calls are paired.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
