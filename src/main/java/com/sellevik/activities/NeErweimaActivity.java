/*
 * Shows a paged list of nearby teams loaded from a remote endpoint, with pull-to-refresh,
 * load-more and a per-row button that sends a connect request to a team. Control runs through a
 * main-looper Handler. onResume and onRefresh post the refresh message, which resets the page to
 * 1, clears the list and calls getNearList(true). onLoadMore posts the load-more message, which
 * advances the page and calls getNearList(false). getNearList fetches on a worker thread, then on
 * the UI thread either has the handler build a new adapter (refresh) or notifies the existing one
 * (more), and decides whether another page may be requested. startpage, mlist, nearAdapter and
 * iscanjiazai are the state these steps share.
 */
package com.sellevik.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.NearList;
import com.evsatro.helperinfo.NearTuandui;
import com.evsatro.myview.DragListView;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.sellevik.base.BaseActivity;
import com.renj.hightlight.HighLight;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NeErweimaActivity extends BaseActivity implements View.OnClickListener, DragListView.OnRefreshLoadingMoreListener {

    private ImageButton btnBack;
    private DragListView mliListView;
    /**
     * Gate for onLoadMore; set after each fetch from whether the list has reached a full set of
     * pages.
     */
    private boolean iscanjiazai = true;
    private NearAdapter nearAdapter;
    /**
     * Rows shown by the adapter. A refresh replaces this reference with the server's list, while
     * load-more appends to it in place.
     */
    private ArrayList<NearList> mlist;
    private Handler mHandler;
    /**
     * Message code for a full reload; message code 2 rebuilds the adapter, and GETMORE fetches the
     * next page.
     */
    private final int SHUAXIN = 20;
    private final int GETMORE = 21;
    /**
     * 1-based page number sent as the "page" query parameter; multiplied by 10 to detect the last
     * page.
     */
    private int startpage = 1;
    private ProgressDialog progDialog;
    //加载图片的类
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newerweima);
        btnBack = (ImageButton) findViewById(R.id.newerweima_back_button);
        btnBack.setOnClickListener(this);
        mliListView = (DragListView) findViewById(R.id.newerweima_listview);
        mliListView.setOnRefreshListener(this);
        mlist = new ArrayList<>();
        iscanjiazai = true;
        mImageLoader = new ImageLoader(this);
        initHandler();
        // A new user sees the highlight overlay once; the static flag and the persisted
        // "isnewuser" value are both cleared so it does not appear again.
        if (UserFragement.isNewUser) {
            addViewToLayout();
            UserFragement.isNewUser = false;
            SharedPreferences sp = getSharedPreferences("runfast", MODE_PRIVATE);
            sp.edit().putBoolean("isnewuser", false).commit();
        }
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView() {

    }

    /**
     * Overlays layout_near on this activity through HighLight; the click callback does nothing.
     */
    private void addViewToLayout() {
        new HighLight(this)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                    }
                })

                .addLayout(R.layout.layout_near);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads every time the screen resumes, including on return from another screen,
        // after a 500 ms delay.
        mHandler.sendEmptyMessageDelayed(SHUAXIN, 500);
        MobclickAgent.onPageStart("NeErweimaActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NeErweimaActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void showProgressDialog() {
        // The dialog is created once and reused; its style and message are reapplied on every
        // show.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage("正在加载中...");
        progDialog.show();
    }

    /**
     * progDialog stays null until the first showProgressDialog call, hence the check.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 监听点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newerweima_back_button:
                finish();
                break;
        }
    }

    private void initHandler() {
        // Bound to the main looper so handleMessage runs on the UI thread, where the views and the
        // adapter may be touched.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case SHUAXIN://刷新
                        showProgressDialog();
                        startpage = 1;
                        // The adapter wraps this same list object, so clearing it and notifying
                        // empties the visible rows before the new page arrives.
                        if (mlist != null && !mlist.isEmpty()) {
                            mlist.clear();
                            if (nearAdapter != null) {
                                nearAdapter.notifyDataSetChanged();
                            }
                        }
                        getNearList(true);
                        break;
                    // A new adapter is needed after a refresh because mlist then points to a new
                    // list object that the old adapter does not hold.
                    case 2://设置适配器
                        if (mlist != null) {
                            nearAdapter = new NearAdapter(mlist);
                            mliListView.setAdapter(nearAdapter);
                        }
                        break;
                    case GETMORE://加载更多
                        // The page is advanced before the fetch; the no-network branch in
                        // getNearList steps it back.
                        startpage += 1;
                        getNearList(false);
                        break;
                }
            }
        };
    }

    private void getNearList(final boolean shua) {
        //获取列表更新适配器
        new Thread(() -> {
            // Gives this worker thread a Looper so it can create the Handler at the end of the
            // method and show Toasts; the loop ends when quitSafely fires.
            Looper.prepare();
            if (HttpGetUtils.isOpenNetwork(NeErweimaActivity.this)) {
                String url = "https://api.delivery.example/Api/Team/getNearTeam" + "?page=" + startpage;
                String msg_json = HttpGetUtils.getRequestGet(url);
                try {
                    JSONObject jsonObject = new JSONObject(msg_json);
                    if (jsonObject != null) {
                        int code = jsonObject.getInt("code");
                        // Only code 200 has its "data" object parsed into NearTuandui; any other
                        // code shows the server's "message".
                        if (code == 200) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            NearTuandui data = new Gson().fromJson(object.toString(), NearTuandui.class);
                            if (data != null) {
                                if (shua) {
                                    if (data.getList() != null) {
                                        // On refresh the whole list reference is swapped; message
                                        // 2 then wraps it in a fresh adapter.
                                        mlist = data.getList();
                                    }
                                } else {
                                    if (data.getList() != null) {
                                        // Appending is posted to the UI thread, where the adapter
                                        // reads the same list.
                                        runOnUiThread(() -> mlist.addAll(data.getList()));
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(NeErweimaActivity.this, jsonObject.getString("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after success, after a non-200 code and after a JSON
                    // error, so the dialog is dismissed and the footer is updated in every case.
                    dissmissProgressDialog();
                    runOnUiThread(() -> {
                        if (mlist != null) {
                            int size = mlist.size();
                            if (size >= 0) {
                                // A refresh rebuilds the adapter via message 2; a load-more
                                // notifies the existing adapter and ends the footer's loading
                                // state.
                                if (shua)
                                    mHandler.sendEmptyMessage(2);
                                else {
                                    nearAdapter.notifyDataSetChanged();
                                    mliListView.onLoadMoreComplete(false);
                                }
                            }
                            // A short last page ends paging. For example, on page 2 a size of 17
                            // is below 20, so no more loads are offered, while a size of 20 keeps
                            // load-more enabled.
                            if ((size) < (startpage * 10)) {
                                iscanjiazai = false;
                                mliListView.noData("没有更多数据");
                            } else {
                                iscanjiazai = true;
                                mliListView.noData("点击加载更多");
                            }
                        }
                    });
                }

            } else {
                // Without a network the dialog is closed and a toast is shown; nothing is fetched.
                dissmissProgressDialog();
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "没有网络连接，请连接网络", Toast.LENGTH_LONG).show());
                if (!shua) {
                    // The page was not fetched: the next load-more asks for it again.
                    runOnUiThread(() -> {
                        // Undoes the increment from GETMORE, so page 3 is asked for again rather
                        // than skipped.
                        startpage -= 1;
                        mliListView.onLoadMoreComplete(false);
                    });
                }
            }
            // Stops this thread's loop after 4 seconds; until then Looper.loop blocks, keeping the
            // thread alive for its Handler and Toasts.
            new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
            Looper.loop();
        }).start();
    }

    @Override
    public void onRefresh() {
        // The reload fires after 400 ms. The header is closed after 500 ms on a separate timer,
        // whether or not the fetch has finished.
        mHandler.sendEmptyMessageDelayed(SHUAXIN, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mliListView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // When paging has ended, the footer is closed at once and shows the no-more-data text
        // instead of fetching.
        if (iscanjiazai) {
            mHandler.sendEmptyMessageDelayed(GETMORE, 500);
        } else {
            mliListView.onLoadMoreComplete(false);
            mliListView.noData("没有更多数据");
        }
    }

    /**
     * List adapter over the list reference it is given; it shares that object with mlist until a
     * refresh replaces mlist.
     */
    private class NearAdapter extends BaseAdapter {
        private ArrayList<NearList> tempList;

        public NearAdapter(ArrayList<NearList> tempList) {
            this.tempList = tempList;
        }

        @Override
        public int getCount() {
            return tempList.size();
        }

        @Override
        public Object getItem(int position) {
            return tempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler = null;
            View view = null;
            // A fresh row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHodler on the tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHodler = new ViewHodler();
                view = LayoutInflater.from(NeErweimaActivity.this).inflate(R.layout.neartuanduiitem, null);
                viewHodler.mImageView = (ImageView) view.findViewById(R.id.nearitem_imageview);
                viewHodler.name = (TextView) view.findViewById(R.id.nearitem_name);
                viewHodler.shili = (TextView) view.findViewById(R.id.nearitem_shili);
                viewHodler.dizhi = (TextView) view.findViewById(R.id.nearitem_dizhi);
                viewHodler.lianxi = (Button) view.findViewById(R.id.nearitem_lianxi);
                view.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
                view = convertView;
            }
            final NearList nearList = tempList.get(position);
            // The image is requested only for a non-empty photo path, which is appended to the
            // image host.
            if (nearList.getPhoto() != null && !nearList.getPhoto().isEmpty()) {
                mImageLoader.displayImg("https://img.delivery.example" + nearList.getPhoto(), viewHodler.mImageView);
            }
            viewHodler.name.setText(nearList.getTeam_name() + "");
            // Builds the summary line, for example 3 and 5 give "3商户，5配送员".
            viewHodler.shili.setText(nearList.getMerchant_count() + "商户，" + nearList.getCourier_count() + "配送员");
            viewHodler.dizhi.setText(nearList.getAddress() + "");
            // A connected value of "0" shows an active button that sends a connect request; any
            // other value shows "合作中" and disables the button.
            if (nearList.getConnected().equals("0")) {
                viewHodler.lianxi.setBackgroundResource(R.drawable.bg_button_main);
                viewHodler.lianxi.setText(R.string.near_connect);
                viewHodler.lianxi.setClickable(true);
                viewHodler.lianxi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connect request runs on its own thread and posts type=2 with the
                        // team id as object_id.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                if (HttpGetUtils.isOpenNetwork(NeErweimaActivity.this)) {
                                    String msg_json = null;
                                    try {
                                        String url = "https://api.delivery.example/Api/Common/connect";
                                        String data = "type=2&object_id=" + nearList.getTeam_id();
                                        msg_json = HttpGetUtils.getURLResponsePost(url, data);
                                        // A null or empty response is ignored without a message.
                                        if (msg_json != null && msg_json.length() > 0) {
                                            JSONObject jsonObject = new JSONObject(msg_json);
                                            if (jsonObject != null) {
                                                int code = jsonObject.getInt("code");
                                                if (code == 200) {
                                                    Toast.makeText(NeErweimaActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(NeErweimaActivity.this, jsonObject.getString("message"),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "没有网络连接，请连接网络", Toast.LENGTH_LONG).show());
                                }
                                // Same pattern as getNearList: the thread's loop keeps running for
                                // 4 seconds, then quits.
                                new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                                Looper.loop();
                            }
                        }).start();
                    }
                });
            } else {
                viewHodler.lianxi.setBackgroundResource(R.drawable.spinner);
                viewHodler.lianxi.setText("合作中");
                viewHodler.lianxi.setClickable(false);
            }
            return view;
        }

        private class ViewHodler {
            private ImageView mImageView;
            private TextView name;
            private TextView shili;
            private TextView dizhi;
            private Button lianxi;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkHttp requests tagged with this activity class.
        OkHttpUtils.getInstance().cancelTag(NeErweimaActivity.class);
    }

}
