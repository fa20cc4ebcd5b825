// Stand-in for SlidingTabLayout of FlycoTabLayout: a row of text tabs bound to a ViewPager. Tapping
// a tab shows its page; the tab of the shown page is bold and coloured.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A fixed row of equal-width tabs with no indicator; FlycoTabLayout's SlidingTabLayout is a
 * HorizontalScrollView that scrolls its tabs and draws an indicator.
 */
public class SlidingTabLayout extends LinearLayout {
    private final ViewPager.OnPageChangeListener selection = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };
    private int padding = -1;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        CharSequence[] titles = new CharSequence[pager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pager.getAdapter().getPageTitle(i);
        }
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles[i]);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        applyPadding();
        pager.removeOnPageChangeListener(selection);
        pager.addOnPageChangeListener(selection);
        select(pager.getCurrentItem());
    }

    /** Left and right padding of each tab, in dp. */
    public void setTabPadding(float dp) {
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        applyPadding();
    }

    private void applyPadding() {
        for (int i = 0; padding >= 0 && i < getChildCount(); i++) {
            getChildAt(i).setPadding(padding, 0, padding, 0);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            // The colours are fixed here, whereas FlycoTabLayout takes them from its XML
            // attributes.
            tab.setTextColor(i == position ? Color.parseColor("#3F51B5") : Color.GRAY);
        }
    }
}
