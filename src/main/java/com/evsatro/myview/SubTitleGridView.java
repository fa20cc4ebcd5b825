/*
 * Wraps a single GridView in a vertical layout, binding each map's "ItemText" value to one cell. A
 * tap selects the cell and reports its index and the item count to the registered listener, if one
 * is set.
 */
package com.evsatro.myview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.evsatro.runfast.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubTitleGridView extends LinearLayout {

    protected GridView gvSubTitle;

    protected SimpleAdapter saSubTitle;

    protected ArrayList<HashMap<String, String>> srcSubTitle;

    public static interface OnSubTitleSwitchListener {
        public void onSubTitleSwitchListener(int index, int total);
    }

    protected OnSubTitleSwitchListener switchListener;

    /**
     * Adds 0.5 before truncating so the result rounds; for example, 10 dp at density 2.625 gives
     * 26.75 and becomes 26.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public SubTitleGridView(Context context, int colsWidth, ArrayList<HashMap<String, String>> sts) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setFocusable(false);
        this.setClickable(false);
        gvSubTitle = new GridView(context);
        gvSubTitle.setColumnWidth(colsWidth);
        // The column count follows from colsWidth and the width the grid gets.
        gvSubTitle.setNumColumns(GridView.AUTO_FIT);
        gvSubTitle.setHorizontalSpacing(Dp2Px(context, 10));
        // add view
        LayoutParams tempParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(gvSubTitle, tempParams);
        srcSubTitle = sts;
        // The adapter keeps sts by reference, so later edits show only after it is told the data
        // changed.
        saSubTitle = new SimpleAdapter(context, sts, R.layout.gv_subtitle_item,
                new String[] { "ItemText" }, new int[] { R.id.user_tuandui });
        gvSubTitle.setClickable(true);
        gvSubTitle.setFocusable(true);
        gvSubTitle.setAdapter(saSubTitle);
        gvSubTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gvSubTitle.setSelection(position);
                if (switchListener != null) {
                    // total is the current size of the source list.
                    switchListener.onSubTitleSwitchListener(position, srcSubTitle.size());
                }
            }
        });
    }

    public void setOnSubTitleSwitchListener(OnSubTitleSwitchListener switchListener) {
        this.switchListener = switchListener;
    }
}
