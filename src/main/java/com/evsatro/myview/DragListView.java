/*
 * Adds pull-to-refresh by hiding a header above the first row with a negative top padding equal to
 * its own height, then shrinking that padding as the finger drags down while the list is at its
 * top. The state goes DONE, PULL, RELEASE as the pull grows; lifting in RELEASE switches to
 * REFRESHING, pins the header open and calls onRefresh, and only onRefreshComplete returns it to
 * DONE. setState is the one place that turns a state into header padding, spinner and text.
 */
package com.evsatro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsatro.runfast.R;

/**
 * MoreListView that also refreshes: pulling the top of the list down past the header's height and
 * letting go calls onRefresh, and the header stays until onRefreshComplete. The header is the
 * list's one header view, so adapter row i is list position i + 1.
 */
public class DragListView extends MoreListView {
    /**
     * Header states; after the field's initial value, only setState changes state.
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    /**
     * The same object is also the load-more listener; while null, moves never drag the header.
     */
    private OnRefreshLoadingMoreListener refreshListener;
    private LinearLayout header;
    private ProgressBar pbHeader;
    private TextView tvHeader;
    /**
     * Measured once in the constructor; the pull distance is compared against it to choose PULL or
     * RELEASE.
     */
    private int headerHeight;
    private int state = DONE;
    /**
     * Where the pull is measured from, reset on a down or when a drag first reaches the top, so
     * scrolling up to the top does not count as pull.
     */
    private float startY;
    private boolean isTracking = false;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 15 dp in pixels; at density 2 this is 30 px above and below the text and 15 px to its
        // left.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        pbHeader = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        pbHeader.setVisibility(View.GONE);
        header.addView(pbHeader);
        tvHeader = new TextView(context);
        tvHeader.setPadding(padding / 2, padding, 0, padding);
        tvHeader.setTextColor(context.getResources().getColor(R.color.text_2));
        tvHeader.setText("下拉刷新");
        tvHeader.setVisibility(View.INVISIBLE);
        header.addView(tvHeader);
        // Measuring with unspecified specs gives the header its natural height before any layout,
        // which the hiding padding below needs.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        // Added as the first header and not selectable, so it takes list position 0.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        // One listener serves both load-more and refresh.
        super.setOnLoadingMoreListener(listener);
        this.refreshListener = listener;
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down below the top starts untracked; a later move can start tracking once the
                // list reaches the top.
                isTracking = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTracking && isAtTop()) {
                    isTracking = true;
                    startY = ev.getY();
                }
                if (isTracking && state != REFRESHING && refreshListener != null) {
                    // Half the finger's way, so the header follows with some resistance.
                    int pulled = (int) (ev.getY() - startY) / 2;
                    // Example: header 120 px and finger 300 px below startY gives pulled 150,
                    // padding 30 and RELEASE; 200 px gives pulled 100, padding -20 and PULL.
                    if (pulled > 0) {
                        if (state == DONE) {
                            // The pull takes over the gesture: the list lets go of the row under
                            // the finger, so letting go does not tap it.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        header.setPadding(0, pulled - headerHeight, 0, 0);
                        setState(pulled >= headerHeight ? RELEASE : PULL);
                        // Consuming the move keeps the list from also scrolling with it.
                        return true;
                    }
                    // Pulling back above startY hides the header, and the move falls through to
                    // normal scrolling.
                    if (state != DONE) {
                        setState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTracking = false;
                // RELEASE is only reached while refreshListener is non-null, so the call below has
                // a listener.
                if (state == RELEASE) {
                    // The state is set before onRefresh so that an onRefreshComplete made inside
                    // onRefresh is not overwritten by REFRESHING.
                    setState(REFRESHING);
                    refreshListener.onRefresh();
                    return true;
                }
                if (state == PULL) {
                    setState(DONE);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // True when the header row is first and not scrolled partly off; no children also counts
        // as top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setState(int state) {
        this.state = state;
        pbHeader.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        tvHeader.setVisibility(state == DONE ? View.INVISIBLE : View.VISIBLE);
        switch (state) {
            case PULL:
                tvHeader.setText("下拉刷新");
                break;
            case RELEASE:
                tvHeader.setText("松开刷新");
                break;
            case REFRESHING:
                // Zero padding shows the whole header while refreshing.
                header.setPadding(0, 0, 0, 0);
                tvHeader.setText("正在刷新...");
                break;
            default:
                // DONE and any other value hide the header again with the negative padding.
                header.setPadding(0, -headerHeight, 0, 0);
                tvHeader.setText("下拉刷新");
                break;
        }
    }

    public interface OnRefreshLoadingMoreListener extends OnLoadingMoreListener {
        void onRefresh();
    }
}
