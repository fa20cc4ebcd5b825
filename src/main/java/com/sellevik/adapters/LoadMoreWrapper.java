package com.sellevik.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsatro.runfast.R;

/**
 * Shows the rows of the wrapped adapter followed by one footer row with the load state:
 * 1 loading, 2 loading complete (footer empty), 3 no more rows.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    public static final int LOADING = 1;
    public static final int LOADING_COMPLETE = 2;
    public static final int LOADING_END = 3;

    private final RecyclerView.Adapter adapter;
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // A change the wrapped adapter announces itself (a selection toggled in a row) reaches the list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more_footer, parent, false));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.pbLoadMore.setVisibility(loadState == LOADING ? View.VISIBLE : View.GONE);
            footer.tvLoadMore.setVisibility(loadState == LOADING || loadState == LOADING_END ? View.VISIBLE : View.GONE);
            footer.tvLoadMore.setText(loadState == LOADING ? "正在加载..." : "没有更多了");
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * One timer tick: the order rows count on by a second and are bound again to show it.
     */
    public void setChangeTime() {
        if (adapter instanceof OrderAdapter) {
            ((OrderAdapter) adapter).setChangeTime();
            // The payload keeps the row views in place instead of cross-fading them every second.
            notifyItemRangeChanged(0, adapter.getItemCount(), "changeTime");
        }
    }

    public void clearChangeTime() {
        if (adapter instanceof OrderAdapter) {
            ((OrderAdapter) adapter).clearChangeTime();
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoadMore;
        TextView tvLoadMore;

        FooterHolder(View itemView) {
            super(itemView);
            pbLoadMore = itemView.findViewById(R.id.pb_load_more);
            tvLoadMore = itemView.findViewById(R.id.tv_load_more);
        }
    }
}
