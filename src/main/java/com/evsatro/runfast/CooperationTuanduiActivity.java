/*
 * Shows the merchant's partner teams in a list and lets the merchant end a partnership. onCreate
 * binds the views, attaches an adapter to the shared merchants list and calls loadData, which
 * fetches the teams and refills that same list in place. The adapter calls onDismiss with a row
 * position. After the merchant confirms, a POST cancels that relation and the list is reloaded. On
 * success, quitLogin clears stored preferences, stops push, closes the main screen and restarts at
 * the login screen. Both requests carry the class tag, so onDestroy can cancel whichever is still
 * pending.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.adapters.CooperationTuanduiAdapter;
import com.evsatro.fragment.MineFragement;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.app.RunFastApplication;
import com.sellevik.model.CooperationMerchant;
import com.sellevik.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 合作团队列表Activity
 */
public class CooperationTuanduiActivity extends Activity implements CooperationTuanduiAdapter.onDismissCooperation {
    //返回按钮
    private Button btnBack;
    //合作团队列表ListView
    private ListView lvGroup;
    //合作团队列表适配器
    private CooperationTuanduiAdapter adapter;
    //合作团队列表数据集合
    private ArrayList<CooperationMerchant> merchants = new ArrayList<>();
    //无合作团队文字提示
    private TextView tvNoTuandui;
    /**
     * Panel shown instead of the list when there are no teams but the merchant has a promoter,
     * that is, a spread id other than "0"; it holds the promoter name and phone texts below.
     */
    private LinearLayout llNoTuanduiSpread;
    private TextView tvSpreadName;
    private TextView tvSpreadTel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_tuandui);

        // Must run before the adapter lines, because it assigns lvGroup; otherwise setAdapter
        // would be called on a null field.
        initView();
        //设置ListView的适配器
        adapter = new CooperationTuanduiAdapter(this, merchants, this);
        lvGroup.setAdapter(adapter);
        //加载数据
        loadData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        lvGroup = (ListView) findViewById(R.id.lv_group);
        tvNoTuandui = (TextView) findViewById(R.id.tv_no_tuandui);
        llNoTuanduiSpread = (LinearLayout) findViewById(R.id.ll_no_tuandui_spread);
        tvSpreadName = (TextView) findViewById(R.id.tv_spread_name);
        tvSpreadTel = (TextView) findViewById(R.id.tv_spread_tel);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // When offline, no request is sent and the list keeps whatever it already shows.
        if (HttpGetUtils.isOpenNetwork(this)) {
            // The class tag groups this request with the dismiss request, so onDestroy cancels both
            // together by tag.
            OkHttpUtils.get()
                    .url("https://api.merchant.example/api/teamMerchant/getMerchantRelateTeams")
                    .headers(CommonUtils.getHeader())
                    .tag(CooperationTuanduiActivity.class)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request only shows a toast; merchants and the list's
                            // visibility are left unchanged.
                            CommonUtils.toast("请稍后重试");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            //解析数据，展示列表
                            JSONObject jsonObject = JSON.parseObject(response);
                            // fastjson's getIntValue yields 0 for a missing code, so such a
                            // response takes the failure branch and shows the message field.
                            int code = jsonObject.getIntValue("code");
                            if (code == 200) {
                                // The list is cleared and refilled rather than replaced, because
                                // the adapter holds a reference to this same ArrayList; assigning
                                // a new list would leave the adapter showing stale rows.
                                merchants.clear();
                                merchants.addAll(JSON.parseArray(jsonObject.getString("data"), CooperationMerchant.class));
                                adapter.notifyDataSetChanged();
                                // With an empty result, the spread id on the logged-in merchant
                                // picks the prompt: "0" shows the plain no-team text, and any
                                // other id shows the promoter panel.
                                if (merchants.size() == 0) {
                                    //无合作团队时，根据推广信息显示对应提示
                                    if (RunFastApplication.mMerchant.getSpread().getSpread_id().equals("0")) {
                                        lvGroup.setVisibility(View.GONE);
                                        tvNoTuandui.setVisibility(View.VISIBLE);
                                        llNoTuanduiSpread.setVisibility(View.GONE);
                                    } else {
                                        lvGroup.setVisibility(View.GONE);
                                        tvNoTuandui.setVisibility(View.GONE);
                                        llNoTuanduiSpread.setVisibility(View.VISIBLE);
                                        // Both texts are built from the promoter data held on
                                        // RunFastApplication.mMerchant, not from this response.
                                        tvSpreadName.setText("恭喜您已注册成为【" + RunFastApplication.mMerchant.getSpread().getSpread_name() + "】的合作商户！");
                                        tvSpreadTel.setText("等待审核过程中，如有疑问请致电" + RunFastApplication.mMerchant.getSpread().getSpread_tel());
                                    }
                                } else {
                                    //设置无合作团队提示为不可见
                                    llNoTuanduiSpread.setVisibility(View.GONE);
                                    tvNoTuandui.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-200 code leaves the previous rows in place and only shows
                                // the server's message.
                                CommonUtils.toast(jsonObject.getString("message"));
                            }
                        }
                    });
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /**
     * 解除合作关系
     * @param position 列表中的位置
     */
    @Override
    public void onDismiss(final int position) {
        // position indexes the current merchants list, so the team name in the message comes from
        // the row that was tapped.
        new AlertDialog.Builder(this)
                .setTitle("解除合作")
                .setMessage("是否解除与" + merchants.get(position).getTeam_name() + "的合作关系? 解除后关联后，需重新登录。方可继续正常使用")
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The application context is passed here, because inside this listener
                        // `this` is the click listener, not the Activity.
                        if (HttpGetUtils.isOpenNetwork(RunFastApplication.getAppInstance())) {
                            OkHttpUtils.post()
                                    .url("https://api.merchant.example/api/teamMerchant/cancelMerchantRelateTeam")
                                    .headers(CommonUtils.getHeader())
                                    .addParams("team_id", String.valueOf(merchants.get(position).getTeam_id()))
                                    .tag(CooperationTuanduiActivity.class)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            CommonUtils.toast("请稍后重试");
                                            // The confirm dialog is closed on failure too, so it
                                            // never stays open after a response or error.
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            JSONObject jsonObject = JSON.parseObject(response);
                                            int code = jsonObject.getIntValue("code");
                                            // On success the list is reloaded and then the
                                            // re-login dialog is shown, which ends this session.
                                            if (code == 200){
                                                dialog.dismiss();
                                                loadData();
                                                quitLogin();
                                            }else {
                                                // On a rejected cancel the list is still refreshed
                                                // before the server's reason appears in a separate
                                                // dialog.
                                                loadData();
                                                dialog.dismiss();
                                                // CooperationTuanduiActivity.this is needed because
                                                // an AlertDialog needs the Activity as its context,
                                                // and the bare `this` here is the callback.
                                                new AlertDialog.Builder(CooperationTuanduiActivity.this)
                                                        .setMessage(jsonObject.getString("message"))
                                                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }

                                        }
                                    });
                        } else {
                            dialog.dismiss();
                            CommonUtils.toast("没有网络连接，请连接网络");
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a re-login dialog with only a positive button; tapping it logs the merchant out and
     * restarts the app at the login screen.
     */
    private void quitLogin() {
        new AlertDialog.Builder(this)
                .setTitle("解除成功")
                .setMessage("需重新登录,方可继续正常使用")
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空存储的信息
                        SharedPreferences preferences = getSharedPreferences("runfast", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.clear();
                        edit.apply();
                        //极光推送未停止时停止推送
                        if (!JPushInterface.isPushStopped(getApplicationContext())) {
                            JPushInterface.stopPush(getApplicationContext());
                        }
                        //关闭主页面
                        if (MainOldActivity.instance != null) {
                            MainOldActivity.instance.finish();
                        }
                        //打开登录页面
                        Intent intent = new Intent(CooperationTuanduiActivity.this, com.sellevik.activities.LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the whole task, so Back from
                        // the login screen cannot return to the logged-out screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This keeps late responses from refreshing views or opening dialogs on an Activity that
        // is already destroyed.
        OkHttpUtils.getInstance().cancelTag(CooperationTuanduiActivity.class);
    }
}
