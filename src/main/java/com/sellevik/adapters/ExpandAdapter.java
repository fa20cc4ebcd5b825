/*
 * Adapter for a list of ExpandInfo rows, each shown as a "name：" title and a value, with the row's
 * type code choosing how the value is rendered. Type "3" shows a photo link that opens the value
 * as an image URL in a full-screen image browser; type "2" parses the value as JSON with an
 * address and an optional "tag" coordinate pair and opens DaoHangActivity on tap; every other type
 * shows the value as plain text. Views are reused through a ViewHolder kept in the row's tag, so
 * each bind resets the content pin and click listener first. setAllSelect turns a JSON array
 * string into one comma-joined string.
 */
package com.sellevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.R;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.sellevik.model.ExpandInfo;
import com.sellevik.utils.GlideImageEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference; changes to it show only after the adapter is
     * notified.
     */
    private ArrayList<ExpandInfo> mList;
    private Context mContext;

    public ExpandAdapter(Context context, ArrayList<ExpandInfo> list) {
        this.mContext = context;
        this.mList = list;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder =null;
        // A new row is inflated once and its three views are cached in the tag; recycled rows
        // reuse them through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expand_listviewitem,null);
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            holder.tvContent = convertView.findViewById(R.id.tv_content);
            holder.tvPhoto = convertView.findViewById(R.id.tv_photo);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

    final ExpandInfo ei = mList.get(position);
    final String type = ei.getType();
    final String name = ei.getName();
    final String value = ei.getValue();

    // Rows whose type is null or empty are returned without any binding.
    if (type == null || type.isEmpty())
      return convertView;

    // Only the address row has the map pin and the tap to the map; a recycled view drops them.
    holder.tvContent.setCompoundDrawables(null, null, null, null);
    holder.tvContent.setOnClickListener(null);
    switch (type) {

        // Photo row: the content text is cleared and the photo link shown; a tap opens the browser
        // only when value is non-empty.
        case "3":
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText("");
            holder.tvPhoto.setVisibility(View.VISIBLE);
            // A separate final copy is needed because holder is reassigned above and the listener
            // can only capture an effectively final variable.
            final ViewHolder finalHolder = holder;
            holder.tvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (value != null && value.length()>0){

                        MNImageBrowser.with(mContext).setImageEngine(new GlideImageEngine())
                                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                                .setImageUrl("" + value).show(finalHolder.tvPhoto);
                    }
                }
            });
            break;
        case "1":
            // 文字信息
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText(value);
            break;
        // Address row: value must be a JSON object; optString returns "" for a missing "address"
        // or "tag", and a parse failure is only printed.
        case "2":
            holder.tvPhoto.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(value);
                if (json != null) {
                    final String mAddress = json.optString("address");
                    final String mLatLng = json.optString("tag");
                    holder.tvTitle.setText(name + "：");
                    holder.tvContent.setText(mAddress);
                    Drawable drawable = mContext.getResources()
                            .getDrawable(R.drawable.dingwei_20);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    holder.tvTitle.setText(name + "：");
                    holder.tvContent.setText(mAddress);
                    holder.tvContent.setCompoundDrawables(null, null,
                            drawable, null);

                    holder.tvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "tag" is split on the comma and both parts are parsed as doubles,
                            // e.g. "120.1,30.2" gives lo=120.1 and ln=30.2; without a tag the
                            // address text is passed instead of coordinates.
                            if (null != mLatLng && !mLatLng.isEmpty()) {

                                Intent intent = new Intent(mContext,
                                        DaoHangActivity.class);
                                intent.putExtra("lo",
                                        Double.parseDouble(mLatLng.split(",")[0]));
                                intent.putExtra("ln",
                                        Double.parseDouble(mLatLng.split(",")[1]));
                                intent.putExtra("isgetorder",2);
                                mContext.startActivity(intent);
                            } else {

                                Intent intent = new Intent(mContext,
                                        DaoHangActivity.class);
                                intent.putExtra("isgetorder",2);
                                intent.putExtra("address", mAddress);
                                mContext.startActivity(intent);
                            }

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            break;

        case "5":
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText(value);
            break;
        case "7":
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText(value);
            break;

        case "6":
            // For type "6" an empty or null value returns before any view is touched, so the
            // holder keeps whatever it showed before.
            if (null == value || value.isEmpty())
                break;
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText(value);
            break;

        case "4":
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText(value);
            break;

        // Types "1", "4", "5", "7" and any unknown type all render the same way: photo link
        // hidden, title and plain text value.
        default:
            holder.tvPhoto.setVisibility(View.GONE);
            holder.tvTitle.setText(name + "：");
            holder.tvContent.setText(value);
            break;
    }

    return convertView;
  }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvPhoto;
    }

    /**
     * 获取所有选择
     */
    private String setAllSelect(String datas) {
        // Each array element is appended with a trailing comma, e.g. ["a","b"] gives "a,b,", and
        // substring(0, length) returns that whole string; the log line below is reached only when
        // parsing fails.
        StringBuffer bf = new StringBuffer();

        try {
            JSONArray ja = new JSONArray(datas);
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    bf.append(ja.getString(i) + ",");
                }
                return bf.toString().substring(0, bf.length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("datastring", bf.toString().substring(0, bf.length() - 1));

        return "";
    }

}
