/*
 * Settings screen: its six rows, back button and logout button all route through one onClick
 * switch. The update row starts a CheckUpdateThread that replies to updateHandler on the main
 * thread. Accepting the offer calls download(), which starts an UpdateThread reporting progress
 * and outcome to the same handler. updateUrl and progressDialog are shared across these steps, so
 * a download follows a check that found a new version. Logout clears the "runfast" preferences,
 * stops push, closes the main screen and opens login.
 */
package com.evsatro.runfast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evsatro.updatehelper.CheckUpdateThread;
import com.evsatro.updatehelper.Global;
import com.evsatro.updatehelper.UpdateThread;
import com.sellevik.activities.PhoneSetUpActivity;
import com.sellevik.activities.StartActivity;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;

/**
 * 设置界面
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private TextView titleTextView;
    private Button quitLoginButton;

    private LinearLayout pwdLayout;
    private LinearLayout phoneLayout;
    private LinearLayout updateLayout;
    private LinearLayout faqLayout;
    private LinearLayout helpLayout;
    private LinearLayout setupLayout;

    private int config = 0;
    /**
     * Set only by the new-version reply, then read by download() and by the browser fallback for
     * failed downloads.
     */
    private String updateUrl;
    /**
     * Created in download(); progress messages dereference it, so they assume download() has
     * already run.
     */
    private ProgressDialog progressDialog;

    /**
     * Replies of the update check and download, handled as on the start screen: a newer version is
     * offered and downloaded, and installed when signed as this app; a failed download opens its
     * address in the browser.
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.CHECKHASNEWSVERSION:
                    updateUrl = (String) msg.obj;
                    String des = msg.getData().getString("des", "");
                    new AlertDialog.Builder(SetUpActivity.this).setTitle("检测到新版本")
                            .setMessage(des.isEmpty() ? "检测到新版本" : "更新内容如下：\n" + des)
                            .setPositiveButton("升级", (dialog, which) -> download())
                            .setNegativeButton("取消", null).show();
                    // Storage permission is requested as soon as the offer appears, before the
                    // user picks, since the download is written under external storage.
                    AndPermission.with(SetUpActivity.this).runtime().permission(Permission.Group.STORAGE).start();
                    break;
                case Global.CHECKNOTHASNEWSVERSION:
                    Toast.makeText(SetUpActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case Global.PROGRESSUPDATE:
                    progressDialog.setProgress(msg.arg1);
                    // arg1 is a percentage matching setMax(100): 99 leaves the dialog up, 100 or
                    // more closes it.
                    if (msg.arg1 >= 100) {
                        progressDialog.dismiss();
                    }
                    break;
                case Global.DOWNLOADUPDATESUCCESS:
                    File apk = new File((String) msg.obj);
                    // Installs only when the signature check passes; otherwise the downloaded file
                    // is left as is and nothing is shown.
                    if (StartActivity.isSignedAsThisApp(SetUpActivity.this, apk)) {
                        AndPermission.with(SetUpActivity.this).install().file(apk).start();
                    }
                    break;
                case Global.DOWNLOADUPDATEFAIL:
                // Both failure codes fall through to the same branch, handing the update address
                // to a browser.
                case Global.NOTENOUGHSTORAGESPACE:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        backButton = (Button)findViewById(R.id.head_back_button);
        backButton.setOnClickListener(this);
        titleTextView = (TextView)findViewById(R.id.head_titleView);
        titleTextView.setText("软件设置");

        // Rows in order: password change, phone change, update check, feedback, help, phone setup.
        pwdLayout = (LinearLayout)findViewById(R.id.setup_one_right);
        pwdLayout.setOnClickListener(this);
        phoneLayout = (LinearLayout)findViewById(R.id.setup_two_right);
        phoneLayout.setOnClickListener(this);
        updateLayout = (LinearLayout)findViewById(R.id.setup_three_right);
        updateLayout.setOnClickListener(this);
        faqLayout = (LinearLayout)findViewById(R.id.setup_four_right);
        faqLayout.setOnClickListener(this);
        helpLayout = (LinearLayout)findViewById(R.id.setup_five_right);
        helpLayout.setOnClickListener(this);
        setupLayout = (LinearLayout)findViewById(R.id.setup_six_right);
        setupLayout.setOnClickListener(this);

        quitLoginButton = (Button)findViewById(R.id.setup_tuichu);
        quitLoginButton.setOnClickListener(this);
    }

    private void quitLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定退出登录？");

        builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清除本地保存的全部登录信息
                SharedPreferences shared = getSharedPreferences("runfast", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                // clear() removes every key in "runfast", including the havesetphone flag set in
                // onClick; apply() writes in the background.
                editor.clear();
                editor.apply();
                // Push is stopped only if it is still running, so repeated logouts skip the call.
                if(!JPushInterface.isPushStopped(getApplicationContext())) {
                    JPushInterface.stopPush(getApplicationContext());
                }
                // Finishing the static main-screen instance removes it from the back stack, so
                // back from login cannot return to a logged-in screen.
                if (MainOldActivity.instance != null) {
                    MainOldActivity.instance.finish();
                }
                Intent intent = new Intent(SetUpActivity.this, com.sellevik.activities.LoginActivity.class);
                startActivity(intent);
                // This screen is finished too, leaving login as the only remaining screen of the
                // flow.
                finish();
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                dialog.dismiss();
            }
        });

        // The created dialog is discarded; show() builds and shows its own.
        builder.create();
        builder.show();
    }

    /** Downloads the offered version with a progress dialog, as the start screen does. */
    private void download() {
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("app升级下载");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("下载中，请稍后...");
        progressDialog.show();
        // Files go to a "tfhelper" folder at the external storage root; the thread reports back
        // through updateHandler.
        new UpdateThread(updateHandler, updateUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/tfhelper").start();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.head_back_button:
                finish();
                break;
            case R.id.setup_one_right:
                intent = new Intent(this, com.sellevik.activities.ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_two_right:
                intent = new Intent(this, XiugaishoujiActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_three_right:
                try {
                    // Passes the installed versionName and the update address resource; the reply
                    // decides between the offer dialog and the up-to-date toast.
                    new CheckUpdateThread(updateHandler, getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                            getString(R.string.url_updata)).start();
                } catch (PackageManager.NameNotFoundException e) {
                }
                break;
            case R.id.setup_four_right:
                intent =new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_five_right:
                intent = new Intent(this, HelpInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.setup_six_right:
                intent = new Intent(this, PhoneSetUpActivity.class);
                startActivity(intent);
                // The flag is set as soon as the phone setup screen is opened, whatever the user
                // does there; commit() writes synchronously.
                SharedPreferences sp = getSharedPreferences("runfast", Activity.MODE_PRIVATE);
                sp.edit().putBoolean("havesetphone", true).commit();
               break;
            case R.id.setup_tuichu:
                quitLogin();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired with onPause so that each visible period is counted
        // once.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
