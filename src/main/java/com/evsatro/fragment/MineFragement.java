/*
 * Shows the merchant's own profile screen. On every resume, after a 500 ms delay, and on each
 * pull-to-refresh, getInfo loads the merchant record. It fills the views and several public static
 * fields from that record, then calls getdaijiao, which fetches agency entries that setdaishouData
 * counts onto a badge button. The order-taking check box posts its new state through getorder, and
 * undo turns it back on failure while the undoing flag keeps the listener quiet. Menu rows open
 * other screens through onClick.
 */
package com.evsatro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.evsatro.constant.UrlConstants;
import com.evsatro.helperinfo.DaiShou;
import com.evsatro.runfast.CooperationTuanduiActivity;
import com.evsatro.runfast.JiJiaActivity;
import com.evsatro.runfast.LineMoneyActivity;
import com.sellevik.activities.LoginActivity;
import com.evsatro.runfast.MainOldActivity;
import com.evsatro.runfast.OrderStataticsActivity;
import com.evsatro.runfast.R;
import com.evsatro.runfast.ReserveActivity;
import com.evsatro.runfast.SetUpActivity;
import com.evsatro.runfast.ShangHuInfoActivity;
import com.evsatro.runfast.WenDangActivity;
import com.evsatro.runfast.XinZhiJieSuanActivity;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.ImageLoader;
import com.sellevik.app.RunFastApplication;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for every menu row and the refresh listener for its
 * swipe layout, so those events arrive in onClick and onRefresh.
 */
public class MineFragement extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView headImageView;
    private TextView nameTextView, phoneTextView;
    private CheckBox orderBox;
    /**
     * 开启或关闭推送声音
     */
    private CheckBox cbNotificationSound;
    /**
     * Each of these rows is wired to onClick in init, and onClick tells them apart only by view
     * id.
     */
    private LinearLayout oneRight, twoRight, threeRight, fourRight, fiveRight, sixRight, duijieRight, jijiaRigtht;
    private Activity mContext;
    private ImageLoader mImageLoader;
    private LinearLayout sevenRightImageView;
    private Button mButton;
    /**
     * Empty until the first successful getInfo, which clears it again at the start of each parse.
     */
    private String shangHuId = "";
    private SharedPreferences mSharedPreferences;
    private LinearLayout llCooperationMerchant;

    /**
     * These statics are shared by every instance. getInfo clears shangHuZuoBiao and shangHuTel
     * before parsing, but the province, city and address fields keep their previous values if a
     * required key fails before they are assigned.
     */
    public static String shangHuZuoBiao = "";
    public static String shangHuTel = "";
    public static String shengName = "";
    public static String shiName = "";
    public static String quName = "";
    public static String shanghucity = "";
    public static String shanghuDizhi = "";

    /**
     * Filled from the "config" key with optInt, so it is 0 when the key is absent; onClick passes
     * it to the settings screen.
     */
    private int config = 0;
    private boolean isOne = true;
    /**
     * True while undo puts the order-taking box back, so that its listener posts nothing.
     */
    private boolean undoing = false;
    /**
     * These four are assigned only when UserFragement.erweima_button exists at the time getInfo
     * parses a reply.
     */
    public static String team_id = "";
    public static String spread_id = "";
    public static String spread_name = "";
    public static String spread_tel = "";

    public MineFragement() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();

        // Inflating with a null parent means the root's layout_* attributes in the XML are not
        // applied.
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_minefragement, null);
        init(rootView);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The Handler binds to the main looper because onResume runs there. Coming back from any
        // screen opened here therefore reloads the merchant info half a second later.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                getInfo();
            }
        };
        handler.postDelayed(r, 500);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    private void init(View view) {
        mSharedPreferences = getActivity().getSharedPreferences("runfast",
                Context.MODE_PRIVATE);
        headImageView = (ImageView) view.findViewById(R.id.mineinfo_head_src);
        nameTextView = (TextView) view.findViewById(R.id.mineinfo_name);
        phoneTextView = (TextView) view
                .findViewById(R.id.mineinfo_phone_number);
        orderBox = (CheckBox) view.findViewById(R.id.mineinfo_getorder_state);
        cbNotificationSound = (CheckBox) view.findViewById(R.id.cb_notification_sound);
        mSharedPreferences.edit();
        // A change that getInfo makes to match the server state also fires this listener and posts
        // that same state back, because only undo sets undoing.
        orderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!undoing) {
                    getorder(isChecked);
                }
            }
        });
        cbNotificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceUtil.putBoolean("notification_sound", isChecked);
            }
        });
        // The stored value is restored after the listener is attached, so when it differs from the
        // layout default the listener writes the same value back.
        cbNotificationSound.setChecked(SharedPreferenceUtil.getBoolean("notification_sound"));
        oneRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_one_right);
        twoRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_two_right);
        threeRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_three_right);
        fourRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_four_right);
        fiveRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_five_right);
        sixRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_six_right);
        duijieRight = (LinearLayout) view
                .findViewById(R.id.mineinfo_duijie_right);
        jijiaRigtht = (LinearLayout) view
                .findViewById(R.id.mineinfo_jijia_right);
        oneRight.setOnClickListener(this);
        twoRight.setOnClickListener(this);
        threeRight.setOnClickListener(this);
        fourRight.setOnClickListener(this);
        fiveRight.setOnClickListener(this);
        sixRight.setOnClickListener(this);
        duijieRight.setOnClickListener(this);
        jijiaRigtht.setOnClickListener(this);
        mButton = (Button) view.findViewById(R.id.mineinfo_number);
        mImageLoader = new ImageLoader(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mine_swipe);
        // The spinner cycles through these four colours while a refresh is running.
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        llCooperationMerchant = (LinearLayout) view.findViewById(R.id.ll_cooperation_merchant);
        llCooperationMerchant.setOnClickListener(this);
    }

    /**
     * 商户信息
     */
    private void getInfo() {
        // Without a network the spinner stops and nothing else runs, so the agency count is not
        // reloaded either.
        if (HttpGetUtils.isOpenNetwork(mContext)) {
            GetBuilder builder = OkHttpUtils.get().url(UrlConstants.BASE_URL_WITHOUT_API + "/merchant/merchant/getInfo");
            builder.headers(CommonUtils.getHeader());
            // Tagging with MainOldActivity.class groups this request with the others here, so they
            // can be cancelled together by that tag.
            builder.tag(MainOldActivity.class).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A transport error only stops the spinner, and the views keep what they last
                    // showed.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(String response, int id) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Success is judged by the "code" field in the JSON body, not by the HTTP
                        // status.
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // getJSONObject throws when "data" is missing or is not an object, and
                            // that case ends in the outer catch.
                            if (data != null) {
                                // These are cleared first so that a parse failure part way through
                                // leaves them empty rather than holding the previous merchant's
                                // values.
                                shangHuId = "";
                                shangHuZuoBiao = "";
                                shangHuTel = "";
                                try {
                                    // getString throws on a missing key. That jumps to the inner
                                    // catch and skips every later view update, but the finally
                                    // block below still runs; optString instead yields an empty
                                    // string.
                                    shangHuId = data.getString("merchant_id");
                                    String name = data.getString("merchant_name")
                                            .trim();
                                    String phone = data.optString("tel");
                                    phone = phone.trim();
                                    shangHuTel = phone;
                                    String addr = "地址：";
                                    String addr2 = data.getString("address")
                                            .trim();
                                    addr += addr2;

                                    String photoId = data.getString(
                                            "photo").trim();
                                    String sex = data.getString("sex").trim();
                                    String bindState = data
                                            .getString("bind_wx");
                                    String province = data.getString(
                                            "province_name").trim();
                                    String city = data.getString(
                                            "city_name").trim();
                                    String area = data.getString(
                                            "area_name").trim();

                                    config = data.optInt("config");
                                    shengName = province;
                                    shiName = city;
                                    quName = area;
                                    // Province and city are joined with no separator, for example
                                    // "P" and "C" give "PC".
                                    shanghuDizhi = province + city;
                                    shanghucity = "" + city;
                                    String state = data.optString("state").trim();
                                    shangHuZuoBiao = data.getString("tag").trim();


                                    nameTextView.setText(name);
                                    // Only "0" and "-1" move the box; any other state leaves it as
                                    // it was.
                                    if (state.equals("0")) {
                                        orderBox.setChecked(true);
                                    } else if (state.equals("-1")) {
                                        orderBox.setChecked(false);
                                    }
                                    phoneTextView.setText("" + phone);
                                    // UserFragement's static views are updated only once that
                                    // fragment has created them, which is what the null checks
                                    // test.
                                    if (UserFragement.nameTextView != null) {
                                        UserFragement.setName(name);
                                    }
                                    if (UserFragement.erweima_button != null) {
                                        String team = data.optString("team");
                                        String spread = data.optString("spread");
                                        // When "team" or "spread" is absent, optString gives an
                                        // empty string and new JSONObject throws. The inner catch
                                        // then also skips the avatar load below.
                                        JSONObject jsonTeam = new JSONObject(team);
                                        JSONObject jsonSpread = new JSONObject(spread);
                                        team_id = jsonTeam.optString("team_id");
                                        spread_id = jsonSpread.optString("spread_id");
                                        spread_name = jsonSpread.optString("spread_name");
                                        spread_tel = jsonSpread.optString("spread_tel");

                                        // The button's tag is true only when team_id is exactly
                                        // "0"; an empty or any other id gives false.
                                        if (team_id.equals("0")) {
                                            UserFragement.erweima_button.setTag(true);
                                        } else {
                                            UserFragement.erweima_button.setTag(false);
                                        }

                                    }

                                    // The photo value is a path appended to the image host; an
                                    // empty one leaves the current head image unchanged.
                                    if (!photoId.isEmpty()) {
                                        mImageLoader.displayImg(
                                                "https://img.merchant.example" + photoId,
                                                headImageView);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // This runs even after a parse failure. An empty or missing
                                    // address opens the merchant info screen with "noaddress" set,
                                    // and because getInfo runs again on every resume, it opens
                                    // again after returning as long as the address stays empty.
                                    if (data.optString("address").isEmpty()) {
                                        Intent intent = new Intent(
                                                mContext, ShangHuInfoActivity.class);
                                        intent.putExtra("noaddress", true);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            // getString throws when "message" is missing, and that is caught by
                            // the catch below.
                            CommonUtils.toast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The pull-to-refresh spinner ends and the agency count reloads after every
                        // response that reached onResponse, even a non-200 or unparsable one, but
                        // not after onError.
                        mSwipeRefreshLayout.setRefreshing(false);
                        getdaijiao();
                    }
                }
            });
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Checked posts state "0" (taking orders) and unchecked posts "-1". Push and location change
     * only after a 200 reply; any failure puts the box back.
     */
    private void getorder(final boolean isChecked) {
        // The two branches differ only in the state posted ("0" or "-1") and in what follows a 200
        // reply.
        if (HttpGetUtils.isOpenNetwork(mContext)) {
            if (isChecked) {
                PostFormBuilder builder = OkHttpUtils.post().url(UrlConstants.BASE_URL_WITHOUT_API + "/Api/Merchant/updateMerchant");
                builder.headers(CommonUtils.getHeader());
                builder.addParams("state", "0");
                builder.tag(MainOldActivity.class).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport error reverts the box, so it never shows a state the server
                        // did not accept.
                        undo(isChecked);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // Push is resumed only when it is currently stopped, so turning on
                                // an already running service is skipped.
                                if (JPushInterface.isPushStopped(mContext)) {
                                    JPushInterface.resumePush(mContext);

                                }
                            } else {
                                CommonUtils.toast(jsonObject.optString("message"));
                                undo(isChecked);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            undo(isChecked);
                        }
                    }
                });

            } else {
                PostFormBuilder builder = OkHttpUtils.post().url(UrlConstants.BASE_URL_WITHOUT_API + "/Api/Merchant/updateMerchant");
                builder.headers(CommonUtils.getHeader());
                builder.addParams("state", "-1");
                builder.tag(MainOldActivity.class).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        undo(isChecked);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {

                                // After the server accepts "-1", push is stopped if it is running
                                // and the application's qiutLocation is called.
                                if (!JPushInterface.isPushStopped(mContext)) {
                                    JPushInterface.stopPush(mContext);
                                }
                                RunFastApplication.getAppInstance().qiutLocation();
                            } else {
                                CommonUtils.toast(jsonObject.optString("message"));
                                undo(isChecked);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            undo(isChecked);
                        }
                    }
                });

            }
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
            // Without a network the box reverts at once and no request is sent.
            undo(isChecked);
        }

    }

    /**
     * Puts the order-taking box back after the server did not take its change.
     */
    private void undo(boolean isChecked) {
        // setChecked calls the listener synchronously, so clearing the flag straight afterwards is
        // enough. For example, with isChecked true the box is set to false, the listener sees
        // undoing and posts nothing, and then the flag drops.
        undoing = true;
        orderBox.setChecked(!isChecked);
        undoing = false;
    }


    /**
     * 获取代收功能数据
     */
    private void getdaijiao() {
        // Called from getInfo's finally block after each reply that reached onResume, as well as
        // from any other caller.
        if (HttpGetUtils.isOpenNetwork(getActivity())) {
            GetBuilder builder = OkHttpUtils.get().url(UrlConstants.BASE_URL_WITHOUT_API + "/Api/Merchant/getAgency");
            builder.headers(CommonUtils.getHeader());
            builder.tag(MainOldActivity.class).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The data object is turned back into text here, and setdaishouData
                            // parses it again.
                            String json = data.toString();
                            setdaishouData(json);
                        } else {
                            CommonUtils.toast(jsonObject.optString("message"));
                            Object object = jsonObject.opt("data");
                            // The login redirect happens only when "data" is exactly the string
                            // "relogin". The host activity is finished 1.5 s after the login
                            // screen starts.
                            if ("relogin".equals(object)) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                                Handler handler = new Handler();
                                Runnable r = new Runnable() {
                                    public void run() {
                                        mContext.finish();
                                    }
                                };
                                handler.postDelayed(r, 1500);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }

    }

    private void setdaishouData(String json) {
        JSONObject object;
        final ArrayList<DaiShou> tempList = new ArrayList<DaiShou>();
        try {
            object = new JSONObject(json);
            // Each key's value must be a JSON object and becomes one DaiShou entry. The keys
            // themselves are discarded, and only the entry count is used afterwards.
            Iterator it = object.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                DaiShou ds = new Gson().fromJson(object.getJSONObject(key)
                        .toString(), DaiShou.class);
                tempList.add(ds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Without a host activity there is nothing to post to, so the badge is left untouched.
            if (mContext == null) {
                return;
            }
            // runOnUiThread runs the block at once when the caller is already on the UI thread,
            // and otherwise queues it there.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tempList != null) {
                        // With three entries the button shows "3"; with none it is hidden.
                        if (tempList.size() == 0) {
                            mButton.setVisibility(View.GONE);
                        } else {
                            mButton.setVisibility(View.VISIBLE);
                            mButton.setText("" + tempList.size());
                        }
                    } else {
                        mButton.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        // Each row starts one screen. Only the settings row passes data (config), and the document
        // row passes isapi as false.
        switch (v.getId()) {
            case R.id.mineinfo_one_right:
                Intent intent = new Intent(getActivity(),
                        ShangHuInfoActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.mineinfo_two_right:
                Intent intent2 = new Intent(getActivity(),
                        OrderStataticsActivity.class);
                getActivity().startActivity(intent2);
                break;
            case R.id.mineinfo_three_right:
                Intent intent3 = new Intent(getActivity(),
                        ReserveActivity.class);
                getActivity().startActivity(intent3);
                break;
            case R.id.mineinfo_four_right:
                Intent intent4 = new Intent(getActivity(),
                        XinZhiJieSuanActivity.class);
                getActivity().startActivity(intent4);
                break;
            case R.id.mineinfo_five_right:
                Intent intent5 = new Intent(getActivity(),
                        LineMoneyActivity.class);
                getActivity().startActivity(intent5);
                break;
            case R.id.mineinfo_six_right:
                Intent intent6 = new Intent(getActivity(), SetUpActivity.class);
                // Holds the value from the last successful getInfo, or 0 before one has completed.
                intent6.putExtra("config", config);
                getActivity().startActivity(intent6);
                break;
            case R.id.mineinfo_duijie_right:
                Intent intent7 = new Intent(getActivity(), WenDangActivity.class);
                intent7.putExtra("isapi", false);
                getActivity().startActivity(intent7);
                break;
            case R.id.mineinfo_jijia_right:
                Intent intent8 = new Intent(getActivity(), JiJiaActivity.class);
                getActivity().startActivity(intent8);
                break;
            case R.id.ll_cooperation_merchant://合作商家
                Intent intentCooperationMerchant = new Intent(getActivity(), CooperationTuanduiActivity.class);
                getActivity().startActivity(intentCooperationMerchant);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner started by the pull is stopped inside getInfo's callbacks or in its
        // no-network branch.
        getInfo();

    }
}
