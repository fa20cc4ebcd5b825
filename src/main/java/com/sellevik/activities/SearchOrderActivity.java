/*
 * Lets a merchant search orders by keyword and act on each result from a list. Pressing the
 * keyboard's search action posts the box's text, and each successful reply replaces the contents
 * of orders. orders is shown through OrderAdapter, which LoadMoreWrapper wraps. Row buttons come
 * back through the IOrderClick callbacks, each of which indexes orders by adapter position. After
 * the first non-empty result, a one-second Timer tick refreshes the rows' time display. An
 * EventBus refresh event reruns the search, and onDestroy cancels the timer and unregisters from
 * EventBus.
 */
package com.sellevik.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.adapters.LoadMoreWrapper;
import com.sellevik.adapters.OrderAdapter;
import com.sellevik.base.BaseActivity;
import com.sellevik.fragments.OrdersFragment;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.MessageEvent;
import com.sellevik.model.Order;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.RecyclerViewNoBugLinearLayoutManager;
import com.sellevik.views.AddTipDialog;
import com.sellevik.views.DealTpOrderDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchOrderActivity extends BaseActivity implements OrderAdapter.IOrderClick {
    private MaterialEditText etSearch;
    private Button btnCancel;
    private TextView tvTips;
    private RecyclerView mRecyclerView;
    private LinearLayout llNoOrder;

    /**
     * Backing list shared with orderAdapter. Every IOrderClick callback reads it by adapter
     * position, so any change to it must be paired with a notify call on adapter.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter orderAdapter;
    /**
     * This wrapper, not orderAdapter, is the adapter set on the RecyclerView, so every notify call
     * here goes through it.
     */
    private LoadMoreWrapper adapter;
    /**
     * Runs the one-second tick. onDestroy cancels it and then sets it to null, and the null check
     * in searchOrders depends on that.
     */
    private Timer timer = new Timer(); //计时器
    /**
     * Becomes true once timerTask is scheduled. A TimerTask can be scheduled only once, and
     * scheduling it again would throw IllegalStateException, so this flag keeps later searches
     * from trying.
     */
    private boolean isTiming = false; //计时器
    private TimerTask timerTask;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_order);
        EventBus.getDefault().register(this);

        etSearch = findViewById(R.id.et_search);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> finish());
        tvTips = findViewById(R.id.tv_tips);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        llNoOrder = findViewById(R.id.ll_no_order);

        // Only the keyboard's search action sends a request and hides the soft keyboard. Returning
        // true consumes that action, while any other action returns false and gets default
        // handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchOrders();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void initVariables() {
        // mRecyclerView must already be set by initView, because the wrapped adapter is attached
        // to it here.
        orderAdapter = new OrderAdapter(this, orders);
        orderAdapter.setIOrderClick(this);
        adapter = new LoadMoreWrapper(orderAdapter);
        mRecyclerView.setAdapter(adapter);

        // Created once and scheduled at most once, after the first search that returns orders.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                changeAdapter();
            }
        };
    }

    @Override
    protected void fetchData() {

    }

    /**
     * Called on the Timer's own thread every second, so the adapter update is posted to the UI
     * thread. The count check skips the tick when the wrapper reports one item or none.
     */
    private void changeAdapter() {
        if (adapter.getItemCount() - 1 > 0) {
            runOnUiThread(() -> adapter.setChangeTime());
        }
    }

    //订单列表
    private void searchOrders() {
        //网络请求
        showProgressDialog();
        String url = "https://api.delivery-platform.example/merchant/order/listSearchSendingOrders";
        // Posts the current search text. The request is tagged with this class.
        OkHttpUtils.post()
                .url(url)
                .headers(CommonUtils.getHeader())
                .tag(SearchOrderActivity.class)
                .addParams("search", etSearch.getText().toString())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        dismissProgressDialog();
                        if (object == null) {
                            CommonUtils.toast("网络异常");
                        } else if (object.getIntValue("code") != 200) {
                            CommonUtils.toast(object.getString("message"));
                        } else {
                            // Old rows are cleared before the reply is parsed, so a new search
                            // never shows leftovers from the previous one, even when it finds
                            // nothing.
                            orders.clear();
                            adapter.notifyDataSetChanged();

                            List<Order> list = JSON.parseArray(object.getString("data"), Order.class);
                            // An empty result hides the list and shows the no-order layout and the
                            // tips text instead.
                            if (list.size() == 0) {
                                mRecyclerView.setVisibility(View.GONE);
                                llNoOrder.setVisibility(View.VISIBLE);
                                tvTips.setVisibility(View.VISIBLE);
                            } else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                llNoOrder.setVisibility(View.GONE);
                                tvTips.setVisibility(View.GONE);

                                orders.addAll(list);
                                adapter.notifyDataSetChanged();

                                //控制时间自动变化
                                if (!isTiming) {
                                    if (timer != null) {
                                        timer.schedule(timerTask, 1000, 1000);
                                        isTiming = true;
                                    }
                                }
                                // Runs after every non-empty result, once the new rows have been
                                // added.
                                adapter.clearChangeTime();
                            }
                        }
                    }
                });
    }

    @Override
    public void onRepealOrder(int position) {
        new AlertDialog.Builder(this)
                .setMessage("是否确定撤销该订单?")
                .setPositiveButton("确定撤销", (dialog, which) -> {
                    showProgressDialog();
                    String url = "https://api.delivery-platform.example/merchant/order/repealOrder";
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", orders.get(position).getOrder_id());
                    params.put("reason", "");

                    OkHttpUtils.post().url(url).headers(CommonUtils.getHeader())
                            .params(params)
                            .tag(OrdersFragment.class)
                            .build()
                            .execute(new JSONCallBack() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissProgressDialog();
                                    CommonUtils.toast("网络异常");
                                }

                                @Override
                                public void onResponse(JSONObject object, int id) {
                                    dismissProgressDialog();
                                    if (object == null) {
                                        CommonUtils.toast("网络异常");
                                    } else if (object.getIntValue("code") != 200) {
                                        CommonUtils.toast(object.getString("message"));
                                    } else {
                                        CommonUtils.toast("操作成功");
                                        // Removes the row from the backing list first, then
                                        // animates it out and rebinds the rows that move up.
                                        orders.remove(position);
                                        adapter.notifyItemRemoved(position);
                                        adapter.notifyItemRangeChanged(position, orders.size() - position);
                                    }
                                }
                            });
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onAddTip(int position) {
        Bundle data = new Bundle();
        data.putString("orderId", orders.get(position).getOrder_id());
        data.putString("orderType", "-1");
        AddTipDialog addTipDialog = AddTipDialog.newInstance(data);
        addTipDialog.show(getSupportFragmentManager(), "AddTipDialog");
    }

    @Override
    public void onDealTpOrder(int position) {
        Bundle data = new Bundle();
        data.putString("orderId", orders.get(position).getOrder_id());
        DealTpOrderDialog dealTpDialog = DealTpOrderDialog.newInstance(data);
        dealTpDialog.setOnDealTpOrder(() -> {
            orders.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, orders.size() - position);
        });
        dealTpDialog.show(getSupportFragmentManager(), "DealTpOrderDialog");
    }

    @Override
    public void onContact(final int position) {
        if (TextUtils.isEmpty(orders.get(position).getCourier().getCourier_tel())) {
            CommonUtils.toast("没有骑手电话号码");
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(orders.get(position).getCourier().getCourier_tel())
                    .setPositiveButton("拨打电话", (dialog, which) -> {
                        CommonUtils.call(this, orders.get(position).getCourier().getCourier_tel());
                        dialog.dismiss();
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    @Override
    public void onMonitoringLocation(int position) {
        Intent intent = new Intent(SearchOrderActivity.this, GuiJiActivity.class);
        intent.putExtra("orderId", orders.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(SearchOrderActivity.this, OrderDetailActivity.class);
        intent.putExtra("orderId", orders.get(position).getOrder_id());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrders(MessageEvent event) {
        if ("OrdersFragment.refreshOrders".equals(event.action)) {
            searchOrders();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before it is nulled, so changeAdapter stops running once the
        // screen is gone. The null then makes searchOrders skip scheduling.
        timer.cancel();
        timer = null;
        EventBus.getDefault().unregister(this);
    }
}
