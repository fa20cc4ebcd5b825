package com.evsatro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsatro.runfast.R;

/**
 * ListView with a footer that loads more: a tap on the footer calls onLoadMore, until the caller
 * reports the end. The caller ends each load with onLoadMoreComplete
 * and may put its own footer text with noData.
 */
public class MoreListView extends ListView {
    private static final String TEXT_MORE = "点击加载更多";

    private OnLoadingMoreListener loadingMoreListener;
    private ProgressBar pbFooter;
    private TextView tvFooter;
    private boolean isLoading = false;
    private boolean isEnd = false;
    /**
     * True once noData has set the footer text; onLoadMoreComplete then leaves that text.
     */
    private boolean isTextSet = false;

    public MoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(padding, padding, padding, padding);
        pbFooter = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        pbFooter.setVisibility(View.GONE);
        footer.addView(pbFooter);
        tvFooter = new TextView(context);
        tvFooter.setPadding(padding / 2, 0, 0, 0);
        tvFooter.setTextColor(context.getResources().getColor(R.color.text_2));
        tvFooter.setText(TEXT_MORE);
        footer.addView(tvFooter);
        footer.setOnClickListener(v -> loadMore());
        addFooterView(footer, null, false);
    }

    public void setOnLoadingMoreListener(OnLoadingMoreListener listener) {
        this.loadingMoreListener = listener;
    }

    /**
     * Ends the running load. isEnd true stops further loads until a later call with false.
     */
    public void onLoadMoreComplete(boolean isEnd) {
        this.isEnd = isEnd;
        isLoading = false;
        pbFooter.setVisibility(View.GONE);
        if (!isTextSet) {
            tvFooter.setText(isEnd ? "没有更多数据" : TEXT_MORE);
        }
    }

    public void noData(String text) {
        isLoading = false;
        isTextSet = true;
        pbFooter.setVisibility(View.GONE);
        tvFooter.setText(text);
    }

    private void loadMore() {
        if (loadingMoreListener == null || isLoading || isEnd) {
            return;
        }
        isLoading = true;
        isTextSet = false;
        pbFooter.setVisibility(View.VISIBLE);
        tvFooter.setText("正在加载...");
        loadingMoreListener.onLoadMore();
    }

    public interface OnLoadingMoreListener {
        void onLoadMore();
    }
}
