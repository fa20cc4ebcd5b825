/*
 * Shows one team's fund log screen: a header summary of balance and totals, and below it a paged
 * list of log entries that can be filtered by type and date range. Every load goes through
 * mHandler on the main looper. GETSTATICS fetches the summary and fills the header, GETLIST resets
 * to page 1 and refetches, GETLISTMORE fetches the next page, and SHEPEI binds and refreshes the
 * adapter. Filter clicks, pull-to-refresh, date picks and the list's load-more callback only
 * change shared filter state and post these messages. The fields type, startTime, endTime and
 * startPage are read each time a list request is built.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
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
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatro.helperinfo.ReserveInfoTeam;
import com.evsatro.helperinfo.ReserveStatic;
import com.evsatro.helperinfo.reserveGroupInfo;
import com.evsatro.myview.MoreListView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class groupReserveActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadingMoreListener{
    private TextView titleButton;
    private MoreListView detailListView;
    private TextView reserveYue, reserveAll, reserveKouJian, reserveSendorder, reserveCancel;
    private ArrayList<reserveGroupInfo> reserveList;
    private ReserveStatic mReserveStatic;
    private ReserveInfoTeam tempReserveInfoTeam;
    private ReserveAdapter mAdapter;
    private Handler mHandler;
    private ProgressDialog progDialog;
    /**
     * Message codes for mHandler. Each case in handleMessage runs one step of the load cycle.
     */
    private final int GETSTATICS = 12;
    private final int GETLIST = 14;
    private final int GETLISTMORE = 15;
    private final int SHEPEI = 16;
    /**
     * The 1-based number of the last list page asked for. GETLIST resets it to 1, GETLISTMORE
     * raises it, and a failed load-more lowers it again.
     */
    private int startPage = 1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Whether a load-more may fetch another page. It is set after each list response, from the row
     * count.
     */
    private boolean iscanjiazai;
    private Button backButton;
    private Button startTimeButton;
    private Button endTimeButton;
    private CheckedTextView chongzhiCheckedTextView;
    private CheckedTextView koujianCheckedTextView;
    private CheckedTextView fadanCheckedTextView;
    private CheckedTextView chedanCheckedTextView;
    private MoreListView teamListView;
    /**
     * Date bounds, already URL-encoded by datelistener. While empty, the request still sends the
     * parameter, with no value.
     */
    private String startTime="";
    private String endTime="";
    /**
     * The list filter sent as the type parameter. It holds "1" to "4" from the filter boxes, or is
     * empty after a refresh.
     */
    private String type="";
    /**
     * Tells datelistener which bound the open date dialog sets.
     */
    private boolean isStart=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupreserve);
        // Both request builders call getTeam_id on this, so the starting intent must carry it
        // under this key.
        tempReserveInfoTeam = (ReserveInfoTeam) getIntent().getSerializableExtra("reserveinfo");

        // init creates mHandler, so it has to run before the delayed messages below are posted.
        init();
        //请求商家流水信息
        mHandler.sendEmptyMessageDelayed(GETSTATICS, 200);
        //请求流水用户数据
        mHandler.sendEmptyMessageDelayed(GETLIST, 300);
    }

    private void init(){
        backButton = (Button) findViewById(R.id.groupreserve_back);
        backButton.setOnClickListener(this);
        titleButton = (TextView) findViewById(R.id.groupreserve_title);
        detailListView =(MoreListView) findViewById(R.id.groupreserve_listview);
        detailListView.setOnLoadingMoreListener(this);
        //流水部分赋值
        reserveYue = (TextView) findViewById(R.id.groupreserve_surplus);
        reserveAll = (TextView) findViewById(R.id.groupreserve_total);
        reserveKouJian = (TextView) findViewById(R.id.groupreserve_koujian);
        reserveSendorder = (TextView) findViewById(R.id.groupreserve_sendorder);
        reserveCancel = (TextView) findViewById(R.id.groupreserve_cancelorder);
        // This looks up the same id as detailListView, so both fields refer to one view. The rest
        // of the code drives it through this field.
        teamListView = (MoreListView) findViewById(R.id.groupreserve_listview);
        teamListView.setOnLoadingMoreListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.groupreserve_swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        reserveList = new ArrayList<reserveGroupInfo>();
        // The adapter keeps this very list object. Every add or clear on reserveList is therefore
        // what the adapter shows after notifyDataSetChanged.
        mAdapter = new ReserveAdapter(reserveList);
        // Bound to the main looper, so every step runs on the UI thread whoever posts the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETSTATICS:
                        //请求商家流水数据
                        getReserve();
                        break;
                    case GETLIST:
                        showProgressDialog();
                        // A fresh load starts from page 1 and empties the list first. The rows of
                        // the next response then replace the old ones rather than join them.
                        startPage = 1;
                        //请求流水列表接口数据
                        if (null != reserveList && !reserveList.isEmpty()) {
                            reserveList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        getReserveList(true);
                        break;
                    case GETLISTMORE:
                        // Moves to the next page before asking. getReserveList lowers it again if
                        // that request fails.
                        startPage += 1;
                        getReserveList(false);
                        break;
                    case SHEPEI:
                        // Runs after every first-page response and whenever a page brings rows. It
                        // is also where the loading dialog is closed.
                        teamListView.setAdapter(mAdapter);
                        if (null != mAdapter) {
                            mAdapter.notifyDataSetChanged();
                        }
                        dissmissProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        startTimeButton=(Button) findViewById(R.id.groupreserve_starttime);
        startTimeButton.setOnClickListener(this);

        endTimeButton =(Button) findViewById(R.id.groupreserve_endtime);
        endTimeButton.setOnClickListener(this);

        chongzhiCheckedTextView=(CheckedTextView) findViewById(R.id.groupreserve_total_check);
        chongzhiCheckedTextView.setOnClickListener(this);

        koujianCheckedTextView=(CheckedTextView) findViewById(R.id.groupreserve_koujian_check);
        koujianCheckedTextView.setOnClickListener(this);

        fadanCheckedTextView=(CheckedTextView) findViewById(R.id.groupreserve_sendorder_check);
        fadanCheckedTextView.setOnClickListener(this);

        chedanCheckedTextView=(CheckedTextView) findViewById(R.id.groupreserve_cancelorder_check);
        chedanCheckedTextView.setOnClickListener(this);
    }
    /**
     * Reuses one dialog for the whole screen, so another show while it is up does not stack a
     * second one.
     */
    private void showProgressDialog() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage("正在加载中...");
        progDialog.show();

    }

    /**
     * Does nothing until the dialog has been created once.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
    /***
     * get请求 流水记录
     */
    private void getReserveList(final boolean isshuaxin) {
        // isshuaxin is true for a first-page load and false for load-more. It decides whether a
        // failure rolls startPage back and how the list is refreshed.
        if (!HttpGetUtils.isOpenNetwork(this)) {
            dissmissProgressDialog();
            CommonUtils.toast("没有网络连接，请连接网络");
            if (!isshuaxin) {
                startPage--;
                teamListView.onLoadMoreComplete(false);
            }
            return;
        }
                // Builds the query from shared state. For example, team 7, page 2, type "4" and no
                // dates give team_id=7&page=2&type=4&start_time=&end_time=.
                String params ="team_id=" + tempReserveInfoTeam.getTeam_id()+"&page="+startPage +"&type="+ type +"&start_time="+startTime+"&end_time="+endTime;
                OkHttpUtils
                        .get()
                        .url("https://www.service.example/api/merchant/getFundLogs?"+params)
                        .headers(CommonUtils.getHeader())
                        .tag(groupReserveActivity.class)
                        .build()
                        .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmissProgressDialog();
                        // A failed load-more ends its spinner and is asked for again next time.
                        if (!isshuaxin) {
                            startPage--;
                            teamListView.onLoadMoreComplete(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.optInt("code");
                            if (code == 200) {
                                JSONObject dataJson = obj.optJSONObject("data");
                                if (null != dataJson) {
                                    JSONArray trackArr = dataJson.optJSONArray("list");
                                    if (null != trackArr && trackArr.length() > 0) {
                                        int lenght = trackArr.length();
                                        // Each element is converted on its own through Gson and
                                        // appended to the rows already loaded, so a load-more page
                                        // extends the list.
                                        for (int i = 0; i < lenght; i++) {
                                            Gson gs = new Gson();
                                            reserveGroupInfo rezi = gs.fromJson(trackArr.getJSONObject(i).toString(), reserveGroupInfo.class);
                                            reserveList.add(rezi);
                                        }
                                        //数据赋值适配
                                        mHandler.sendEmptyMessage( SHEPEI);
                                    }
                                }
                            } else {
                                // A non-200 code shows the server's message and adds no rows.
                                String message = obj.optString("message");
                                CommonUtils.toast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.toast("请求数据失败");
                        } finally {
                            dissmissProgressDialog();
                            int len = reserveList.size();
                            if (len >= 0) {
                                // A first-page load rebinds through SHEPEI even with no rows, so a
                                // cleared list is shown empty. Load-more only refreshes the rows
                                // and closes the footer spinner.
                                if (isshuaxin) {
                                    mHandler.sendEmptyMessage( SHEPEI);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                    teamListView.onLoadMoreComplete(false);
                                }
                            }
                            // The has-more test treats a page as 15 rows. After page 1 with 15
                            // rows, 15 < 15 fails, so more may load. If page 2 then brings 7 rows,
                            // 22 < 30 holds and the footer reports no more data.
                            if (len < startPage * 15 )  {
                                iscanjiazai = false;
                                teamListView.noData("没有更多数据");
                            }else {
                                iscanjiazai = true;
                                teamListView.noData("点击加载更多");
                            }
                        }
                    }
                });

    }

    /***
     * get请求 流水统计
     */
    private void getReserve() {
        // Fetches the header summary for the same team. Unlike the list request, it has no filters
        // or paging.
        if (!HttpGetUtils.isOpenNetwork(this)) {
            dissmissProgressDialog();
            CommonUtils.toast("没有网络连接，请连接网络");
            return;
        }
                OkHttpUtils
                        .get()
                        .url("https://www.service.example/api/merchant/getFundStat?team_id=" + tempReserveInfoTeam.getTeam_id())
                        .headers(CommonUtils.getHeader())
                        .tag(groupReserveActivity.class)
                        .build()
                        .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.optInt("code");
                            if (code == 200) {
                                JSONObject dataJson = obj.optJSONObject("data");
                                if (null != dataJson) {
                                    Gson gs = new Gson();
                                    // Replaces the stored summary only when data is present.
                                    // Otherwise setView shows the previous values again.
                                    mReserveStatic = gs.fromJson(dataJson.toString(), ReserveStatic.class);

                                }
                            } else {
                                String message = obj.optString("message");
                                CommonUtils.toast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dissmissProgressDialog();
                            // Runs in finally, so setView is called after every response, with
                            // whatever summary was last parsed.
                            setView();
                        }
                    }
                });
    }

    private void setView(){
        // The header keeps its laid-out text until a summary has been parsed.
        if (null != mReserveStatic ) {
            reserveYue.setText(mReserveStatic.getBalance() + "元");
            reserveAll.setText(mReserveStatic.getAll_pay() + "元");
            // Order lines show a count and an amount: a count of 3 and an amount of 45 become
            // "3单/45元".
            reserveSendorder.setText(mReserveStatic.getAll_send() + "单/" + mReserveStatic.getAll_send_money() + "元");
            reserveCancel.setText(mReserveStatic.getAll_repeal() + "单/" + mReserveStatic.getAll_repeal_money() + "元");
            reserveKouJian.setText(mReserveStatic.getBack_pay() + "元");
        }
    }

    @Override
    public void onClick(View v) {
        // Each filter box checks itself, unchecks the other three, sets type and reloads page 1.
        // Tapping the same box again repeats the load.
        switch (v.getId()){
            case R.id.groupreserve_back:
                finish();
                break;
            case R.id.groupreserve_total_check:
                chongzhiCheckedTextView.setChecked(true);
                koujianCheckedTextView.setChecked(false);
                fadanCheckedTextView.setChecked(false);
                chedanCheckedTextView.setChecked(false);
                type="1";
                mHandler.sendEmptyMessage(GETLIST);

                break;
            case R.id.groupreserve_koujian_check:
                chongzhiCheckedTextView.setChecked(false);
                koujianCheckedTextView.setChecked(true);
                fadanCheckedTextView.setChecked(false);
                chedanCheckedTextView.setChecked(false);
                type="2";
                mHandler.sendEmptyMessage(GETLIST);


                break;
            // The order boxes map out of sequence: send-order is type "4", and cancel-order below
            // it is "3".
            case R.id.groupreserve_sendorder_check:
                chongzhiCheckedTextView.setChecked(false);
                koujianCheckedTextView.setChecked(false);
                fadanCheckedTextView.setChecked(true);
                chedanCheckedTextView.setChecked(false);
                type="4";
                mHandler.sendEmptyMessage(GETLIST);


                break;
            case R.id.groupreserve_cancelorder_check:
                chongzhiCheckedTextView.setChecked(false);
                koujianCheckedTextView.setChecked(false);
                fadanCheckedTextView.setChecked(false);
                chedanCheckedTextView.setChecked(true);
                type="3";
                mHandler.sendEmptyMessage(GETLIST);


                break;
            // The date buttons only open the picker. isStart tells datelistener which bound to
            // set.
            case R.id.groupreserve_starttime:
                isStart=true;
                showData();
                break;
            case R.id.groupreserve_endtime:
                isStart=false;
                showData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

        // Unchecks all type filters, so the refresh loads every type.
        type = "";
        chongzhiCheckedTextView.setChecked(false);
        koujianCheckedTextView.setChecked(false);
        fadanCheckedTextView.setChecked(false);
        chedanCheckedTextView.setChecked(false);
        //请求商家流水数据
        mHandler.sendEmptyMessageAtTime(GETSTATICS, 100);
        //请求流水用户数据
        mHandler.sendEmptyMessageDelayed(GETLIST, 200);
        // The spinner is hidden after one second, whatever the requests are doing. The loading
        // dialog covers the rest of the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private void showData(){
        // Opens the picker at today's date each time, not at the last date chosen.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int da = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new datelistener(), year, month, da);
        dpd.show();
    }

    @Override
    public void onLoadMore() {
        // Posts GETLISTMORE only when the last response left room for another page. Otherwise it
        // closes the footer at once.
        if (iscanjiazai) {
            mHandler.sendEmptyMessageDelayed(GETLISTMORE, 300);
        } else {
            teamListView.onLoadMoreComplete(false);
            teamListView.noData("没有更多数据");
        }

    }

    /**
     * Draws one row per entry: the trimmed time, a label and colored amount chosen by the type
     * code, and the note.
     */
    private class ReserveAdapter extends BaseAdapter{
        private ArrayList<reserveGroupInfo> mlist;
        public ReserveAdapter(ArrayList<reserveGroupInfo> list){
            mlist = list;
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
            ViewHodler viewHodler;
            // Inflates a row and caches its four text views in a holder only when there is no
            // recycled view to reuse.
            if (convertView == null) {
                viewHodler = new ViewHodler();
                convertView = LayoutInflater.from(groupReserveActivity.this).inflate(R.layout.groupreserve, null);
                viewHodler.time = (TextView) convertView.findViewById(R.id.groupreserve_time);
                viewHodler.style = (TextView) convertView.findViewById(R.id.groupreserve_style);
                viewHodler.change = (TextView) convertView.findViewById(R.id.groupreserve_change);
                viewHodler.note = (TextView) convertView.findViewById(R.id.groupreserve_note);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            reserveGroupInfo logInfo =   mlist.get(position);
            if (null !=logInfo ) {
                // Drops the first two and last three characters. A 19-character value such as
                // yyyy-MM-dd HH:mm:ss becomes yy-MM-dd HH:mm.
                viewHodler.time.setText(logInfo.getCreate_time().substring(2, logInfo.getCreate_time().length() - 3));
                String typeString = logInfo.getType();
                // Switching on a String throws on null. Type "0" and any unlisted code show the
                // amount as it is, in the layout's red.
                viewHodler.change.setText(logInfo.getMoney());
                viewHodler.change.setTextColor(Color.RED);
                switch (typeString) {
                    case "0":
                        viewHodler.style.setText("所有");
                        break;
                    // Types "1" and "3" add a plus sign and show the amount in green. Types "2"
                    // and "4" keep the plain amount in red.
                    case "1":
                        viewHodler.style.setText("充值");
                        viewHodler.change.setText("+"+logInfo.getMoney());
                        viewHodler.change.setTextColor(Color.parseColor("#009966"));
                        break;
                    case "2":
                        viewHodler.style.setText("扣减");
                        viewHodler.change.setText(logInfo.getMoney());
                        viewHodler.change.setTextColor(Color.RED);
                        break;
                    case "3":
                        viewHodler.style.setText("撤单");
                        viewHodler.change.setText("+"+logInfo.getMoney());
                        viewHodler.change.setTextColor(Color.parseColor("#009966"));
                        break;
                    case "4":
                        viewHodler.style.setText("发单");
                        viewHodler.change.setText(logInfo.getMoney());
                        viewHodler.change.setTextColor(Color.RED);
                        break;
                }
                String note = logInfo.getBackups();
                viewHodler.note.setText(note);

            }
            return convertView;

        }
        /**
         * Holds the views found once per inflated row, so recycled rows skip findViewById.
         */
        private class ViewHodler {
            private TextView time;


            private TextView style;

            private TextView change;

            private TextView note;
        }
    }


    /**
     * Turns a picked day into a query bound. The month arrives zero-based, so month index 2, day 5
     * gives year-3-5. The start bound gets 00:00:00 and the end bound 23:59:59, so the whole end
     * day counts. URLEncoder turns the space into + and each colon into %3A.
     */
    private class datelistener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //按日期显示

            if (isStart) {
                startTime = URLEncoder.encode(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 00:00:00");
                if (startTimeButton != null) {
                    startTimeButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            }else {
                endTime=URLEncoder.encode(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 23:59:59");
                if (endTimeButton !=null){
                    endTimeButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
                // Only choosing the end date reloads. A new start date waits for that, or for the
                // next filter tap, refresh or load.
                mHandler.sendEmptyMessageDelayed(GETLIST,200);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads still waiting in the handler would show the progress dialog on this dead screen.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels any request still in flight, using the tag both request builders set.
        OkHttpUtils.getInstance().cancelTag(groupReserveActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call for the analytics agent's tracking of this screen.
        MobclickAgent.onResume(this);

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
