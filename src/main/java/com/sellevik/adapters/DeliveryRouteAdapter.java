/*
 * Binds a list of OrderLog entries to rows, each showing the title, info and create_time of one
 * step of the delivery log. The list comes from outside through setDatas.
 */
package com.sellevik.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.model.OrderLog;

import java.util.List;

/**
 * The steps of an order's delivery log, one row each with what happened, its details and when.
 */
public class DeliveryRouteAdapter extends RecyclerView.Adapter<DeliveryRouteAdapter.ViewHolder> {
    private List<OrderLog> datas;

    /**
     * Stores the caller's list as is and does not notify, so the caller refreshes the adapter
     * after setting it.
     */
    public void setDatas(List<OrderLog> datas) {
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_route, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderLog log = datas.get(position);
        holder.tvTitle.setText(log.getTitle());
        holder.tvInfo.setText(log.getInfo());
        holder.tvCreateTime.setText(log.getCreate_time());
    }

    @Override
    public int getItemCount() {
        // The count is read straight from datas, so setDatas must be called before the list is
        // laid out.
        return datas.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvInfo;
        TextView tvCreateTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvInfo = itemView.findViewById(R.id.tv_info);
            tvCreateTime = itemView.findViewById(R.id.tv_create_time);
        }
    }
}
