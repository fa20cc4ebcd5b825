/*
 * Rows are TextViews built in code without a layout file. Count, item and row text all go through
 * shown(), so they always follow the same list, and the two lists stay owned by the caller.
 */
package com.evsatro.myview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatro.runfast.R;

import java.util.List;

/**
 * One line of text per entry. It holds two lists, the whole day's entries and the shorter list, and
 * setData picks which one is shown.
 */
public class BaseListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> allDayList;
    /**
     * Both lists are held by reference, so changes made to them appear only after
     * notifyDataSetChanged or setData.
     */
    private List<String> list;
    private boolean showAllDay;

    public BaseListViewAdapter(Context context, List<String> allDayList, List<String> list, boolean showAllDay) {
        this.mContext = context;
        this.allDayList = allDayList;
        this.list = list;
        this.showAllDay = showAllDay;
    }

    public void setData(boolean showAllDay) {
        this.showAllDay = showAllDay;
        // The refresh is needed because the row count changes with the switch; without it the list
        // view would keep the old count.
        notifyDataSetChanged();
    }

    private List<String> shown() {
        return showAllDay ? allDayList : list;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public Object getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are always TextViews made by this method, so the cast holds, and a new one
        // is built only when there is nothing to reuse.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            // The 12 dp padding is converted to pixels: at density 3.0 that is 36 px on each side.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            textView = new TextView(mContext);
            textView.setPadding(padding, padding, padding, padding);
            // The size is in sp, so it follows the user's font scale.
            textView.setTextSize(15);
            textView.setTextColor(mContext.getResources().getColor(R.color.text_1));
        }
        textView.setText(shown().get(position));
        return textView;
    }
}
