package com.sellevik.app;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evsatro.updatehelper.Notifiservice;
import com.sellevik.model.Merchant;
import com.sellevik.utils.CommonUtils;
import com.sellevik.utils.SharedPreferenceUtil;

import org.litepal.LitePal;

import java.util.List;

/**
 * Sets up the helpers every screen relies on and restores the logged-in merchant from the
 * preferences that login writes, so the merchant stays logged in after a restart.
 */
public class RunFastApplication extends Application {
    private static RunFastApplication instance;

    public static String token = "";
    public static Merchant mMerchant;
    /** Text of the JSON array of the merchant's push topics. */
    public static String topics = "";
    /** Battery charge in percent, kept by BatteryReceiver. */
    public static int batteryLevel = -1;
    public static String userTel = "";
    /** Corners of the merchant's delivery area, each "lng,lat". */
    public static List<String> delivery_area;

    public static RunFastApplication getAppInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonUtils.init(this);
        SharedPreferenceUtil.init(this);
        LitePal.initialize(this);

        token = SharedPreferenceUtil.getString("token");
        topics = SharedPreferenceUtil.getString("topics");
        userTel = SharedPreferenceUtil.getString("shouji");
        String merchant = SharedPreferenceUtil.getString("merchant");
        if (!TextUtils.isEmpty(merchant)) {
            mMerchant = JSON.parseObject(merchant, Merchant.class);
            delivery_area = mMerchant.getDelivery_area();
        }
    }

    /**
     * The merchant stopped taking orders: ends the background service that keeps the app receiving
     * them.
     */
    public void qiutLocation() {
        stopService(new Intent(this, Notifiservice.class));
    }
}
