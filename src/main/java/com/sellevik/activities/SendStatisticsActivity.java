/*
 * Shows the merchant's order counts and money totals for a chosen date range. Four filters pick
 * today, the last 7 days, the last 30 days, or a custom range from a calendar popup. The first
 * three compute the range in setData and request right away. The custom range arrives later as an
 * EventBus event handled by filterDate. Every path stores the range in start_date and end_date,
 * then calls getOrdersStat, which sends them and writes the returned figures into the text views.
 */
package com.sellevik.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.myview.CalendarPopwindow;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvToday; // 今天
    private TextView tvSevenDays; // 7天
    private TextView tvThirtyDays; // 30天
    private TextView tvFilter; // 筛选
    private TextView tvTime; // 显示筛选的时间段

    /**
     * Sent as yyyy-MM-dd strings. Both stay empty until setData or filterDate fills them.
     */
    private String start_date = ""; //筛选开始日期
    private String end_date = ""; // 筛选结束日期

    private TextView tvOrderCount;
    private TextView tvWaitGetOrderCount;
    private TextView tvWaitTakeOrderCount;
    private TextView tvSendOrderCount;
    private TextView tvOverOrder;
    private TextView tvRepealOrderCount;
    private TextView tvOverTotal;

    private TextView tvMerchantFee;
    private TextView tvOnlineOrderPrice;
    private TextView tvAfterOrderPrice;
    private TextView tvFundFee;
    private TextView tvAfterFee;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_send_statistics);
        EventBus.getDefault().register(this);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);

        tvToday = findViewById(R.id.tv_today);
        tvToday.setOnClickListener(this);
        tvSevenDays = findViewById(R.id.tv_seven_days);
        tvSevenDays.setOnClickListener(this);
        tvThirtyDays = findViewById(R.id.tv_thirty_days);
        tvThirtyDays.setOnClickListener(this);
        tvFilter = findViewById(R.id.tv_filter);
        tvTime = findViewById(R.id.tv_time);

         tvOrderCount = findViewById(R.id.tv_order_count);
         tvWaitGetOrderCount = findViewById(R.id.tv_wait_get_order_count);
         tvWaitTakeOrderCount = findViewById(R.id.tv_wait_take_order_count);
         tvSendOrderCount = findViewById(R.id.tv_send_order_count);
         tvOverOrder = findViewById(R.id.tv_over_order);
         tvRepealOrderCount = findViewById(R.id.tv_repeal_order_count);
         tvOverTotal = findViewById(R.id.tv_over_total);

         tvMerchantFee = findViewById(R.id.tv_merchant_fee);
         tvOnlineOrderPrice = findViewById(R.id.tv_online_order_price);
         tvAfterOrderPrice = findViewById(R.id.tv_after_order_price);
         tvFundFee = findViewById(R.id.tv_fund_fee);
         tvAfterFee = findViewById(R.id.tv_after_fee);

        tvFilter.setOnClickListener(this);

        tvTitle.setText("发单统计");
    }

    @Override
    protected void initVariables() {
        // Fills both dates with today and shows the range in tvTime. getOrdersStat sends whatever
        // these fields hold.
        setData(0);
    }

    @Override
    protected void fetchData() {
        // Requests using the range currently held in start_date and end_date.
        getOrdersStat();
    }

    //本店发单统计
    private void getOrdersStat() {
        String url = "https://api.delivery-platform.example/merchant/stat/getOrderStat";

        HashMap<String, String> params = new HashMap<>();
        params.put("start_date", start_date);
        params.put("end_date", end_date);

        // A GET request with the range as query parameters. It is tagged with this class so
        // onDestroy can cancel it.
        OkHttpUtils.get().url(url)
                .headers(CommonUtils.getHeader())
                .tag(SendStatisticsActivity.class)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                        } else if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                        } else {
                            // Each value is shown as returned: counts get the suffix 单 and money
                            // amounts get 元.
                            JSONObject data = JSON.parseObject(object.getString("data"));

                            tvOrderCount.setText(data.getString("order_count")+"单");
                            tvWaitGetOrderCount.setText(data.getString("wait_get_order_count")+"单");
                            tvWaitTakeOrderCount.setText(data.getString("wait_take_order_count")+"单");
                            tvSendOrderCount.setText(data.getString("send_order_count")+"单");
                            tvRepealOrderCount.setText(data.getString("repeal_order_count")+"单");
                            tvOverOrder.setText(data.getString("over_order")+"单");
                            tvOverTotal.setText(data.getString("over_total")+"元");

                            tvMerchantFee.setText(data.getString("merchant_fee")+"元");
                            tvOnlineOrderPrice.setText(data.getString("online_order_price")+"元");
                            tvAfterOrderPrice.setText(data.getString("after_order_price")+"元");
                            tvFundFee.setText(data.getString("fund_fee")+"元");
                            tvAfterFee.setText(data.getString("after_fee")+"元");
                        }
                    }
                });
    }

    //设置日期
    private void setData(int count) {
        // The end date is today and the start date is count days earlier. So 0 gives a range of
        // today only, and 7 spans from seven days back through today.
        Calendar calendar = Calendar.getInstance();
        int end_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
        int end_month = calendar.get(Calendar.MONTH) + 1;
        int end_day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.add rolls over months and years. For example, seven days back from the 3rd of a
        // month lands in the previous month.
        calendar.add(Calendar.DATE, -count);
        int start_year = calendar.get(Calendar.YEAR);
        int start_month = calendar.get(Calendar.MONTH) + 1;
        int start_day = calendar.get(Calendar.DAY_OF_MONTH);

        // Months and days below 10 get a leading zero: month 3 and day 5 become "-03-05", while
        // month 11 and day 20 stay "-11-20".
        start_date = "" + start_year + "-" + (start_month >= 10 ? "" : "0") + start_month + "-" + (start_day >= 10 ? "" : "0") + start_day;
        end_date = "" + end_year + "-" + (end_month >= 10 ? "" : "0") + end_month + "-" + (end_day >= 10 ? "" : "0") + end_day;
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText(start_date + "～" + end_date);
    }

    //切换滤镜
    private void switchTV(int position) {
        // The array order must match the positions onClick passes: 0 today, 1 seven days, 2 thirty
        // days, 3 custom.
        TextView[] textViews = {tvToday, tvSevenDays, tvThirtyDays, tvFilter};
        // Every filter is reset to the plain style, so only the tapped one ends up highlighted.
        for (TextView textView : textViews) {
            textView.setTextColor(getResources().getColor(R.color.text_1));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        }
        textViews[position].setTextColor(getResources().getColor(R.color.white));
        textViews[position].setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_3dp_gradient_main));

        //请求数据
        switch (position) {
            case 0:
                setData(0);
                getOrdersStat();
                break;
            case 1:
                setData(7);
                getOrdersStat();
                break;
            case 2:
                setData(30);
                getOrdersStat();
                break;
            case 3:
                //打开日历...
                new CalendarPopwindow(this, 1).showPopWindow(tvFilter);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filterDate(MessageEvent event) {
        // Ignores every other action. s0 and s1 carry the start and end dates picked in the popup.
        if (event.action.equals("SendStatisticsActivity.filterDate")) {
            start_date = event.s0;
            end_date = event.s1;
            tvTime.setText(start_date + "～" + end_date);
            //请求数据
            getOrdersStat();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //取消网络请求队列
        OkHttpUtils.getInstance().cancelTag(SendStatisticsActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_today:
                switchTV(0);
                break;
            case R.id.tv_seven_days:
                switchTV(1);
                break;
            case R.id.tv_thirty_days:
                switchTV(2);
                break;
            case R.id.tv_filter:
                switchTV(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same name, so each visit is
        // counted as one page view.
        MobclickAgent.onPageStart("SendStatisticsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SendStatisticsActivity");
        MobclickAgent.onPause(this);
    }
}
