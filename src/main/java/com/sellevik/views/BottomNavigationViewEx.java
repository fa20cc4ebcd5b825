package com.sellevik.views;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * BottomNavigationView with the switches the home screen uses. Label sizes, icon sizes and margins
 * are set on the BottomNavigationItemViews of the menu view; the item's scale and shift values,
 * which the support library keeps private, are set by reflection.
 */
public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean animation = true;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Off: the label of the selected item keeps the size of the others and the icon does not move.
     */
    public void enableAnimation(boolean enable) {
        animation = enable;
        for (BottomNavigationItemView item : getItems()) {
            if (!enable) {
                largeLabel(item).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallLabel(item).getTextSize());
            }
        }
        updateItems();
    }

    /**
     * Off: every item shows its label, not only the selected one.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Off: the items keep their places when another one is selected.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setIconsMarginTop(int marginTopDp) {
        for (BottomNavigationItemView item : getItems()) {
            setField(item, "defaultMargin", (int) dp(marginTopDp));
        }
        updateItems();
    }

    public void setIconSize(float widthDp, float heightDp) {
        for (BottomNavigationItemView item : getItems()) {
            ImageView icon = item.findViewById(android.support.design.R.id.icon);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = (int) dp(widthDp);
            params.height = (int) dp(heightDp);
            icon.setLayoutParams(params);
        }
    }

    public void setTextSize(float sp) {
        for (BottomNavigationItemView item : getItems()) {
            smallLabel(item).setTextSize(sp);
            largeLabel(item).setTextSize(sp);
        }
        updateItems();
    }

    private BottomNavigationItemView[] getItems() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        BottomNavigationItemView[] items = new BottomNavigationItemView[menuView.getChildCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (BottomNavigationItemView) menuView.getChildAt(i);
        }
        return items;
    }

    /**
     * Sets each item's shift and scale from its label sizes (or none without animation) the way the
     * item computes them when it is built, then lays the item out again.
     */
    private void updateItems() {
        for (BottomNavigationItemView item : getItems()) {
            float small = smallLabel(item).getTextSize();
            float large = largeLabel(item).getTextSize();
            setField(item, "shiftAmount", animation ? small - large : 0f);
            setField(item, "scaleUpFactor", animation ? large / small : 1f);
            setField(item, "scaleDownFactor", animation ? small / large : 1f);
            item.setChecked(item.getItemData().isChecked());
        }
    }

    private TextView smallLabel(BottomNavigationItemView item) {
        return item.findViewById(android.support.design.R.id.smallLabel);
    }

    private TextView largeLabel(BottomNavigationItemView item) {
        return item.findViewById(android.support.design.R.id.largeLabel);
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Field field = BottomNavigationItemView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("BottomNavigationItemView." + name, e);
        }
    }
}
