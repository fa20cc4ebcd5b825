/*
 * Shows the detail of one order identified by the "qr_id" intent extra: a header with merchant
 * name, sequence, a status-dependent time label, the time and an optional phone number, and below
 * it a list of CenterOrderRecord entries. initVariables reads the id and attaches an empty
 * adapter. fetchData then issues one GET request whose JSON "data" object fills the header and
 * whose "record" array is appended to the records list the inner Adapter draws from. The adapter
 * styles rows by position: the first row gets the blue icon and main color, later rows grey, and
 * the last row has no connector line.
 */
package com.sellevik.activities;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseActivity;
import com.sellevik.http.JSONCallBack;
import com.sellevik.model.CenterOrderRecord;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CenterOrderInfoActivity extends BaseActivity{
    private ImageButton btnBack;
    private TextView tvTitle, tvMerchantName, tvSuquence, tvTel, tvStatus, tvUpdateTime;
    private LinearLayout llTel;
    private RecyclerView recyclerView;

    private Adapter adapter;
    /**
     * Shared with the inner Adapter, whose item count is this list's size; getOrderInfo appends to
     * it.
     */
    private List<CenterOrderRecord> records = new ArrayList<>();

    /**
     * Sent as the only query parameter of the detail request; it is null if the intent has no such
     * extra.
     */
    private String qr_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_order_info);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMerchantName = (TextView) findViewById(R.id.tv_merchant_name);
        tvSuquence = (TextView) findViewById(R.id.tv_suquence);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);
        llTel = (LinearLayout) findViewById(R.id.ll_tel);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        tvTitle.setText("配送单详情");
    }

    @Override
    protected void initVariables() {
        // The adapter is attached before any data exists and shows nothing until the response
        // fills records.
        qr_id = getIntent().getStringExtra("qr_id");
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        getOrderInfo();
    }

    //获取中转单详情
    private void getOrderInfo() {
        // Both callbacks dismiss this dialog, so it closes whether the request fails or returns.
        showProgressDialog();
        OkHttpUtils.get().url("https://api.delivery.example/api/focusOrder/getOrderInfo")
                .headers(CommonUtils.getHeader())
                .tag(CenterOrderInfoActivity.class)
                .addParams("qr_id", qr_id)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        // A null body is reported the same way as a network failure.
                        if (response == null){
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        // Any code other than 200 shows the server's message and leaves the header
                        // and list unfilled.
                        if (response.getIntValue("code") != 200){
                            CommonUtils.toast(response.getString("message"));
                            return;
                        }else {
                            JSONObject data = response.getJSONObject("data");
                            tvMerchantName.setText(data.getString("merchant_name"));
                            tvSuquence.setText(data.getString("suquence"));
                            // Status "3" selects the first label for the time row and any other
                            // status the second; for example "1" gives the second label.
                            tvStatus.setText(data.getString("status").equals("3")?"送达时间":"收单时间");
                            tvUpdateTime.setText(data.getString("update_time"));
                            // An empty or missing phone hides the whole phone row; otherwise the
                            // number is shown, and tapping it passes the number to
                            // CommonUtils.call.
                            if (TextUtils.isEmpty(data.getString("tel"))) {
                                llTel.setVisibility(View.GONE);
                            } else {
                                llTel.setVisibility(View.VISIBLE);
                                tvTel.setText(data.getString("tel"));
                                tvTel.setOnClickListener(v -> CommonUtils.call(CenterOrderInfoActivity.this,data.getString("tel")));
                            }
                            // The "record" field is a JSON array string parsed into
                            // CenterOrderRecord objects and appended. notifyDataSetChanged then
                            // rebinds every row, because the styling of the first and last rows
                            // depends on the final count.
                            records.addAll(JSON.parseArray(data.getString("record"), CenterOrderRecord.class));
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Draws records in list order; each row's icons, connector line and text colors come only from
     * its position and the list size.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_center_order_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CenterOrderRecord record = records.get(position);
            // A lone record is both first and last: blue icon and main color like a first row, but
            // no connector line like a last row.
            if (getItemCount() == 1) {
                holder.ivBlue.setVisibility(View.VISIBLE);
                holder.ivGrey.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
                holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
                holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
            } else if (position == 0) {
                holder.ivBlue.setVisibility(View.VISIBLE);
                holder.ivGrey.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
                holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
                holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
            } else if (position == getItemCount()-1) {
                holder.ivBlue.setVisibility(View.GONE);
                holder.ivGrey.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_2));
                holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_2));
                holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_2));
            } else {
                holder.ivBlue.setVisibility(View.GONE);
                holder.ivGrey.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.tvTitle.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_2));
                holder.tvInfo.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_2));
                holder.tvCreateTime.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.text_2));
            }
            // Every branch above resets all three visibilities and all three colors, so a recycled
            // holder carries nothing over from the row it showed before; only the text is set
            // here.
            holder.tvTitle.setText(record.getTitle());
            holder.tvInfo.setText(record.getInfo());
            holder.tvCreateTime.setText(record.getCreate_time());
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        /**
         * Looks up the row's views once per inflated row so each bind reuses them.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView ivBlue, ivGrey;
            TextView tvTitle, tvInfo, tvCreateTime;
            View line;

            public ViewHolder(View itemView) {
                super(itemView);
                ivBlue = (ImageView) itemView.findViewById(R.id.iv_blue);
                ivGrey = (ImageView) itemView.findViewById(R.id.iv_grey);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
                tvCreateTime = (TextView) itemView.findViewById(R.id.tv_create_time);
                line = itemView.findViewById(R.id.line);
            }
        }
    }
}
