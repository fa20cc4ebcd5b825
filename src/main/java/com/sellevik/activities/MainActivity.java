/*
 * Runs the merchant's home screen. A bottom tab bar switches between two order fragments, and a
 * side drawer shows the merchant's profile, an open/closed status switch and links to other
 * screens. The merchant record lives in the static RunFastApplication.mMerchant. It comes either
 * from login or from a getInfo request answered in onHttpRequest, and loadMerchantInfo copies it
 * into the drawer and starts or stops JPush to match the open state. fetchData needs the views
 * bound in initView and the fragments built in initVariables, so those must run first. Other
 * screens and fragments talk to this activity through EventBus MessageEvent action strings, which
 * each subscriber filters on.
 */
package com.sellevik.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.evsatro.jpush.PushHelper;
import com.evsatro.jpush.TagAliasOperatorHelper;
import com.evsatro.runfast.R;
import com.evsatro.runfast.WenDangActivity;
import com.evsatro.updatehelper.Notifiservice;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseActivity;
import com.sellevik.floatingview.FloatingMagnetView;
import com.sellevik.floatingview.FloatingView;
import com.sellevik.floatingview.MagnetViewListener;
import com.sellevik.fragments.AllOrderFragment;
import com.sellevik.fragments.SelfEntryFragment;
import com.sellevik.fragments.SendOrderFragment;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.JSONCallBack;
import com.sellevik.http.ServerSetting;
import com.sellevik.model.LogEvent;
import com.sellevik.model.Merchant;
import com.sellevik.model.MessageEvent;
import com.sellevik.receivers.BatteryReceiver;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;
import com.sellevik.views.BottomNavigationViewEx;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnCenter;
    private TextView tvTitle;
    /**
     * Its text also holds the batch-edit state: "批量" means not editing and "退出" means the
     * all-orders list is in batch mode.
     */
    private TextView tvEdit;
    private TextView tvSearch;
    private BottomNavigationViewEx bnve;
    private View redPoint;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvTel;
    /**
     * Checked means the merchant state is "0" (open) and JPush is active. A tap never flips it
     * directly; only a successful changeState response or loadMerchantInfo sets it.
     */
    private CheckBox cbStatus;
    private FrameLayout flContent;
    private RelativeLayout rlNotifications;
    private RelativeLayout rlSelfEntrySetting;
    private LinearLayout llInterfaceSendOrder;
    private LinearLayout llPerformance;
    private LinearLayout llCooperationTeam;
    private LinearLayout llCenterOrder;
    private LinearLayout llSetting;
    private TextView tvVersion;
    private LinearLayout llCenter;
    private DrawerLayout drawerLayout;
    private LinearLayout llStatus;
    private SendOrderFragment sendOrderFragment;
    private AllOrderFragment allOrderFragment;
    /**
     * Index 0 is sendOrderFragment, shown by the self-entry tab, and index 1 is allOrderFragment.
     * lastShowFragment and switchFragment use these indexes.
     */
    private Fragment[] fragments;
    private TextView tvDisclaimerNotice;
    private RelativeLayout rlEdit;
    private LinearLayout llMeituan;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call. Registering with EventBus here lets
        // the subscriber methods below receive events until onDestroy unregisters them.
        setContentView(R.layout.activity_main2);
        EventBus.getDefault().register(this);

        btnCenter = (ImageButton) findViewById(R.id.btn_center);
        btnCenter.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        redPoint = findViewById(R.id.red_point);

        rlNotifications = (RelativeLayout) findViewById(R.id.rl_notifications);
        rlNotifications.setOnClickListener(this);
        rlSelfEntrySetting = (RelativeLayout) findViewById(R.id.rl_self_entry_setting);
        rlSelfEntrySetting.setOnClickListener(this);

        flContent = (FrameLayout) findViewById(R.id.fl_content);
        bnve = (BottomNavigationViewEx) findViewById(R.id.bnve);

        ivAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        cbStatus = (CheckBox) findViewById(R.id.cb_status);
        llInterfaceSendOrder = (LinearLayout) findViewById(R.id.ll_interface_send_order);
        llInterfaceSendOrder.setOnClickListener(this);
        llPerformance = (LinearLayout) findViewById(R.id.ll_performance);
        llPerformance.setOnClickListener(this);
        llCooperationTeam = (LinearLayout) findViewById(R.id.ll_cooperation_team);
        llCooperationTeam.setOnClickListener(this);
        llSetting = (LinearLayout) findViewById(R.id.ll_setting);
        llSetting.setOnClickListener(this);
        llCenterOrder = (LinearLayout) findViewById(R.id.ll_center_order);
        llCenterOrder.setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        llCenter = (LinearLayout) findViewById(R.id.ll_center);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);
        llStatus.setOnClickListener(this);
        tvDisclaimerNotice = (TextView) findViewById(R.id.tv_disclaimer_notice);
        tvDisclaimerNotice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvDisclaimerNotice.setOnClickListener(this);
        rlEdit = (RelativeLayout) findViewById(R.id.rl_edit);
        rlEdit.setOnClickListener(this);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SearchOrderActivity.class));
        });
        // When the is_oem resource is 1, the disclaimer link is hidden, so its click case in
        // onClick is never reached.
        if (getResources().getInteger(R.integer.is_oem) == 1) {
            tvDisclaimerNotice.setVisibility(View.GONE);
        }

        bnve.enableAnimation(false);
        bnve.enableShiftingMode(false);
        bnve.enableItemShiftingMode(false);
        bnve.setIconsMarginTop(7);
        bnve.setIconSize(23, 23);
        bnve.setTextSize(12);
        // Each branch acts only when the chosen tab differs from lastShowFragment, so reselecting
        // the current tab does nothing. Returning true marks the item selected. For example, on
        // tab 0, picking all orders calls switchFragment(0, 1) and then sets lastShowFragment to
        // 1.
        bnve.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.menu_all_order:
                    if (lastShowFragment != 1) {
                        tvTitle.setVisibility(View.GONE);
                        tvSearch.setVisibility(View.VISIBLE);
                        rlSelfEntrySetting.setVisibility(View.GONE);
                        rlEdit.setVisibility(View.VISIBLE);
                        switchFragment(lastShowFragment, 1);
                        lastShowFragment = 1;
                    }
                    break;
                case R.id.menu_self_entry:
                    if (lastShowFragment != 0) {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvSearch.setVisibility(View.GONE);
                        tvTitle.setText("手动录单");
                        rlSelfEntrySetting.setVisibility(View.VISIBLE);
                        rlEdit.setVisibility(View.GONE);
                        // Tells the order fragments to leave batch mode. This activity's own
                        // cancelEdit subscriber also gets the event and resets the edit label and
                        // the tab bar.
                        EventBus.getDefault().post(new MessageEvent("OrdersFragment.cancelEdit"));
                        switchFragment(lastShowFragment, 0);
                        lastShowFragment = 0;
                    }
                    break;
                default:
                    break;
            }
            return true;
        });

        llMeituan = (LinearLayout) findViewById(R.id.ll_meituan);
        llMeituan.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
        acquireWakeLock();
        // 注册电池广播接收者
        registerBatteryReceiver();

        // Push may have been stopped earlier by a closed state or a logout, so it is resumed
        // before init.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // The service is stopped again only on the double-back exit in onKeyDown.
        startService(new Intent(this, Notifiservice.class));

        initFragments();
        tvVersion.setText("当前版本：" + CommonUtils.getVersionName());

        // After a login, the comma-separated topics extra becomes the JPush tag set. The HashSet
        // drops duplicates, so "a,b,a" sets the tags {a, b}.
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        if (isFromLogin) {
            topics = getIntent().getStringExtra("topics");
            if (JPushInterface.isPushStopped(RunFastApplication.getAppInstance())) {
                JPushInterface.resumePush(RunFastApplication.getAppInstance());
            }
            Set<String> tagSet = new HashSet<>(Arrays.asList(topics.split(",")));
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.tags = tagSet;
            tagAliasBean.isAliasAction = false;
            TagAliasOperatorHelper.getInstance().handleAction(RunFastApplication.getAppInstance(), 100, tagAliasBean);
        }

        // The phone dialog appears one second later, and only while the "havesetphone" preference
        // is false.
        if (!SharedPreferenceUtil.getBoolean("havesetphone", false)) {
            new Handler().postDelayed(() -> new PushHelper(MainActivity.this).showDialog(), 1000);
        }
        // Handlers made here post to the main thread. Tags and log cleanup run after 2 s, and the
        // runtime permission requests after 1.5 s.
        new Handler().postDelayed(() -> com.sellevik.utils.PushHelper.getInstance().setTags(), 2000);
        new Handler().postDelayed(this::deleteLogs, 2000);
        // 获取权限
        new Handler().postDelayed(this::andPermission, 1500);
        // 检查通知权限
        AndPermission.with(this)
                .notification()
                .permission()
                .rationale((context, data, executor) -> new AlertDialog.Builder(this)
                        .setMessage("当前应用需要显示通知权限，用于显示来单通知，请允许")
                        .setPositiveButton("去打开", (dialog, which) -> {
                            executor.execute();
                            dialog.dismiss();
                        }).setNegativeButton("取消", (dialog, which) -> {
                            executor.cancel();
                            dialog.dismiss();
                        }).show())
                .onGranted(permissions -> {
                })
                .onDenied(permissions -> {
                })
                .start();
    }

    /**
     * Makes two separate runtime requests: one for the storage, location and camera groups, and
     * one for phone state alone.
     */
    private void andPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(
                        Permission.Group.STORAGE,
                        Permission.Group.LOCATION,
                        Permission.Group.CAMERA
                )
                .start();
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_PHONE_STATE")
                .start();
    }

    @Override
    protected void fetchData() {
        // With lastShowFragment at 0 this is switchFragment(0, 0). The same transaction adds
        // fragment 0 if needed, hides it, then shows it, so the self-entry tab ends up visible.
        switchFragment(lastShowFragment, 0);
        lastShowFragment = 0;
        tvTitle.setText("手动录单");
        rlNotifications.setVisibility(View.GONE);
        rlSelfEntrySetting.setVisibility(View.VISIBLE);

        // Without a merchant record the session is cleared, push is stopped, and the login screen
        // opens in a fresh task. The return keeps the code below from reading mMerchant.
        if (RunFastApplication.mMerchant == null) {
            CommonUtils.toast("获取商户信息失败，请重新登录");
            SharedPreferenceUtil.logout();
            if (!JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.stopPush(getApplicationContext());
            }
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // A merchant with no address is sent to fill in the shop profile, and the drawer is not
        // loaded. getMTtoken runs in both cases.
        if (RunFastApplication.mMerchant.getAddress() == null || RunFastApplication.mMerchant.getAddress().isEmpty()) {
            startActivity(new Intent(this, com.evsatro.runfast.ShangHuInfoActivity.class));
        } else {
            getMerchantInfo();
        }
        getMTtoken();
    }

    /**
     * Fetches the platform token with the common headers. On code 200 it stores six fields of data
     * in shared preferences and posts showMTAlert, which this activity handles by showing the
     * floating view.
     */
    private void getMTtoken() {
        OkHttpUtils
                .get()
                .url("https://api.delivery-platform.example/merchant/merchant/getMerchantMtToken")
                .headers(CommonUtils.getHeader())
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            return;
                        }
                        int code = response.getIntValue("code");
                        if (code == 200) {
                            JSONObject data = response.getJSONObject("data");
                            SharedPreferenceUtil.putString("meituan_token", data.getString("token"));
                            SharedPreferenceUtil.putString("meituan_wmPoiId", data.getString("wmPoiId"));
                            SharedPreferenceUtil.putString("meituan_acctId", data.getString("acctId"));
                            SharedPreferenceUtil.putString("meituan_shopName", data.getString("shopName"));
                            SharedPreferenceUtil.putString("meituan_expireTime", data.getString("expireTime"));
                            SharedPreferenceUtil.putString("meituan_platType", data.getString("platType"));
                            EventBus.getDefault().post(new MessageEvent("showMTAlert"));
                        }
                    }
                });
    }

    /**
     * Callback for requests started with doHttp. A null response shows a network-error toast, and
     * a non-200 code shows the server message. For GET_INFO, mMerchant is replaced before
     * loadMerchantInfo reads it, and the raw data JSON is also saved under "merchant".
     */
    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        if (response == null) {
            CommonUtils.toast("网络异常");
            return;
        }
        int code = response.getIntValue("code");
        if (code != 200) {
            CommonUtils.toast(response.getString("message"));
            return;
        }
        if (what == GET_INFO) {
            RunFastApplication.mMerchant = JSON.parseObject(response.getString("data"), Merchant.class);
            RunFastApplication.delivery_area = RunFastApplication.mMerchant.getDelivery_area();
            SharedPreferenceUtil.putString("merchant", response.getString("data"));
            loadMerchantInfo();
        }
    }

    /**
     * After a login, fetchData has already checked that mMerchant is set, so the drawer is filled
     * without a request. Otherwise getInfo is requested and the result arrives in onHttpRequest as
     * GET_INFO.
     */
    private void getMerchantInfo() {
        if (isFromLogin) {
            loadMerchantInfo();
        } else {
            doHttp(GET_INFO, HttpMethod.GET, "https://api.delivery-platform.example/merchant/merchant/getInfo", null, MainActivity.class);
        }
    }

    private void loadMerchantInfo() {
        // Glide.with throws IllegalArgumentException for a destroyed activity. Catching it lets
        // the name, phone and status below still be set. The photo path is appended to the image
        // host, through the runfast.server setting.
        try {
            Glide.with(this)
                    .load(ServerSetting.redirect("https://u2.image-host.example" + RunFastApplication.mMerchant.getPhoto()))
                    .dontAnimate()
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(ivAvatar);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        tvName.setText(RunFastApplication.mMerchant.getMerchant_name());
        tvTel.setText(RunFastApplication.mMerchant.getTel());
        // State "0" is open: the box is checked and push resumed. Any other state unchecks the box
        // and stops push, so a closed merchant gets no pushes.
        if (RunFastApplication.mMerchant.getState().equals("0")) {
            cbStatus.setChecked(true);
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this);
            }
        } else {
            cbStatus.setChecked(false);
            JPushInterface.stopPush(this);
        }
        // Team id "0" means no team. Then a spread id of "0" opens CooperationTuanduiActivity, and
        // any other spread id opens NoTeamSpreadActivity.
        if (RunFastApplication.mMerchant.getTeam().getTeam_id().equals("0")) {
            if (RunFastApplication.mMerchant.getSpread().getSpread_id().equals("0")) {
                startActivity(new Intent(MainActivity.this, com.evsatro.runfast.CooperationTuanduiActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, NoTeamSpreadActivity.class));
            }
        }
    }

    /**
     * Maps true to state "0" (open) and false to "-1". The checkbox and push state change only
     * after code 200, so a failure leaves both as they were. For example, tapping while checked
     * calls changeState(false), which posts "-1", then unchecks the box and stops push. The
     * MainActivity.class tag lets onDestroy's cancelTag drop the request.
     */
    private void changeState(final boolean state) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("state", state ? "0" : "-1");
        OkHttpUtils
                .post()
                .url("https://api.delivery-platform.example/Api/Merchant/updateMerchant")
                .headers(CommonUtils.getHeader())
                .params(params)
                .tag(MainActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("切换状态失败");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response == null) {
                            CommonUtils.toast("切换状态失败");
                            return;
                        }
                        int code = response.getIntValue("code");
                        if (code != 200) {
                            CommonUtils.toast(response.getString("message"));
                        } else {
                            cbStatus.setChecked(state);
                            if (state) {
                                JPushInterface.resumePush(MainActivity.this);
                            } else {
                                JPushInterface.stopPush(MainActivity.this);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_center:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.rl_edit:
                // "批量" starts batch mode in the all-orders fragment, and the tab bar is hidden so
                // the tab cannot change while editing. "退出" ends batch mode and restores the bar;
                // cancelEdit then sets the same values again.
                if (tvEdit.getText().toString().equals("批量")) {
                    EventBus.getDefault().post(new MessageEvent("AllOrderFragment.editOrders"));
                    tvEdit.setText("退出");
                    bnve.setVisibility(View.GONE);
                } else if (tvEdit.getText().toString().equals("退出")) {
                    EventBus.getDefault().post(new MessageEvent("OrdersFragment.cancelEdit"));
                    tvEdit.setText("批量");
                    bnve.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case R.id.rl_self_entry_setting:
                startActivity(new Intent(this, FieldsSettingActivity.class));
                break;
            case R.id.ll_status:
                // Passes the opposite of the current box, while the box itself waits for the
                // server reply.
                changeState(!cbStatus.isChecked());
                break;
            case R.id.ll_cooperation_team:
                startActivity(new Intent(MainActivity.this, com.evsatro.runfast.CooperationTuanduiActivity.class));
                break;
            case R.id.ll_performance:
                startActivity(new Intent(this, SendStatisticsActivity.class));
                break;
            case R.id.ll_interface_send_order:
                Intent intent = new Intent(this, WenDangActivity.class);
                intent.putExtra("isapi", false);
                startActivity(intent);
                break;
            case R.id.ll_meituan:
                startActivity(new Intent(this, MeituanBindSettingActivity.class));
                break;
            case R.id.ll_center_order:
                // Calling "1".equals(...) keeps a null open_focus value on the toast branch.
                if ("1".equals(RunFastApplication.mMerchant.getOpen_focus())) {
                    startActivity(new Intent(this, CenterOrderActivity.class));
                } else {
                    CommonUtils.toast("你加入的团队暂未开启集中配送模式");
                }
                break;
            case R.id.ll_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.iv_avatar:
                startActivity(new Intent(this, com.evsatro.runfast.ShangHuInfoActivity.class));
                break;
            case R.id.tv_disclaimer_notice:
                startActivity(new Intent(this, DisclaimerNoticeActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelEdit(MessageEvent messageEvent) {
        if (messageEvent.action.equals("OrdersFragment.cancelEdit")) {
            tvEdit.setText("批量");
            bnve.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEdit(MessageEvent messageEvent) {
        if ("MainActivity.showEdit".equals(messageEvent.action)) {
            if (messageEvent.b) {
                rlEdit.setVisibility(View.VISIBLE);
            } else {
                rlEdit.setVisibility(View.GONE);
            }
        }
    }

    private void initFragments() {
        // The order of this array fixes the indexes 0 and 1 that the tab listener and
        // lastShowFragment use.
        sendOrderFragment = SendOrderFragment.newInstance(null);
        allOrderFragment = AllOrderFragment.newInstance(null);
        fragments = new Fragment[]{sendOrderFragment, allOrderFragment};
    }

    // last是上一个显示的fragment，target是要显示的fragment
    private void switchFragment(int last, int target) {
        // Hides the last fragment, adds the target on its first display, then shows it. Fragments
        // stay added, so they keep their state between tab switches. For example,
        // switchFragment(1, 0) after startup only hides all orders and shows sendOrderFragment,
        // which fetchData already added.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[last]);
        if (!fragments[target].isAdded()) {
            transaction.add(R.id.fl_content, fragments[target]);
        }
        transaction.show(fragments[target]).commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchMerchant(MessageEvent messageEvent) {
        if (messageEvent.action.equals("MainActivity.fetchMerchant")) {
            // Lets another screen ask for a fresh merchant record. The answer goes through
            // onHttpRequest, which also refreshes the drawer.
            doHttp(GET_INFO, HttpMethod.GET, "https://api.delivery-platform.example/merchant/merchant/getInfo", null, MainActivity.class);
        }
    }

    // 保存当前showFragment
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved tab index is restored in onRestoreInstanceState under the same key.
        outState.putInt(LAST_SHOW_FRAGMENT, lastShowFragment);
    }

    // Called when the activity has been destroyed and recreated.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which falls back to the self-entry tab.
        lastShowFragment = savedInstanceState.getInt(LAST_SHOW_FRAGMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were not cancelled go to the static chooser held by SelfEntryFragment, so
        // mChoosePic must be set before a result comes back.
        if (resultCode != RESULT_CANCELED) {
            SelfEntryFragment.mChoosePic.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores a local LitePal row that records this destroy with device, app and battery
        // details. deleteLogs later keeps only the current day's rows.
        LogEvent logEvent = new LogEvent();
        logEvent.setDeviceId(CommonUtils.getDeviceId());
        logEvent.setPhoneVersion(CommonUtils.getPhoneVersion());
        logEvent.setPhoneBattery(RunFastApplication.batteryLevel);
        logEvent.setAppFlag(CommonUtils.getAppFlag());
        logEvent.setAppInfo(CommonUtils.getAppInfo());
        logEvent.setUserTel(RunFastApplication.userTel);
        logEvent.setTopics(RunFastApplication.topics);
        logEvent.setEvent("MainActivity onDestroy");
        logEvent.setTime(CommonUtils.getTime());
        logEvent.setDate(CommonUtils.getDate());
        logEvent.save();

        // Undoes what initView and initVariables set up: the wake lock, the battery receiver and
        // the EventBus registration. Requests tagged MainActivity.class are cancelled too.
        releaseWakeLock();
        // 取消注册电池广播接收者
        unregisterBatteryReceiver();
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(MainActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second Back press within 2 s exits. For example, a press at 10000 ms with exitTime
            // 0 shows the toast, stores 10000 and consumes the event. A press at 11500 ms is only
            // 1500 ms later, so the service is stopped and the activity finishes.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                stopService(new Intent(this, Notifiservice.class));
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A partial wake lock keeps the CPU running while the screen is off. It is held from
     * initVariables to onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;

    // 申请设备电源锁
    private void acquireWakeLock() {
        // The null check means repeat calls never create a second lock.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
                    .getCanonicalName());
            if (null != wakeLock) {
                // Without reference counting, one release frees the lock however many times it was
                // acquired.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        // Released only if still held. Clearing the field lets a later acquireWakeLock create a
        // new lock.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session timing is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private BatteryReceiver mBatteryReceiver;

    /**
     * 注册电池广播接收者
     */
    private void registerBatteryReceiver() {
        mBatteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after it registers.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 取消注册电池广播接收者
     */
    private void unregisterBatteryReceiver() {
        // The null check covers an onDestroy that comes before initVariables registered the
        // receiver.
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
    }

    private void deleteLogs() {
        // Deletes every log row whose date differs from today's CommonUtils.getDate() value. With
        // rows from yesterday and today, only today's remain.
        LitePal.deleteAll(LogEvent.class, "date != ?", CommonUtils.getDate());
    }

    /**
     * Each showMTAlert event adds the floating view and sets its click listener again. The view is
     * attached in onStart and detached in onStop, so it appears only while this activity is
     * started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMTAlert(MessageEvent messageEvent) {
        if ("showMTAlert".equals(messageEvent.action)) {
            // Posted by getMTtoken after a token is stored. Tapping the floating view opens
            // MeituanBindSettingActivity.
            FloatingView.get().add();
            FloatingView.get().listener(new MagnetViewListener() {
                @Override
                public void onRemove(FloatingMagnetView magnetView) {
                }

                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    startActivity(new Intent(MainActivity.this, MeituanBindSettingActivity.class));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hideMTAlert(MessageEvent messageEvent) {
        // Another screen posts hideMTAlert to take the floating view away.
        if ("hideMTAlert".equals(messageEvent.action)) {
            FloatingView.get().remove();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the floating view to this activity each time it becomes visible, and onStop
        // detaches it.
        FloatingView.get().attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatingView.get().detach(this);
    }

    /**
     * True only when the launching intent's isFromLogin extra is set. It decides whether
     * getMerchantInfo skips its request.
     */
    private boolean isFromLogin = false;
    private String topics = "";
    /**
     * Request code passed to doHttp and checked in onHttpRequest.
     */
    private final int GET_INFO = 1;
    /**
     * Time of the last first-press Back, in milliseconds, used for the 2 s exit window.
     */
    private long exitTime = 0;
    /**
     * Index of the visible fragment in the fragments array: 0 for self entry, 1 for all orders.
     */
    private int lastShowFragment = 0;
    /**
     * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private final String LAST_SHOW_FRAGMENT = "lastShowFragment";
}
