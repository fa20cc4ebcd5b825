/*
 * Shows one paged list of merchant orders, where the "orderType" argument picks the endpoint in
 * orderGetUrls and also serves as the request code for that fetch. The list loads page 1 through
 * getOrders in four cases: pull-to-refresh, a tap on the empty view, matching EventBus refresh
 * events, and the first time the fragment becomes visible. Scrolling near the end fetches the next
 * page, and onHttpRequest merges each page into the shared orders list that OrderAdapter renders
 * inside a LoadMoreWrapper. After the first non-empty page, a one-second Timer asks the adapter to
 * update its time display on the UI thread. Row callbacks act on orders by position, and an edit
 * mode opened by an EventBus event lets the user select orders for batch repeal or batch send,
 * after which edit mode is cancelled and the list reloads.
 */
package com.sellevik.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.activities.GuiJiActivity;
import com.sellevik.activities.OrderDetailActivity;
import com.sellevik.adapters.LoadMoreWrapper;
import com.sellevik.adapters.OrderAdapter;
import com.sellevik.base.BaseFragment;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.JSONCallBack;
import com.sellevik.listener.EndlessRecyclerOnScrollListener;
import com.sellevik.model.MessageEvent;
import com.sellevik.model.Order;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.RecyclerViewNoBugLinearLayoutManager;
import com.sellevik.views.AddTipDialog;
import com.sellevik.views.DealTpOrderDialog;
import com.sellevik.views.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, refresh and adapter-row listener, so every row action arrives here with a
 * position into orders.
 */
public class OrdersFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OrderAdapter.IOrderClick
{
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout llNoOrder;
    private LoadMoreWrapper adapter;
    private OrderAdapter orderAdapter;
    /**
     * Created with the fragment and set to null in onDestroy, which is why each use checks for
     * null first.
     */
    private Timer timer = new Timer();
    /**
     * Guards scheduling, because java.util.Timer throws IllegalStateException if the same
     * TimerTask is scheduled a second time.
     */
    private boolean isTiming = false;//计时器是否开始计时

    /**
     * Index into orderGetUrls (0 to 6), also passed to doHttp as the request code so onHttpRequest
     * can recognise list responses.
     */
    private int orderType = 0;
    private final String[] orderGetUrls = {"https://api.merchant-delivery.example/merchant/order/getWaitSendOrders", "https://api.merchant-delivery.example/merchant/order/getWaitGetOrders", "https://api.merchant-delivery.example/merchant/order/getWaitTakeOrders", "https://api.merchant-delivery.example/merchant/order/getSendOrders", "https://api.merchant-delivery.example/merchant/order/getOverOrders", "https://api.merchant-delivery.example/merchant/order/getRepealOrders", "https://api.merchant-delivery.example/merchant/order/getHistoryOrders"};

    private TimerTask timerTask;
    private List<Order> orders = new ArrayList<>();
    /**
     * Next page to request: onRefresh resets it to 1 and each non-empty page adds 1.
     */
    private int mPage = 1;
    /**
     * True while a load-more request is in flight, so further scroll callbacks don't start a
     * second one; cleared when a list response arrives.
     */
    private boolean isLoading = false;
    /**
     * True for page-1 loads, telling onHttpRequest to clear the list before adding; onLoadMore
     * sets it false so pages are appended.
     */
    private boolean isRefresh = true;
    /**
     * Set when a load-more page comes back empty, which stops onLoadMore until a later non-empty
     * page clears it.
     */
    private boolean isNoMore = false;
    private boolean isLoadedFirstly = false;
    /**
     * Gates single-order repeal: set true by any list response, and set back to false by refresh
     * events and after a REPEAL_ORDER success.
     */
    private boolean isLoadedComplete = false;//订单是否加载完成

    /**
     * Lies outside the list codes 0 to 6, so onHttpRequest sends this code to the success-toast
     * branch instead of parsing orders.
     */
    private final int REPEAL_ORDER = 7;

    /**
     *  全选框
     */
    private ImageView ivSelectAll;
    private TextView tvSelectNum;//选中的订单个数
    private LinearLayout llSelectAll;//全选按钮
    private Button btnRepeal;
    private Button btnSendOrder;//一键批量发往配送团队
    private LinearLayout llSelectBar;
    /**
     * Flipped by selectAll and reset by cancelEdit; it decides whether the next tap selects or
     * clears every order.
     */
    private boolean isSelectAll = false;//是否全选

    @Override
    protected void showProgressDialog()
    {
        // Created lazily on first use and reused after that.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(mActivity, R.style.loading_dialog);
        }
        loadingDialog.show();
        // Not cancelable, so it stays up until a response or error handler calls
        // dismissProgressDialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        // Paired with the unregister in onDestroy; every @Subscribe method below receives events
        // from this point on.
        EventBus.getDefault().register(this);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        llNoOrder = view.findViewById(R.id.ll_no_order);
        llNoOrder.setOnClickListener(this);
        //设置下拉刷新的按钮的颜色
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);

        ivSelectAll = view.findViewById(R.id.iv_select_all);
        tvSelectNum = view.findViewById(R.id.tv_select_num);
        llSelectAll = view.findViewById(R.id.ll_select_all);
        llSelectAll.setOnClickListener(this);
        btnRepeal = view.findViewById(R.id.btn_repeal);
        btnRepeal.setOnClickListener(this);
        btnSendOrder = view.findViewById(R.id.btn_send_order);
        btnSendOrder.setOnClickListener(this);
        llSelectBar = view.findViewById(R.id.ll_select_bar);
    }

    @Override
    protected void initVariables()
    {
        // Without arguments the fragment falls back to type 0.
        orderType = getArguments() != null ? getArguments().getInt("orderType") : 0;

        orderAdapter = new OrderAdapter(mActivity, orders);
        orderAdapter.setIOrderClick(this);
        // Each checkbox change in a row recounts the selection label.
        orderAdapter.setOnSelectChange(this::countSelectNum);
        adapter = new LoadMoreWrapper(orderAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener()
        {
            @Override
            public void onLoadMore()
            {
                // Skips the call once the end is reached or while a page is still loading, so fast
                // scrolling sends only one request per page.
                if (!isNoMore && !isLoading)
                {
                    adapter.setLoadState(LoadMoreWrapper.LOADING);
                    // Marks the coming response as an append; getOrders is asynchronous, so
                    // setting isLoading after it still takes effect before the reply.
                    isRefresh = false;
                    getOrders();
                    isLoading = true;
                }
            }
        });

        // Runs on the Timer's background thread, so changeAdapter must post UI work to the main
        // thread.
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                changeAdapter();
            }
        };
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause)
    {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Defers the first load until the fragment is first shown, and does it only once.
        if (!isLoadedFirstly && isVisibleToUser)
        {
            onRefresh();
            isLoadedFirstly = true;
        }
    }

    private void changeAdapter()
    {
        // Only acts when the wrapper reports more than one item; the update itself is posted with
        // runOnUiThread because this runs on the Timer thread.
        if (adapter.getItemCount() - 1 > 0)
        {
            mActivity.runOnUiThread(() -> adapter.setChangeTime());
        }
    }

    @Override
    protected void onHttpRequest(int requestCode, JSONObject json)
    {
        // Every response, whether it succeeds or fails, stops the refresh spinner and the progress
        // dialog.
        mRefreshLayout.setRefreshing(false);
        dismissProgressDialog();

        int[] requestInts = new int[]{0, 1, 2, 3, 4, 5, 6};
        // binarySearch needs a sorted array, which this is; e.g. requestCode 3 gives index 3 and
        // marks loading done, while 7 gives a negative result and skips this.
        if (Arrays.binarySearch(requestInts, requestCode) >= 0)
        {
            isLoadedComplete = true;
            isLoading = false;
        }

        // On a null body the current list is left as it is and only a toast is shown.
        if (json == null)
        {
            CommonUtils.toast("网络异常");
            return;
        }

        if (json.getIntValue("code") == 200)
        {
            if (requestCode != REPEAL_ORDER)
            {
                isLoading = false;

                JSONObject object = JSON.parseObject(json.getString("data"));
                // Forwards the "order_stat" value from the response to listeners of the
                // "AllOrderFragment.changeDots" action.
                EventBus.getDefault().post(new MessageEvent("AllOrderFragment.changeDots", object.getString("order_stat")));
                List<Order> list = JSON.parseArray(object.getString("orders"), Order.class);

                if (isRefresh)
                {
                    // A page-1 load replaces everything, so old rows are dropped before the new
                    // page is merged.
                    orders.clear();
                    adapter.notifyDataSetChanged();
                }
                // An empty first page shows the placeholder and returns before the end-of-list,
                // timer and count steps run.
                if (isRefresh && list.size() == 0)
                {
                    llNoOrder.setVisibility(View.VISIBLE);
                    return;
                }
                llNoOrder.setVisibility(View.GONE);

                // An empty later page marks the end of the list and leaves mPage unchanged.
                if (list.size() == 0)
                {
                    adapter.setLoadState(LoadMoreWrapper.LOADING_END);
                    isNoMore = true;
                    return;
                } else
                {
                    // Removing entries equal to incoming ones before adding keeps re-sent orders
                    // from being listed twice; e.g. [A,B,C] plus page [C,D] gives [A,B,C,D].
                    orders.removeAll(list);
                    orders.addAll(list);
                    adapter.notifyDataSetChanged();
                    adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                    // E.g. a refresh loads page 1, mPage becomes 2, and the next onLoadMore
                    // requests page 2.
                    mPage = mPage + 1;
                    isNoMore = false;
                }

                // Starts the one-second task after the first non-empty page; isTiming keeps it
                // from being scheduled again.
                if (!isTiming && timer != null)
                {
                    timer.schedule(timerTask, 1000, 1000);//1s执行一次更新任务
                    isTiming = true;
                }
                adapter.clearChangeTime();

                //统计选中的订单个数
                countSelectNum();
            } else
            {
                // REPEAL_ORDER success: reloads from page 1.
                CommonUtils.toast("操作成功");
                onRefresh();
                // Runs after onRefresh, which only starts an asynchronous request, so repeal stays
                // blocked until that list response sets the flag true again.
                isLoadedComplete = false;
            }
        } else
        {
            // For a non-200 code the server's own message is shown.
            CommonUtils.toast(json.getString("message"));
        }
    }

    private void getOrders()
    {
        HashMap<String, String> params = new HashMap<>();
        // Asks for 20 orders per page, starting at mPage.
        params.put("page", String.valueOf(mPage));
        params.put("size", "20");
        // The request code is orderType, which falls in the 0 to 6 range that onHttpRequest treats
        // as list responses.
        doHttp(orderType, HttpMethod.GET, orderGetUrls[orderType], params, OrdersFragment.class);
    }

    @Override
    public void onRefresh()
    {
        // Shows the spinner for refreshes started in code, not only for pull gestures.
        mRefreshLayout.setRefreshing(true);
        mPage = 1;
        isRefresh = true;
        getOrders();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_no_order:
                onRefresh();
                break;
            //全选按钮
            case R.id.ll_select_all:
                selectAll();
                break;
            //批量撤销订单
            case R.id.btn_repeal:
                // The first pass only checks whether anything is selected; the second builds the
                // id list.
                boolean isCheckedItem = false;
                for (Order order : orders)
                {
                    if (order.isSelected())
                    {
                        isCheckedItem = true;
                    }
                }
                if (isCheckedItem)
                {
                    StringBuilder sb = new StringBuilder();
                    for (Order order : orders)
                    {
                        if (order.isSelected())
                        {
                            sb.append(order.getOrder_id()).append(",");
                        }
                    }
                    // At least one id was appended, so a trailing comma always exists to drop;
                    // e.g. ids 12 and 15 give "12,15".
                    sb.deleteCharAt(sb.length() - 1);
                    final String orderIds = sb.toString();

                    // The ids are fixed before the dialog opens, so changing the selection while
                    // it is shown does not alter the request.
                    new AlertDialog.Builder(mActivity).setMessage("是否确定撤销选中订单？").setPositiveButton("确定撤销", (dialog, which) -> {
                        RepealOrders(orderIds);
                        dialog.dismiss();
                    }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
                } else
                {
                    CommonUtils.toast("您还未选择任何订单");
                }
                break;
            //一键批量发往配送团队
            case R.id.btn_send_order:
                boolean isCheckedOrder = false;
                // Counts the selected orders for the confirmation text.
                int count = 0;
                for (Order order : orders)
                {
                    if (order.isSelected())
                    {
                        isCheckedOrder = true;
                    }
                }
                if (isCheckedOrder)
                {
                    StringBuilder sb = new StringBuilder();
                    for (Order order : orders)
                    {
                        if (order.isSelected())
                        {
                            sb.append(order.getOrder_id()).append(",");
                            count++;
                        }
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    final String orderIds = sb.toString();

                    new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("已选中" + count + "个订单，请确认是否一键批量发往配送团队？").setPositiveButton("发往配送", (dialog, which) -> {
                        sendOrders(orderIds);
                        dialog.dismiss();
                    }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
                } else
                {
                    CommonUtils.toast("您还未选择任何订单");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRepealOrder(int pos)
    {
        // Blocks single repeal until a list response has arrived after the last refresh event.
        if (!isLoadedComplete)
        {
            CommonUtils.toast("正在加载订单中");
            return;
        }
        //避免出现数组越界
        if ((orders.size() - 1) < pos)
        {
            // A position at or past the list end (e.g. size 3, pos 3) means the adapter is stale,
            // so the list reloads instead.
            onRefresh();
            return;
        }
        new AlertDialog.Builder(mActivity).setMessage("是否确定撤销该订单?").setPositiveButton("确定撤销", (dialog, which) -> {
            showProgressDialog();
            HashMap<String, String> map = new HashMap<>();
            // The order is read by pos when the user confirms, and the request sends an empty
            // reason.
            map.put("order_id", orders.get(pos).getOrder_id());
            map.put("reason", "");
            // Tagged with the fragment class so onDestroy can cancel it through OkHttpUtils.
            OkHttpUtils.post().url("https://api.merchant-delivery.example/merchant/order/repealOrder").headers(CommonUtils.getHeader()).params(map).tag(OrdersFragment.class).build().execute(new JSONCallBack()
            {
                @Override
                public void onError(Call call, Exception e, int id)
                {
                    dismissProgressDialog();
                    CommonUtils.toast("网络异常");
                }

                @Override
                public void onResponse(JSONObject json, int id)
                {
                    dismissProgressDialog();
                    if (json == null)
                    {
                        CommonUtils.toast("网络异常");
                        return;
                    }
                    if (json.getIntValue("code") == 200)
                    {
                        CommonUtils.toast("操作成功");
                        // Removes the row in place instead of reloading; the range update rebinds
                        // the rows after pos, e.g. pos 1 with 4 left rebinds positions 1 to 3.
                        orders.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        adapter.notifyItemRangeChanged(pos, orders.size() - pos);
                    } else
                    {
                        CommonUtils.toast(json.getString("message"));
                    }
                }
            });
        }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onAddTip(int pos)
    {
        //避免出现数组越界
        if ((orders.size() - 1) < pos)
        {
            // Same stale-position guard as the other row callbacks.
            onRefresh();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orders.get(pos).getOrder_id());
        // The dialog gets the type as a string next to the order id.
        bundle.putString("orderType", String.valueOf(orderType));
        AddTipDialog addTipDialog = AddTipDialog.newInstance(bundle);
        addTipDialog.show(getChildFragmentManager(), "AddTipDialog");
    }

    @Override
    public void onDealTpOrder(int pos)
    {
        //避免出现数组越界
        if ((orders.size() - 1) < pos)
        {
            onRefresh();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orders.get(pos).getOrder_id());
        DealTpOrderDialog dealTpDialog = DealTpOrderDialog.newInstance(bundle);
        // The dialog reports completion through this callback, which removes the row the same way
        // a single repeal does.
        dealTpDialog.setOnDealTpOrder(() -> {
            orders.remove(pos);
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, orders.size() - pos);
        });
        dealTpDialog.show(getChildFragmentManager(), "DealTpOrderDialog");
    }

    @Override
    public void onContact(int pos)
    {
        //避免出现数组越界
        if ((orders.size() - 1) < pos)
        {
            onRefresh();
            return;
        }
        // Without a courier phone number, no dialog opens.
        if (TextUtils.isEmpty(orders.get(pos).getCourier().getCourier_tel()))
        {
            CommonUtils.toast("没有骑手电话号码");
            return;
        }
        // The dialog shows the number, and its button dials it through CommonUtils.call.
        new AlertDialog.Builder(mActivity).setMessage(orders.get(pos).getCourier().getCourier_tel()).setPositiveButton("拨打电话", (dialog, which) -> {
            CommonUtils.call(mActivity, orders.get(pos).getCourier().getCourier_tel());
            dialog.dismiss();
        }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrders(MessageEvent event)
    {
        // Refreshes only the instance whose type matches event.s0, e.g. s0 "2" reaches only
        // orderType 2.
        if ("OrdersFragment.refreshOrders".equals(event.action) && String.valueOf(orderType).equals(event.s0))
        {
            onRefresh();
            // Set after starting the reload so single repeal waits for the new list.
            isLoadedComplete = false;//退回初始化，阻止撤销订单
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushRefreshOrders(MessageEvent event)
    {
        // Push-triggered refreshes only reach the instance currently visible to the user.
        if ("OrdersFragment.pushRefreshOrders".equals(event.action) && isVisibleToUser())
        {
            onRefresh();
            isLoadedComplete = false;//退回初始化，阻止撤销订单
        }
    }

    @Override
    public void onMonitoringLocation(int pos)
    {
        //避免出现数组越界
        if ((orders.size() - 1) < pos)
        {
            onRefresh();
            return;
        }
        // Opens GuiJiActivity for the order at pos.
        Intent intent = new Intent(mActivity, GuiJiActivity.class);
        intent.putExtra("orderId", orders.get(pos).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onItemClick(int pos)
    {
        //避免出现数组越界
        if ((orders.size() - 1) < pos)
        {
            onRefresh();
            return;
        }
        Intent intent = new Intent(mActivity, OrderDetailActivity.class);
        // The detail screen receives only the order id.
        intent.putExtra("orderId", orders.get(pos).getOrder_id());
        startActivity(intent);
    }


    /**
     * 全选
     */
    private void selectAll()
    {
        // Toggles between selecting and clearing every loaded order, and switches the icon to
        // match.
        if (isSelectAll)
        {
            for (Order order : orders)
            {
                order.setSelected(false);
            }
            isSelectAll = false;
            ivSelectAll.setBackgroundResource(R.drawable.bg_corner_30dp_stroke_grey);
        } else
        {
            for (Order order : orders)
            {
                order.setSelected(true);
            }
            isSelectAll = true;
            ivSelectAll.setBackgroundResource(R.drawable.bg_corner_20dp_blue);
        }
        // Rebinds all rows so their check state matches the orders, then updates the count label.
        adapter.notifyDataSetChanged();
        countSelectNum();
    }

    /**
     * 统计选中订单个数
     */
    private void countSelectNum()
    {
        int count = 0;
        for (Order order : orders)
        {
            if (order.isSelected())
            {
                count += 1;
            }
        }
        // Shows "(3)" for three selected orders and an empty label for none.
        tvSelectNum.setText(count == 0 ? "" : "(" + count + ")");
    }

    /**
     * 批量撤销
     * @param orderIds 订单ID
     */
    private void RepealOrders(String orderIds)
    {
        showProgressDialog();
        // Sends the comma-separated ids as "order_ids" in one request.
        OkHttpUtils.post().url("https://api.merchant-delivery.example/merchant/order/batchRepealOrders").headers(CommonUtils.getHeader()).tag(OrdersFragment.class).addParams("order_ids", orderIds).build().execute(new JSONCallBack()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                dismissProgressDialog();
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject json, int id)
            {
                dismissProgressDialog();
                if (json == null)
                {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (json.getIntValue("code") == 200)
                {
                    JSONObject object = json.getJSONObject("data");
                    JSONArray array = object.getJSONArray("detail");
                    StringBuilder sb = new StringBuilder();
                    // Joins the messages of detail entries whose code is 204, each after a
                    // newline, as the failure reasons.
                    for (int i = 0; i < array.size(); i++)
                    {
                        JSONObject detail = array.getJSONObject(i);
                        //当code=204时拼接错误原因
                        if (detail.getIntValue("code") == 204)
                        {
                            sb.append("\n").append(detail.getString("message"));
                        }
                    }
                    String reason = sb.toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    // Adds the reasons line only when at least one 204 entry was found.
                    if (!TextUtils.isEmpty(reason))
                    {
                        builder.setMessage("撤销成功" + object.getString("success_count") + "单\n撤销失败" + object.getString("fail_count") + "单\n失败原因：" + reason);
                    } else
                    {
                        builder.setMessage("撤销成功" + object.getString("success_count") + "单\n撤销失败" + object.getString("fail_count") + "单");
                    }
                    // Both the button and cancelling the dialog leave edit mode and reload from
                    // page 1.
                    builder.setCancelable(true).setPositiveButton("知道了", (dialog, which) -> {
                        cancelSelect();
                        onRefresh();
                        dialog.dismiss();
                    }).setOnCancelListener(dialog -> {
                        cancelSelect();
                        onRefresh();
                    }).show();
                } else
                {
                    CommonUtils.toast(json.getString("message"));
                }
            }
        });
    }

    /**
     * 一键发送订单
     * @param orderIds 订单ID
     */
    private void sendOrders(String orderIds)
    {
        showProgressDialog();
        OkHttpUtils.post().url("https://api.merchant-delivery.example/merchant/order/batchSendOrders").headers(CommonUtils.getHeader()).tag(OrdersFragment.class).addParams("order_ids", orderIds).build().execute(new JSONCallBack()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                dismissProgressDialog();
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject json, int id)
            {
                dismissProgressDialog();
                if (json == null)
                {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (json.getIntValue("code") == 200)
                {
                    JSONObject object = json.getJSONObject("data");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("提示");
                    // Shows the total, success and fail counts that the response returns.
                    builder.setMessage("批量发送：" + object.getString("total_count") + "\n" +
                            "发送成功：" + object.getString("success_count") + "\n" +
                            "发送失败：" + object.getString("fail_count") + "\n" +
                            "发送失败的订单需单独手动发送");
                    builder.setCancelable(true).setPositiveButton("好的", (dialog, which) -> {
                        cancelSelect();
                        onRefresh();
                        dialog.dismiss();
                    }).setOnCancelListener(dialog -> {
                        cancelSelect();
                        onRefresh();
                    }).show();
                } else
                {
                    CommonUtils.toast(json.getString("message"));
                }
            }
        });
    }

    /**
     * 取消编辑状态
     */
    private void cancelSelect()
    {
        // The action carries no type, so every registered OrdersFragment instance leaves edit
        // mode.
        EventBus.getDefault().post(new MessageEvent("OrdersFragment.cancelEdit"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editOrders(MessageEvent event)
    {
        // Targets one type, e.g. orderType 0 matches "OrdersFragment0.editOrders".
        if (event.action.equals("OrdersFragment" + orderType + ".editOrders"))
        {
            orderAdapter.setEditedMode(true);
            adapter.notifyDataSetChanged();
            llSelectBar.setVisibility(View.VISIBLE);
            // Only type 0 shows the batch-send button; every type gets batch repeal.
            if (orderType == 0)
                btnSendOrder.setVisibility(View.VISIBLE);
            else
                btnSendOrder.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelEdit(MessageEvent event)
    {
        // Clears every selection and the select-all state so the next edit starts empty.
        if (event.action.equals("OrdersFragment.cancelEdit"))
        {
            //恢复列表选中状态
            for (Order order : orders)
            {
                order.setSelected(false);
            }
            orderAdapter.setEditedMode(false);
            adapter.notifyDataSetChanged();

            //恢复选择状态
            isSelectAll = false;
            ivSelectAll.setBackgroundResource(R.drawable.bg_corner_30dp_stroke_grey);
            llSelectBar.setVisibility(View.GONE);
            tvSelectNum.setText("");
        }
    }

    @Override
    protected void fetchData()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the update task and sets timer to null, so the null checks elsewhere skip
        // scheduling after this.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Cancels pending requests that carry this class as their tag.
        OkHttpUtils.getInstance().cancelTag(OrdersFragment.class);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Page name joins the type and class name, e.g. "3OrdersFragment", matching the onPageEnd
        // call in onPause.
        MobclickAgent.onPageStart(String.valueOf(orderType) + "OrdersFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(String.valueOf(orderType) + "OrdersFragment");
    }
}
