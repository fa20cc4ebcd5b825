/*
 * Static helpers shared across the app, all reading one Context stored by init: package lookup,
 * chunked debug logging, HTTP request headers, toasts, version and device strings, date
 * formatting, dp/px conversion and placing a phone call. getHeader ties the login token in
 * RunFastApplication to the copy kept by SharedPreferenceUtil and adds app version and OEM
 * headers. init must run before any method that touches mContext, or those calls throw a
 * NullPointerException.
 */
package com.sellevik.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.yanzhenjie.permission.AndPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommonUtils {
    public static Context mContext;
    /**
     * The Context passed here stays referenced by this static field for the life of the process.
     */
    public static void init(Context context) {
        mContext=context;
    }
    /**
     * Throwing, rather than leaving the constructor empty, also blocks instantiation through
     * reflection.
     */
    private CommonUtils() {
        throw new AssertionError();
    }
    /**
     * Builds a list of every installed package name and checks membership; flags 0 asks for no
     * extra package details.
     */
    public static boolean isAvilible(String packageName) {
        final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有true，没有false
    }
    public static void tag(String text) {
        tag("DEFAULT_TAG", text);
    }

    /**
     * Logcat truncates long entries, so text over 3072 chars is emitted in 3072-char pieces: 7000
     * chars gives 3072, 3072, then 856. An empty tag or text logs nothing.
     */
    public static void tag(String tag, String text) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(text))
            return;
        final int maxStrLength = 3 * 1024;
        if (text.length() <= maxStrLength) {
            Log.d(tag, text);
        } else {
            // 分段输出，避免日志被截断
            while (text.length() > maxStrLength) {
                String bigSubString = text.substring(0, maxStrLength);
                text = text.substring(maxStrLength);
                Log.d(tag, bigSubString);
            }
            Log.d(tag, text);
        }
    }

    /**
     * When no token is in memory, it is reloaded from preferences and cached back. If none is
     * stored either, getString yields "" and the header becomes just "Bearer ".
     */
    public static HashMap<String, String>  getHeader() {
        HashMap<String, String> header = new HashMap<>();
        if(!TextUtils.isEmpty(RunFastApplication.token)){
            header.put("Authorization", "Bearer " + RunFastApplication.token);
        }else{
            RunFastApplication.token = SharedPreferenceUtil.getString("token");
            header.put("Authorization", "Bearer " + RunFastApplication.token);
        }
        header.put("OEM", mContext.getString(R.string.oem));
        header.put("Device", "Android");
        header.put("Version", getVersionName());
        return header;
    }

    public static void  toast(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
    }



    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static String getVersionName() {
        String versionCode = "";
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 去除字符串中的小数点并处理多余的0
     */
    public static String subZeroAndDot(String s){
        // Only strings with a dot after the first character are trimmed: "12.500" becomes "12.5",
        // "3.00" becomes "3." then "3", and "100" is left alone so its zeros survive. A null
        // argument throws.
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }
    /**
     * 获得设备的deviceId
     */
    public static String getDeviceId(){
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE, the empty string is returned instead of calling
            // getDeviceId; any exception also yields "".
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceId;
            }
            deviceId = tm.getDeviceId();
            if(deviceId == null)return "";
        }catch(Exception e){
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 获取手机类型+系统版本信息
     */
    public static String getPhoneVersion(){
        StringBuilder phoneAndVerInfo = new StringBuilder();
        phoneAndVerInfo.append(Build.MANUFACTURER).append("\t");
        phoneAndVerInfo.append(Build.MODEL).append("\t");
        phoneAndVerInfo.append(Build.VERSION.RELEASE);
        return phoneAndVerInfo.toString();
    }

    /**
     * 获取应用名称和版本号JPush Version:x.x.x
     */
    public static String getAppInfo(){
        StringBuilder appInfo = new StringBuilder();
        appInfo.append(mContext.getString(R.string.app_name)).append("\t");
        appInfo.append(getVersionName()).append("\t");
        // The push SDK version is a fixed literal, not read from the library.
        appInfo.append("JPush Version:3.1.8");
        return appInfo.toString();
    }

    /**
     * 获取时间格式yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(){
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the device's default time zone and locale apply.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //日期和时间格式化类
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取日期格式yyyy-MM-dd
     */
    public static String getDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //日期格式化类
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }



    public static int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5
        // + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @SuppressLint("MissingPermission")
    public static void call(final Context context, final String phoneNum) {
        // Asks for CALL_PHONE at runtime and dials phoneNum directly once it is granted; denial
        // does nothing. The passed context, not mContext, starts the activity.
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted(permissions -> {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    context.startActivity(intent);
                })
                .onDenied(permissions -> {

                })
                .start();
    }

    public static String getAppFlag() {
        return "keloop.merchant";
    }
}
