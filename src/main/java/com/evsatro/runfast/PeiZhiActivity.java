/*
 * Lets the user choose which customer and order labels to include, whether tianjia and tongbu are
 * on, and whether piaoju or biaoqian is used, and stores these choices in the private preferences
 * file "runfast". init reads the saved "userstring" and "orderstring" values and setCheck turns
 * them into checkbox states. onClick changes only what is on screen, and setData writes everything
 * back, returns UserFragement.PEIZHI and closes. Turning tongbu on opens PrinterConnectDialog with
 * the connection state of 20 printer slots.
 */
package com.evsatro.runfast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.gprinter.sample.PrinterConnectDialog;
import com.evsatro.fragment.UserFragement;
import com.umeng.analytics.MobclickAgent;

public class PeiZhiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each box is toggled by onClick and saved only by setData; piaoju and biaoqian act as a pair
     * with exactly one of them checked.
     */
    private CheckedTextView tianjia, xingming, xingbie, neirong, danhao, laiyuan, beizhu, biaoshi, tongbu,piaoju,biaoqian;
    /**
     * Entries of the saved preference strings split on "@"; setCheck compares each entry against
     * fixed labels.
     */
    private String[] peisongStrings;
    private String[] orderStrings;
    private Button mButton;
    private Button backButton;
    /**
     * Rebuilt on each save as a run of label+"@" pieces, one for each checked box, before being
     * stored.
     */
    private StringBuffer order;
    private StringBuffer shizhi;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, otherwise the
        // request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);
        // init must run first, because setCheck reads both the views and the split preference
        // arrays that init fills.
        init();
        setCheck();
    }


    private void init() {
        tianjia = (CheckedTextView) findViewById(R.id.tianjia);
        xingming = (CheckedTextView) findViewById(R.id.xingming);
        xingbie = (CheckedTextView) findViewById(R.id.xingbie);
        neirong = (CheckedTextView) findViewById(R.id.neirong);
        danhao = (CheckedTextView) findViewById(R.id.danhao);
        laiyuan = (CheckedTextView) findViewById(R.id.laiyuan);
        beizhu = (CheckedTextView) findViewById(R.id.beizhu);
        biaoshi = (CheckedTextView) findViewById(R.id.biaoshi);
        tongbu = (CheckedTextView) findViewById(R.id.tongbu);
        mButton = (Button) findViewById(R.id.baocun);
        backButton=(Button)findViewById(R.id.head_back_button);
        piaoju=(CheckedTextView)findViewById(R.id.piaoju);
        biaoqian=(CheckedTextView)findViewById(R.id.biaoqian);

        tianjia.setOnClickListener(this);
        xingming.setOnClickListener(this);
        xingbie.setOnClickListener(this);
        neirong.setOnClickListener(this);
        danhao.setOnClickListener(this);
        laiyuan.setOnClickListener(this);
        beizhu.setOnClickListener(this);
        biaoshi.setOnClickListener(this);
        tongbu.setOnClickListener(this);
        mButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        piaoju.setOnClickListener(this);
        biaoqian.setOnClickListener(this);
        // The editor is created once here and reused by setData, which commits all keys together.
        mSharedPreferences = this.getSharedPreferences("runfast",
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        // With no saved value the default holds four labels, and only "客户姓名:" matches a checkbox,
        // so xingming starts checked and xingbie unchecked on first run. A later save rebuilds
        // this key from xingming and xingbie alone, so the other default labels are not kept.
        peisongStrings = mSharedPreferences.getString("userstring",
                "客户姓名:@客户电话:@客户地址:@客户坐标:").split("@");
        // A missing key gives "", and splitting "" yields one empty entry that matches no label,
        // so every order box starts unchecked.
        orderStrings = mSharedPreferences.getString("orderstring", "")
                .split("@");
    }

    /**
     * 设置选中状态，在sharepreference中选中的状态时true
     */
    private void setCheck() {
        // Matching is exact but ignores order: "客户性别:@客户姓名:" checks both boxes, while a label
        // without its trailing colon checks none.
        for (int i = 0; i < peisongStrings.length; i++) {
            if (peisongStrings[i].equals("客户姓名:")) {
                xingming.setChecked(true);
            }
            if (peisongStrings[i].equals("客户性别:")) {
                xingbie.setChecked(true);
            }
        }
        for (int i = 0; i < orderStrings.length; i++) {
            if (orderStrings[i].equals("订单内容:")) {
                neirong.setChecked(true);
            }
            if (orderStrings[i].equals("订单单号:")) {
                danhao.setChecked(true);
            }
            if (orderStrings[i].equals("订单来源:")) {
                laiyuan.setChecked(true);
            }
            if (orderStrings[i].equals("订单备注:")) {
                beizhu.setChecked(true);
            }
            if (orderStrings[i].equals("订单标识:")) {
                biaoshi.setChecked(true);
            }
        }
        // Missing keys default to tianjia on, tongbu off and piaoju selected.
        tianjia.setChecked(mSharedPreferences.getBoolean("tianjia", true));
        tongbu.setChecked(mSharedPreferences.getBoolean("tongbu", false));
        // One boolean drives both boxes, so exactly one of piaoju and biaoqian starts checked.
        if (mSharedPreferences.getBoolean("piaoju", true)) {
            piaoju.setChecked(true);
            biaoqian.setChecked(false);
        }else{
            biaoqian.setChecked(true);
            piaoju.setChecked(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks change only the view state; nothing is written until baocun calls setData.
        switch (v.getId()) {
            case R.id.tianjia:
                tianjia.setChecked(!tianjia.isChecked());
                break;
            case R.id.xingming:
                xingming.setChecked(!xingming.isChecked());
                break;
            case R.id.xingbie:
                xingbie.setChecked(!xingbie.isChecked());
                break;
            case R.id.neirong:
                neirong.setChecked(!neirong.isChecked());
                break;
            case R.id.danhao:
                danhao.setChecked(!danhao.isChecked());
                break;
            case R.id.laiyuan:
                laiyuan.setChecked(!laiyuan.isChecked());
                break;
            case R.id.beizhu:
                beizhu.setChecked(!beizhu.isChecked());
                break;
            case R.id.biaoshi:
                biaoshi.setChecked(!biaoshi.isChecked());
                break;
            case R.id.tongbu:
                tongbu.setChecked(!tongbu.isChecked());
                // The dialog opens only when this click turns tongbu on; turning it off opens
                // nothing, and the new state is saved only by setData.
                if (tongbu.isChecked()) {
                    openPortDialogueClicked();
                }
                break;
            case R.id.baocun:
                setData();
                break;
            case R.id.head_back_button:
                // Leaves without saving, so toggles made on this screen are dropped, yet the
                // caller gets the same PEIZHI result code as after a save.
                setResult(UserFragement.PEIZHI, new Intent());
                finish();
                break;
            case R.id.piaoju:
                // Works like a radio pair: selecting one clears the other, even when it was
                // already selected.
                piaoju.setChecked(true);
                biaoqian.setChecked(false);
                break;
            case R.id.biaoqian:
                piaoju.setChecked(false);
                biaoqian.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the per-slot connection flags to PrinterConnectDialog under the extra
     * "connect.status".
     */
    public void openPortDialogueClicked() {

        Intent intent = new Intent(this, PrinterConnectDialog.class);
        intent.putExtra("connect.status", getConnectState());
        startActivity(intent);
    }

    /**
     * Queries slots 0 to 19 through UserFragement.mGpService. A slot whose query throws
     * RemoteException stays false and the loop goes on, so one failing slot does not hide the
     * state of the others.
     */
    public boolean[] getConnectState() {

        boolean[] state = new boolean[20];
        for (int i = 0; i < 20; i++) {
            state[i] = false;
        }
        for (int i = 0; i < 20; i++) {
            try {
                // 3 表示打印机已连接
                if (UserFragement.mGpService.getPrinterConnectStatus(i) == 3)
                    state[i] = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    public void setData() {
        shizhi = null;
        order = null;
        shizhi = new StringBuffer();
        order = new StringBuffer();
        if (xingming.isChecked()) {
            shizhi.append("客户姓名:@");
        }
        if (xingbie.isChecked()) {
            shizhi.append("客户性别:@");
        }
        if (neirong.isChecked()) {
            order.append("订单内容:@");
        }
        if (danhao.isChecked()) {
            order.append("订单单号:@");
        }
        if (laiyuan.isChecked()) {
            order.append("订单来源:@");
        }
        if (beizhu.isChecked()) {
            order.append("订单备注:@");
        }
        if (biaoshi.isChecked()) {
            order.append("订单标识:@");
        }

        if (tianjia.isChecked()) {
            editor.putBoolean("tianjia", true);
        } else if (!tianjia.isChecked()) {
            editor.putBoolean("tianjia", false);
        }

        // The emptiness check protects substring, because trimming one character from an empty
        // buffer would throw.
        if (!TextUtils.isEmpty(shizhi.toString())) {
            String ssString = shizhi.toString();
            String string = ssString.substring(0, ssString.length() - 1);
            editor.putString("userstring", string);
        } else {
            editor.putString("userstring", "");
        }

        if (!TextUtils.isEmpty(order.toString())) {
            String ssString = order.toString();
            String string = ssString.substring(0, ssString.length() - 1);
            editor.putString("orderstring", string);
        } else {
            editor.putString("orderstring", "");
        }

        if(tongbu.isChecked()){
            editor.putBoolean("tongbu", true);
        }else if (!tongbu.isChecked()){
            editor.putBoolean("tongbu", false);
        }

        // Since onClick and setCheck keep exactly one of the pair checked, one of these branches
        // always writes "piaoju".
        if(piaoju.isChecked()){
            editor.putBoolean("piaoju", true);
        }else if (biaoqian.isChecked()){
            editor.putBoolean("piaoju", false);
        }

        // commit writes synchronously, so the values are stored before the result is set and the
        // screen finishes.
        editor.commit();
        setResult(UserFragement.PEIZHI, new Intent());
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics SDK records when this screen's session
        // starts and ends.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
