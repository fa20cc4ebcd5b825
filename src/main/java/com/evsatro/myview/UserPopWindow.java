/*
 * A PopupWindow in two modes, set by which constructor runs: a customer list built from
 * UserTelInfo entries, or a delivery time picker with five day tabs over a list of time slots.
 * Either mode reports the user's pick by posting a MessageEvent on EventBus and then closes
 * itself. In the time picker, the day-tab click handlers write the shared date field and the list
 * click handler reads it as the prefix of the posted value. Callers show or toggle the window with
 * showPopWindow, and dismissing it in either mode resets the activity window's alpha to 1.
 */
package com.evsatro.myview;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evsatro.runfast.R;
import com.sellevik.model.MessageEvent;
import com.sellevik.model.UserTelInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserPopWindow extends PopupWindow {

    /**
     * Set by either constructor; showPopWindow places the window at the bottom of the screen when
     * true and at the top otherwise.
     */
    private boolean isDown;
    private BaseListViewAdapter mbaseListViewAdapter;
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday); slot 0
     * is filler so that Sunday lands on index 1.
     */
    private String[] weeks = new String[]{"星期", "周日", "周一", "周二", "周三",
            "周四", "周五", "周六"};
    /**
     * Minute of the hour, written as a side effect of getSysTemTime and read right after that call
     * to find the first remaining time slot.
     */
    private int minuteS;
    /**
     * Label of the selected day tab, prefixed to the chosen slot in the posted event; it starts as
     * the same text the first tab shows, so a pick made before touching any tab counts as today.
     */
    private String date = "今天";
    private Activity mContext;


    /*
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Dims by lowering the whole activity window's alpha and adding FLAG_DIM_BEHIND; passing
        // 1f restores full opacity, which both dismiss listeners do.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;// 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }


    /**
     * Builds a non-focusable customer list at full screen width and content height; unlike the
     * time picker it never dims the activity, though its dismiss listener still resets alpha to 1.
     */
    public UserPopWindow(final Activity mContext, boolean isDown, final ArrayList<UserTelInfo> list, final String POST) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.userttelpopwindow, null);
        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // 设置PopupWindow的View
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(w);
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体不获取焦点
        this.setFocusable(false);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置PopupWindow外部可触摸
        this.setOutsideTouchable(true);
        //更新popupWindow的状态
        this.update();

        this.isDown = isDown;
        List<String> listview_data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            UserTelInfo info = list.get(i);
            // Each row is tel, name and address joined by commas, in list order, so a row's
            // position is also its index into list.
            listview_data.add(info.getCustomer_tel() + "," + info.getCustomer_name() + "," + info.getCustomer_address());
        }
        BaseListViewAdapter listViewAdapter = new BaseListViewAdapter(mContext, null, listview_data, false);
        ListView listView = view.findViewById(R.id.usertellistview_);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Posts the chosen customer's tel, name, address and tag with the caller's POST value
            // under the SelfEntryFragment.setInfoByTel key; an empty list or a position equal to
            // list.size() only closes the window.
            if (list.size() > 0 && position != list.size()) {
                UserTelInfo info = list.get(position);
                EventBus.getDefault().post(new MessageEvent("SelfEntryFragment.setInfoByTel",
                        POST,
                        info.getCustomer_tel()
                        , info.getCustomer_name(),
                        info.getCustomer_address(),
                        info.getCustomer_tag()));
                this.dismiss();
            } else {
                this.dismiss();
            }
        });
        this.setOnDismissListener(() -> backgroundAlpha(mContext, 1f));
    }

    /**
     * Returns the hour in 24-hour form and stores the minute in minuteS, so both come from one
     * Calendar read.
     */
    private int getSysTemTime() {
        Calendar ca = Calendar.getInstance();
        int hourse = ca.get(Calendar.HOUR_OF_DAY);
        minuteS = ca.get(Calendar.MINUTE);
        return hourse;
    }


    /**
     * Builds a focusable time picker half the screen tall and dims the activity to 0.6 at once;
     * type chooses which fragment key the pick is posted under.
     */
    public UserPopWindow(final Activity mContext, boolean isDown, String[] times, final int type) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.usertimepopwindow, null);
        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // 设置PopupWindow的View
        this.setContentView(view);
          //设置弹出窗口的宽度和高度
        this.setWidth(w);
        this.setHeight(h / 2);
        // 设置PopupWindow弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置PopupWindow外部可触摸
        this.setOutsideTouchable(true);
        //更新popupWindow的状态
        this.update();
        //popupwindow背景变化
        backgroundAlpha(mContext, 0.6f);

        List<String> listview_data = new ArrayList<>();
        List<String> listview_data1 = new ArrayList<>();
        // Both lists start with the as-soon-as-possible entry, so it stays at position 0 whichever
        // list the adapter shows.
        listview_data1.add("尽快送达");
        listview_data.add("尽快送达");
        int time = getSysTemTime();
        //截取当前时间以后的时间段
        int index = time * 6 + minuteS / 10 + 1;
        listview_data.addAll(Arrays.asList(times)//截取时间
                        .subList(index, times.length));
        //全部时间段
        listview_data1.addAll(Arrays.asList(times));

        this.isDown = isDown;
        // The adapter gets both the full slot list and today's shortened list; the day tabs only
        // flip setData, false for today and true for later days.
        mbaseListViewAdapter = new BaseListViewAdapter(mContext, listview_data1, listview_data, false);

        ListView listView = view.findViewById(R.id.usertimepopwindow_listview);

        CheckedTextView tv_data0 = view.findViewById(R.id.tv_date0);
        CheckedTextView tv_data1 = view.findViewById(R.id.tv_date1);
        CheckedTextView tv_data2 = view.findViewById(R.id.tv_date2);
        CheckedTextView tv_data3 = view.findViewById(R.id.tv_date3);
        CheckedTextView tv_data4 = view.findViewById(R.id.tv_date4);

        listView.setAdapter(mbaseListViewAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (type == 0) {
                // The posted string is the current tab label followed by the slot text; type
                // values other than 0 or 1 post nothing but still close the window.
                EventBus.getDefault().post(new MessageEvent("SelfEntryFragment.setOverTime", date + mbaseListViewAdapter.getItem(position)));
            } else if(type == 1){
                EventBus.getDefault().post(new MessageEvent("SendImageOrderFragment.setOverTime", date + mbaseListViewAdapter.getItem(position)));
            }
            this.dismiss();
        });

        final CheckedTextView[] views = {tv_data0, tv_data1, tv_data2, tv_data3, tv_data4};

        //获取系统日期
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(new Date());
        // Tab 0 is labelled as today; tabs 1 to 4 get getDate labels for the following days.
        for (int i = 0; i < views.length; i++) {
            final int index_ = i;
            if(index_==0){
                views[index_].setText("今天");
            }else {
                // currentTime is advanced in place and never reset, so tab i shows today plus i
                // days.
                currentTime.add(Calendar.DAY_OF_MONTH, 1); //在原有日期上面加1
                views[index_].setText(getDate(currentTime));
            }

            // Clears every tab's check before checking the tapped one, so only that tab stays
            // checked, then stores its label in date for the next list pick.
            views[index_].setOnClickListener(v -> {
                for (CheckedTextView view2 : views) {
                    view2.setChecked(false);
                }
                views[index_].setChecked(true);
                if(index_==0)
                    mbaseListViewAdapter.setData(false);
                else
                    mbaseListViewAdapter.setData(true);
                date = views[index_].getText().toString();
            });
        }
        this.setOnDismissListener(() -> backgroundAlpha(mContext, 1f));
    }

    /**
     * Acts as a toggle: calling it while the window is showing dismisses it instead of showing it
     * again.
     */
    public void showPopWindow(View anchor) {
        if (!this.isShowing()) {//表示窗口没有显示（是否可见）
            if (isDown) {//窗口显示在底部
                this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            } else {//窗口显示在顶部
                this.showAtLocation(anchor, Gravity.TOP, 0, 0);
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * Formats month-day and appends the weekday in parentheses with a trailing space; a Wednesday,
     * for example, gives DAY_OF_WEEK 4 and so weeks[4].
     */
    private String getDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(calendar.getTime()) + " (" + weeks[calendar.get(Calendar.DAY_OF_WEEK)] + ") ";
    }
}
