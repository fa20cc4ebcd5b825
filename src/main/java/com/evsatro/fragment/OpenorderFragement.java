/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server. Each row can be expanded,
 * used to start a call, used to open navigation to the customer address, or acted on through a
 * popup. Every load goes through the static Handler: view creation, pull-to-refresh, load-more and
 * the static shuaxin() all post message codes to it, and it calls getorder. getorder requests one
 * page, parses data.list into tempList, and then either replaces the adapter data through a SHIPEI
 * message or appends to it. A page shorter than ten rows turns load-more off until the next
 * refresh. The list view, adapter, backing list, handler and selected row are static, so
 * deleteItem and shuaxin act on the most recently created view.
 */
package com.evsatro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.myview.DragListView;
import com.evsatro.myview.MyPopWindow;
import com.evsatro.runfast.MainOldActivity;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.R;
import com.evsatro.runfast.WenDangActivity;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.sellevik.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenorderFragement extends Fragment implements DragListView.OnRefreshLoadingMoreListener {
    /**
     * Static so the static deleteItem, shuaxin and the shared animation listener can reach it;
     * each new view replaces it.
     */
    private static DragListView mliListView;
    /**
     * Adapter whose list is the same object as openorderList, so removing from openorderList and
     * notifying this adapter keeps the two in step.
     */
    private static openorderAdapter mAdapter;
    private Activity mContext;
    private static ArrayList<AllorderInfo> openorderList;
    /**
     * Single entry point for loading; it is created in initHandler, and every load request arrives
     * here as one of the message codes below.
     */
    public static Handler mHandler;
    private ImageLoader mImageLoader;
    /**
     * Message codes handled by mHandler: SHUAXIN and GET_ORDER both reload from page 1, GET_MORE
     * loads the next page, and SHIPEI pushes tempList into the adapter after a refresh.
     */
    private static final int SHUAXIN = 0x7c;
    private static final int SHIPEI = 0xc8;
    private static final int GET_ORDER = 0x79;
    private static final int GET_MORE = 0x7b;
    /**
     * Whether load-more may request another page; it is cleared when a page returns fewer than ten
     * rows and set again on every refresh.
     */
    private boolean iscanjiazai = true;
    /**
     * Adapter position of the row whose operation button was last pressed; deleteItem and the
     * shared listener both read it.
     */
    private static int itemPosition;
    private MyReceiver mReceiver;
    // 网络状态改变广播
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                HttpGetUtils.isOpenNetwork(mContext);
            }
        }
    }
    private ImageView mImageView;
    /**
     * Holds the rows parsed from the latest response; getorder clears it before each request, and
     * the adapter copies its contents rather than keeping the list.
     */
    private ArrayList<AllorderInfo> tempList;
    /**
     * Tells MyAsyncTask which message to post when its delay ends: DRAG_INDEX posts SHUAXIN and
     * LOADMORE_INDEX posts GET_MORE.
     */
    private static final int LOADMORE_INDEX = 2;//加载更多
    private static final int DRAG_INDEX = 1;//刷新
    private TextView thridTextView;

    /**
     * Caches the child views of one inflated row, so that getView looks them up only once; it is
     * stored as the row's tag.
     */
    private class ViewHolder
    {
        public TextView beizhu,zuobiao,from,laiyuan,content,tupian,down,userName,danhao,biaozhi,xiadan,payState;//备注、座标、距离、标签
        public Button  call,caozuo,advance;// 电话、操作、预约
        public LinearLayout mLinearLayout,imageLayout;
        public ImageView imageView,downImage;
        public TextView money;// 总价
    }

    /**
     * One-based page number sent as the page query parameter; refresh resets it to 1, and
     * load-more moves it forward or back.
     */
    private int startpage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the views, creates the handler, and then asks for the first page half a second
        // later; the handler must exist before that send.
        mContext = getActivity();
        View mView = LayoutInflater.from(mContext).inflate(R.layout.activity_openorderfragment, null);
        init(mView);
        initHandler();
        mHandler.sendEmptyMessageDelayed(GET_ORDER, 500);
        return mView;
    }

    private void init(View mView) {

        // Both header controls open WenDangActivity; they differ only in the isapi extra, which is
        // false here and true for the right-hand image.
        thridTextView = (TextView) mView.findViewById(R.id.openorder_third_party);
        thridTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext,WenDangActivity.class);
                mIntent.putExtra("isapi",false);
                mContext.startActivity(mIntent);
            }
        });

        mImageLoader = new ImageLoader(mContext);
        mImageView = (ImageView) mView.findViewById(R.id.openorder_right);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,WenDangActivity.class);
                mIntent.putExtra("isapi",true);
                mContext.startActivity(mIntent);
            }
        });
        mliListView = (DragListView) mView.findViewById(R.id.openorder_order);
        mliListView.setOnRefreshListener(this);
        // A fresh backing list is given to a fresh adapter each time the view is built, which
        // replaces the static references left by any earlier view.
        openorderList = new ArrayList<AllorderInfo>();
        mAdapter = new openorderAdapter(openorderList);
        mliListView.setAdapter(mAdapter);
        tempList = new ArrayList<>();
        // Registered once per fragment, however often its view is made again.
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Created on the thread running onCreateView, which is the main thread, so handleMessage and
     * the list updates it makes run there.
     */
    private void initHandler() {

        synchronized (this)
        {
            //在主线程中定义一个Handler。然后在worker thread中使用handler.post(Runnable r)和handler.post(Messager message)去操作就好。这样的话，一个handler可以重复使用。
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Refresh and first load behave the same way: they allow load-more again
                        // and fetch page 1.
                        case SHUAXIN:// 刷新
                            iscanjiazai = true;
                            getorder(true);
                            break;
                        case GET_ORDER:// 初次获取数据
                            iscanjiazai = true;
                            getorder(true);
                            break;
                        case GET_MORE:
                            getorder(false);
                            break;
                        // tempList replaces the adapter contents only on refresh; load-more
                        // appends straight from the network callback, and this branch also ends
                        // the pull-to-refresh state.
                        case SHIPEI:// 通知列表更新
                            if (tempList != null) {
                                mAdapter.setData(tempList);
                            }
                            mliListView.onRefreshComplete();
                            break;
                    }
                }
            };
        }
    }


    /**
     * Runs after deleteItem's collapse finishes. It removes the selected order, then shows again,
     * with zero duration, the row now sitting in that slot. That row is recycled and was left
     * collapsed, so showing it gives it back wrap-content height and makes it visible.
     */
    private static Animation.AnimationListener anil = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            openorderList.remove(itemPosition);
            mAdapter.notifyDataSetChanged();
            // With no children there is no row on screen to restore.
            if (mliListView.getChildCount() == 0) {
                return;
            }
            // Maps the adapter position to a child index by adding one and subtracting the first
            // visible position; for example, itemPosition 3 with first visible position 2 gives
            // child 2.
            View view = mliListView.getChildAt(itemPosition + 1 - mliListView.getFirstVisiblePosition());
            if (view != null) {
                animHideShowView(view, null, 400, true, 0);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Animates a view's layout height between zero and a target. A height of 0 means the view's
     * measured height is used instead. Showing grows the height as heightMeasure × time, and
     * hiding shrinks it as heightMeasure minus that product. For example, hiding with 400 at time
     * 0.25 sets the height to 400 − 100 = 300.
     */
    public static void animHideShowView(final View v, Animation.AnimationListener listener, int height,
                                        final boolean show, int duration) {
        final int heightMeasure;
        if (height == 0) {
            heightMeasure = v.getMeasuredHeight();
        } else {
            heightMeasure = height;
        }

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int height;
                // On the last frame visibility changes, and a shown row gets its own height back;
                // a hidden one keeps the value set on the previous frame.
                if (interpolatedTime == 1) {
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                    if (show) {
                        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        v.requestLayout();
                    }
                } else {
                    if (show) {
                        height = (int) (heightMeasure * interpolatedTime);
                    } else {
                        height = heightMeasure - (int) (heightMeasure * interpolatedTime);
                    }
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Collapses the row chosen through its operation button over 200 ms to zero height; anil then
     * removes its order. Nothing happens when no list exists yet or the row is scrolled off
     * screen.
     */
    public static void deleteItem() {
        if (mliListView == null) {
            return;
        }
        View view = mliListView.getChildAt(itemPosition + 1 - mliListView.getFirstVisiblePosition());
        if (view != null) {
            animHideShowView(view, anil, 400, false, 200);
        }
    }


    public class openorderAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<AllorderInfo> list;

        public openorderAdapter(ArrayList<AllorderInfo> lin) {
            list = lin;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 设置数据
         * @param list
         */
        private void setData(ArrayList<AllorderInfo> list) {
            if (list!=null){
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * 添加数据
         */
        private void addData(ArrayList<AllorderInfo> list) {
            if (list!=null){
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder from its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.openorder, null);

                holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.openorder_zilistview);
                holder.down = (TextView) convertView.findViewById(R.id.openorder_down);// 距离
                holder.call = (Button) convertView.findViewById(R.id.openitem_callnumber);// 电话按钮
                holder.zuobiao = (TextView) convertView.findViewById(R.id.openoitem_zuobiao);// 座标
                holder.caozuo = (Button) convertView.findViewById(R.id.openorder_caozuo);// 操作
                holder.beizhu = (TextView) convertView.findViewById(R.id.openorder_beizhu);// 备注
                holder.biaozhi = (TextView) convertView.findViewById(R.id.openorder_biaozhi);//标志或领取序号
                holder.content = (TextView) convertView.findViewById(R.id.openorder_ordercaidan);// 内容或菜单
                holder.danhao = (TextView) convertView.findViewById(R.id.openorder_danhao);// 单号
                holder.imageView = (ImageView) convertView.findViewById(R.id.openorder_image);// 图片
                holder.money = (TextView) convertView.findViewById(R.id.openitem_money);// 总价
                holder.payState = (TextView) convertView.findViewById(R.id.openitem_paytype);// 支付款方式
                holder.tupian = (TextView) convertView.findViewById(R.id.openorder_tupian);
                holder.userName = (TextView) convertView.findViewById(R.id.openorder_name);// 名字
                holder.from = (TextView) convertView.findViewById(R.id.openorder_sancan);// 来源
                holder.xiadan = (TextView) convertView.findViewById(R.id.openorder_xiadantime);// 下单时间
                holder.downImage = (ImageView) convertView.findViewById(R.id.openorder_downimage);// 向下箭头图片

                holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.openorder_imagelinear);// 图片整个布局
                holder.laiyuan = (TextView) convertView.findViewById(R.id.openorder_from);// 来源
                holder.advance = (Button) convertView.findViewById(R.id.openorder_advance);// 预约

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AllorderInfo openorderInfo = list.get(position);

            if (openorderInfo != null) {

                // String concatenation turns the order source into text; the source label falls
                // back to "-" only when that text is empty.
                String from1 = (openorderInfo.getOrder_from()+"");
                holder.from.setText(from1);
                if (!from1.isEmpty())
                {
                    holder.laiyuan.setText("来源："+openorderInfo.getOrder_from());
                }else {
                    holder.laiyuan.setText("来源："+"-");
                }

                // Pre_mark "1" shows the advance button and "0" hides it; any other value leaves
                // the visibility a recycled row already had.
                String order_type = openorderInfo.getPre_mark()+"";
                if (order_type.equals("1"))
                {
                    holder.advance.setVisibility(View.VISIBLE);
                }else if (order_type.equals("0")){
                    holder.advance.setVisibility(View.GONE);
                }

                final String customer_address = openorderInfo.getCustomer_address();
                if (customer_address != null && !customer_address.isEmpty()) {
                    holder.zuobiao.setText(customer_address + "");
                    holder.zuobiao.setOnClickListener(new View.OnClickListener() {// 座标
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(View v) {
                            // The customer tag is read as two comma-separated numbers; for
                            // example, "116.4,39.9" sends lo=116.4 and ln=39.9. Without a tag, the
                            // merchant address from MineFragement is joined with the customer
                            // address and sent as dizhi instead.
                            String s1 = openorderInfo.getCustomer_tag();
                            if (s1 != null && !s1.isEmpty()) {
                                Intent mIntent = new Intent(mContext, DaoHangActivity.class);
                                mIntent.putExtra("lo", Double.parseDouble(s1.split(",")[0]));
                                mIntent.putExtra("ln", Double.parseDouble(s1.split(",")[1]));
                                mContext.startActivity(mIntent);
                            } else {
                                Intent intent = new Intent(mContext,
                                        DaoHangActivity.class);// 商家地址
                                intent.putExtra("dizhi", MineFragement.shanghuDizhi + customer_address);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                } else {
                    holder.zuobiao.setText("地址：" + "-");
                }

                String s = openorderInfo.getOrder_note();
                if (s != null && !s.isEmpty()) {
                    holder.beizhu.setText("备注：" + s);
                } else {
                    holder.beizhu.setText("备注：" + "-");
                }

                String order_mark = openorderInfo.getOrder_mark();
                if (order_mark != null && !order_mark.isEmpty()) {
                    holder.biaozhi.setText("标识：" + order_mark);
                } else {
                    holder.biaozhi.setText("标识：" + "-");
                }

                String content = openorderInfo.getOrder_content();
                if (content != null && !content.isEmpty()) {
                    holder.content.setText("内容：" + content);
                } else {
                    holder.content.setText("内容：" + "-");
                }

                String order_no = openorderInfo.getOrder_no();
                if (order_no != null && !order_no.isEmpty()) {
                    holder.danhao.setText("单号：" + order_no);
                } else {
                    holder.danhao.setText("单号：" + "-");
                }

                // The price is formatted by AllorderFragement.subZeroAndDot before the currency
                // sign is added.
                holder.money.setText("￥" + AllorderFragement.subZeroAndDot(openorderInfo.getOrder_price()));
                // The call button is shown only when there is a non-empty phone number.
                if (openorderInfo.getCustomer_tel() != null && !openorderInfo.getCustomer_tel().isEmpty()) {
                    holder.call.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                } else {
                    holder.call.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }

                if (openorderInfo.getOrder_send() != null && openorderInfo.getOrder_send().length() > 0) {
                    String orderSend = openorderInfo.getOrder_send();
                    holder.down.setText("" + orderSend);
                } else {
                    holder.down.setText("-");
                }

                // Only "1" is shown as cash on delivery in red; any other value, or none, shows as
                // paid.
                if ("1".equals(openorderInfo.getPay_status())) {
                    holder.payState.setText("  -货到付");
                    holder.payState.setTextColor(Color.RED);
                } else {
                    holder.payState.setText("  -已支付");
                    holder.payState.setTextColor(Color.rgb(0, 153, 102));
                }
                // The photo view is shown and handed to the ImageLoader only for a non-empty photo
                // value; otherwise it is hidden, so a recycled row shows no stale image.
                String spic = openorderInfo.getOrder_photo();
                if (spic != null && !spic.isEmpty()) {
                    holder.tupian.setText("图片：");
                    holder.imageView.setVisibility(View.VISIBLE);
                    mImageLoader.displayImg(openorderInfo.getOrder_photo(), holder.imageView);
                } else {
                    holder.tupian.setText("图片：-");
                    holder.imageView.setVisibility(View.GONE);
                }

                String name = openorderInfo.getCustomer_name();
                if (name != null && !name.isEmpty()) {
                    holder.userName.setText(openorderInfo.getCustomer_name() + "");
                } else {
                    holder.userName.setText("-");
                }

                if (openorderInfo.getOrder_time() != null && openorderInfo.getOrder_time().length() > 0) {
                    String orderTime = openorderInfo.getOrder_time();
                    holder.xiadan.setText("下单：" + orderTime);
                } else {
                    holder.xiadan.setText("下单：" + "-");
                }
            }

            // The expanded or collapsed state lives in the row's view, not in the order data, so a
            // recycled row keeps whatever state it had.
            final LinearLayout tempLayout = holder.mLinearLayout;// 设置item展开、收缩布局。
            final ImageView tempImageView = holder.downImage;// 设置item展开、收缩布局。
            holder.downImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow turns 0→180° when the detail layout is about to open and 180→0°
                    // when it closes; fill-after keeps the arrow at its end angle.
                    if (tempLayout.getVisibility() == View.GONE) {
                        RotateAnimation anim = new RotateAnimation(0f, 180f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        anim.setRepeatCount(0);
                        tempImageView.startAnimation(anim);
                    } else {
                        RotateAnimation anim = new RotateAnimation(180f, 0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        anim.setRepeatCount(0);
                        tempImageView.startAnimation(anim);
                    }

                    int s = tempLayout.getVisibility() == View.VISIBLE ? View.GONE
                            : View.VISIBLE;// 设置子listView、可见与消失
                    tempLayout.setVisibility(s);
                    notifyDataSetChanged();
                }
            });

            // Order id, phone and the position captured here are final locals, so the click
            // listeners see the values for the row being bound.
            final String dingdanid = openorderInfo.getOrder_id();// 获取订单id
            holder.caozuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records this row before the popup opens, so a later deleteItem call
                    // collapses and removes this row.
                    itemPosition = position;
                    //获取到当前的item
                    MyPopWindow myPopWindow = new MyPopWindow(mContext, mImageView, dingdanid, false, openorderInfo);
                    myPopWindow.showPopWindow(mImageView);
                }
            });

            final String phonenumber = openorderInfo.getCustomer_tel();// 获取电话
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callnumer(phonenumber);
                }
            });
            return convertView;
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }

        /**
         * Asks for confirmation first; only the positive button starts an ACTION_CALL intent with
         * a tel: URI built from the number.
         */
        private void callnumer(final String phone) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("是否拨打电话？")
                    .setMessage("电话号码：" + phone)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            getActivity().startActivity(it);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches one page of orders. A refresh restarts at page 1; load-more moves to the next page.
     * The parsed rows go into tempList, which is cleared first so that only this response's rows
     * are counted.
     */
    private void getorder(final boolean isshuaxin) {

        if (tempList!=null)
        {
            tempList.clear();
        }

        // A refresh restarts at page 1; load-more moves to the next page before the request, and
        // moves back when there is no network or the request fails.
        if (isshuaxin)
        {
            startpage = 1;
        }else {
            startpage++;
        }

        if (HttpGetUtils.isOpenNetwork(mContext)) {
            OkHttpUtils.get().url("https://api.example/Api/Order/getOrder?order_type=1&status=1&page="+startpage).headers(CommonUtils.getHeader()).tag(MainOldActivity.class).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    loadFailed(isshuaxin);
                }

                @Override
                public void onResponse(String response, int id) {

                    try {
                        // The response is expected to hold data.list as an array of orders; Gson
                        // maps each element to AllorderInfo.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONArray("list");
                        if (jsonArray!=null){
                            String listJson = jsonArray.toString();
                            if (listJson!=null){
                                Type type = new TypeToken<LinkedList<AllorderInfo>>() {}.getType();
                                LinkedList<AllorderInfo> linkedList = new Gson().fromJson(listJson, type);
                                tempList.addAll(linkedList);
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse error tempList stays empty, so the finally block treats the
                        // page as size 0 and turns load-more off.
                        e.printStackTrace();
                    }finally {
                        // The finally block runs for both parsed and failed responses, so the list
                        // view always leaves its loading state.
                        int size = tempList.size();
                        CommonUtils.tag("TAG","size:"+size+"\n"+"startpage:"+startpage);
                        if (isshuaxin)
                        {
                            // A refresh hands its rows to the handler, which replaces the list;
                            // load-more appends them directly.
                            mHandler.sendEmptyMessage(SHIPEI);
                        }else {
                            if (size<10){
                                mAdapter.addData(tempList);
                            }else {
                                mAdapter.addData(tempList);
                            }
                        }

                        // Ten rows is taken as a full page. For example, a page of 7 ends loading
                        // and shows "加载完毕", while a page of 10 leaves load-more enabled.
                        if (size<10){
                            iscanjiazai = false;
                            mliListView.onLoadMoreComplete(true);
                            mliListView.noData("加载完毕");
                        }else {
                            iscanjiazai = true;
                            mliListView.onLoadMoreComplete(false);
                            mliListView.noData("点击加载更多");
                        }
                    }
                }
            });
        } else {
            CommonUtils.toast("没有网络连接，请先连接网络！");
            loadFailed(isshuaxin);
        }
    }

    /**
     * Ends a refresh or load-more whose page did not come; a load-more asks for the same page
     * again next time.
     */
    private void loadFailed(boolean isshuaxin) {
        // A refresh only ends the pull state. A load-more steps startpage back, so the next
        // attempt asks for the same page again.
        if (isshuaxin) {
            mliListView.onRefreshComplete();
        } else {
            startpage--;
            mliListView.onLoadMoreComplete(false);
        }
    }

    public static void shuaxin() {
        // SHUAXIN triggers a full refresh from page 1. The static handler
        // belongs to the most recently created view.
        mHandler.sendEmptyMessage(SHUAXIN);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh re-enables load-more at once, then waits in MyAsyncTask before posting
        // SHUAXIN.
        iscanjiazai =true;
        new MyAsyncTask(mContext, DRAG_INDEX).execute();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Load-more is skipped while iscanjiazai is false, and the footer says there is no more
        // data.
        if (iscanjiazai) {
            new MyAsyncTask(getActivity(), LOADMORE_INDEX).execute();
        } else {
            mliListView.onLoadMoreComplete(false);
            mliListView.noData("没有更多数据");
        }
    }


    /**
     * 异步下拉刷新和加载更多
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private int i;
        private Context context;

        public MyAsyncTask(Context context, int i) {
            this.context = context;
            this.i = i;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any value of i other than the two index constants posts nothing.
            if (i == DRAG_INDEX) {
                mHandler.sendEmptyMessage(SHUAXIN);
            } else if (i == LOADMORE_INDEX) {
                mHandler.sendEmptyMessage(GET_MORE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in init when mReceiver was still null.
        mContext.unregisterReceiver(mReceiver);
    }

}
