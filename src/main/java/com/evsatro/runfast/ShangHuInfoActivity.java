/*
 * Lets a merchant view and edit their shop profile: name, phones, province, city and district,
 * street address, map coordinates and photo. On start it requests the area tree and the merchant
 * record. The area response goes through the handler as message 2 into MyAsyncTask, which fills
 * the province spinner, and each selection rebuilds the next spinner from that same response. The
 * merchant record writes its area names into MineFragement's static fields, and setAddress with
 * handler message 40 then selects the matching entries. Photo and coordinates come back through
 * EventBus events and static setters, and saving posts the fields with the chosen area ids.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatro.fragment.MineFragement;
import com.evsatro.pic.ChoosePic;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.renj.hightlight.HighLight;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShangHuInfoActivity extends Activity implements View.OnClickListener{
	private EditText shanghuname;
	private EditText shanghushouji;
	private EditText touchtel;
	private EditText shanghudizhi;
	
	private Button baocun;
	private Button backButton;
	
	private SharedPreferences msPreferences;
	/**
	 * Set in onCreate to the running instance so other screens can reach it; it still holds the
	 * last instance after that one finishes.
	 */
	public static Activity instance;
	/**
	 * Static so the static setImage can reach it; it is only valid while an instance has run init.
	 */
	public static ImageView mimageView;
	private ImageLoader mImageLoader;
	/**
	 * Upload path of a newly picked photo, sent as "photo" on save. It is cleared when a new pick
	 * starts and after a successful save, so a save without a new photo sends an empty value.
	 */
	public static String tupianUrl="";
	/**
	 * Static so setZuobiao can write to it without an instance; it holds the same view as
	 * zuobiaoEditText.
	 */
	private static  EditText shanghuzuobiao;
	/**
	 * Area ids sent on save, taken from the name-to-id maps below; the shanghu_* fields hold the
	 * matching display names.
	 */
	private  String shang_sheng;
	private  String shang_shi;
	private  String shang_qu;
	public static String shanghutag="";
	/**
	 * Map display name to area id for each level. Each map also holds its placeholder entry, which
	 * maps to an empty id.
	 */
	private HashMap<String, String> privenceMap;
	private HashMap<String, String> shiMap;
	private HashMap<String, String> quMap;
	
	private Handler mHandler;
	/**
	 * Handler message that starts the area-tree request. The other messages are 2 (parse the area
	 * response), 30 (load the merchant) and 40 (apply the saved selection).
	 */
	private final int getSheng=20;
	
	private Spinner sheng;
	private Spinner shi;
	private Spinner qu;
	
	private ArrayList<String> shengList;
	private ArrayList<String> shiList;
	private ArrayList<String> quList;
	private String shengShiResult="";
	
	private String shanghu_sheng="";
	private String shanghu_shi="";
	private String shanghu_qu="";
	
	/**
	 * Spinner positions whose names match MineFragement's saved area names; message 40 applies
	 * them.
	 */
	private int shengTag;
	private int shiTag;
	private int quTag;
	
	private TextView weixin;
	
	private EditText zuobiaoEditText;
	private EditText dizhiEditText;
	
	/**
	 * Lets only the first area response after each reset reach setSpinner; it is reset in onCreate
	 * and when connectivity returns.
	 */
	private boolean isone=false;
	private boolean isDemo=false;
	private boolean isOne=true;
	
	private ChoosePic mChoosePic;
	
	private MyReceiver myReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanghuinfo);
		
		instance=this;
		EventBus.getDefault().register(this);
		
		backButton=(Button) findViewById(R.id.shanghu_back_button);
		backButton.setOnClickListener(this);
		
		init();
		
		initHandler();
		myReceiver=new MyReceiver();
		// On a connectivity change the receiver re-requests the area tree.
		registerReceiver(myReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		isone=false;
		// Queues the area request now; the merchant request (30) follows half a second later.
		mHandler.sendEmptyMessageAtTime(getSheng, 700);
		
		mHandler.sendEmptyMessageDelayed(30, 500);
		// When the caller flags a missing address, a guide overlay is shown over the screen.
		boolean noaddress = getIntent().getBooleanExtra("noaddress", false);
		if (noaddress) {
			addViewToLayout();
		}
		
	}

	private void addViewToLayout() {
		HighLight mHightLight = new HighLight(this)
			.setOnClickCallback(new HighLight.OnClickCallback() {
				
				@Override
				public void onClick() {
				}
			});
		mHightLight.addLayout(R.layout.layout_hight);
	}

	/**
	 * Fills the coordinates field from outside; it needs an instance to have run init first.
	 */
	public static void setZuobiao(String string) {
		shanghuzuobiao.setText(string);
	}
	
	private void init() {
		mImageLoader = new ImageLoader(this);
		
		zuobiaoEditText=(EditText) findViewById(R.id.shanghuinfo_zuobiao);
		zuobiaoEditText.setOnClickListener(this);
		// With touch focus turned off, a tap on the coordinates field runs onClick, which opens
		// the address search, instead of opening the keyboard.
		zuobiaoEditText.setFocusableInTouchMode(false);
		zuobiaoEditText.setOnClickListener(this);
		
		dizhiEditText=(EditText) findViewById(R.id.shanghuinfo_dizhi);
		
		sheng=(Spinner) findViewById(R.id.shanghu_sheng);
		shi=(Spinner) findViewById(R.id.shanghu_shi);
		qu=(Spinner) findViewById(R.id.shanghu_qu);
		
		privenceMap=new HashMap<String, String>();
		shiMap=new HashMap<String, String>();
		quMap=new HashMap<String, String>();
		
		sheng=(Spinner) findViewById(R.id.shanghu_sheng);
		shi=(Spinner) findViewById(R.id.shanghu_shi);
		qu=(Spinner) findViewById(R.id.shanghu_qu);
		
		shengList=new ArrayList<String>();
		shiList=new ArrayList<String>();
		quList=new ArrayList<String>();
		
		msPreferences=getSharedPreferences("runfast", Context.MODE_PRIVATE);
		
		shanghuname=(EditText) findViewById(R.id.shanghu_name);
		shanghushouji=(EditText) findViewById(R.id.shanghuinfo_phone);
		// The login phone is shown but can't be edited; it is still sent as "tel" on save.
		shanghushouji.setFocusableInTouchMode(false);
		touchtel=(EditText) findViewById(R.id.shanghuinfo_touchphone);
		shanghudizhi=(EditText) findViewById(R.id.shanghuinfo_dizhi);
		shanghuzuobiao=(EditText) findViewById(R.id.shanghuinfo_zuobiao);
		baocun=(Button) findViewById(R.id.shanghuinfo_baocun);
		baocun.setOnClickListener(this);
		mimageView=(ImageView) findViewById(R.id.shanghu_image);
		mimageView.setOnClickListener(this);
		
		// Flag 0 tells ChoosePic which screen it serves; the result arrives through setAvatar
		// below.
		mChoosePic=new ChoosePic(this, "http://upload.example/uploadForKindeditor.php", "merchant", 0);
		
		weixin=(TextView) findViewById(R.id.shanghuinfo_weixin);
	}
	private void initHandler() {
		synchronized (this) {
			// Bound to the main looper so the network callbacks that post here can touch views.
			mHandler=new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case getSheng:
						if(HttpGetUtils.isOpenNetwork(ShangHuInfoActivity.this)){
							shengShiResult="";
							OkHttpUtils.get()
							.url("http://api.example/Api/Area/getAreaInfo")
							.headers(CommonUtils.getHeader())
							.tag(ShangHuInfoActivity.class)
							.build()
							.execute(new StringCallback() {
								
								@Override
								public void onResponse(String response, int id) {
									// Every response is kept, but only the first one after an
									// isone reset goes on to build the spinners.
									shengShiResult=response;
									if(isone) {
										return;
									}
									isone=true;
									setSpinner(shengShiResult);
								}
								
								@Override
								public void onError(Call call, Exception e, int id) {	
								}
							});
						}else{
							CommonUtils.toast("没有网络连接，请连接网络");
						}
						break;
					// Falls through to case 30, so each area load also reloads the merchant
					// record, and its setAddress then reapplies the selection on the new lists.
					case 2:
						String entity=(String) msg.obj;
						new MyAsyncTask(entity).execute();
						// 加载省市区后继续获取商户信息
					case 30:
						getInfo();
						break;
					case 40:
						// The province listener rebuilds the city list and sets shiTag. The city
						// selection is therefore delayed 500 ms, and the district selection 1200
						// ms, so each runs after the level above has rebuilt its list.
						sheng.setSelection(shengTag, false);
						sheng.postInvalidate();
						
						// Created on the main thread inside handleMessage, so it posts to the main
						// looper.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								shi.setSelection(shiTag, false);
								shi.postInvalidate();
							};
						}, 500);
						
						new Handler().postDelayed(new Runnable() {
							public void run() {
								qu.setSelection(quTag, false);
								qu.postInvalidate();
							}
						}, 1200);
						break;
					}
				}
			};
		}
	}
	
	private void getInfo(){
		if(HttpGetUtils.isOpenNetwork(this)){
			OkHttpUtils.get()
			.url("http://api.example/merchant/merchant/getInfo")
			.headers(CommonUtils.getHeader())
			.tag(ShangHuInfoActivity.class)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject obj=new JSONObject(response);
						int code=obj.getInt("code");
						if(code==200){
							JSONObject infoobj=obj.getJSONObject("data");
							if (null!=infoobj) {
								try {
									// Lookups whose result is discarded still throw if the key is
									// missing, which skips the rest of the fill.
									infoobj.getString("merchant_id");
									String merchant_name=infoobj.getString("merchant_name").trim();
									String tel=infoobj.getString("tel").trim();
									String contact_tel=infoobj.optString("contact_tel").trim();
									String address=infoobj.getString("address").trim();
									String photo=infoobj.getString("photo").trim();
									infoobj.getString("state").trim();
									String tag=infoobj.getString("tag").trim();
									
									String bindWx=infoobj.optString("bind_wx");
									
									shanghuname.setText(merchant_name);
									shanghudizhi.setText(address);
									shanghushouji.setText(tel);
									touchtel.setText(contact_tel);
									// A record with this phone number sets the isDemo flag.
									if(tel.equals("13800000000")){
										isDemo=true;
									}
									if (photo!=null&&!photo.isEmpty()) {
										mImageLoader.displayImg("http://img.example"+photo, mimageView);
									}
									// optString yields "" for a missing field, so anything but
									// "0", including a missing field, is shown as bound in green.
									if(!bindWx.equals("0")){
										weixin.setText("已绑定");
										weixin.setTextColor(Color.rgb(0, 204, 0));
									}
									// The server's "tag" field is shown in the coordinates field
									// and posted back as "tag" on save.
									shanghuzuobiao.setText(tag);
									// Reached from MainActivity, MineFragement has not filled the area names.
									MineFragement.shengName=infoobj.optString("province_name");
									MineFragement.shiName=infoobj.optString("city_name");
									MineFragement.quName=infoobj.optString("area_name");
									// The area names are now set; setAddress finds the province
									// index and posts message 40.
									setAddress();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else{
							CommonUtils.toast(obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
				}
			});
		}else{
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	
	/**
	 * Hands the raw area JSON to the handler as message 2 rather than parsing it inside the
	 * network callback.
	 */
	private void setSpinner(String string){
		Message msg=Message.obtain();
		msg.what=2;
		msg.obj=string;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * 地址查询
	 * @param response
	 */
	private void shengShi(String response){
		// Position 0 is the placeholder, which maps to an empty id. If it stays selected,
		// shang_sheng is empty and the save check fails.
		privenceMap.put("省份", "");
		shengList.add("省份");
		try {
			JSONObject jsonObject=new JSONObject(response);
			Iterator it=jsonObject.keys();
			while(it.hasNext()){
				String key=it.next().toString();
				String name=jsonObject.getString(key);
				// Keys are province ids and values are names, so the map is reversed to name to
				// id; a repeated name keeps the last id.
				privenceMap.put(name, key);
				shengList.add(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the edited profile only if the name, phone, all three area ids, street address and
	 * coordinates are non-empty; the contact phone may be empty.
	 */
	private void resetShanghuInfo(){
		if(HttpGetUtils.isOpenNetwork(this)){
			String name = shanghuname.getText().toString().trim();
			String phone = shanghushouji.getText().toString().trim();
			String dizhi = shanghudizhi.getText().toString().trim();
			String zuobiao = shanghuzuobiao.getText().toString().trim();
			String touchPhone = touchtel.getText().toString().trim();
			if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(shang_sheng)
					&&!TextUtils.isEmpty(shang_shi)&&!TextUtils.isEmpty(shang_qu)&&!TextUtils.isEmpty(dizhi)
					&&!TextUtils.isEmpty(zuobiao)){
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("merchant_name", name);
				params.put("tel", phone);
				params.put("contact_tel", touchPhone);
				params.put("province", shang_sheng);
				params.put("city", shang_shi);
				params.put("area", shang_qu);
				params.put("address", dizhi);
				params.put("tag", zuobiao);
				params.put("photo", tupianUrl);
				OkHttpUtils.post()
				.url("http://api.example/Api/Merchant/updateMerchant")
				.headers(CommonUtils.getHeader())
				.tag(ShangHuInfoActivity.class)
				.params(params)
				.build()
				.execute(new StringCallback() {
					
					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject obj=new JSONObject(response);
							int code=obj.getInt("code");
							if(code==200){
								CommonUtils.toast("商户信息修改成功！");
								// Clears the static hand-off values so the next visit does not
								// resend an old photo path.
								shanghutag="";
								tupianUrl="";
								// MainActivity reloads the merchant, so its drawer shows the change.
								EventBus.getDefault().post(new MessageEvent("MainActivity.fetchMerchant"));
								finish();
							}else{
								CommonUtils.toast(obj.getString("message"));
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
			}else{
				CommonUtils.toast("请将信息填写完整");
				return;
			}
		}else{
			CommonUtils.toast("没有网络连接，请连接网络");
		}
	}
	
	/**
	 * Clears the placeholder background so the picked bitmap is shown alone.
	 */
	public static void setImage(Bitmap bitmap){
		mimageView.setBackground(null);
		mimageView.setImageBitmap(bitmap);
	}
	
	/**
	 * The parsing happens in onPreExecute and onPostExecute, both on the main thread;
	 * doInBackground does nothing.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void>{
		private String shengShiQuResult;
		public MyAsyncTask(String string) {
			this.shengShiQuResult=string;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Parses data.province into shengList. The list is cleared only on code 200, so any
			// other code leaves the previous list.
			if(shengShiQuResult!=""){
				try {
					JSONObject object=new JSONObject(shengShiQuResult);
					if(object!=null){
						int code=object.getInt("code");
						if(code==200){
							if(shengList!=null){
								shengList.clear();
							}
							JSONObject data=object.getJSONObject("data");
							JSONObject sheng=data.getJSONObject("province");
							String shengresult = sheng.toString();
							shengShi(shengresult);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(ShangHuInfoActivity.this, android.R.layout.simple_spinner_item, shengList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Setting the adapter makes the spinner select position 0, which runs the listener
			// below and fills the city list for the placeholder.
			sheng.setAdapter(adapter);
			sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						((TextView)view).setTextSize(15);
						String keyshi=shengList.get(position);
						String shengCode=privenceMap.get(keyshi);
						// The placeholder gives an empty province id.
						shang_sheng="";
						shang_sheng=shengCode;
						shanghu_sheng="";
						shanghu_sheng=shengList.get(position);
						
						if(shiList!=null){
							shiList.clear();
						}
						shiMap.put("城市", "");
						shiList.add("城市");
						JSONObject object2=new JSONObject(shengShiQuResult);
						JSONObject city=object2.getJSONObject("data").getJSONObject("city");
						// Cities are listed under data.city keyed by province id. An id with no
						// entry, such as the placeholder's empty id, gives an empty array, so only
						// "城市" is shown.
						JSONArray array=city.has(shengCode)?city.getJSONArray(shengCode):new JSONArray();
						if(array!=null){
							for (int i = 0; i < array.length(); i++) {
								String shi_dian=array.getJSONObject(i).getString("area_name");
								String shi_dian_id=array.getJSONObject(i).getString("area_id");
								shiMap.put(shi_dian, shi_dian_id);
								shiList.add(shi_dian);
							}
							
							// Reset to 0 so that if the saved city is not in this province,
							// message 40 selects the placeholder.
							shiTag=0;
							if (shiList!=null&&!shiList.isEmpty()) {
								for (int i = 0; i < shiList.size(); i++) {
									// The stored value is matched against display names, not ids;
									// if nothing matches, the placeholder (0) is selected.
									if(MineFragement.shiName.equals(shiList.get(i))){
										shiTag=i;
									}
								}
							}
							
							ArrayAdapter<String> adapter_shi=new ArrayAdapter<String>(ShangHuInfoActivity.this, android.R.layout.simple_spinner_item, shiList);
							adapter_shi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							shi.setAdapter(adapter_shi);
							shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent1,
										View view1, int position1, long id1) {
									if(quList!=null){
										quList.clear();
									}
									// The district is cleared whenever the city changes, so an old
									// district id is never saved with a new city.
									shang_qu="";
									shanghu_qu="";
									((TextView)view1).setTextSize(15);
									String keyqu=shiList.get(position1);
									String shiCode=shiMap.get(keyqu);
									shang_shi="";
									shang_shi=shiCode;
									shanghu_shi="";
									shanghu_shi=keyqu;
									
									quMap.put("区/县", "");
									quList.add("区/县");
									try {
										// District arrays sit in the same data.city object, keyed
										// by the city id.
										JSONArray array2=city.optJSONArray(shiMap.get(keyqu));
										if(array2!=null){
											if(array2.length()>0){
												for (int i = 0; i < array2.length(); i++) {
													String qu_zhen=array2.getJSONObject(i).getString("area_name");
													String qu_zhen_id=array2.getJSONObject(i).getString("area_id");
													// A blank name is left out of the list, and a blank
													// id is not mapped, so that name's lookup gives
													// null.
													if(null!=qu_zhen&&!qu_zhen.isEmpty()){
														quList.add(qu_zhen);
													}
													if(null!=qu_zhen_id&&!qu_zhen_id.isEmpty()){
														quMap.put(qu_zhen, qu_zhen_id);
													}
												}
											}
										}
										
										quTag=0;
										if (quList!=null&&!quList.isEmpty()) {
											for (int i = 0; i < quList.size(); i++) {
												if(MineFragement.quName.equals(quList.get(i))){
													quTag=i;
												}
											}
										}	
										
										// A city with no districts leaves only the placeholder;
										// for example, a list of size 1 sets shang_qu to "0" and
										// maps the placeholder to "0", so the save check still
										// passes. Where districts exist, the placeholder maps to
										// "" and blocks the save.
										if(quList==null||quList.size()==1){
											shang_qu="0";
											quMap.put("区/县", shang_qu);
										}
										
										ArrayAdapter<String> adapter_qu=new ArrayAdapter<String>(ShangHuInfoActivity.this, android.R.layout.simple_spinner_item, quList);
										adapter_qu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										qu.setAdapter(adapter_qu);
										qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> parent2,
													View view2, int position2, long id2) {
												((TextView)view2).setTextSize(15);
												String keyxian=quList.get(position2);
												// The district id is looked up by display name;
												// shanghu_qu keeps the name for the address search.
												String xian=quMap.get(keyxian);
												shang_qu="";
												shang_qu=xian;
												shanghu_qu="";
												shanghu_qu=quList.get(position2);
											}
											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									isOne=false;
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Runs here and after getInfo. Whichever runs later sees both the province list and
			// the saved names.
			setAddress();
		}
	}
	
	/**
	 * 设置地址
	 */
	private void setAddress(){
		
		// If no name matches, shengTag keeps its earlier value, which starts at 0.
		if (shengList!=null&&!shengList.isEmpty()) {
			for (int i = 0; i < shengList.size(); i++) {
				if(MineFragement.shengName.equals(shengList.get(i))){
					shengTag=i;
				}
			}
		}
		// The delay lets the new province adapter attach before message 40 sets the selection.
		mHandler.sendEmptyMessageDelayed(40, 300);
		
	}
	/**
	 * 接收选择图片返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED means the pick was cancelled and is ignored.
		if(resultCode!=RESULT_CANCELED){
			// Only a completed pick or capture is passed on to ChoosePic, which uploads it and
			// reports through setAvatar.
			mChoosePic.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request started here with this class tag, so no callback writes to a
		// finished screen.
		OkHttpUtils.getInstance().cancelTag(ShangHuInfoActivity.class);
		unregisterReceiver(myReceiver);
		EventBus.getDefault().unregister(this);
	}

	/** ChoosePic (flag 0) posts the uploaded path and the picked photo. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setAvatar(MessageEvent event) {
		// event.s0 is the uploaded path and is sent as "photo" on save; event.bitmap is the
		// preview.
		if ("PersonalInfoActivity.setAvatar".equals(event.action)) {
			tupianUrl=event.s0;
			setImage(event.bitmap);
		}
	}

	/** SearchAddressActivity (from "PersonalInfoActivity") posts the place and its "lng,lat". */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setAddress(MessageEvent event) {
		if ("PersonalInfoActivity.setAddress".equals(event.action)) {
			// event.s1 is written to the coordinates field and posted as "tag" on save.
			shanghuzuobiao.setText(event.s1);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shanghu_back_button:
			finish();
			break;
		case R.id.shanghuinfo_baocun:
			resetShanghuInfo();
			break;
		case R.id.shanghuinfo_zuobiao:
			// The search text joins the selected province, city and district names with the
			// street. The placeholder names also count, so the text is empty only when no spinner
			// has made a selection and the street is blank.
			String dizhi=shanghu_sheng+shanghu_shi+shanghu_qu+dizhiEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(dizhi)) {
				Intent mIntent=new Intent(this, com.sellevik.activities.SearchAddressActivity.class);
				mIntent.putExtra("from", "PersonalInfoActivity");
				mIntent.putExtra("dizhi", dizhi);
				mIntent.putExtra("isxiadan", false);
				startActivity(mIntent);
			}else {
				Toast.makeText(this, "请先填写地址！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.shanghu_image:
			// Cleared first, so a cancelled or failed pick saves with an empty photo path.
			tupianUrl="";
			mChoosePic.getPic();
			break;
		default:
			break;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts also fire when the network is lost, so the area tree is
			// reloaded only when a network is open.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                if(HttpGetUtils.isOpenNetwork(ShangHuInfoActivity.this)){
                	// Lets the next response rebuild the spinners, and through message 2 reload
                	// the merchant.
                	isone=false;
                	mHandler.sendEmptyMessageDelayed(getSheng, 400);
                }
            }
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Starts the analytics session for this screen; onPause ends it.
	    MobclickAgent.onResume(this); 
	}
	 
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this); 
	}
}
