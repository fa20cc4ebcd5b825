/*
 * Shows a paged list of fund teams fetched from the merchant API, with pull-to-refresh and a
 * load-more footer. Tapping a team opens groupReserveActivity, and the detail image opens
 * ReserveDetailActivity. Every request starts through mHandler: GETRESERVE resets to page 1 and
 * clears the list, GETRESERVEMORE advances startPage, and getReserve appends parsed teams to
 * reserveList, which the adapter shares. After each response, iscanjiazai decides whether
 * load-more may send another request, and onDestroy cancels pending requests by their class tag.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.ReserveInfoTeam;
import com.evsatro.myview.MoreListView;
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

/*
 * 储备资金
 */
public class ReserveActivity extends Activity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadingMoreListener {
    private Button backButton;
    private MoreListView teamListView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView mImageView;
    /**
     * The adapter reads this same list instance, so appends and clears made here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ReserveInfoTeam> reserveList;
    private ReserveAdapter mAdapter;
    private Handler mHandler;
    private ProgressDialog progDialog;
    private LinearLayout downLayout;

    /**
     * Message codes for mHandler: refresh from page 1, load the next page, and attach the adapter
     * and stop the spinner.
     */
    private final int GETRESERVE = 101;
    private final int GETRESERVEMORE = 102;
    private final int SHEPEI = 103;
    /**
     * One-based page sent as "page". It is incremented before a load-more request and decremented
     * again when that request cannot be sent or fails.
     */
    private int startPage = 1;
    /**
     * Set false once a response shows fewer items than full pages of 15; onLoadMore then skips the
     * request.
     */
    private boolean iscanjiazai = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        initView();
        // The first load takes the same GETRESERVE path as pull-to-refresh, after a 200 ms delay.
        mHandler.sendEmptyMessageDelayed(GETRESERVE, 200);
    }

    // 获取储备数据
    private void getReserve(final boolean isshuaxin) {
        // isshuaxin true means a refresh of page 1; false means a load-more for startPage, which
        // the caller has already incremented.
        if (HttpGetUtils.isOpenNetwork(this)) {
            String url = "https://www.merchant-api.example/api/merchant/getFundTeams"
                    + "?page=" + startPage;
            // The class tag lets onDestroy cancel this request.
            OkHttpUtils.get().url(url).headers(CommonUtils.getHeader())
                    .tag(ReserveActivity.class).build()
                    .execute(new StringCallback() {

                        // On a failed request the list and iscanjiazai are left unchanged. A failed
                        // load-more ends its footer spinner and steps the page back, so the next
                        // load-more asks for the same page again.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!isshuaxin) {
                                startPage--;
                                teamListView.onLoadMoreComplete(false);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int codeInt = json.optInt("code");
                                // Only code 200 is parsed; any other code shows the server's
                                // message and adds nothing.
                                if (codeInt == 200) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        JSONArray jsonArray = data
                                                .optJSONArray("list");
                                        if (jsonArray != null
                                                && jsonArray.length() > 0) {
                                            // 有数据
                                            for (int i = 0; i < jsonArray
                                                    .length(); i++) {
                                                // Gson turns each list element into a
                                                // ReserveInfoTeam that is appended to the list; a
                                                // refresh depends on GETRESERVE having cleared the
                                                // list first.
                                                JSONObject jsonObject = jsonArray
                                                        .getJSONObject(i);
                                                Gson gson = new Gson();
                                                ReserveInfoTeam tempReserveInfo = gson
                                                        .fromJson(
                                                                jsonObject
                                                                        .toString(),
                                                                ReserveInfoTeam.class);
                                                reserveList
                                                        .add(tempReserveInfo);
                                            }
                                            mHandler.sendEmptyMessage(SHEPEI);
                                        }
                                    }
                                } else {
                                    String message = json.optString("message");
                                    CommonUtils.toast(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after success, a non-200 code and a parse error alike, so
                                // the UI is updated after any response.
                                int temesize = reserveList.size();
                                if (temesize >= 0) {
                                    if (isshuaxin) {
                                        mHandler.sendEmptyMessage(SHEPEI);
                                    } else {
                                        // 不是下拉刷新的加载更多
                                        mAdapter.notifyDataSetChanged();
                                        teamListView.onLoadMoreComplete(false);
                                    }
                                }
                                // Uses 15 items per page: on page 2 with 27 items loaded, 27 < 30,
                                // so loading stops with "没有更多数据"; with 30 loaded, another page is
                                // allowed.
                                if (temesize < startPage * 15) {
                                    iscanjiazai = false;
                                    teamListView.noData("没有更多数据");
                                } else {
                                    iscanjiazai = true;
                                    teamListView.noData("点击加载更多");
                                }
                            }

                        }

                    });
        } else {
            // Without a network no request is sent, and a load-more undoes its page increment so
            // the next try asks for the same page.
            CommonUtils.toast("没有网络连接，请连接网络");
            if (!isshuaxin) {
                startPage--;
                teamListView.onLoadMoreComplete(false);
            }
        }

    }

    private void initView() {
        backButton = (Button) findViewById(R.id.reserve_back);
        backButton.setOnClickListener(this);
        teamListView = (MoreListView) findViewById(R.id.reserve_temelist);
        teamListView.setOnLoadingMoreListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.reserve_swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mImageView = (ImageView) findViewById(R.id.reserve_detail);
        mImageView.setOnClickListener(this);
        reserveList = new ArrayList<ReserveInfoTeam>();
        mAdapter = new ReserveAdapter(reserveList);
        // Bound to the main looper, so list changes and view updates from every message run on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETRESERVE:// 刷新的时候获取数据
                        // The page reset and the clear happen before the request, so a refresh
                        // replaces the list instead of extending it.
                        startPage = 1;
                        if (reserveList != null && !reserveList.isEmpty()) {
                            reserveList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        getReserve(true);
                        break;
                    case GETRESERVEMORE:
                        // Incremented before the request; getReserve steps it back when the load
                        // cannot complete.
                        startPage++;
                        getReserve(false);
                        break;
                    case SHEPEI:
                        // Setting the adapter here also attaches it for the first time after the
                        // initial load.
                        teamListView.setAdapter(mAdapter);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.setRefreshing(false);
                        break;
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reserve_back:
                finish();
                break;
            case R.id.reserve_detail:
                startActivity(new Intent(ReserveActivity.this,
                        ReserveDetailActivity.class));
                break;
        }
    }

    // 下拉刷新数据
    @Override
    public void onRefresh() {
        mHandler.sendEmptyMessageDelayed(GETRESERVE, 200);
        // Apart from the response, the spinner is turned off after one second, so a slow or failed
        // refresh does not leave it spinning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    // 加载更多数据
    @Override
    public void onLoadMore() {
        // Once the last response showed no more pages, no request is made; the footer is just
        // closed and shows "没有更多数据".
        if (iscanjiazai) {
            mHandler.sendEmptyMessageDelayed(GETRESERVEMORE, 300);
        } else {
            teamListView.onLoadMoreComplete(false);
            teamListView.noData("没有更多数据");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消尚未完成的请求
        OkHttpUtils.getInstance().cancelTag(ReserveActivity.class);
    }

    /**
     * Reads the activity's reserveList directly; item ids are simply the row positions.
     */
    private class ReserveAdapter extends BaseAdapter {

        private ArrayList<ReserveInfoTeam> mlist;

        public ReserveAdapter(ArrayList<ReserveInfoTeam> mreserveList) {
            this.mlist = mreserveList;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            // Inflates a row once and caches its child views in the tag, so a recycled row reuses
            // the holder.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(ReserveActivity.this)
                        .inflate(R.layout.reserveadapter, null);
                hodler.name = (TextView) convertView
                        .findViewById(R.id.reserveadapter_name);
                hodler.scope = (TextView) convertView
                        .findViewById(R.id.reserveadapter_scope);
                hodler.right = (ImageView) convertView
                        .findViewById(R.id.reserveadapter_right);
                hodler.realitive = (RelativeLayout) convertView
                        .findViewById(R.id.reserveadapter_relative);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            // Declared final so both click listeners capture this row's team; the listeners are
            // replaced on each bind of a non-null team, so a recycled row opens the team it now
            // shows.
            final ReserveInfoTeam tempReserveInfoTeam = mlist.get(position);
            if (tempReserveInfoTeam != null) {
                hodler.name.setText(tempReserveInfoTeam.getTeam_name());
                // Both the arrow and the whole row open groupReserveActivity with the team passed
                // under "reserveinfo".
                hodler.right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ReserveActivity.this,
                                groupReserveActivity.class);
                        intent.putExtra("reserveinfo", tempReserveInfoTeam);
                        startActivity(intent);
                    }
                });
                hodler.realitive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ReserveActivity.this,
                                groupReserveActivity.class);
                        intent.putExtra("reserveinfo", tempReserveInfoTeam);
                        startActivity(intent);
                    }
                });
                // Shows the balance after passing it through AllorderFragement.subZeroAndDot.
                hodler.scope.setText(AllorderFragement.subZeroAndDot(tempReserveInfoTeam.getBalance()));
                // 支付方式
                tempReserveInfoTeam.getPay_type_desc();
                tempReserveInfoTeam.getPay_rule_desc();

            }

            return convertView;
        }

        private class ViewHodler {
            private TextView name;
            private TextView scope;
            private ImageView right;
            private RelativeLayout realitive;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics SDK records when this screen's session
        // starts and ends.
        MobclickAgent.onResume(this);
   }

   @Override
   protected void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
   }


}
