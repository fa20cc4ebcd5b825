/*
 * Lists the orders behind one courier's collection record, reusing the same screen layout as the
 * record list. The courier id comes from the curierid extra and is appended to the GET as a query
 * parameter. The first fetch runs 500 ms after onCreate, and pull-to-refresh repeats it. Each
 * entry of data.list is parsed with Gson into a LinemoneydetailInfo, and the adapter's list is
 * replaced as a whole. Pending requests carry the class as their tag and are cancelled in
 * onDestroy.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.LinemoneydetailInfo;
import com.evsatro.myview.DragListView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineMoneyDetailActivity extends BaseActivity implements DragListView.OnRefreshLoadingMoreListener{
	private Button back;
	private TextView titleTextView;
	private DragListView mListView;
	private ArrayList<LinemoneydetailInfo> detailList;
	private DaishoukuanAdapter detailAdapter;
	/**
	 * The value is replaced by getStringExtra in onCreate. If the extra is missing that returns
	 * null, and string concatenation then puts "null" into the query.
	 */
	private String curierid="";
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
		titleTextView.setText("线下代收款明细");
		mListView=(DragListView) findViewById(R.id.linemoney_listview);
		mListView.setOnRefreshListener(this);
		mListView.onLoadMoreComplete(true);	
		curierid=getIntent().getStringExtra("curierid");
		detailList=new ArrayList<>();
		detailAdapter=new DaishoukuanAdapter(detailList);
		mListView.setAdapter(detailAdapter);
		// Runs on the main thread 500 ms after onCreate, by which time curierid has already been
		// read from the intent.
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
	
	private void getdaijiao() {
		if(HttpGetUtils.isOpenNetwork(this)){
			OkHttpUtils.get().url("http://www.merchant.example/api/merchant/getAgencyOrders?courier_id="+curierid).headers(CommonUtils.getHeader()).tag(LineMoneyDetailActivity.class).build().execute(new StringCallback() {
				@Override
				public void onResponse(String response, int id) {
						try {
							JSONObject json=new JSONObject(response);
							if(json.getInt("code")==200){
								JSONObject datajson=json.getJSONObject("data");
								// optJSONArray returns null when list is missing or is not an
								// array. The null check in the loop condition then gives an empty
								// list, which still clears the adapter.
								JSONArray list=datajson.optJSONArray("list");
								ArrayList<LinemoneydetailInfo> list_data=new ArrayList<>();
								Gson gson=new Gson();
								for(int i=0;list!=null&&i<list.length();i++){
									JSONObject jsonitem=list.getJSONObject(i);
									LinemoneydetailInfo info=gson.fromJson(jsonitem.toString(),LinemoneydetailInfo.class);
									list_data.add(info);
								}
								detailAdapter.setData(list_data);
								mListView.onRefreshComplete();
							}else{
								CommonUtils.toast("请求数据失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							mListView.onRefreshComplete();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(LineMoneyDetailActivity.class);
	}
	private class DaishoukuanAdapter extends BaseAdapter{
		private ArrayList<LinemoneydetailInfo> list;
		public DaishoukuanAdapter(ArrayList<LinemoneydetailInfo> list) {
			this.list=list; 
		}
		/**
		 * Replaces the list reference rather than copying, so later changes to the passed list
		 * show up after the next notify.
		 */
		private void setData(ArrayList<LinemoneydetailInfo> list){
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
		private void removeItem(int position){
			list.remove(position);
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHodler holder;
			// The usual holder pattern: views are looked up once per inflated row and then reused
			// through the view's tag.
			if(convertView==null){
				holder=new ViewHodler();
				convertView=LayoutInflater.from(LineMoneyDetailActivity.this).inflate(R.layout.daidetailitem, null);
				holder.sendTime=(TextView) convertView.findViewById(R.id.daidetailitem_sendtime);
				holder.orderNo=(TextView) convertView.findViewById(R.id.daidetailitem_orderid);
				holder.price=(TextView) convertView.findViewById(R.id.daidetailitem_orderprice);
				convertView.setTag(holder);
			}else{
				holder=(ViewHodler) convertView.getTag();
			}
			final LinemoneydetailInfo mainInfo=list.get(position);
			// When the item is null, a recycled row keeps its previous text.
			if(mainInfo!=null){
				holder.sendTime.setText("送达："+mainInfo.getSend_time());
				holder.orderNo.setText("订单："+mainInfo.getTrade_no());
				// The price is concatenated with an empty string to make it a String before
				// subZeroAndDot, whatever the getter's type.
				holder.price.setText("￥"+AllorderFragement.subZeroAndDot(mainInfo.getOrder_price()+""));
			}
			return convertView;
		}
		private class ViewHodler{
			private  TextView sendTime,orderNo,price;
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
}
