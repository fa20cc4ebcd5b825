package com.evsatro.runfast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sellevik.activities.PhoneSetUpActivity;
import com.umeng.analytics.MobclickAgent;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        backButton = (Button)findViewById(R.id.head_back_button);
        backButton.setOnClickListener(this);
        titleTextView = (TextView)findViewById(R.id.head_titleView);
        titleTextView.setText("软件设置");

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

    /**
     * Shows a confirmation dialog. Only "是" clears the stored login data, stops push and goes to
     * the login screen; "否" just closes the dialog.
     */
    private void quitLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定退出登录？");

        builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // 清除本地保存的全部登录信息
                SharedPreferences shared = getSharedPreferences("runfast", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                // This wipes the whole "runfast" file, including the "havesetphone" flag set from
                // the phone setup entry, so that flag has to be set again after a new login.
                // apply() writes to disk in the background.
                editor.clear();
                editor.apply();
                // Push is stopped only when it is still running.
                if(!JPushInterface.isPushStopped(getApplicationContext())) {
                    JPushInterface.stopPush(getApplicationContext());
                }
                // Finishing the main screen keeps Back on the login screen from returning to a
                // logged-out session.
                if (MainOldActivity.instance != null) {
                    MainOldActivity.instance.finish();
                }
                Intent intent = new Intent(SetUpActivity.this, com.sellevik.activities.LoginActivity.class);
                startActivity(intent);
                // Finishing here removes the settings screen from the back stack.
                finish();
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                dialog.cancel();
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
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
                SharedPreferences sp = getSharedPreferences("runfast", Activity.MODE_PRIVATE);
                // The flag is written as soon as the screen opens, whatever the user does there.
                // commit() writes synchronously on the UI thread.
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
        // Pairs with MobclickAgent.onPause so Umeng can time this screen's session. Both calls are
        // needed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
