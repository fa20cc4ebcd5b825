/*
 * Fetches centre orders from the getOrderList endpoint page by page and shows them in a
 * RecyclerView wrapped by LoadMoreWrapper. initVariables uses mRecyclerView, so initViews must
 * have run first. Both swipe-refresh and scrolling to the end call getOrders, which sends the
 * shared fields mPage, type and keyword. Its callback reads isRefresh to choose between replacing
 * the list and appending to it. The EventBus register call in initViews is paired with the
 * unregister call in onDestroy.
 */
package com.sellevik.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.activities.CenterOrderInfoActivity;
import com.sellevik.activities.CenterStationMapActivity;
import com.sellevik.adapters.LoadMoreWrapper;
import com.sellevik.base.BaseFragment;
import com.sellevik.http.JSONCallBack;
import com.sellevik.listener.EndlessRecyclerOnScrollListener;
import com.sellevik.model.CenterOrder;
import com.sellevik.model.MessageEvent;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged list of centre orders for one "type", taken from the fragment arguments. A refresh
 * restarts at page 1 and scrolling appends further pages. The search keyword is the search box's
 * text when the page is made, and later arrives through EventBus events.
 */
public class CenterOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreWrapper adapter;
    private LinearLayout llNoOrder;

    /**
     * Backing list for the inner Adapter. A refresh response clears it and a load-more response
     * appends to it.
     */
    private List<CenterOrder> centerOrders = new ArrayList<>();
    private int type;
    /**
     * Next page to request. onRefresh resets it to 1, and only a successful response that contains
     * orders moves it on.
     */
    private int mPage = 1;
    /**
     * Set only on the load-more path and cleared in both callbacks. It stops onLoadMore from
     * sending a second request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Tells the response handler whether to replace the list (true, set by onRefresh) or append to
     * it (false, set by onLoadMore).
     */
    private boolean isRefresh = true;
    /**
     * Set true when a page comes back empty, which stops further load-more requests. It turns
     * false again only when a later response contains orders.
     */
    private boolean isNoMore = false;
    /**
     * Sent as the keyword parameter on every request. An empty string is passed as is.
     */
    private String keyword = "";

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_center_orders, container, false);
        // 注册事件
        EventBus.getDefault().register(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        llNoOrder = (LinearLayout) view.findViewById(R.id.ll_no_order);
        llNoOrder.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
                Color.RED, Color.YELLOW);
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initVariables() {
        // Bundle.getInt returns 0 when "type" is absent, so a missing argument requests type 0.
        type = getArguments().getInt("type");
        // A page made after a keyword was typed takes it from the search box.
        keyword = ((TextView) mActivity.findViewById(R.id.et_search)).getText().toString();
        // The wrapper takes the inner Adapter, and both refresh and load state changes are
        // notified on the wrapper.
        adapter = new LoadMoreWrapper(new Adapter());
        mRecyclerView.setAdapter(adapter);
        // 设置加载更多监听
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Does nothing after the last page or while a load-more request is still open.
                if (!isNoMore && !isLoading) {
                    adapter.setLoadState(LoadMoreWrapper.LOADING);
                    // The callback then appends instead of clearing the list.
                    isRefresh = false;
                    getOrders();
                    isLoading = true;
                }
            }
        });
    }

    @Override
    protected void fetchData() {
        // The first load is an ordinary refresh, so it starts at page 1 and shows the spinner.
        onRefresh();
    }

    private void getOrders() {
        OkHttpUtils.get().url("https://api.delivery.example/merchant/merchantFocus/getOrderList").headers(CommonUtils.getHeader()).tag(CenterOrderFragment.class)
                .addParams("page", String.valueOf(mPage)).addParams("type", String.valueOf(type))
                .addParams("keyword", keyword).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Clearing isLoading lets the next scroll to the end try again.
                isLoading = false;
                mRefreshLayout.setRefreshing(false);
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                isLoading = false;
                mRefreshLayout.setRefreshing(false);
                // A null body is treated the same as a network failure.
                if (json == null) {
                    CommonUtils.toast("网络异常");
                } else {
                    // Any code other than 200 shows the server's message and leaves the list
                    // untouched.
                    if (json.getIntValue("code") != 200) {
                        CommonUtils.toast(json.getString("message"));
                    } else {
                        List<CenterOrder> orders = JSON.parseArray(json.getString("data"), CenterOrder.class);
                        // On refresh the old rows are dropped before the new page is looked at. An
                        // empty refresh therefore still clears the list.
                        if (isRefresh) {
                            centerOrders.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // A refresh that returns no orders shows the empty view and returns before
                        // the load state or page counter change.
                        if (isRefresh && orders.size() == 0) {
                            llNoOrder.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            llNoOrder.setVisibility(View.GONE);
                        }
                        // An empty page reached by scrolling marks the end. For example, if page 3
                        // returns [], mPage stays 3 and LOADING_END is shown.
                        if (orders.size() == 0) {
                            adapter.setLoadState(LoadMoreWrapper.LOADING_END);
                            isNoMore = true;
                        } else {
                            // Entries equal to ones in the new page, by CenterOrder.equals, are
                            // removed first, so each appears once, at its place in the new page.
                            centerOrders.removeAll(orders);
                            centerOrders.addAll(orders);
                            adapter.notifyDataSetChanged();
                            adapter.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                            // For example, a refresh requests page 1. If it returns orders, mPage
                            // becomes 2 and the next scroll requests page 2.
                            mPage++;
                            isNoMore = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner for both swipe and programmatic refreshes. isLoading is not touched
        // here.
        mRefreshLayout.setRefreshing(true);
        mPage = 1;
        isRefresh = true;
        getOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty view retries the refresh.
            case R.id.ll_no_order:
                onRefresh();
                break;
        }
    }

    /**
     * Only stores the keyword and does not reload. The new term takes effect on the next request,
     * for example after a searchCenterOrders event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCenterKeyword(MessageEvent event) {
        if ("setCenterKeyword".equals(event.action)) {
            keyword = event.s0;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchCenterOrders(MessageEvent event) {
        if ("searchCenterOrders".equals(event.action)) {
            // Only the visible fragment reloads. Hidden instances keep their current rows even
            // though their keyword may have changed.
            if (isVisibleToUser())
                onRefresh();
        }
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_center_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions index centerOrders directly, matching getItemCount below.
            CenterOrder order = centerOrders.get(position);
            holder.tvSuquence.setText(order.getSuquence());
            holder.tvTitle.setText(order.getTitle());
            // An order without a phone number hides the whole phone row rather than showing an
            // empty field.
            if (TextUtils.isEmpty(order.getTel())) {
                holder.llTel.setVisibility(View.GONE);
            } else {
                holder.llTel.setVisibility(View.VISIBLE);
                holder.tvTel.setText(order.getTel());
                holder.tvTel.setOnClickListener(v -> CommonUtils.call(mActivity, order.getTel()));
            }
            // Status strings other than "1", "2" and "3" match no case and leave the time text and
            // button views unchanged.
            switch (order.getStatus()) {
                case "1":
                    holder.tvUpdateTime.setText("收单时间：" + order.getUpdate_time());
                    holder.llButton.setBackgroundResource(R.drawable.bg_corner_25dp_blue);
                    holder.ivButton.setImageResource(R.drawable.phone_white);
                    holder.tvButton.setText("联系骑手");
                    holder.llButton.setVisibility(View.VISIBLE);
                    holder.ivArrow.setVisibility(View.GONE);
                    // The button dials the courier's number, not the order's own tel.
                    holder.llButton.setOnClickListener(v -> CommonUtils.call(mActivity, order.getCourier_tel()));
                    break;
                case "2":
                    holder.tvUpdateTime.setText("收单时间：" + order.getUpdate_time());
                    holder.llButton.setBackgroundResource(R.drawable.bg_corner_25dp_orange);
                    holder.ivButton.setImageResource(R.drawable.station_point);
                    holder.tvButton.setText("站点位置");
                    holder.llButton.setVisibility(View.VISIBLE);
                    holder.ivArrow.setVisibility(View.GONE);
                    holder.llButton.setOnClickListener(v -> {
                        // The map screen receives the station's name, address and tag as extras.
                        Intent intent = new Intent(mActivity, CenterStationMapActivity.class);
                        intent.putExtra("site_name", order.getSite_name());
                        intent.putExtra("site_address", order.getSite_address());
                        intent.putExtra("site_tag", order.getSite_tag());
                        startActivity(intent);
                    });
                    break;
                case "3":
                    holder.tvUpdateTime.setText("送达时间：" + order.getUpdate_time());
                    holder.llButton.setVisibility(View.GONE);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                    break;
            }
            // Tapping anywhere else on the row opens the order info screen, identified only by
            // qr_id.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, CenterOrderInfoActivity.class);
                intent.putExtra("qr_id", order.getQr_id());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return centerOrders.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvSuquence;
            TextView tvTitle;
            View noCustomerAddressView;
            TextView tvTel;
            TextView tvUpdateTime;
            ImageView ivButton;
            TextView tvButton;
            LinearLayout llButton;
            ImageView ivArrow;
            LinearLayout llTel;

            ViewHolder(View itemView) {
                super(itemView);
                tvSuquence = (TextView) itemView.findViewById(R.id.tv_suquence);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                noCustomerAddressView = itemView.findViewById(R.id.no_customer_address_view);
                tvTel = (TextView) itemView.findViewById(R.id.tv_tel);
                tvUpdateTime = (TextView) itemView.findViewById(R.id.tv_update_time);
                ivButton = (ImageView) itemView.findViewById(R.id.iv_button);
                tvButton = (TextView) itemView.findViewById(R.id.tv_button);
                llButton = (LinearLayout) itemView.findViewById(R.id.ll_button);
                ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                llTel = (LinearLayout) itemView.findViewById(R.id.ll_tel);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the register call in initViews and stops events from
        // reaching a destroyed fragment.
        super.onDestroy();
        // 注销事件
        EventBus.getDefault().unregister(this);
    }
}
