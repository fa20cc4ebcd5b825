/*
 * Binds each Order to a row: labels for mark, source, addresses, fee and price, a status line, up
 * to two action buttons chosen by status, a running timer and up to three photo thumbnails. Button
 * and row taps are filtered through NoFastClickUtils and reported to the IOrderClick with the
 * bound position. A caller advances the timer with setChangeTime and a refresh, and resets it with
 * clearChangeTime. In edit mode each row shows a selection box, and a tap toggles Order.isSelected
 * and then runs onSelectChange.
 */
package com.sellevik.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsatro.runfast.R;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.sellevik.app.RunFastApplication;
import com.sellevik.model.Order;
import com.sellevik.utils.GlideImageEngine;
import com.sellevik.utils.NoFastClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Order rows of the order tabs and the order search. Row actions go to the IOrderClick as adapter
 * positions. It holds the caller's list instance, so changes made there show here after a notify.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder>
{
    private List<Order> orders;
    /**
     * Used for Glide loads, for the image browser and for the selection drawable.
     */
    private Context mContext;
    /**
     * Seconds elapsed since the last successful load, one per timer tick.
     */
    private long changeTime = 0;
    /**
     * Must be set through setIOrderClick before any row is tapped, because every tap listener
     * calls it without a null check.
     */
    private IOrderClick iOrderClick;
    /**
     * In edit mode a row tap toggles the order's selection and runs onSelectChange instead of
     * opening the order.
     */
    private boolean isEditedMode = false;
    /**
     * Must be set before edit mode is turned on; the edit-mode tap runs it after toggling and
     * refreshing.
     */
    private Runnable onSelectChange;

    public OrderAdapter(Context context, List<Order> orders)
    {
        this.orders = orders;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // All rows share one layout, so there is a single view type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        // Read by position from the shared list. Status, used in the switches, and the strings
        // compared with equals (distance, pay_status, need_calc_status, and pay_type or
        // arrive_times on their branches) must be non-null.
        Order item = orders.get(position);

        // Mark and source are hidden when empty and explicitly shown otherwise, since a recycled
        // holder may still carry the previous order's visibility.
        if (TextUtils.isEmpty(item.getOrder_mark()))
            holder.tvOrderMark.setVisibility(View.GONE);
        else
        {
            holder.tvOrderMark.setVisibility(View.VISIBLE);
            holder.tvOrderMark.setText("#" + item.getOrder_mark());
        }

        if (TextUtils.isEmpty(item.getOrder_from()))
            holder.tvOrderFrom.setVisibility(View.GONE);
        else
        {
            holder.tvOrderFrom.setVisibility(View.VISIBLE);
            holder.tvOrderFrom.setText(item.getOrder_from());
        }

        holder.tvGetName.setText(item.getGet_name());
        holder.tvGetAddress.setText(item.getGet_address());
        holder.tvCustomerName.setText(item.getCustomer_name());
        holder.tvCustomerAddress.setText(item.getCustomer_address());
        // A distance of "-1" reads as unknown, and "0" hides the distance row.
        holder.tvDistance.setText(item.getDistance().equals("-1") ? "未知" : item.getDistance() + "km");
        // pay_status "0" reads as paid; any other value reads as cash on delivery.
        holder.tvPayStatus.setText(item.getPay_status().equals("0") ? "-已支付" : "-货到付");

        if (item.getDistance().equals("0"))
            holder.llDistance.setVisibility(View.GONE);
        else
            holder.llDistance.setVisibility(View.VISIBLE);
        // The customer name row is hidden only when both name and address are empty.
        if (TextUtils.isEmpty(item.getCustomer_name()) && TextUtils.isEmpty(item.getCustomer_address()))
            holder.tvCustomerName.setVisibility(View.GONE);
        else
            holder.tvCustomerName.setVisibility(View.VISIBLE);

        //判断是否需要计价
        if (item.getNeed_calc_status().equals("1"))
        {
            // The fee is settled after delivery, so the fee shows placeholder text and the pay
            // type is INVISIBLE, keeping its space in the row.
            holder.tvDeliveryFee.setText("送达后计价");
            holder.tvPayType.setVisibility(View.INVISIBLE);
            // order_price is parsed as a float, so a non-numeric value throws
            // NumberFormatException. Zero or less shows the placeholder and hides the payment
            // status.
            if (Float.valueOf(item.getOrder_price()) > 0)
            {
                holder.tvOrderPrice.setText("￥" + item.getOrder_price());
                holder.tvPayStatus.setVisibility(View.VISIBLE);
            } else
            {
                holder.tvOrderPrice.setText("待配送员补录");
                holder.tvPayStatus.setVisibility(View.GONE);
            }
        } else
        {
            // A fixed fee shows merchant_pay_fee, and pay_type "2" reads as settled afterwards
            // while any other value reads as taken from the stored balance. order_price is shown
            // as is, even "0".
            holder.tvDeliveryFee.setText("￥" + item.getMerchant_pay_fee());
            holder.tvPayType.setVisibility(View.VISIBLE);
            holder.tvPayType.setText(item.getPay_type().equals("2") ? "-事后结" : "-扣储值");
            holder.tvOrderPrice.setText("￥" + item.getOrder_price());
            holder.tvPayStatus.setVisibility(View.VISIBLE);
        }

        // Statuses 1–7 have their own labels, and anything else reads as history. Statuses 3–6
        // include the courier's name.
        switch (item.getStatus())
        {
            case "1":
                holder.tvStatus.setText("待后台调度指派");
                break;
            case "2":
                holder.tvStatus.setText("待配送员抢单");
                break;
            // The courier object is read without a check, so it must be present for statuses 3 to
            // 6.
            case "3":
                holder.tvStatus.setText(String.format("【%s】待接单", item.getCourier().getCourier_name()));
                break;
            case "4":
                // Status 4 splits on arrive_times: "0" reads as accepted, and any other value as
                // arrived at the store.
                if (item.getArrive_times().equals("0"))
                    holder.tvStatus.setText(String.format("【%s】已接单", item.getCourier().getCourier_name()));
                else
                    holder.tvStatus.setText(String.format("【%s】已到店", item.getCourier().getCourier_name()));
                break;
            case "5":
                holder.tvStatus.setText(String.format("【%s】配送中", item.getCourier().getCourier_name()));
                break;
            case "6":
                holder.tvStatus.setText(String.format("【%s】已送达", item.getCourier().getCourier_name()));
                break;
            case "7":
                holder.tvStatus.setText("订单已撤销");
                break;
            default:
                holder.tvStatus.setText("历史订单");
                break;
        }

        // Every branch sets both buttons' visibility and listeners because holders are
        // recycled across orders of different status.
        switch (item.getStatus())
        {
            case "1":
            case "2":
            case "3":
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("撤销订单");
                // position is the value from this bind, and the callback receives it to index the
                // caller's list.
                holder.btn1.setOnClickListener(view -> {
                    if (!NoFastClickUtils.isFastClick())
                        iOrderClick.onRepealOrder(position);
                });
                holder.btn2.setVisibility(View.VISIBLE);
                // A new order with team_id "0" offers sending to a delivery team, otherwise the
                // second button adds a tip.
                if ("1".equals(item.getStatus()) && "0".equals(item.getTeam_id()))
                {
                    holder.btn2.setBackgroundResource(R.drawable.bg_corner_30dp_gradient_main);
                    holder.btn2.setText("发往配送");
                    holder.btn2.setOnClickListener(view -> {
                        if (!NoFastClickUtils.isFastClick())
                            iOrderClick.onDealTpOrder(position);
                    });
                } else
                {
                    holder.btn2.setBackgroundResource(R.drawable.bg_corner_30dp_gradient_yellow);
                    holder.btn2.setText("追加小费");
                    holder.btn2.setOnClickListener(view -> {
                        if (!NoFastClickUtils.isFastClick())
                            iOrderClick.onAddTip(position);
                    });
                }
                break;
            case "4":
            case "5":
                // Orders taken or on the way offer contacting the courier and watching its
                // location, each button with its own background.
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setBackgroundResource(R.drawable.bg_corner_30dp_gradient_green);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn2.setBackgroundResource(R.drawable.bg_corner_30dp_gradient_main);
                holder.btn1.setText("联系骑手");
                holder.btn1.setOnClickListener(view -> {
                    if (!NoFastClickUtils.isFastClick())
                        iOrderClick.onContact(position);
                });
                holder.btn2.setText("位置监控");
                holder.btn2.setOnClickListener(view -> {
                    if (!NoFastClickUtils.isFastClick())
                        iOrderClick.onMonitoringLocation(position);
                });
                break;
            case "6":
            case "7":
            case "8":
                // Delivered, cancelled and history orders show no action, and so does any unknown
                // status.
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                break;
            default:
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                break;
        }

        // This listener is always replaced at the end of the bind by one of the two edit-mode
        // branches, so changes to row taps belong there.
        holder.itemView.setOnClickListener(view -> {
            if (!NoFastClickUtils.isFastClick())
                iOrderClick.onItemClick(position);
        });

        // Each timer value is out_times seconds from the server, shifted by changeTime, the
        // ticks since the last load. Type 0 shows out_times unchanged, type -1 counts down and
        // type 1 counts up. A value of 86400 seconds or more, of either sign, shows as "超过一天".
        long outTimes = item.getOut_times();
        if (item.getOut_time_type() == 0)
        {
            holder.tvTimer.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
            //转换时间
            long day = outTimes / (24 * 60 * 60);
            long hour = (outTimes / (60 * 60) % 24);
            long minute = (outTimes / 60 % 60);
            long second = (outTimes % 60);
            // For example 3725 seconds gives day 0, hour 1, minute 2 and second 5, so the text is
            // 1时2分5秒; 125 gives 2分5秒 and 45 gives 45秒.
            if (Math.abs(day) >= 1)
                holder.tvTimer.setText("超过一天");
            else if (hour == 0 && minute == 0)
                holder.tvTimer.setText(second + "秒");
            else if (hour == 0)
                holder.tvTimer.setText(minute + "分" + second + "秒");
            else
                holder.tvTimer.setText(hour + "时" + minute + "分" + second + "秒");
        }
        if (item.getOut_time_type() == -1)
        {
            // Counts down one second per tick. For example, out_times 100 after 25 ticks gives
            // 75, shown as "1分15秒".
            long overTimes = outTimes - changeTime;
            if (overTimes < 0)
                holder.tvTimer.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
            else if (overTimes > 0)
                holder.tvTimer.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));

            long day = overTimes / (24 * 60 * 60);
            long hour = (overTimes / (60 * 60) % 24);
            long minute = (overTimes / 60 % 60);
            long second = (overTimes % 60);
            // At exactly zero neither branch runs, so the timer keeps the text and colour from the
            // holder's previous bind.
            if (overTimes > 0)
            {
                if (Math.abs(day) >= 1)
                    holder.tvTimer.setText("超过一天");
                else if (hour == 0 && minute == 0)
                    holder.tvTimer.setText(second + "秒");
                else if (hour == 0)
                    holder.tvTimer.setText(minute + "分" + second + "秒");
                else
                    holder.tvTimer.setText(hour + "时" + minute + "分" + second + "秒");
            } else if (overTimes < 0)
            {
                // Java division and % truncate toward zero, so every part is negative or zero
                // here. For -75: minute is -1 and second is -15, so the text is "-1分15秒". For
                // -3700: hour -1, minute -1 and second -40 give "-1时1分40秒". Only the leading
                // part keeps its minus sign. For -30, second alone is shown as "-30秒".
                if (Math.abs(day) >= 1)
                    holder.tvTimer.setText("超过一天");
                else if (hour == 0 && minute == 0)
                    holder.tvTimer.setText(second + "秒");
                else if (hour == 0)
                    holder.tvTimer.setText(minute + "分" + -1 * second + "秒");
                else
                    holder.tvTimer.setText(hour + "时" + -1 * minute + "分" + -1 * second + "秒");
            }
        }
        if (item.getOut_time_type() == 1)
        {
            // Type 1 adds changeTime: out_times 50 after 20 ticks is 70, shown as 1分10秒.
            holder.tvTimer.setTextColor(RunFastApplication.getAppInstance().getResources().getColor(R.color.main_pure));
            //转换时间
            long day = (outTimes + changeTime) / (24 * 60 * 60);
            long hour = ((outTimes + changeTime) / (60 * 60) % 24);
            long minute = ((outTimes + changeTime) / 60 % 60);
            long second = ((outTimes + changeTime) % 60);
            if (Math.abs(day) >= 1)
                holder.tvTimer.setText("超过一天");
            else if (hour == 0 && minute == 0)
                holder.tvTimer.setText(second + "秒");
            else if (hour == 0)
                holder.tvTimer.setText(minute + "分" + second + "秒");
            else
                holder.tvTimer.setText(hour + "时" + minute + "分" + second + "秒");
        }

        //查看大图
        ImageView[] photoViews = {holder.ivPhoto1, holder.ivPhoto2, holder.ivPhoto3};
        // Every slot opens the browser at its own index over the whole photo list, so the browser
        // holds all photos and not only the three shown. getPhotos is cast to ArrayList, so the
        // model must hold one.
        for (int i = 0; i < photoViews.length; i++) {
            // Copied to a final local so each lambda keeps its own slot index.
            final int index = i;
            photoViews[i].setOnClickListener(v -> {
                MNImageBrowser.with(mContext)
                        .setCurrentPosition(index)
                        .setImageEngine(new GlideImageEngine())
                        .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                        .setImageList((ArrayList<String>) item.getPhotos())
                        .show(v);
            });
        }

        // Setting the click listeners above makes these views clickable again on every bind.
        // The setClickable(false) calls must stay after them so that placeholder slots ignore
        // taps. INVISIBLE rather than GONE keeps each slot's space in the row.
        if (item.getPhotos() != null && item.getPhotos().size() > 0)
        {
            holder.llPhotos.setVisibility(View.VISIBLE);
            switch (item.getPhotos().size())
            {
                case 1:
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.INVISIBLE);
                    holder.ivPhoto2.setClickable(false);
                    holder.ivPhoto3.setVisibility(View.INVISIBLE);
                    holder.ivPhoto3.setClickable(false);
                    // tvNum is hidden for three or fewer photos, so a recycled row does not keep
                    // an old total.
                    holder.tvNum.setVisibility(View.GONE);
                    Glide.with(mContext).load(item.getPhotos().get(0)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto1);
                    break;
                case 2:
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.VISIBLE);
                    holder.ivPhoto3.setVisibility(View.INVISIBLE);
                    holder.ivPhoto3.setClickable(false);
                    holder.tvNum.setVisibility(View.GONE);
                    Glide.with(mContext).load(item.getPhotos().get(0)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto1);
                    Glide.with(mContext).load(item.getPhotos().get(1)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto2);
                    break;
                case 3:
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.VISIBLE);
                    holder.ivPhoto3.setVisibility(View.VISIBLE);
                    holder.tvNum.setVisibility(View.GONE);
                    Glide.with(mContext).load(item.getPhotos().get(0)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto1);
                    Glide.with(mContext).load(item.getPhotos().get(1)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto2);
                    Glide.with(mContext).load(item.getPhotos().get(2)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto3);
                    break;
                // More than three photos: the first three are shown with a total, for example
                // "共5张".
                default:
                    holder.ivPhoto1.setVisibility(View.VISIBLE);
                    holder.ivPhoto2.setVisibility(View.VISIBLE);
                    holder.ivPhoto3.setVisibility(View.VISIBLE);
                    holder.tvNum.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(item.getPhotos().get(0)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto1);
                    Glide.with(mContext).load(item.getPhotos().get(1)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto2);
                    Glide.with(mContext).load(item.getPhotos().get(2)).asBitmap().placeholder(R.drawable.ic_loading).into(holder.ivPhoto3);
                    holder.tvNum.setText("共" + item.getPhotos().size() + "张");
                    break;
            }
        } else
        {
            // With no photos the whole strip is GONE, so the slots' own visibility and
            // clickability stay as the last bind set them.
            holder.llPhotos.setVisibility(View.GONE);
        }

        //选择框样式
        if (isEditedMode)
        {
            // The box appears only in edit mode: a selected order gets the blue background with
            // the select drawable, and any other order a grey outline with no image.
            holder.flSelect.setVisibility(View.VISIBLE);
            if (item.isSelected())
            {
                holder.ivSelect.setBackgroundResource(R.drawable.bg_corner_20dp_blue);
                holder.ivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select));
            } else
            {
                holder.ivSelect.setBackgroundResource(R.drawable.bg_corner_30dp_stroke_grey);
                holder.ivSelect.setImageBitmap(null);
            }
            holder.itemView.setOnClickListener(view -> {
                // Selection is stored on the shared Order objects, so it survives rebinding
                // and is read by the batch buttons.
                orders.get(position).setSelected(!orders.get(position).isSelected());

                // A full refresh redraws the toggled box, and onSelectChange runs after it so the
                // caller reads the new selection.
                notifyDataSetChanged();
                onSelectChange.run();
            });
        } else
        {
            holder.flSelect.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> iOrderClick.onItemClick(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return orders.size();
    }

    /**
     * Holds every view of item_order, looked up once when the row is inflated so each bind only
     * updates them.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        FrameLayout flSelect;
        ImageView ivSelect;//选择框
        TextView tvOrderMark;//订单标记
        TextView tvOrderFrom;//订单来源
        TextView tvTimer;//计时器
        TextView tvGetName;//取货点
        TextView tvGetAddress;//取货地址
        LinearLayout llDistance;
        TextView tvDistance;//距离
        TextView tvCustomerName;//客户名称
        TextView tvCustomerAddress;//客户地址
        LinearLayout llContent;
        TextView tvDeliveryFee;//商家配送费
        TextView tvPayType;//支付方式
        TextView tvOrderPrice;//订单价格
        TextView tvPayStatus;//支付状态
        TextView tvStatus;
        Button btn0;
        Button btn1;
        Button btn2;
        LinearLayout llPhotos;//照片
        ImageView ivPhoto1;
        ImageView ivPhoto2;
        ImageView ivPhoto3;
        TextView tvNum;

        ViewHolder(View itemView)
        {
            super(itemView);
            flSelect = itemView.findViewById(R.id.fl_select);
            ivSelect = itemView.findViewById(R.id.iv_select);
            tvOrderMark = itemView.findViewById(R.id.tv_order_mark);
            tvOrderFrom = itemView.findViewById(R.id.tv_order_from);
            tvTimer = itemView.findViewById(R.id.tv_timer);
            tvGetName = itemView.findViewById(R.id.tv_get_name);
            tvGetAddress = itemView.findViewById(R.id.tv_get_address);
            llDistance = itemView.findViewById(R.id.ll_distance);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvCustomerName = itemView.findViewById(R.id.tv_customer_name);
            tvCustomerAddress = itemView.findViewById(R.id.tv_customer_address);
            llContent = itemView.findViewById(R.id.ll_content);
            tvDeliveryFee = itemView.findViewById(R.id.tv_delivery_fee);
            tvPayType = itemView.findViewById(R.id.tv_pay_type);
            tvOrderPrice = itemView.findViewById(R.id.tv_order_price);
            tvPayStatus = itemView.findViewById(R.id.tv_pay_status);
            tvStatus = itemView.findViewById(R.id.tv_status);
            btn0 = itemView.findViewById(R.id.btn_0);
            btn1 = itemView.findViewById(R.id.btn_1);
            btn2 = itemView.findViewById(R.id.btn_2);
            llPhotos = itemView.findViewById(R.id.ll_photos);
            ivPhoto1 = itemView.findViewById(R.id.iv_photo1);
            ivPhoto2 = itemView.findViewById(R.id.iv_photo2);
            ivPhoto3 = itemView.findViewById(R.id.iv_photo3);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }

    /**
     * Only increments. Timer text picks up the new value the next time a row is bound.
     */
    public void setChangeTime()
    {
        changeTime = changeTime + 1;
    }

    /**
     * Sets the shift back to zero so counting timers match the server's out_times again; like
     * setChangeTime, rows show it on their next bind.
     */
    public void clearChangeTime()
    {
        changeTime = 0;
    }

    public void setIOrderClick(IOrderClick iOrderClick)
    {
        this.iOrderClick = iOrderClick;
    }

    /**
     * Takes effect only on rows bound after this call, so rows already on screen need a refresh to
     * show or hide their boxes.
     */
    public void setEditedMode(boolean isEditedMode)
    {
        this.isEditedMode = isEditedMode;
    }

    /**
     * Runs on the main thread from the row's tap listener, after the toggle and the refresh.
     */
    public void setOnSelectChange(Runnable onSelectChange)
    {
        this.onSelectChange = onSelectChange;
    }

    /**
     * Row actions, each with the adapter position of the row.
     */
    public interface IOrderClick
    {
        /**
         * Called from btn1 on statuses 1 to 3.
         */
        void onRepealOrder(int position);

        /**
         * Called from btn2 on statuses 1 to 3, except a status 1 order with team_id "0".
         */
        void onAddTip(int position);

        /**
         * Called from btn2 only for a status 1 order with team_id "0".
         */
        void onDealTpOrder(int position);

        /**
         * Called from btn1 on statuses 4 and 5.
         */
        void onContact(int position);

        /**
         * Called from btn2 on statuses 4 and 5.
         */
        void onMonitoringLocation(int position);

        /**
         * Called from a row tap outside edit mode; in edit mode the tap toggles selection instead.
         */
        void onItemClick(int position);
    }
}
