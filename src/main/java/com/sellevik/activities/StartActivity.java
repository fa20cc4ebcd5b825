/*
 * Splash screen that decides, at launch, whether to offer an app update before moving on to the
 * login or main screen. onCreate binds the views, builds updateHandler and starts a network and
 * version check. All later steps are driven by messages that reach updateHandler on the main
 * looper: a found version shows a hint dialog, the upgrade choice downloads the APK to external
 * storage under a progress dialog or falls back to opening the URL in a browser, and a finished
 * download is installed only if its signature matches this app. Every other path ends in
 * launchMainActivity, which picks the next screen from two stored login flags.
 */
package com.sellevik.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatro.runfast.R;
import com.evsatro.updatehelper.CheckUpdateThread;
import com.evsatro.updatehelper.Global;
import com.evsatro.updatehelper.HttpGetUtils;
import com.evsatro.updatehelper.UpdateThread;
import com.sellevik.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.Arrays;

public class StartActivity extends Activity {

  /**
   * Read from the "jizhulogin" preference with a default of true; together with isReLogin it
   * decides between the login and the main screen.
   */
  private boolean isLogin;
  /**
   * Time of the last back press that showed the exit toast; starting at 0 means the first press
   * always shows the toast.
   */
  private long exitTime = 0;

  private Button btn;
  private TextView tvError;
  private Handler updateHandler;
  private ProgressDialog progressDialog = null;
  /**
   * Filled from a CHECKHASNEWSVERSION message and then used both by the download thread and by the
   * browser fallback.
   */
  private String mUpdateDownloadUrl = null;
  private TextView versionName;

  private boolean isOne;// 是否是第一次登录
  private boolean isReLogin;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 取消标题
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_start);

    initView();
    // initHandler must run before checkNetWork, because checkNetWork sends messages to
    // updateHandler and passes it to the check thread; a null handler there would throw.
    initHandler();
    // 开启线程验证版本
    checkNetWork();
  }

  @Override
  protected void onDestroy() {
    // Drops queued messages so a late check or download result cannot start another screen after
    // this one is destroyed.
    updateHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK)
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {

      // Example: first press at 10000 ms with exitTime 0 gives 10000 > 2000, so the toast shows
      // and exitTime becomes 10000; a second press at 11500 gives 1500, so the activity finishes
      // and the key also goes to the superclass.
      if ((System.currentTimeMillis() - exitTime) > 2000) {
        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
            .show();
        exitTime = System.currentTimeMillis();
        return true;

      } else {
        finish();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void createProgressDialog() {
    progressDialog = new ProgressDialog(this,
        ProgressDialog.THEME_HOLO_LIGHT);
    // 设置进度条最大值
    progressDialog.setMax(100);

    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // 设置进度条标题
    progressDialog.setTitle("app升级下载");

    // A new dialog reports progress 0, so this sets the bar to 0 before any PROGRESSUPDATE
    // arrives.
    progressDialog.setProgress(0 - progressDialog.getProgress());
    // The user cannot dismiss the dialog during the download; only a PROGRESSUPDATE message of 100
    // or more closes it.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);

    progressDialog.setIcon(R.mipmap.ic_launcher);
    progressDialog.setMessage("下载中，请稍后...");
    progressDialog.show();
  }

  private void initView() {
    btn = (Button) findViewById(R.id.flush_btn);
    tvError = (TextView) findViewById(R.id.error_textview);
    versionName = (TextView) findViewById(R.id.servison_tv);
    // The retry button, shown only when there is no network, runs the whole check again.
    btn.setOnClickListener(view -> checkNetWork());

    versionName.setText("版本V" + getVersionName());
    // Both login flags default to true, so with nothing stored the app goes to the login screen.
    isLogin = SharedPreferenceUtil.getBoolean("jizhulogin", true);
    SharedPreferences sharedPreferences = getSharedPreferences(
        "runfasttwo", Context.MODE_PRIVATE);
    isOne = sharedPreferences.getBoolean("isone", true);
    isReLogin = SharedPreferenceUtil.getBoolean("is_new_login", true);
  }

  /**
   * Without a network, or when the version name cannot be read, CHECKNOTHASNEWSVERSION is sent and
   * the app moves on without an update check.
   */
  private boolean checkNetWork() {
    if (!HttpGetUtils.isOpenNetwork(getApplicationContext())) {
      btn.setVisibility(View.VISIBLE);
      tvError.setVisibility(View.VISIBLE);
      updateHandler.sendEmptyMessage(Global.CHECKNOTHASNEWSVERSION);
      return false;
    } else {
      btn.setVisibility(View.GONE);
      tvError.setVisibility(View.GONE);
      // 开启版本验证的进程
      String version = getVersionName();
      // A null version (see getVersionName) skips the remote check and continues as if no update
      // exists.
      if (version != null) {
        // updateHandler is handed to the thread so its result is delivered to the main looper
        // rather than the worker thread.
        CheckUpdateThread checkUpdateThread = new CheckUpdateThread(
            updateHandler, version, getResources().getString(
            R.string.url_updata));
        checkUpdateThread.start();
      } else
        updateHandler.sendEmptyMessage(Global.CHECKNOTHASNEWSVERSION);
    }
    return true;
  }

  private void initHandler() {
    // 建立Handler
    updateHandler = new Handler(Looper.getMainLooper()) {
      @Override
      @SuppressLint("HandlerLeak")
      public void handleMessage(Message msg) {
        switch (msg.what) {
          // 下载完成，安装安装包
          case Global.DOWNLOADUPDATESUCCESS:
            // For a successful download, obj carries the local path of the APK; a null path skips
            // the install and continues the normal start.
            String url = (String) msg.obj;

            if (null != url) {
              try {
                File file = new File(url);
                // An APK that is unreadable, has another package name or is signed differently is
                // not installed; the app starts normally instead.
                if (!isSignedAsThisApp(StartActivity.this, file)) {
                  launchMainActivity();
                  break;
                }
                AndPermission.with(StartActivity.this).install()
                    .file(file).start();
                finish();
              } catch (Exception e) {
              }
            } else
              launchMainActivity();
            break;

          case Global.DOWNLOADUPDATEFAIL:
          // Both a failed download and a lack of space send the user to the browser with the same
          // download URL.
          case Global.NOTENOUGHSTORAGESPACE:
            softUpdateByBroswer();
            break;

          // 发现新版本
          case Global.CHECKHASNEWSVERSION:
            Bundle data = msg.getData();
            // obj carries the download URL and the "des" bundle entry carries the update
            // description shown in the dialog.
            mUpdateDownloadUrl = (String) msg.obj;
            showUpdateHint(data.getString("des"));
            break;

          case Global.CHECKNOTHASNEWSVERSION:
            launchMainActivity();
            break;

          // 下载进度
          case Global.PROGRESSUPDATE:
            if (progressDialog != null) {
              progressDialog.setProgress(msg.arg1);
              if (progressDialog.getProgress() >= 100) {
                progressDialog.dismiss();
              }
            }
            break;

          default:
            break;
        }
      }
    };
  }

  private void launchMainActivity() {
    // Either flag being true leads to login; the main screen is opened only when both are false.
    if (isLogin || isReLogin) {
      Intent intent = new Intent(StartActivity.this,
          LoginActivity.class);
      startActivity(intent);
      finish();
    } else {
      Intent intent = new Intent(StartActivity.this,
          MainActivity.class);
      startActivity(intent);
      finish();
    }
  }

  private void appUpdate() {
    try {
      // Without mounted external storage, or on any exception while starting the download, the
      // update goes through the browser.
      if (!isCanUseSD()) {
        softUpdateByBroswer();
      } else {
        startDownloadThread();
      }
    } catch (Exception e) {
      softUpdateByBroswer();

    }
  }

  private void startDownloadThread() {

    // The APK is downloaded into a "tfhelper" folder at the root of external storage.
    String downloadDir = Environment.getExternalStorageDirectory()
        .getAbsolutePath() + "/tfhelper";
    UpdateThread downloadThread = new UpdateThread(updateHandler,
        mUpdateDownloadUrl, downloadDir);
    downloadThread.start();
    // The download thread starts before the dialog exists; progress messages handled before this
    // point are ignored because of the null check in PROGRESSUPDATE.
    createProgressDialog();
  }

  @SuppressLint("NewApi")
  private void showUpdateHint(String updateContent) {
    String hint;
    // An empty description shows only the generic new-version text instead of the change list.
    if (updateContent.equals(""))
      hint = "检测到新版本";
    else
      hint = "更新内容如下：" + "\n" + updateContent;

    AlertDialog.Builder builder = new AlertDialog.Builder(this,
        AlertDialog.THEME_HOLO_LIGHT);
    builder.setTitle("检测到新版本");
    builder.setMessage(hint);
    builder.setPositiveButton("升级",
        (dialog, which) -> {
          appUpdate();
          dialog.dismiss();
        });
    builder.setNegativeButton("取消",
        (dialog, which) -> {
          // Cancel and back-out choose the screen as launchMainActivity does: either flag sends to login.
          if (isLogin || isReLogin) {
            Intent intent = new Intent(StartActivity.this,
                LoginActivity.class);
            startActivity(intent);
            dialog.dismiss();
            finish();
          } else {
            Intent intent = new Intent(StartActivity.this,
                MainActivity.class);
            startActivity(intent);
            dialog.dismiss();
            finish();
          }

        });

    // Runs when the dialog is dismissed by back or outside touch and routes the same way as the
    // cancel button.
    builder.setOnCancelListener(dialogInterface -> {
      if (isLogin || isReLogin) {
        dialogInterface.cancel();
        Intent intent = new Intent(StartActivity.this,
            LoginActivity.class);
        startActivity(intent);
        dialogInterface.dismiss();
        finish();
      } else {
        dialogInterface.cancel();
        Intent intent = new Intent(StartActivity.this,
            MainActivity.class);
        startActivity(intent);
        dialogInterface.dismiss();
        finish();
      }
    });


    builder.create().show();
    // The storage permission request starts as soon as the dialog is shown, whether or not the
    // user then chooses to upgrade.
    AndPermission.with(this).runtime().permission(Permission.Group.STORAGE)
        .start();

  }

  private void softUpdateByBroswer() {
    // mUpdateDownloadUrl is set only by a CHECKHASNEWSVERSION message.
    Uri uri = Uri.parse(mUpdateDownloadUrl);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
    finish();
  }

  /**
   * Returns true only if the archive can be parsed, has this app's package name and a non-empty
   * signature array equal, element by element and in order, to the installed app's signatures; any
   * exception yields false.
   */
  public static boolean isSignedAsThisApp(Context context, File apk) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
          PackageManager.GET_SIGNATURES);
      if (archive == null || !context.getPackageName().equals(archive.packageName)
          || archive.signatures == null || archive.signatures.length == 0) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
          PackageManager.GET_SIGNATURES);
      return Arrays.equals(archive.signatures, installed.signatures);
    } catch (Exception e) {
      return false;
    }
  }

  private boolean isCanUseSD() {
    // Only MEDIA_MOUNTED counts as usable, so read-only or removed storage returns false.
    return Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED);
  }

  /**
   * Returns null when the package info cannot be read; initView then shows "版本Vnull" from the
   * string concatenation, and checkNetWork skips the update check.
   */
  private String getVersionName() {
    // 获取packagemanager的实例
    PackageManager packageManager = getPackageManager();
    // getPackageName()是你当前类的包名，0代表是获取版本信息
    String version = null;
    try {
      PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
          0);
      version = packInfo.versionName;
    } catch (Exception e) {
    }
    return version;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 友盟页面统计
    MobclickAgent.onPageStart("StartActivity");
    MobclickAgent.onResume(this);
  };

  @Override
  protected void onPause() {
    super.onPause();
    // 友盟页面统计
    MobclickAgent.onPageEnd("StartActivity");
    MobclickAgent.onPause(this);
  };
}
