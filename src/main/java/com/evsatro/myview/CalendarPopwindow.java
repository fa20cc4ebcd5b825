package com.evsatro.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.model.MessageEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Calendar popup for a date range: the first confirm takes the start date, the second the end
 * date, and the range goes out as MessageEvent "SendStatisticsActivity.filterDate" with s0 = start
 * and s1 = end (yyyy-MM-dd, the earlier date first).
 */
public class CalendarPopwindow extends PopupWindow {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private String selectedDate;
    private String startDate;

    /**
     * @param type 1 picks a start and an end date, the only kind of pick there is
     */
    public CalendarPopwindow(Context context, int type) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final TextView tvTip = new TextView(context);
        tvTip.setText("请选择开始日期");
        tvTip.setTextColor(context.getResources().getColor(R.color.text_1));
        layout.addView(tvTip);

        CalendarView calendarView = new CalendarView(context);
        selectedDate = format.format(Calendar.getInstance().getTime());
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            selectedDate = format.format(calendar.getTime());
        });
        layout.addView(calendarView);

        final Button btnConfirm = new Button(context);
        btnConfirm.setText("下一步");
        btnConfirm.setOnClickListener(v -> {
            if (startDate == null) {
                startDate = selectedDate;
                tvTip.setText("开始日期：" + startDate + "，请选择结束日期");
                btnConfirm.setText("确定");
            } else {
                // Dates in yyyy-MM-dd order the same as text.
                boolean inOrder = startDate.compareTo(selectedDate) <= 0;
                EventBus.getDefault().post(new MessageEvent("SendStatisticsActivity.filterDate",
                        inOrder ? startDate : selectedDate, inOrder ? selectedDate : startDate));
                dismiss();
            }
        });
        layout.addView(btnConfirm);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void showPopWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
