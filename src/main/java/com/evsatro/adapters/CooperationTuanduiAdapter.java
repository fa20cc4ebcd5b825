/*
 * Binds a list of cooperating merchants to rows that each show a team name and a dismiss button.
 * Tapping the button passes only the row's position to the onDismissCooperation callback, and the
 * callback decides what dismissing means.
 */
package com.evsatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.model.CooperationMerchant;

import java.util.ArrayList;

/**
 * 合作团队列表适配器: one row per team with its name and a "解除合作" button that hands the row's
 * position to onDismissCooperation.
 */
public class CooperationTuanduiAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference. After entries are added or removed, the caller must
     * call notifyDataSetChanged, or getCount and getView will not match the rows on screen.
     */
    private ArrayList<CooperationMerchant> merchants;
    private onDismissCooperation listener;

    public CooperationTuanduiAdapter(Context context, ArrayList<CooperationMerchant> merchants, onDismissCooperation listener) {
        this.mContext = context;
        this.merchants = merchants;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int position) {
        return merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when earlier entries are removed and does not
        // identify a merchant.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so inflating and findViewById
        // run only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cooperation_tuandui, parent, false);
            holder = new ViewHolder();
            holder.tvTeamName = (TextView) convertView.findViewById(R.id.tv_team_name);
            holder.btnDismiss = (Button) convertView.findViewById(R.id.btn_dismiss);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTeamName.setText(merchants.get(position).getTeam_name());
        // The listener is set again on every bind because a recycled button would otherwise still
        // report the position of the row it showed before.
        holder.btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is sent, so the receiver must look it up in this same list before
                // that list changes.
                listener.onDismiss(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTeamName;
        Button btnDismiss;
    }

    /**
     * 解除合作
     */
    public interface onDismissCooperation {
        void onDismiss(int position);
    }
}
