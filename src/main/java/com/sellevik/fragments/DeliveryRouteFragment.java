/*
 * Fetches the log entries for one order, named by the "orderId" argument, and shows them through
 * DeliveryRouteAdapter. It also reports page start and end for analytics on resume and pause. The
 * adapter first gets an empty list, and a successful response replaces it.
 */
package com.sellevik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.activities.OrderDetailActivity;
import com.sellevik.adapters.DeliveryRouteAdapter;
import com.sellevik.base.BaseFragment;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.OrderLog;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.RecyclerViewNoBugLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeliveryRouteFragment extends BaseFragment {

    private RecyclerView mRecyclerView;

    private DeliveryRouteAdapter adapter;
    /**
     * Starts empty so the adapter has a list before any response arrives. The response assigns a
     * new list to this field.
     */
    private List<OrderLog> orderLogs = new ArrayList<>();
    private String orderId;

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delivery_route, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(mActivity));
    }

    @Override
    protected void initVariables() {
        // Sent as order_id. A missing argument yields null here.
        orderId = getArguments().getString("orderId");
        adapter = new DeliveryRouteAdapter();
        adapter.setDatas(orderLogs);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id",orderId);
        OkHttpUtils.get().url("https://api.delivery.example/merchant/order/getOrderLog")
                .headers(CommonUtils.getHeader())
                .params(params).tag(OrderDetailActivity.class).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("获取配送进程失败");
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                if (json == null) {
                    CommonUtils.toast("获取配送进程失败");
                } else if (json.getIntValue("code") == 200) {
                    orderLogs = JSON.parseArray(json.getString("data"), OrderLog.class);
                    // The field now points to a new list, so the adapter must be handed it again
                    // before notifying.
                    adapter.setDatas(orderLogs);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page start is matched by onPageEnd in onPause under the same name, so the analytics
        // time for this page covers each resumed stretch.
        MobclickAgent.onPageStart("DeliveryRouteFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeliveryRouteFragment");
    }
}
