/*
 * Shows a fixed notice that the merchant has registered under a promoter and is awaiting review,
 * with that promoter's name and phone number. initView inflates the layout and binds the views.
 * fetchData fills them from the spread data on RunFastApplication.mMerchant, so it needs the views
 * bound first and mMerchant already loaded.
 */
package com.sellevik.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.sellevik.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class NoTeamSpreadActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvSpreadName;
    private TextView tvSpreadTel;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_no_team_spread);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvSpreadName = findViewById(R.id.tv_spread_name);
        tvSpreadTel = findViewById(R.id.tv_spread_tel);
    }

    @Override
    protected void fetchData() {
        tvTitle.setText("合作团队");
        // Both texts read RunFastApplication.mMerchant.getSpread(), so that object must be set
        // before this screen opens.
        tvSpreadName.setText("恭喜您已注册成为【" + RunFastApplication.mMerchant.getSpread().getSpread_name() + "】的商户！");
        tvSpreadTel.setText("等待审核过程中，如有疑问请致电" + RunFastApplication.mMerchant.getSpread().getSpread_tel());
    }

    /**
     * Only the back button is handled; it closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart here and onPageEnd in onPause, using the same page
        // name.
        MobclickAgent.onPageStart("NoTeamSpreadActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoTeamSpreadActivity");
        MobclickAgent.onPause(this);
    }
}
