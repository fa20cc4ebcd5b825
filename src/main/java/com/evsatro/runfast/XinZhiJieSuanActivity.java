/*
 * Shows a paged list of settlement records from the server in a DragListView with pull-to-refresh
 * and load-more. Each load goes through the GETXINZI message on mHandler. Its Boolean obj says
 * whether to append the next page (true) or start over (false, which first clears the list).
 * onResume and onRefresh reset startpage to 1 and send false; onLoadMore raises startpage and
 * sends true. The response callback appends parsed records to the shared mList, sets iscanjiazai
 * from the list size, then either refreshes the existing adapter or posts SHIPEI to attach a new
 * one. Requests carry the class as their tag, so onDestroy can cancel them.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.helperinfo.Xinzi;
import com.evsatro.myview.DragListView;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示结算记录列表
 */
public class XinZhiJieSuanActivity extends Activity
        implements DragListView.OnRefreshLoadingMoreListener, View.OnClickListener {
    /**
     * Message codes for mHandler: GETXINZI triggers a page request, and SHIPEI attaches a fresh
     * adapter over mList.
     */
    private final int GETXINZI = 23;
    private final int SHIPEI = 30;
    private Xinziadapter mXinziadapter;
    /**
     * Shared by the handler, the response callback and the adapter, which holds this same list, so
     * notifyDataSetChanged shows appended records without a new adapter.
     */
    private ArrayList<Xinzi> mList;
    private DragListView xinziListView;
    private Handler mHandler;
    private Button back;
    /**
     * Gates onLoadMore; it is set after each response, and onRefresh sets it back to true.
     */
    private boolean iscanjiazai = true;
    /**
     * One-based page number sent as the page query parameter; startpage * 10 is also the list size
     * expected when more pages exist.
     */
    private int startpage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinzi);
        mList = new ArrayList<>();
        xinziListView = findViewById(R.id.xinzi_listview);
        xinziListView.setOnRefreshListener(this);
        back = (Button) findViewById(R.id.xinzi_back_button);
        back.setOnClickListener(this);
        inithandler();

    }

    // GETXINZI：按页加载（obj 为 false 时先清空列表）；SHIPEI：重新设置适配器
    private void inithandler() {
        // Bound to the main looper, so list and adapter changes run on the UI thread whatever
        // thread sends the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETXINZI:
                        // msg.obj is unboxed, so every sender must put a Boolean in it.
                        if ((Boolean) msg.obj == false) {
                            // The adapter is told at once, so the list view never keeps a count
                            // larger than the cleared list while the request is pending.
                            mList.clear();
                            if (mXinziadapter != null) {
                                mXinziadapter.notifyDataSetChanged();
                            }
                        }
                        getXinzi((Boolean) msg.obj);

                        break;

                    case SHIPEI:
                        if (mList != null) {
                            // Each reset builds a new adapter over the same mList, which also
                            // covers the first load, when mXinziadapter is still null.
                            mXinziadapter = new Xinziadapter(mList);
                            xinziListView.setAdapter(mXinziadapter);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void getXinzi(final boolean isMore) {
        if (HttpGetUtils.isOpenNetwork(XinZhiJieSuanActivity.this)) {
            OkHttpUtils.get()
                    .url("https://www.delivery-service.example/Api/Team/getReceiptLog?page=" + startpage)
                    .headers(CommonUtils.getHeader())
                    .tag(XinZhiJieSuanActivity.class)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing code or data field throws JSONException; the finally
                                // block still updates paging and the list view.
                                if (jsonObject.getInt("code") == 200) {
                                    JSONObject json = jsonObject.getJSONObject(
                                            "data");
                                    JSONArray array = json.getJSONArray("list");
                                    Gson gson = new Gson();
                                    Xinzi xinzi;
                                    for (int i = 0; i < array.length(); i++) {
                                        Object object = array.get(i);
                                        // Each array element is turned back into JSON text and
                                        // parsed by Gson into a Xinzi.
                                        xinzi = gson.fromJson(object.toString(),
                                                Xinzi.class);
                                        mList.add(xinzi);
                                    }
                                } else {
                                    CommonUtils.toast(
                                            jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // 每页 10 条，不足说明没有更多数据
                                if (mList
                                        .size() < startpage * 10) {
                                    iscanjiazai = false;
                                    xinziListView.noData("没有更多数据");
                                } else {
                                    iscanjiazai = true;
                                    xinziListView.noData("点击加载更多");
                                }
                                // Appending reuses the existing adapter; a fresh load posts
                                // SHIPEI, since the adapter may not exist yet.
                                if (isMore) {
                                    mXinziadapter.notifyDataSetChanged();
                                    xinziListView.onLoadMoreComplete(false);
                                } else {
                                    mHandler.sendEmptyMessage(SHIPEI);
                                }
                            }
                        }

                        @Override
                        public void onError(Call request, Exception e, int id) {
                            CommonUtils.toast("网络异常");
                            // The failed page is asked for again on the next load-more.
                            if (isMore) {
                                startpage--;
                                xinziListView.onLoadMoreComplete(false);
                            }
                        }
                    });
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
            // Offline handling matches onError: the page number that was raised is undone so
            // load-more can ask for it again.
            if (isMore) {
                startpage--;
                xinziListView.onLoadMoreComplete(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from the first page, so returning to the screen shows current
        // records.
        startpage = 1;
        Message msg = Message.obtain();
        msg.what = GETXINZI;
        msg.obj = false;
        mHandler.sendMessage(msg);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // A refresh re-enables load-more until the next response decides it again.
        iscanjiazai = true;
        startpage = 1;
        Message msg = Message.obtain();
        msg.what = GETXINZI;
        msg.obj = false;
        mHandler.sendMessage(msg);
        // The refresh indicator is closed after a fixed 500 ms, whether or not the request has
        // finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                xinziListView.onRefreshComplete();
            }
        }, 500);

    }

    @Override
    public void onLoadMore() {
        if (iscanjiazai) {
            // The page number is raised before the request is sent; the failure paths in getXinzi
            // lower it again.
            startpage++;
            Message msg = Message.obtain();
            msg.what = GETXINZI;
            msg.obj = true;
            mHandler.sendMessage(msg);
        } else {
            // Ends the load-more spinner at once when the last response showed no further pages.
            xinziListView.onLoadMoreComplete(false);
            xinziListView.noData("没有更多数据");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xinzi_back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance()
                .cancelTag(XinZhiJieSuanActivity.class);// 取消所有此界面中使用okhttp请求
    }

    private class Xinziadapter extends BaseAdapter {
        private ArrayList<Xinzi> list;

        /**
         * Keeps the reference it is given rather than a copy, so it always reflects mList.
         */
        public Xinziadapter(ArrayList<Xinzi> list) {
            super();
            this.list = list;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: the row layout is inflated and its views looked up once, then
            // the holder is read back from the recycled view's tag.
            ViewHodler hodler = null;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(XinZhiJieSuanActivity.this)
                        .inflate(R.layout.xinziitem, null);
                hodler.qujian = (TextView) convertView
                        .findViewById(R.id.xinzi_qujian);
                hodler.tuandui = (TextView) convertView
                        .findViewById(R.id.xinzi_tuandui);
                hodler.zongzhidan = (TextView) convertView
                        .findViewById(R.id.xinzi_zongzhidan);
                hodler.zongzhijin = (TextView) convertView
                        .findViewById(R.id.xinzi_zongzhijiner);
                hodler.chexiaodan = (TextView) convertView
                        .findViewById(R.id.chexiao_zongzhidan);
                hodler.chexiaojin = (TextView) convertView
                        .findViewById(R.id.chexiao_zongzhijiner);
                hodler.peisongfei = (TextView) convertView
                        .findViewById(R.id.benqi_jiner);
                hodler.peisongnumber = (TextView) convertView
                        .findViewById(R.id.xinzi_zongzhipeisongjiner);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            Xinzi xinzi = list.get(position);
            if (xinzi != null) {

                String start = xinzi.getStart_time();

                // Drops the first two and last three characters; for a 19-character value,
                // characters 2 through 15 are kept, and a value shorter than five characters
                // throws.
                String start2 = start.substring(2, start.length() - 3);
                String end = xinzi.getEnd_time();
                String end2 = end.substring(2, end.length() - 3);
                if (start2 != null && end2 != null) {
                    hodler.qujian.setText(start2 + "至" + end2);

                }
                hodler.tuandui.setText(xinzi.getTeam_name());
                hodler.zongzhidan.setText(xinzi.getOver_order());
                // Amounts pass through AllorderFragement.subZeroAndDot before display, while order
                // counts are shown as returned.
                hodler.zongzhijin.setText(
                        AllorderFragement.subZeroAndDot(xinzi.getOver_total()));
                hodler.chexiaodan.setText(xinzi.getRepeal_order());
                hodler.chexiaojin.setText(
                        AllorderFragement.subZeroAndDot(xinzi.getRepeal_total()));
                hodler.peisongfei.setText(
                        AllorderFragement.subZeroAndDot(xinzi.getMoney()));
                hodler.peisongnumber.setText(
                        AllorderFragement.subZeroAndDot(xinzi.getOver_fee()));
            }
            return convertView;
        }

        /**
         * Holds the eight text views of one row, so getView does not look them up again when a row
         * is recycled.
         */
        private class ViewHodler {
            private TextView qujian;
            private TextView tuandui;
            private TextView zongzhidan;
            private TextView zongzhijin;
            private TextView chexiaodan;
            private TextView chexiaojin;
            private TextView peisongfei;
            private TextView peisongnumber;
        }
    }

}
